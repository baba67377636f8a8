package conversation.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.twilio.chat.CallbackListener;
import com.twilio.chat.Channel;
import com.twilio.chat.Message;
import com.twilio.chat.StatusListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.chat.MessageItem;
import app.chat.UserEntity;
import app.service.ChatService;

/**
 * The data of one message row: messageFile is the sender's user row, fileResult the message's
 * media file, taken from the media cache or downloaded into it first.
 */
public class AttachmentViewModel extends AndroidViewModel {
    public final ChatService repository;
    public final MutableLiveData<MessageItem> message = new MutableLiveData<>();
    public final LiveData<UserEntity> messageFile;
    public final MutableLiveData<File> fileResult = new MutableLiveData<>();

    public AttachmentViewModel(@NonNull Application application) {
        super(application);
        repository = ChatViewModels.chatService(application);
        messageFile = Transformations.switchMap(message,
                item -> repository.database.metaDao().observeUserById(item.entity.userId));
    }

    public void setMessage(MessageItem item) {
        MessageItem current = message.getValue();
        if (current != null && current.entity.getKey().equals(item.entity.getKey())) {
            return;
        }
        message.setValue(item);
        if (item.entity.media != null) {
            loadFile(item);
        }
    }

    void loadFile(final MessageItem item) {
        final String mediaSid = item.entity.media.id;
        File cached = repository.getCachedFile(mediaSid);
        if (cached != null && cached.exists()) {
            fileResult.setValue(cached);
            return;
        }
        Channel channel = repository.findSubscribedChannel(item.entity.dialogId);
        if (channel == null || channel.getMessages() == null || repository.mediaCache == null) {
            return;
        }
        channel.getMessages().getMessageByIndex(item.entity.index, new CallbackListener<Message>() {
            @Override
            public void onSuccess(Message result) {
                if (result.hasMedia()) {
                    download(result.getMedia(), mediaSid);
                }
            }
        });
    }

    void download(Message.Media media, final String mediaSid) {
        final File target = new File(repository.mediaCache.directory, mediaSid);
        final OutputStream output;
        try {
            output = new FileOutputStream(target);
        } catch (FileNotFoundException e) {
            return;
        }
        media.download(output, new StatusListener() {
            @Override
            public void onSuccess() {
                close(output);
                repository.mediaCache.put(mediaSid, target);
                MessageItem current = message.getValue();
                if (current != null && current.entity.media != null && mediaSid.equals(current.entity.media.id)) {
                    fileResult.postValue(target);
                }
            }

            @Override
            public void onError(com.twilio.chat.ErrorInfo errorInfo) {
                close(output);
                target.delete();
            }
        }, null);
    }

    static void close(OutputStream output) {
        try {
            output.close();
        } catch (IOException ignore) {
        }
    }
}
