package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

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
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UnreadCountTasksTest {
    private MessagingDB db;

    @Before
    public void open() {
        db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), MessagingDB.class, "Messaging.db")
                .fallbackToDestructiveMigration().build();
    }

    @After
    public void close() {
        db.close();
    }

    private <T> T onDb(Callable<T> call) throws Exception {
        return db.executor.submit(call).get();
    }

    private void run(Runnable task) throws Exception {
        db.executor.submit(task).get();
    }

    private void receive(String id, String userId, long date, long index) throws Exception {
        MessageEntity message = new MessageEntity(id, "d1", userId, date, index);
        run(new InsertMessagesTask(db, Collections.singletonList(message)));
        run(new RefreshChannelTask(db, "d1"));
    }

    @Test
    public void unreadCountFollowsTwilioNewMessagesAndReading() throws Exception {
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
        assertEquals(3, dialog.unreadCount);
        assertEquals(2000, dialog.lastMessageDate);

        // A later channel sync keeps the count and the date.
        run(new UpsertChannelTask(db, new DialogEntity("d1", "Crew", false, 0, true),
                Collections.singletonList(new DialogUserEntity("d1", "me"))));
        dialog = onDb(() -> db.dialogDao().getById("d1"));
        assertEquals("Crew", dialog.title);
        assertEquals(3, dialog.unreadCount);
        assertEquals(2000, dialog.lastMessageDate);

        run(new MarkReadTask(db, "d1"));
        assertEquals(0, onDb(() -> db.dialogDao().getById("d1")).unreadCount);
    }

    @Test
    public void syncDropsDialogsNoLongerSubscribed() throws Exception {
        run(new UpsertChannelTask(db, new DialogEntity("d1", null, false, 0, true), Collections.emptyList()));
        run(new UpsertChannelTask(db, new DialogEntity("d2", null, false, 0, true), Collections.emptyList()));
        receive("m1", "ann", 1000, 4);

        run(new SyncChannelsTask(db, new HashSet<>(Collections.singletonList("d2"))));
        assertNull(onDb(() -> db.dialogDao().getById("d1")));
        assertNull(onDb(() -> db.messageDao().getFirstIndex("d1")));
        assertNotNull(onDb(() -> db.dialogDao().getById("d2")));
    }
}
