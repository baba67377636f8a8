/*
 * Declares user reads, by id or all at once and either one-shot or as LiveData, plus single-user
 * insert, delete and update.
 */
package app.chat;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface UserDao {

    List<UserEntity> getAllUsers();

    LiveData<List<UserEntity>> observeAllUsers();

    UserEntity getUserById(String id);

    LiveData<UserEntity> observeUserById(String id);

    void insertUser(UserEntity user);

    void deleteUser(UserEntity user);

    void updateUser(UserEntity user);
}
