/*
 * Builds the conversation list from two sources: the non-announcement dialog observation and the
 * user observation. A new dialog list is remembered and then enriched. A user change re-enriches
 * the remembered list. Enrichment reads each dialog's member rows on the database executor and
 * posts the filled list to members, and hasMembers maps that list to a non-empty flag.
 */
package conversation.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Transformations;

import java.util.List;

import app.chat.DialogEntity;
import app.service.ChatService;

/**
 * The conversation list: the stored conversations (not the announcement channel), newest first,
 * each with its member rows so that an untitled one is named after its members. hasMembers tells
 * whether there is any.
 */
public class ConversationMembersViewModel extends AndroidViewModel {
    public final ChatService repository;
    public final MediatorLiveData<List<DialogEntity>> members = new MediatorLiveData<>();
    public final LiveData<Boolean> hasMembers;

    /**
     * The latest dialog list. It is kept so that a user change, which carries no dialogs, can
     * refill the members of this list.
     */
    private List<DialogEntity> dialogs;

    public ConversationMembersViewModel(@NonNull Application application) {
        super(application);
        repository = ChatViewModels.chatService(application);
        members.addSource(repository.database.dialogDao().observeNonAnnouncements(), list -> {
            dialogs = list;
            loadUsers();
        });
        // Names arrive after the dialogs, so a change of users reloads the member rows.
        members.addSource(repository.database.metaDao().observeAllUsers(), users -> loadUsers());
        hasMembers = Transformations.map(members, list -> list != null && !list.isEmpty());
    }

    private void loadUsers() {
        // Copied to a local so the background task works on the list captured at call time, even
        // if a newer one replaces the field meanwhile.
        final List<DialogEntity> current = dialogs;
        // The field stays null until the dialog source first emits, so an earlier user change does
        // nothing.
        if (current == null) {
            return;
        }
        // The member reads are DAO queries and run on the executor, off the main thread. The users
        // field is set on the same entity objects the dialog source emitted.
        repository.database.executor.execute(() -> {
            for (DialogEntity dialog : current) {
                dialog.users = repository.database.dialogUserDao().getUsersInDialog(dialog.id);
            }
            // postValue rather than setValue, because this runs on the executor thread. Two quick
            // reloads may post in either order.
            members.postValue(current);
        });
    }
}
