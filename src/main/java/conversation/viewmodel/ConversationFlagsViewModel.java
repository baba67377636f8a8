/*
 * Derives two yes/no flags from stored data: whether any user row exists and whether any
 * non-announcement dialog exists. Each flag is a LiveData map over a DAO observation, so it is
 * recomputed whenever that query's result changes, and only while something observes it.
 */
package conversation.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import app.service.ChatService;

/**
 * hasMembers: there are contacts to start a conversation with (the + icon). hasConversation:
 * there is a conversation (the news row above the list).
 */
public class ConversationFlagsViewModel extends AndroidViewModel {
    public final ChatService repository;
    public final LiveData<Boolean> hasMembers;
    public final LiveData<Boolean> hasConversation;

    public ConversationFlagsViewModel(@NonNull Application application) {
        super(application);
        repository = ChatViewModels.chatService(application);
        // A null emission counts as false, just as an empty list does.
        hasMembers = Transformations.map(repository.database.metaDao().observeAllUsers(),
                users -> users != null && !users.isEmpty());
        hasConversation = Transformations.map(repository.database.dialogDao().observeNonAnnouncements(),
                dialogs -> dialogs != null && !dialogs.isEmpty());
    }
}
