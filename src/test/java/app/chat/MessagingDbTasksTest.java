/*
 * Robolectric tests of the chat database tasks against a real Room MessagingDB. Each task is run
 * on the database's executor and waited for, and the DAOs are then read the same way. The tests
 * cover dialog membership, dialog reload, stored messages read through LiveData, unread counting
 * across sync steps, and dropping unsubscribed dialogs. The database is built before and closed
 * after every test.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.room.Room;

import com.talvolia.messaging.db.MessagingDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessagingDbTasksTest {
    private MessagingDB db;

    /**
     * fallbackToDestructiveMigration makes Room drop and rebuild the tables on a schema version
     * mismatch instead of failing.
     */
    @Before
    public void open() {
        // Built as ServiceFactory builds it.
        db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), MessagingDB.class, "Messaging.db")
                .fallbackToDestructiveMigration().build();
    }

    @After
    public void close() {
        db.close();
    }

    // ChatService runs the chat tasks on the database's executor, off the main thread.
    private <T> T onDb(Callable<T> call) throws Exception {
        // get() blocks the test thread until the call finishes and rethrows any exception wrapped
        // in ExecutionException, so a failing task fails the test.
        return db.executor.submit(call).get();
    }

    private void run(Runnable task) throws Exception {
        db.executor.submit(task).get();
    }

    private static MessageEntity message(String id, String dialogId, String userId, long date, long index) {
        MessageEntity m = new MessageEntity(id, dialogId, userId, date, index);
        m.text = "text " + id;
        return m;
    }

    // Room computes LiveData on its own executor and posts to the main looper.
    private static <T> T valueOf(LiveData<T> live) throws InterruptedException {
        // An observer is needed because Room's LiveData only runs its query while it has an active
        // observer.
        live.observeForever(v -> { });
        // Polls up to 200 times, 10 ms apart (about two seconds), idling the main looper each time
        // so the posted value is delivered. A value still null after that is returned as null.
        for (int i = 0; i < 200 && live.getValue() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return live.getValue();
    }

    @Test
    public void memberTasksStoreUsersAndLinks() throws Exception {
        // u1 gets links to two dialogs, which countDialogsForUser reports as 2 below.
        run(new DialogUserAddTask(db, new DialogUserEntity("d1", "u1")));
        run(new DialogUserAddTask(db, new DialogUserEntity("d2", "u1")));
        UserEntity named = new UserEntity("u2", "Ann", true, false, false);
        run(() -> db.metaDao().insertUser(named));
        // u2 is inserted with a name before its link is added, so the add task has to leave that
        // stored row as it is.
        run(new DialogUserAddTask(db, new DialogUserEntity("d1", "u2")));

        List<UserEntity> members = onDb(() -> db.dialogUserDao().getUsersInDialog("d1"));
        assertEquals(2, members.size());
        // A stored user keeps its name; an unknown one is created with only its id, which is
        // also stored as its display name.
        assertEquals("Ann", onDb(() -> db.metaDao().getUserById("u2")).name);
        assertEquals("u1", onDb(() -> db.metaDao().getUserById("u1")).name);
        assertEquals(2, (int) onDb(() -> db.dialogUserDao().countDialogsForUser("u1")));

        // Removing the d1 link leaves d1 with only u2, and u1 with only d2.
        run(new DialogUserRemoveTask(db, new DialogUserEntity("d1", "u1")));
        assertEquals(1, onDb(() -> db.dialogUserDao().getUsersInDialog("d1")).size());
        assertEquals(1, (int) onDb(() -> db.dialogUserDao().countDialogsForUser("u1")));
    }

    @Test
    public void reloadDeletesTheStoredDialog() throws Exception {
        DialogEntity dialog = new DialogEntity("d1", "Dispatch", false, 3, true);
        dialog.lastMessageDate = 1000;
        run(() -> db.dialogDao().insert(dialog));
        DialogEntity stored = onDb(() -> db.dialogDao().getById("d1"));
        assertEquals("Dispatch", stored.title);
        assertEquals(3, stored.unreadCount);
        assertEquals(1000, stored.lastMessageDate);

        // On a stored id the reload task removes the row, and no replacement row is expected
        // afterwards.
        run(new DialogReloadTask(db, "d1"));
        assertNull(onDb(() -> db.dialogDao().getById("d1")));
    }

    @Test
    public void messagesAreReadBackWithTheirUsers() throws Exception {
        run(() -> db.metaDao().insertUser(new UserEntity("u1", "Ann", false, false, false)));
        MessageEntity located = message("m2", "d1", "u1", 2000, 8);
        // The location goes through Room and must read back exactly, down to the -122.25
        // longitude.
        located.location = new LocationData(37.5, -122.25);
        // m3 belongs to d2, so it must not appear in d1's results, and it gives d2 a first index
        // of 1.
        run(() -> db.messageDao().insertMessages(Arrays.asList(message("m1", "d1", "u1", 1000, 7), located,
                message("m3", "d2", "u1", 3000, 1))));

        // The expected 7 is m1's index, not m2's 8.
        assertEquals(7L, (long) onDb(() -> db.messageDao().getFirstIndex("d1")));
        List<MessageItem> items = valueOf(db.messageRepository().getMessages("d1"));
        // Newest first, each with the user whose id is its user_id.
        assertEquals(2, items.size());
        assertEquals("m2", items.get(0).entity.id);
        assertEquals(-122.25, items.get(0).entity.location.lng, 0);
        // The second item is m1, stored without a location, so its location reads back null.
        assertNull(items.get(1).entity.location);
        assertEquals("Ann", items.get(1).users.get(0).name);

        run(() -> db.messageDao().deleteByDialog("d1"));
        // With no messages left in d1, getFirstIndex returns null rather than a number, while d2
        // is untouched.
        assertNull(onDb(() -> db.messageDao().getFirstIndex("d1")));
        assertEquals(1L, (long) onDb(() -> db.messageDao().getFirstIndex("d2")));
    }

    /**
     * Simulates a message arriving in d1: it is stored, then RefreshChannelTask updates d1. That
     * update is where the unread count and last message date checked below change.
     */
    private void receive(String id, String userId, long date, long index) throws Exception {
        MessageEntity message = new MessageEntity(id, "d1", userId, date, index);
        run(new InsertMessagesTask(db, Collections.singletonList(message)));
        run(new RefreshChannelTask(db, "d1"));
    }

    @Test
    public void unreadCountFollowsTwilioNewMessagesAndReading() throws Exception {
        // "me" is the local user in this test, whose own messages must not raise the unread count.
        run(new UpsertMemberTask(db, new UserEntity("me", "", false, true, false)));
        run(new UpsertMemberTask(db, new UserEntity("ann", "", false, false, false)));
        run(new UpsertChannelTask(db, new DialogEntity("d1", null, false, 0, true),
                Arrays.asList(new DialogUserEntity("d1", "me"), new DialogUserEntity("d1", "ann"))));
        // The count Twilio reports for the channel is stored as it is.
        run(new SetUnreadCountTask(db, "d1", 2));
        assertEquals(2, onDb(() -> db.dialogDao().getById("d1")).unreadCount);

        // A message from someone else counts; one of the local user's does not.
        receive("m1", "ann", 1000, 0);
        receive("m2", "me", 2000, 1);
        DialogEntity dialog = onDb(() -> db.dialogDao().getById("d1"));
        // 3 is the stored 2 plus m1 from ann; m2 from me adds nothing but still sets the last
        // message date to 2000.
        assertEquals(3, dialog.unreadCount);
        assertEquals(2000, dialog.lastMessageDate);

        // A later channel sync keeps the count and the date.
        run(new UpsertChannelTask(db, new DialogEntity("d1", "Crew", false, 0, true),
                Collections.singletonList(new DialogUserEntity("d1", "me"))));
        dialog = onDb(() -> db.dialogDao().getById("d1"));
        // The title changes to Crew even though the incoming entity carries unread count 0 and no
        // last message date.
        assertEquals("Crew", dialog.title);
        assertEquals(3, dialog.unreadCount);
        assertEquals(2000, dialog.lastMessageDate);

        run(new MarkReadTask(db, "d1"));
        // MarkReadTask sets the count to 0, down from 3.
        assertEquals(0, onDb(() -> db.dialogDao().getById("d1")).unreadCount);
    }

    @Test
    public void syncDropsDialogsNoLongerSubscribed() throws Exception {
        run(new UpsertChannelTask(db, new DialogEntity("d1", null, false, 0, true), Collections.emptyList()));
        run(new UpsertChannelTask(db, new DialogEntity("d2", null, false, 0, true), Collections.emptyList()));
        // m1 lands in d1, so the sync must delete d1's messages as well as the dialog row.
        receive("m1", "ann", 1000, 4);

        // The set holds the dialog ids still subscribed; every stored dialog outside it is
        // removed.
        run(new SyncChannelsTask(db, new HashSet<>(Collections.singletonList("d2"))));
        assertNull(onDb(() -> db.dialogDao().getById("d1")));
        assertNull(onDb(() -> db.messageDao().getFirstIndex("d1")));
        assertNotNull(onDb(() -> db.dialogDao().getById("d2")));
    }
}
