package app.chat;

import androidx.lifecycle.LiveData;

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

    public abstract LiveData<List<DialogEntity>> observeAll();
}
