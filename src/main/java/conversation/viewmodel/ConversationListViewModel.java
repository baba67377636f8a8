/*
 * Hands out the stored user list as conversations, taken directly from the DAO observation. The
 * nested callback lets a screen hear either that a conversation is ready, with its channel sid, or
 * that it failed.
 */
package conversation.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.List;

import app.chat.UserEntity;
import app.service.ChatService;

/**
 * The people a new conversation can be started with: the stored users other than the local user
 * and the bots, by name.
 */
public class ConversationListViewModel extends AndroidViewModel {

    /** Told how creating (or finding) the conversation ended. */
    public interface ConversationListCallback {
        /**
         * Both methods have empty defaults, so an implementer overrides only the outcome it needs.
         */
        default void onConversationReady(String channelSid) {
        }

        default void onConversationFailed() {
        }
    }

    public final ChatService repository;
    public final LiveData<List<UserEntity>> conversations;

    public ConversationListViewModel(@NonNull Application application) {
        super(application);
        repository = ChatViewModels.chatService(application);
        // No mapping is applied: observers get exactly what observeAllUsers emits.
        conversations = repository.database.metaDao().observeAllUsers();
    }
}
