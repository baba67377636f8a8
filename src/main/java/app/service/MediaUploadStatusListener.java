/*
 * Reacts to a chat media upload. An error marks the adapter's channel as failed in the chat
 * client. Success encrypts the local file into the media cache, on the cache's executor, under the
 * channel sid.
 */
package app.service;

import com.twilio.chat.ErrorInfo;
import com.twilio.chat.StatusListener;

import java.io.File;

import media.MediaCache;
import app.chat.MediaEncryptTask;
import util.StringUtils;

public class MediaUploadStatusListener extends StatusListener
{
    public final LinkAdapter owner;
    public final String name;
    public final String path;

    public MediaUploadStatusListener(LinkAdapter adapter, String s, String filePath)
    {
        owner = adapter;
        name = s;
        path = filePath;
    }


    @Override
    public void onError(ErrorInfo errorInfo)
    {
        owner.chatClient.markChannelError(owner.sid);
    }

    @Override
    public void onSuccess()
    {
        // The cache key is the given name, or the adapter's timestamp as text when the name is
        // empty; for example, timestamp 42 gives the key "42".
        String url = name;
        if (StringUtils.isEmpty(url))
        {
            url = String.valueOf(owner.timestamp);
        }

        File file = new File(path);
        MediaCache mediaCache = owner.chatClient.mediaCache;
        mediaCache.executor.execute(new MediaEncryptTask(
                mediaCache,
                file,
                owner.sid,
                url,
                new MediaCache.StoreListener() {}));
    }

}
