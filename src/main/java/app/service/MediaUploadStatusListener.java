package app.service;

import com.twilio.chat.ErrorInfo;
import com.twilio.chat.StatusListener;

import java.io.File;

import app.chat.MediaCache;
import app.chat.MediaEncryptTask;
import app.util.StringUtils;

/**
 * Upload status for a chat media file. On success the local file is queued for encryption into the
 * media cache.
 */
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
        // A failure marks the channel named by the adapter as errored.
        owner.chat.markChannelError(owner.name);
    }

    @Override
    public void onSuccess()
    {
        String url = name;
        // An empty name falls back to the adapter token as the url.
        if (StringUtils.isEmpty(url))
        {
            url = String.valueOf(owner.token);
        }

        File file = new File(path);
        MediaCache mediaCache = owner.chat.mediaCache;
        mediaCache.executor.execute(new MediaEncryptTask(
                mediaCache,
                file,
                owner.name,
                url,
                new MediaCache.StoreListener() {}));
    }

}
