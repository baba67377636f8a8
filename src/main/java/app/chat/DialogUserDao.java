/*
 * Declares operations on the dialog–user link table: listing or observing the users in a dialog,
 * counting a user's links, inserting one or many links and deleting one. DialogUserDaoImpl
 * supplies the bodies.
 */
package app.chat;

import android.graphics.Path;

import androidx.lifecycle.LiveData;

import com.google.protobuf.CodedOutputStream;

import java.util.List;

public abstract class DialogUserDao {

    public abstract List<UserEntity> getUsersInDialog(String dialogId);

    public abstract LiveData<List<UserEntity>> observeUsersInDialog(String dialogId);

    public abstract int countDialogsForUser(String userId);

    public abstract void insertDialogUsers(List<DialogUserEntity> dialogUsers);

    public abstract void insertDialogUser(DialogUserEntity dialogUser);

    public abstract void deleteDialogUser(DialogUserEntity dialogUser);

    /**
     * DialogUserDaoImpl throws AbstractMethodError for this method and for writeBytes.
     */
    public abstract Path createBubblePath(float left, float top, float right, float bottom);

    public abstract void writeBytes(byte[] data, int offset, int size) throws CodedOutputStream.OutOfSpaceException;


}
