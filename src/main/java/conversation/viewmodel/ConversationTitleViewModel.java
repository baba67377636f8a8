/*
 * Publishes the announcement dialog's id as soon as the DAO observation yields a stored row.
 */
package conversation.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;

import app.service.ChatService;

/**
 * The id of the announcement channel, once it is stored.
 */
public class ConversationTitleViewModel extends AndroidViewModel {
    public final ChatService repository;
    public final MediatorLiveData<String> conversationTitle = new MediatorLiveData<>();

    public ConversationTitleViewModel(@NonNull Application application) {
        super(application);
        repository = ChatViewModels.chatService(application);
        conversationTitle.addSource(repository.database.dialogDao().observeAnnouncement(), dialog -> {
            // A null row is skipped, so nothing is emitted before the row exists and a later null
            // leaves the last id in place rather than clearing it.
            if (dialog != null) {
                conversationTitle.setValue(dialog.id);
            }
        });
    }
}
