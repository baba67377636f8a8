// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

public interface CompletionListener {
    void OnSuccess();

    void OnFail(int code, String message);
}
