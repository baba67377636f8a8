/*
 * Feeds one message row. setMessage stores the item, which through switchMap points the sender
 * query at the new user, and starts loadFile when the item has media. loadFile answers from the
 * cache at once or starts a download and watches its state until it ends. It then reads the stored
 * file on the cache executor and posts it only if the row still shows the same media.
 */
package conversation.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;


import java.io.File;

import app.chat.MessageItem;
import app.chat.UserEntity;
import app.service.ChatService;
import media.ChannelState;

/**
 * The data of one message row: messageFile is the sender's user row, fileResult the message's
 * media file, taken from the media cache or downloaded into it first (ChatService.downloadMedia).
 */
public class AttachmentViewModel extends AndroidViewModel {
    public final ChatService repository;
    public final MutableLiveData<MessageItem> message = new MutableLiveData<>();
    public final LiveData<UserEntity> messageFile;
    public final MutableLiveData<File> fileResult = new MutableLiveData<>();

    public AttachmentViewModel(@NonNull Application application) {
        super(application);
        repository = ChatViewModels.chatService(application);
        // switchMap drops the previous user query each time message changes, so only the current
        // sender's row is observed.
        messageFile = Transformations.switchMap(message,
                item -> repository.database.metaDao().observeUserById(item.entity.userId));
    }

    public void setMessage(MessageItem item) {
        MessageItem current = message.getValue();
        // An item with the same entity key as the one already held does nothing, so rebinding the
        // same row neither re-queries the user nor restarts a download.
        if (current != null && current.entity.getKey().equals(item.entity.getKey())) {
            return;
        }
        // setValue must run on the main thread, so setMessage must be called there.
        message.setValue(item);
        if (item.entity.media != null) {
            loadFile(item);
        }
    }

    void loadFile(final MessageItem item) {
        final String mediaSid = item.entity.media.id;
        File cached = repository.getCachedFile(mediaSid);
        // A cache entry whose file no longer exists counts as missing and leads to a new download.
        if (cached != null && cached.exists()) {
            fileResult.setValue(cached);
            return;
        }
        // Without a media cache there is nowhere to store a download, so nothing is fetched and
        // fileResult is not changed.
        if (repository.mediaCache == null) {
            return;
        }
        final LiveData<ChannelState> state = repository.downloadMedia(item.entity.dialogId, item.entity.index, mediaSid);
        // observeForever is needed because a view model has no lifecycle owner. The observer
        // removes itself on error or completion, and any other status keeps it attached.
        state.observeForever(new Observer<ChannelState>() {
            @Override
            public void onChanged(ChannelState value) {
                if (value.status == ChannelState.Status._error_) {
                    state.removeObserver(this);
                } else if (value.status == ChannelState.Status._complete_) {
                    state.removeObserver(this);
                    // The cache stores the download on its own executor; read it after that.
                    repository.mediaCache.executor.execute(() -> {
                        File file = repository.getCachedFile(mediaSid);
                        MessageItem current = message.getValue();
                        // The row may have been rebound to another message during the download.
                        // Posting only when the media id still matches keeps a late file off the
                        // wrong message, and postValue is needed because this runs on the cache
                        // executor.
                        if (file != null && current != null && current.entity.media != null
                                && mediaSid.equals(current.entity.media.id)) {
                            fileResult.postValue(file);
                        }
                    });
                }
            }
        });
    }
}
