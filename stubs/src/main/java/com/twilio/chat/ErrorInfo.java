// Stand-in for Twilio Programmable Chat's com.twilio.chat.ErrorInfo (see stubs/README in the project README).
package com.twilio.chat;

/** An error reported by the in-process chat stand-in: a code and a message. */
public class ErrorInfo {
    private final int code;
    private final String message;

    public ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ErrorInfo{code=" + code + ", message=" + message + "}";
    }
}
