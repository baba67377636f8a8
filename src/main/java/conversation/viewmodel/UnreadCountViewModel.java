/*
 * Maps the chat service's unread summary observation to a single total for the badge.
 */
package conversation.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import app.service.ChatService;

/**
 * The unread messages of all stored dialogs, for the messages tab badge.
 */
public class UnreadCountViewModel extends AndroidViewModel {
    public final ChatService repository;
    public final LiveData<Integer> unreadTotal;

    public UnreadCountViewModel(@NonNull Application application) {
        super(application);
        repository = ChatViewModels.chatService(application);
        // A null summary reads as 0 rather than null.
        unreadTotal = Transformations.map(repository.observeUnreadSummary(),
                summary -> summary != null ? summary.unreadCount : 0);
    }
}
