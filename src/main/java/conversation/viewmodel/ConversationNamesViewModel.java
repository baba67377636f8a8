/*
 * Produces one conversation's display title. Setting query to a dialog id rewires
 * conversationNames to observe both that dialog row and its member list. Either source emitting
 * calls publish, which prefers the stored title and otherwise joins the member names.
 */
package conversation.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.List;

import app.chat.DialogEntity;
import app.chat.UserEntity;
import app.service.ChatService;
import util.StringUtils;

/**
 * The title of one conversation (query holds its id): its title, else the names of its other
 * members.
 */
public class ConversationNamesViewModel extends AndroidViewModel {

    /** Told how leaving or deleting the conversation ended (ConversationsActivity). */
    public interface LeaveCallback {
    }

    public final ChatService chatService;
    public final MutableLiveData<String> query = new MutableLiveData<>();
    public final MediatorLiveData<String> conversationNames = new MediatorLiveData<>();

    private LiveData<DialogEntity> dialogSource;
    private LiveData<List<UserEntity>> usersSource;
    private DialogEntity dialog;
    private List<UserEntity> users;

    public ConversationNamesViewModel(@NonNull Application application) {
        super(application);
        chatService = ChatViewModels.chatService(application);
        // Each new id removes the previous pair of sources before adding the new pair, so only one
        // conversation's data feeds the title at a time.
        conversationNames.addSource(query, id -> {
            // dialogSource and usersSource are always assigned together, so checking one is enough
            // to know both are registered.
            if (dialogSource != null) {
                conversationNames.removeSource(dialogSource);
                conversationNames.removeSource(usersSource);
            }
            dialogSource = chatService.database.dialogDao().observeById(id);
            usersSource = chatService.database.dialogUserDao().observeUsersInDialog(id);
            conversationNames.addSource(dialogSource, value -> {
                dialog = value;
                publish();
            });
            // Both sources publish on their own, so the title is recomputed when either the dialog
            // row or its member list changes.
            conversationNames.addSource(usersSource, value -> {
                users = value;
                publish();
            });
        });
    }

    /**
     * An empty or null title falls back to the member names. For example, an untitled dialog gets
     * DialogEntity.formatUserNames of its users. A missing dialog row is treated the same as an
     * untitled one.
     */
    private void publish() {
        String title = dialog != null ? dialog.title : null;
        if (StringUtils.isEmpty(title)) {
            title = DialogEntity.formatUserNames(users);
        }
        // setValue is correct here because MediatorLiveData delivers source changes on the main
        // thread.
        conversationNames.setValue(title);
    }
}
