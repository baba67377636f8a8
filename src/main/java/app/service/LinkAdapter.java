/*
 * Receives a fetched chat message and downloads its media into a cache file named after the
 * channel sid, passing status and progress reporting to MediaUploadStatusListener and
 * ProgressReporter. Every failure path here calls chatClient.markChannelError for that sid:
 * missing media, a fetch error or a file that cannot be opened.
 */
package app.service;

import com.twilio.chat.CallbackListener;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import media.ChannelState;

public class LinkAdapter extends CallbackListener<Message> {
    public final String sid;
    public final ChatService chatClient;
    public final long timestamp;
    public final ChannelState channelState;

    public final androidx.lifecycle.MutableLiveData callback;

    public LinkAdapter(ChatService chatClient, String sid, long timestamp, ChannelState channelState, androidx.lifecycle.MutableLiveData callback) {
        this.chatClient = chatClient;
        this.sid = sid;
        this.timestamp = timestamp;
        this.channelState = channelState;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Message message) { //download media to local file
        if (!message.hasMedia()) { // no media attached
            this.chatClient.markChannelError(sid);
        } else {
            long size = message.getMedia().getSize();
            String name = message.getMedia().getFileName();
            // For sid "CH1" the path is <cacheDir>/messaging/CH1, so each channel has one file
            // that later downloads overwrite.
            String localUri = chatClient.context.getCacheDir().getPath() + "/messaging/" + sid;
            File f = new File(localUri);
            // Any earlier download for the same channel is removed before writing starts.
            if (f.exists())
                f.delete();
            try {
                // FileOutputStream throws FileNotFoundException if the messaging directory is
                // missing or the file cannot be created.
                FileOutputStream os = new FileOutputStream(new File(localUri));
                message.getMedia().download(os, new MediaUploadStatusListener(this, name, localUri), new ProgressReporter(this, size));
            } catch (FileNotFoundException exc) {
                this.chatClient.markChannelError(sid);
            }
        }
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        this.chatClient.markChannelError(sid);
    }

}
