/*
 * Declares dialog storage: writes, lookups, observable queries, and a derived summary built from
 * observeAll.
 */
package app.chat;

import androidx.lifecycle.LiveData;

import androidx.lifecycle.Transformations;

import java.util.List;

public abstract class DialogDao {
    public abstract void insert(DialogEntity entity);

    public abstract void update(DialogEntity entity);

    public abstract void delete(DialogEntity entity);

    /**
     * Returns null when no dialog has this id.
     */
    public abstract DialogEntity getById(String id);

    public abstract List<DialogEntity> getAll();

    public abstract LiveData<DialogEntity> observeById(String id);

    public abstract LiveData<DialogEntity> observeAnnouncement();

    public abstract LiveData<List<DialogEntity>> observeNonAnnouncements();

    /**
     * Feeds observeSummary, so every change to any dialog recomputes the summary.
     */
    public abstract LiveData<List<DialogEntity>> observeAll();

    /**
     * One row summing all dialogs: its unread count is the
     * total, its last message date the newest.
     */
    public LiveData<DialogEntity> observeSummary() {
        // The map runs again on each emission of observeAll.
        return Transformations.map(observeAll(), dialogs -> {
            // A new entity per emission keeps totals from carrying over; for example, dialogs with
            // 2 and 3 unread and dates 100 and 250 give 5 unread and a date of at least 250.
            DialogEntity summary = new DialogEntity("", null, false, 0, false);
            // A null list yields the summary unchanged from its constructor values.
            if (dialogs != null) {
                for (DialogEntity dialog : dialogs) {
                    summary.unreadCount += dialog.unreadCount;
                    summary.lastMessageDate = Math.max(summary.lastMessageDate, dialog.lastMessageDate);
                }
            }
            return summary;
        });
    }
}
