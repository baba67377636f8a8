/*
 * Feeds both outputs from one observation of the announcement dialog. The unread count is mapped
 * straight from that row. The latest message comes from a switchMap that, on each new row, swaps
 * in the message observation for that row's id.
 */
package conversation.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import app.chat.DialogEntity;
import app.chat.MessageItem;
import app.service.ChatService;

/**
 * The news row: the announcement channel's unread count and its latest message.
 */
public class ConversationInfoViewModel extends AndroidViewModel {
    public final ChatService repository;
    public final LiveData<Integer> unreadCount;
    public final LiveData<MessageItem> latestMessage;

    public ConversationInfoViewModel(@NonNull Application application) {
        super(application);
        repository = ChatViewModels.chatService(application);
        LiveData<DialogEntity> announcement = repository.database.dialogDao().observeAnnouncement();
        // With no announcement row stored, the count reads 0 rather than null.
        unreadCount = Transformations.map(announcement, dialog -> dialog != null ? dialog.unreadCount : 0);
        // For a null dialog the replacement source is an empty MutableLiveData that never emits,
        // so latestMessage keeps whatever value it last had instead of going to null.
        latestMessage = Transformations.switchMap(announcement, dialog -> dialog != null
                ? repository.database.messageRepository().getMessage(dialog.id)
                : new MutableLiveData<MessageItem>());
    }
}
