/*
 * Robolectric tests that drive the app's chat screens against a local backend and an in-process
 * chat server, checking results on screen, in the app's chat database and from a second chat
 * client. Before each test, device reseeds the backend, SDK statics and chat server, then reads
 * the two users' ids. Most tests call seedChat before signing in, so the session syncs a
 * ready-made two-member conversation and a news channel. They then move through screens by tapping
 * views and opening the intent the app started last. The second client from signInOther plays the
 * other user's device, so messages, membership and deletions can be seen from both sides. until
 * pumps the main looper with its clock moving, and onDb and dbHolds read the database on its own
 * executor.
 */
package com.talvolia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.DialogEntity;
import app.chat.LinkData;
import app.chat.ui.MessagesFragment;
import app.common.App;
import app.common.ConfigReader;
import app.service.ChatService;
import app.service.ServiceFactory;

import backend.BackendServer;

import com.google.firebase.messaging.RemoteMessage;
import com.mivaren.context.Engine;
import com.mivaren.context.SdkSeed;
import com.stfalcon.chatkit.messages.MessageInput;
import com.talvolia.messaging.ui.activity.AnnouncementsListActivity;
import com.talvolia.messaging.ui.activity.ConversationsListActivity;
import com.talvolia.messaging.ui.activity.MessagesListActivity;
import com.talvolia.push.FCMMessageService;
import com.twilio.chat.CallbackListener;
import com.twilio.chat.Channel;
import com.twilio.chat.ChatClient;
import com.twilio.chat.ChatServer;
import com.twilio.chat.Message;

import gov.ca.dmv.testbuddy.R;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import start.AppHost;

/**
 * Jobs D1 to D8 from the start: the chat session, the conversation list, creating, reading, writing, leaving and
 * deleting conversations, the news, chat pushes and what stays stored. Sam's device is a second chat client in
 * the same process, signed in through the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /**
     * Passed both to startBackend and to AppHost.seed, so the backend's users and the account that
     * signs in come from the same file.
     */
    static final String SEED = "src/test/resources/chat-seed.json";

    /**
     * Chat identities of the two seeded users, taken from the backend's user table in device; they
     * name channel members and the news channel.
     */
    String dana;
    String sam;
    /**
     * Channel sids filled in by seedChat; tests that skip it, such as
     * conversationIsCreatedAndDeleted, leave both null.
     */
    String crew;
    String news;

    /** Lifecycle callbacks that do nothing unless overridden. */
    static class EmptyActivityLifecycleCallbacks implements android.app.Application.ActivityLifecycleCallbacks {
        /**
         * chatPushIsNotified subclasses this and overrides only onActivityStarted, leaning on
         * every other callback staying empty.
         */
        @Override
        public void onActivityCreated(Activity activity, android.os.Bundle state) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, android.os.Bundle state) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /** A new process each test: backend, SDK and chat server hold the seed alone. */
    @Before
    public void device() throws Exception {
        // The backend starts before the ids are read below, since they come from its user table;
        // it is stopped again only once, in stop, or earlier by conversationsAreKeptAcrossStarts.
        AppHost.startBackend(SEED);
        Engine.Destroy(RuntimeEnvironment.getApplication(), null);
        SdkSeed.reset();
        // Clearing the chat server keeps channels from earlier tests out of subscription counts,
        // such as the 2 that existingConversationIsReused expects.
        ChatServer.get().reset();
        // The users map is keyed by login name, and each entry's "id" becomes the chat identity; a
        // seed without that user fails here with a NullPointerException.
        dana = BackendServer.instance.users.get("dana@fleet.test").get("id").getAsString();
        sam = BackendServer.instance.users.get("sam@fleet.test").get("id").getAsString();
    }

    @AfterClass
    public static void stop() {
        BackendServer.stop();
    }

    /** What the chat server holds before Dana signs in: Sam's conversation with her and the news channel. */
    void seedChat() {
        // The conversation is created by sam with both users as members; that creator is what
        // makes the driver's delete a leave in memberLeavesAConversation and not a destroy.
        ChatServer server = ChatServer.get();
        crew = server.createChannel(null, "", sam, Arrays.asList(sam, dana));
        // The display name given here is the text the tests wait for in lists and expect as the
        // push notification's title.
        server.setUser(sam, "Sam Ortiz", null);
        server.postMessage(crew, sam, "Load is ready at dock B", null);
        // The news channel has only the driver as member, so sam's client subscribes to crew
        // alone, which twoUsersExchangeAMessage relies on when it takes index 0.
        news = server.createChannel(dana + ":announcementChannel", "", "system", Arrays.asList(dana));
        // One message per channel gives each an unread count of 1, so the messages tab badge reads
        // 1 + 1 = 2.
        server.postMessage(news, "system", "Depot closed Friday", null);
    }

    /**
     * Every call goes through ServiceFactory.getInstance, so no earlier service is held here once
     * ServiceFactory.instance is cleared.
     */
    static ChatService chat() {
        return ServiceFactory.getInstance(RuntimeEnvironment.getApplication()).chatService;
    }

    /**
     * Submits the check to the executor the database exposes and blocks on get, so a failure
     * inside the callable comes back wrapped in ExecutionException.
     */
    static <T> T onDb(Callable<T> call) throws Exception {
        return chat().database.executor.submit(call).get();
    }

    /**
     * Any exception counts as not yet true, so a row that is still missing, and throws a
     * NullPointerException when read, just keeps the poll going; some callers ignore the result
     * and use this only as a wait.
     */
    static boolean dbHolds(Callable<Boolean> check) {
        return until(() -> {
            try {
                return onDb(check);
            } catch (Exception e) {
                return false;
            }
        });
    }

    /**
     * Runs the main looper, with its clock moving so that the screen lays out new rows, until the condition holds
     * or 5 s have passed.
     */
    static boolean until(BooleanSupplier condition) {
        // 100 rounds of 20 ms of looper time plus a 50 ms real sleep: about 5 s of wall time for
        // background threads, but only 2 s of main-looper clock.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt stops the wait at once and reports false without checking again.
                return false;
            }
        }
        // Checked once more after the loop, so a condition that turns true during the last round
        // still counts.
        return condition.getAsBoolean();
    }

    static List<String> screen(Activity activity) {
        return AppHost.texts(activity.getWindow().getDecorView());
    }

    /** Sam's own device: he signs in to the backend, takes his chat token and starts a chat client. */
    static ChatClient signInOther(String username, String password) throws Exception {
        // The paths are appended directly, so the configured backend.url must end with a slash.
        String base = ConfigReader.properties.getProperty("backend.url");
        // The login answer's token is sent as the Authorization value of the second request, whose
        // sessionToken then feeds ChatClient.create.
        JSONObject login = post(base + "v1/identity-login", null,
                new JSONObject().put("username", username).put("password", password));
        String token = post(base + "v1/twilio/authenticate/user", login.getString("token"), new JSONObject())
                .getString("sessionToken");
        // A one-slot array lets the callback store the client; only onSuccess is overridden, so a
        // failed create returns null here after the wait.
        ChatClient[] client = new ChatClient[1];
        ChatClient.create(RuntimeEnvironment.getApplication(), token,
                new ChatClient.Properties.Builder().createProperties(), new CallbackListener<ChatClient>() {
                    @Override
                    public void onSuccess(ChatClient result) {
                        client[0] = result;
                    }
                });
        until(() -> client[0] != null);
        return client[0];
    }

    /**
     * Always writes a body, even an empty object, and sends the token raw with no scheme prefix.
     */
    static JSONObject post(String url, String token, JSONObject body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        if (token != null) {
            http.setRequestProperty("Authorization", token);
        }
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws IOException on an error status, so a rejected login fails the test
        // here rather than returning a JSON error.
        try (InputStream in = http.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The messages of a channel as a client sees them. */
    static List<Message> messagesOf(ChatClient client, String sid) {
        // Fetches at most the last 50 messages of the matching subscribed channel asynchronously;
        // an unknown sid gives an empty list after the full wait.
        List<Message> out = new ArrayList<>();
        for (Channel channel : client.getChannels().getSubscribedChannels()) {
            if (channel.getSid().equals(sid)) {
                channel.getMessages().getLastMessages(50, new CallbackListener<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> result) {
                        out.addAll(result);
                    }
                });
            }
        }
        // Returns a snapshot as soon as any message arrives, so callers that need a given count
        // call this again inside until.
        until(() -> !out.isEmpty());
        return out;
    }

    /**
     * Taps the messages tab and checks that the last started intent targets the conversation list
     * before opening it.
     */
    static Activity messagesTab(Activity tab) throws Exception {
        AppHost.find(tab, "layout_messages").performClick();
        AppHost.settle();
        Intent intent = AppHost.next();
        assertEquals(ConversationsListActivity.class.getName(), intent.getComponent().getClassName());
        return AppHost.open(intent);
    }

    /** Signs Dana in, opens the messages tab and taps the first conversation row. */
    Activity openConversation() throws Exception {
        // Needs seedChat first: waiting for the other user's name needs his chat profile, and the
        // first row is expected to be crew, which the DIALOG_ID check confirms.
        Activity list = messagesTab(AppHost.signIn(AppHost.seed(SEED)));
        until(() -> screen(list).contains("Sam Ortiz"));
        ((RecyclerView) AppHost.find(list, "dialogsList")).getChildAt(0).performClick();
        AppHost.settle();
        Intent intent = AppHost.next();
        assertEquals(crew, intent.getStringExtra("DIALOG_ID"));
        return AppHost.open(intent);
    }

    /** D1: the session starts with the app: token, sync, contacts, the muted news channel and unread counts. */
    @Test
    public void chatSessionStartsWithTheApp() throws Exception {
        seedChat();
        AppHost.signIn(AppHost.seed(SEED));

        // The sync runs in the background, so the test waits until both channels and sam's contact
        // row are stored before reading them.
        assertTrue(dbHolds(() -> chat().database.dialogDao().getById(news) != null
                && chat().database.dialogDao().getById(crew) != null
                && chat().database.metaDao().getUserById(sam) != null));
        assertEquals(dana, chat().currentIdentity);
        DialogEntity newsRow = onDb(() -> chat().database.dialogDao().getById(news));
        assertTrue(newsRow.announcement);
        // 1 is the single message seedChat posted to the news channel.
        assertEquals(1, newsRow.unreadCount);
        assertEquals(1, onDb(() -> chat().database.dialogDao().getById(crew)).unreadCount);
        assertEquals("Sam Ortiz", onDb(() -> chat().database.metaDao().getUserById(sam)).name);
        // The chat user carries the profile's names.
        assertTrue(until(() -> "Reyes".equals(
                chat().client.getUsers().getMyUser().getAttributes().getJSONObject().optString("lastname"))));
        // The news channel is expected to be muted on the client side, not just flagged in the
        // database.
        assertEquals(Channel.NotificationLevel.MUTED, chat().findSubscribedChannel(news).getNotificationLevel());
    }

    /** D2: the messages tab lists the conversation with its unread count, the news row and the tab badge. */
    @Test
    public void conversationListShowsUnreadCountsAndNews() throws Exception {
        seedChat();
        Activity list = messagesTab(AppHost.signIn(AppHost.seed(SEED)));
        // Both rows must be on screen first; the list fills in only after the sync.
        until(() -> screen(list).contains("Depot closed Friday") && screen(list).contains("Sam Ortiz"));

        List<String> texts = screen(list);
        assertTrue(texts.contains("Sam Ortiz"));
        assertTrue(texts.contains("Depot closed Friday"));
        // The "1" shown is the conversation's unread count from its single seeded message.
        assertTrue(texts.contains("1"));
        assertEquals("2", ((TextView) AppHost.find(list, "badge_messages")).getText().toString());
    }

    /** D4: Dana opens Sam's conversation, answers him, and sees his reply. */
    @Test
    public void twoUsersExchangeAMessage() throws Exception {
        seedChat();
        // The second device signs in before the conversation opens, so it is already subscribed to
        // crew when the reply goes out.
        ChatClient samDevice = signInOther("sam@fleet.test", "driver456");
        Activity conversation = openConversation();
        until(() -> screen(conversation).contains("Load is ready at dock B"));

        MessageInput input = (MessageInput) AppHost.find(conversation, "input");
        input.getInputEditText().setText("On my way");
        input.getButton().performClick();
        // 2 is the seeded message plus the driver's reply.
        until(() -> messagesOf(samDevice, crew).size() == 2);
        List<Message> received = messagesOf(samDevice, crew);
        assertEquals("On my way", received.get(received.size() - 1).getMessageBody());

        // Index 0 is crew, the only channel this client is a member of.
        samDevice.getChannels().getSubscribedChannels().get(0).getMessages()
                .sendMessage(Message.options().withBody("Thanks, see you"), new CallbackListener<Message>() {
                    @Override
                    public void onSuccess(Message result) {
                    }
                });
        assertTrue(until(() -> screen(conversation).contains("Thanks, see you")));
    }

    /** D4: Dana sends Sam a photo from the gallery and her position. */
    @Test
    public void imageAndLocationAreSent() throws Exception {
        seedChat();
        ChatClient samDevice = signInOther("sam@fleet.test", "driver456");
        Activity conversation = openConversation();
        // Picks the MessagesFragment out of the screen's fragments; if there were several, the
        // last one would win.
        MessagesFragment fragment = null;
        for (Fragment f : ((FragmentActivity) conversation).getSupportFragmentManager().getFragments()) {
            if (f instanceof MessagesFragment) {
                fragment = (MessagesFragment) f;
            }
        }
        // The gallery hands back a photo.
        File photo = new File(conversation.getCacheDir(), "photo.png");
        // A 64 by 48 solid blue bitmap, written out as PNG to the cache directory as the picked
        // photo.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The pick result is delivered straight to the fragment with request code 7; no picker
        // screen runs.
        fragment.onActivityResult(7, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // 2 is the seeded message plus the photo.
        until(() -> messagesOf(samDevice, crew).size() == 2);

        // Then her position, from the attachment menu.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) conversation.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.79);
        here.setLongitude(-122.26);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The attachment button opens a list dialog; the tap on it below picks position 1 as the
        // location entry.
        AppHost.find(conversation, "attachmentButton").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // 3 is the seeded message, the photo and the position.
        until(() -> messagesOf(samDevice, crew).size() == 3);

        List<Message> received = messagesOf(samDevice, crew);
        assertEquals(3, received.size());
        Message image = received.get(1);
        assertTrue(image.hasMedia());
        // The file written was PNG, yet the message's media type is expected to be image/jpeg.
        assertEquals("image/jpeg", image.getMedia().getType());
        // Her own row shows the photo, downloaded into the media cache.
        String mediaSid = image.getMedia().getSid();
        // The sender's own bubble waits for the media file to reach the local cache with some
        // bytes before the picture check.
        assertTrue(until(() -> chat().getCachedFile(mediaSid) != null && chat().getCachedFile(mediaSid).length() > 0));
        assertTrue(until(() -> showsPicture(conversation.getWindow().getDecorView())));
        // The position goes as message attributes: type "location" with coordinates under data,
        // compared here to within 1e-6.
        JSONObject position = received.get(2).getAttributes().getJSONObject();
        assertEquals("location", position.getString("type"));
        assertEquals(-122.26, position.getJSONObject("data").getDouble("lng"), 1e-6);
    }

    /** Whether an image bubble shows its picture (a bitmap), not the grey placeholder. */
    static boolean showsPicture(View view) {
        // Walks children depth first and returns at the first match; a view matches only as an
        // ImageView with id R.id.image holding a BitmapDrawable.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsPicture(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return view instanceof ImageView && view.getId() == R.id.image && ((ImageView) view).getDrawable() instanceof BitmapDrawable;
    }

    /** D4: a report link is signed with the access token only on the backend's own origin. */
    @Test
    public void reportLinkIsSignedOnlyForTheBackend() throws Exception {
        // Signing in first gives the app an access token to sign with.
        AppHost.signIn(AppHost.seed(SEED));
        Context app = RuntimeEnvironment.getApplication();
        String base = ConfigReader.properties.getProperty("backend.url");
        // Only the backend's own base URL is signed; a different host and the same host with https
        // each stay unsigned, so the match includes the scheme.
        assertTrue(report(base + "reports/week").getSignedUrl(app).contains("signature="));
        assertFalse(report("https://reports.other.test/week").getSignedUrl(app).contains("signature"));
        assertFalse(report(base.replace("http:", "https:") + "reports/week").getSignedUrl(app).contains("signature"));
    }

    /**
     * Builds the JSON shape LinkData.parse reads: a type of report and the URL under data.
     */
    static LinkData report(String url) throws Exception {
        return LinkData.parse(new JSONObject().put("type", "report").put("data", new JSONObject().put("url", url)));
    }

    /** D3 and D5: Dana starts a conversation with Sam, then deletes it: as its creator she destroys it. */
    @Test
    public void conversationIsCreatedAndDeleted() throws Exception {
        // No seedChat here: only sam's display name is set, so the picker can list him and crew
        // and news stay null.
        ChatServer.get().setUser(sam, "Sam Ortiz", null);
        ChatClient samDevice = signInOther("sam@fleet.test", "driver456");
        Activity conversation = createConversationWithSam();
        String sid = conversation.getIntent().getStringExtra("DIALOG_ID");
        // Sam's client subscribes to the new channel, and it must be his only one.
        until(() -> samDevice.getChannels().getSubscribedChannels().size() == 1);
        assertEquals(sid, samDevice.getChannels().getSubscribedChannels().get(0).getSid());

        deleteConversation(conversation);
        // As creator the driver destroys the channel, so it leaves the other client's
        // subscriptions and the local database.
        assertTrue(until(() -> samDevice.getChannels().getSubscribedChannels().isEmpty()));
        assertTrue(dbHolds(() -> chat().database.dialogDao().getById(sid) == null));
    }

    /** Messages tab, the + icon, Sam's row and Start: returns the conversation screen the app opens. */
    Activity createConversationWithSam() throws Exception {
        // The header's right button on the list opens the people picker.
        Activity list = messagesTab(AppHost.signIn(AppHost.seed(SEED)));
        AppHost.find(list, "header_right_button_frame").performClick();
        Activity creator = AppHost.open(AppHost.next());
        until(() -> screen(creator).contains("Sam Ortiz"));
        RecyclerView users = (RecyclerView) AppHost.find(creator, "recycler_view");
        // Each row of the picker is taken as a TextView; any row whose text matches the name is
        // tapped.
        for (int i = 0; i < users.getChildCount(); i++) {
            if (((TextView) users.getChildAt(i)).getText().toString().equals("Sam Ortiz")) {
                users.getChildAt(i).performClick();
            }
        }
        // Start is expected to open the conversation screen, which the class check on the next
        // intent confirms.
        AppHost.find(creator, "button_start").performClick();
        AppHost.settle();
        Intent intent = AppHost.next();
        assertEquals(MessagesListActivity.class.getName(), intent.getComponent().getClassName());
        return AppHost.open(intent);
    }

    /**
     * The same header button on a conversation screen opens a confirm dialog, whose positive
     * button is pressed directly.
     */
    static void deleteConversation(Activity conversation) {
        AppHost.find(conversation, "header_right_button_frame").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
    }

    /** D3: a conversation with exactly the picked people is reused, not created again. */
    @Test
    public void existingConversationIsReused() throws Exception {
        // seedChat already made a channel with exactly these two members, so the picker returns
        // crew; 2 subscriptions are crew and news, with no third.
        seedChat();
        Activity conversation = createConversationWithSam();
        assertEquals(crew, conversation.getIntent().getStringExtra("DIALOG_ID"));
        assertEquals(2, chat().client.getChannels().getSubscribedChannels().size());
    }

    /** D5: a member who did not create the conversation leaves it; it stays for its creator. */
    @Test
    public void memberLeavesAConversation() throws Exception {
        // Crew was created by sam, so the driver's delete only leaves it: her local row goes, and
        // the channel keeps one member, sam.
        seedChat();
        ChatClient samDevice = signInOther("sam@fleet.test", "driver456");
        Activity conversation = openConversation();
        deleteConversation(conversation);
        assertTrue(dbHolds(() -> chat().database.dialogDao().getById(crew) == null));
        Channel kept = samDevice.getChannels().getSubscribedChannels().get(0);
        assertEquals(crew, kept.getSid());
        until(() -> kept.getMembers().getMembersList().size() == 1);
        assertEquals(sam, kept.getMembers().getMembersList().get(0).getIdentity());
    }

    /** D6: the news row opens the announcements, shown without an input. */
    @Test
    public void announcementShows() throws Exception {
        seedChat();
        Activity list = messagesTab(AppHost.signIn(AppHost.seed(SEED)));
        // The news row appears only after the sync, so its dialogName view is looked up only then.
        until(() -> screen(list).contains("Depot closed Friday"));
        ((View) AppHost.find(list, "dialogName").getParent()).performClick();
        Intent intent = AppHost.next();
        assertEquals(AnnouncementsListActivity.class.getName(), intent.getComponent().getClassName());
        Activity news = AppHost.open(intent);
        assertTrue(until(() -> screen(news).contains("Depot closed Friday")));
        // The input is hidden through a zero layout height, which is what the assertion checks.
        assertEquals(0, AppHost.find(news, "input").getLayoutParams().height);
        // Reading the news clears its unread count.
        assertTrue(dbHolds(() -> chat().database.dialogDao().getById(this.news).unreadCount == 0));
    }

    /** D7: a chat push while the app is away shows a notification titled with the conversation's name. */
    @Test
    public void chatPushIsNotified() throws Exception {
        seedChat();
        App app = (App) RuntimeEnvironment.getApplication();
        List<Activity> started = new ArrayList<>();
        // Registered before sign-in so every screen started from then on is recorded.
        app.registerActivityLifecycleCallbacks(new EmptyActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                started.add(activity);
            }
        });
        AppHost.signIn(AppHost.seed(SEED));
        // The push carries only a body and a channel sid, so the contact and both members must be
        // stored for the title to show the display name.
        dbHolds(() -> chat().database.metaDao().getUserById(sam) != null
                && chat().database.dialogUserDao().getUsersInDialog(crew).size() == 2);
        // The driver goes to the home screen: each started screen is stopped.
        for (Activity activity : started) {
            // Calls App's own callback for each started screen without stopping the activities
            // themselves.
            app.onActivityStopped(activity);
        }
        // Push data holds the message text under twi_body and the conversation under channel_sid.
        Robolectric.setupService(FCMMessageService.class).onMessageReceived(new RemoteMessage.Builder("fleet@fcm.example")
                .addData("twi_body", "Sam: Gate code 4411").addData("channel_sid", crew).build());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by tag crew and id 0.
        assertTrue(until(() -> shadowOf(manager).getNotification(crew, 0) != null));
        Notification shown = shadowOf(manager).getNotification(crew, 0);
        assertEquals("Sam Ortiz", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Sam: Gate code 4411", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** D8: what the chat stored stays for the next start, when the chat can't be reached. */
    @Test
    public void conversationsAreKeptAcrossStarts() throws Exception {
        // The conversation list and the contact are synced and stored first, then the chat goes
        // away.
        seedChat();
        AppHost.signIn(AppHost.seed(SEED));
        dbHolds(() -> chat().database.metaDao().getUserById(sam) != null
                && chat().database.dialogUserDao().getUsersInDialog(crew).size() == 2);

        // A new process, with no chat server behind it.
        ServiceFactory.instance = null;
        ChatServer.get().reset();
        // With the chat server cleared and the backend down, the list can only come from what the
        // database kept.
        BackendServer.stop();
        Activity list = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), ConversationsListActivity.class));
        assertTrue(until(() -> screen(list).contains("Sam Ortiz") && screen(list).contains("Depot closed Friday")));
    }
}
