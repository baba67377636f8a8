/*
 * Runs two ChatService instances as two separate signed-in devices. Each has its own in-memory
 * Room database, and both talk to a ChatServer that is reset before every test. device builds each
 * service by setting its fields directly, token produces the chat token the service starts with,
 * idle pumps the main looper for a fixed time, and onDb runs queries on a database's executor. The
 * test creates a private channel with both identities and sends one message. It then checks that
 * the channel and message reach the other device's database as unread, and that marking the
 * channel read clears the count.
 */
package app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Base64;

import androidx.room.Room;

import com.talvolia.messaging.db.MessagingDB;
import com.talvolia.network.api.ApiClient;
import com.twilio.chat.Channel;
import com.twilio.chat.ChatServer;
import com.twilio.chat.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import app.chat.DialogEntity;
import app.common.Account;
import prefs.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class ChatServiceTest {
    Application app;
    final List<ChatService> services = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ChatServer.get().reset();
    }

    @After
    public void tearDown() {
        // services collects every ChatService that device built, so each in-memory database is
        // closed after the test.
        for (ChatService service : services) {
            service.database.close();
        }
    }

    /** A chat token as the backend issues it: its identity is the account's creation time. */
    static String token(long identity) {
        // Token of three dot-separated parts: an unpadded URL-safe Base64 header and payload, then
        // a fixed signature text. The payload's exp is the current time in seconds plus 3600, so
        // the token is an hour from expiry. For identity 1001 the grants carry "1001", which start
        // later exposes as currentIdentity.
        String payload = "{\"grants\":{\"identity\":\"" + identity + "\"},\"exp\":"
                + (System.currentTimeMillis() / 1000 + 3600) + "}";
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return Base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8), flags) + "."
                + Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8), flags) + ".sig";
    }

    /** One signed-in device: its account, its own chat database and a valid cached token. */
    ChatService device(long id, String firstName) {
        // The account is filled in directly, with an access token already present, instead of
        // going through a login call.
        Account account = new Account(app);
        account.username = "user" + id;
        account.password = "secret";
        account.accessToken = "session" + id;
        account.consumerId = id;
        account.firstName = firstName;
        AuthService auth = new AuthService();
        auth.session = account;
        auth.apiClient = new ApiClient(app, new NetworkCallbackAdapter(auth));
        AccountManager accounts = new AccountManager();
        accounts.session = account;
        // Each device gets its own preferences file, named "accounts" plus the id, so the two
        // devices' stored settings stay apart.
        accounts.prefs = new PreferenceStore(app.getSharedPreferences("accounts" + id, 0));

        ChatService chat = new ChatService();
        chat.context = app;
        chat.userProfile = account;
        chat.api = auth;
        chat.connectivity = accounts;
        chat.database = Room.inMemoryDatabaseBuilder(app, MessagingDB.class).build();
        // Fresh maps per device, so the two services share no channel, consumption or typing
        // state.
        chat.channelStates = new HashMap<>();
        chat.consumptionStates = new HashMap<>();
        chat.typingUsers = new HashMap<>();
        chat.token = token(id);
        services.add(chat);
        return chat;
    }

    /**
     * Twenty passes of idle with a 5 ms sleep, about 100 ms in all. This lets callbacks that hop
     * between threads and the main looper run to the end. It waits a fixed time rather than for a
     * condition.
     */
    static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    static <T> T onDb(ChatService chat, Callable<T> call) throws Exception {
        // Submits the query to the database's own executor and blocks on get, so the result, or
        // any exception, comes back to the test thread.
        return chat.database.executor.submit(call).get();
    }

    boolean[] start(ChatService chat) throws InterruptedException {
        // Held in an array so the lambda can write to it. It stays false if start has not reported
        // within the idle period.
        boolean[] started = new boolean[1];
        chat.start(app, ok -> started[0] = ok);
        idle();
        return started;
    }

    @Test
    public void twoUsersExchangeAMessage() throws Exception {
        ChatService alice = device(1001, "Alice");
        ChatService bob = device(1002, "Bob");
        assertTrue(start(alice)[0]);
        assertTrue(start(bob)[0]);
        assertEquals("1001", alice.currentIdentity);

        // Alice opens a conversation with Bob as the creator screen does.
        String[] created = new String[1];
        // onCompleted records the new channel's sid. onFailure records nothing, which leaves
        // created[0] null and makes the assertNotNull below fail.
        ChatService.DestroyTracker tracker = new ChatService.DestroyTracker() {
            @Override
            public void onFailure() {
            }

            @Override
            public void onCompleted(String channelSid) {
                created[0] = channelSid;
            }
        };
        // ChannelMemberAdder adds both identities once the channel exists, which is why the
        // receiving device later sees two users in the dialog.
        alice.client.getChannels().createChannel(null, Channel.ChannelType.PRIVATE,
                new ChannelMemberAdder(alice, tracker, new HashSet<>(Arrays.asList("1001", "1002"))));
        idle();
        assertNotNull(created[0]);
        String sid = created[0];

        // The sending device must already be subscribed to the channel it created, or
        // findSubscribedChannel would not find it.
        alice.findSubscribedChannel(sid).getMessages().sendMessage(Message.options().withBody("On my way"),
                new MessageCallbackListener(alice, null));
        idle();

        // Bob's device stores the conversation and the message, unread until he reads it.
        DialogEntity dialog = onDb(bob, () -> bob.database.dialogDao().getById(sid));
        assertNotNull(dialog);
        assertEquals(1, dialog.unreadCount);
        assertEquals(2, onDb(bob, () -> bob.database.dialogUserDao().getUsersInDialog(sid)).size());
        Long first = onDb(bob, () -> bob.database.messageDao().getFirstIndex(sid));
        // The first stored message has index 0.
        assertEquals(0L, (long) first);

        // Alice's own copy does not count as unread.
        assertEquals(0, onDb(alice, () -> alice.database.dialogDao().getById(sid)).unreadCount);

        bob.markChannelRead(sid);
        // Marking the channel read finishes asynchronously, so the looper is pumped before the
        // count is checked.
        idle();
        assertEquals(0, onDb(bob, () -> bob.database.dialogDao().getById(sid)).unreadCount);
    }
}
