// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

/** The foreground notification the engine shows while it monitors. */
public class NotificationInfo {
    public final String channelId;
    public final String title;
    public final String text;
    public final int smallIconRes;

    public NotificationInfo(String channelId, String title, String text, int smallIconRes) {
        this.channelId = channelId;
        this.title = title;
        this.text = text;
        this.smallIconRes = smallIconRes;
    }
}
