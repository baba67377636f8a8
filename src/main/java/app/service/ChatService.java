/*
 * Runs the Twilio chat client for the signed-in account and mirrors its channels, members, users
 * and messages into MessagingDB, while exposing per-channel LiveData for the UI. start and stop
 * post their work to the main thread. The first queued start request checks login and enabled
 * features, sets currentIdentity and requests a token. Later requests wait in startCallbacks until
 * the client runs or stop fails them. SDK listener callbacks turn channels, members, users and
 * messages into entities and hand each write as a task to the database executor. Download, typing
 * and consumption state live in maps keyed by sid, created on first observe and dropped on error,
 * and logout stops the client, clears storage and forgets the identity and token.
 */
package app.service;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.chat.ClearAllTask;
import app.chat.DialogEntity;
import app.chat.DialogReloadTask;
import app.chat.DialogUserAddTask;
import app.chat.DialogUserEntity;
import app.chat.DialogUserRemoveTask;
import app.chat.InsertMessagesTask;
import app.chat.MarkReadTask;
import app.chat.MediaItem;
import app.chat.MessageEntity;
import app.chat.RefreshChannelTask;
import app.chat.SyncChannelsTask;
import app.chat.UpsertChannelTask;
import app.chat.UpsertMemberTask;
import app.chat.UpsertUserTask;
import app.chat.UserEntity;
import app.bootstrap.LifecycleHook;
import app.common.Account;

import com.talvolia.messaging.db.MessagingDB;
import com.talvolia.messaging.twilio.TwilioNotificationReceiver;
import com.talvolia.messaging.twilio.TwilioToken;
import com.talvolia.network.tl.body.TwilioTokenRequest;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mivaren.context.Diag;
import com.twilio.chat.Attributes;
import com.twilio.chat.CallbackListener;
import com.twilio.chat.Channel;
import com.twilio.chat.ChannelListener;
import com.twilio.chat.ChatClient;
import com.twilio.chat.ChatClientListener;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.Member;
import com.twilio.chat.Members;
import com.twilio.chat.Message;
import com.twilio.chat.Messages;
import com.twilio.chat.User;
import com.twilio.chat.UserDescriptor;

import auth.TokenInfo;
import app.api.ApiCallback;
import app.api.ApiError;
import util.StringUtils;
import media.CacheEntry;
import media.ChannelState;
import media.MediaCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Coordinates the Twilio chat client lifecycle and synchronizes channels,
 * members, users and messages into the local chat storage.
 */
public class ChatService implements LifecycleHook, ChatClientListener, ChannelListener, AppService {
    private static final String TAG = "ChatService";
    /**
     * requestToken reuses the cached token only while its expiry is more than this many
     * milliseconds away, so a refresh starts before the token is actually expired.
     */
    private static final long TOKEN_REFRESH_BUFFER_MS = 300000; // 5 minutes

    // Dependencies
    public Context context;
    public AuthService api;
    public Account userProfile;
    public AccountManager connectivity;
    public MessagingDB database;
    public MediaCache mediaCache;

    // State
    public ChatClient client;
    /**
     * String form of the account's consumer id, set in startInternal; compared with member and
     * user identities to mark the user's own records and to build the announcement channel name.
     */
    public String currentIdentity; // Local UserId
    /**
     * Last Twilio access token; cleared on expiry notices and on logout so that requestToken
     * fetches a fresh one instead of reusing it.
     */
    public String token;
    public final ChatClient.Properties clientProperties = new ChatClient.Properties.Builder().createProperties();

    // Threading
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Delayed task scheduled by onSetup; kept so onSetup and onTeardown can cancel a pending
     * instance before replacing or dropping it.
     */
    public Runnable timeoutTask;
    /**
     * Start requests waiting for the client, touched only inside runnables posted to mainHandler;
     * may hold null entries, which still count toward the first-request check in start.
     */
    public ArrayList<StartCallback> startCallbacks = new ArrayList<>();

    //Live Data
    public HashMap<String, MutableLiveData<ChannelState> > channelStates;
    /**
     * Per-channel lists of friendly names currently typing, created lazily by observeTypingUsers
     * and changed in place by the typing listeners.
     */
    public HashMap<String, MutableLiveData<List<String>> > typingUsers;
    /**
     * Per-channel consumption state, keyed like channelStates but created and reset separately
     * through observeConsumption and markConsumptionError.
     */
    public HashMap<String, MutableLiveData<ChannelState> > consumptionStates;

    public interface ConnectionListener {
    }

    public interface ChannelStateListener {
    }

    public interface SessionListener {
    }

    public interface CompletionCallback {
        void onFailure();
        void onSuccess();
    }

    /**
     * Told true when a client is already running or start succeeds, and false when stop fails the
     * pending requests.
     */
    public interface StartCallback {
        void onStateChanged(boolean started);
    }

    @Override
    public void onSetup(Context context) {
        // Cancels an earlier pending instance, so repeated setups leave only one task from this
        // field queued.
        if (timeoutTask != null) {
            mainHandler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
        timeoutTask = new ResetRunnable(this);
        // Runs ResetRunnable once, after 60000 ms (one minute), on the main thread, unless
        // onTeardown cancels it first.
        mainHandler.postDelayed(timeoutTask, 60000);
    }

    @Override
    public void onTeardown(Context context) {
        if (timeoutTask != null) {
            mainHandler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
        // Queues a start request with no callback; when the client is not running, a null entry is
        // added to startCallbacks and is skipped when stop notifies.
        start(context, null);
    }

    /**
     * Converts SDK messages into storage entities in input order. A message whose author cannot be
     * resolved is dropped, so the result can be shorter than the input.
     */
    public final List<MessageEntity> toMessageModels(List<Message> list) {
        List<MessageEntity> dbModels = new ArrayList<>();
        for (Message m : list) {
            String identity = null;
            Member member = m.getMember();
            Channel channel = m.getChannel();
            // A message with no channel yields an empty name, which never matches the announcement
            // name, so such a message is kept only if it has a member.
            String channelName = channel != null ? channel.getUniqueName() : "";
            if (member != null) {
                identity = member.getIdentity();
            } else if (isAnnouncementChannel(channelName)) {
                // Announcement messages have no sending member, so they are attributed to the
                // fixed identity "system", which onSynchronizationChanged also stores as a bot
                // user.
                identity = "system";
            }
            if (!StringUtils.isEmpty(identity)) {
                JSONObject attrs = m.getAttributes().getJSONObject();
                MessageEntity dbMessage = new MessageEntity(
                        m.getSid(),
                        m.getChannelSid(),
                        identity,
                        m.getDateCreatedAsDate().getTime(),
                        m.getMessageIndex(),
                        m.getMessageBody(),
                        attrs
                );
                // Only messages carrying media get a MediaItem holding the media sid, type, file
                // name and size; others leave media unset.
                if (m.hasMedia()) {
                    Message.Media m2 = m.getMedia();
                    dbMessage.media = new MediaItem(m2.getSid(),
                            m2.getType(),
                            m2.getFileName(),
                            m2.getSize()
                    );
                }
                dbModels.add(dbMessage);
            }
        }
        return dbModels;
    }

    /**
     * Delivers a token to callback. A cached token with more than five minutes left is returned at
     * once on the caller's thread; otherwise a new one is fetched and the result arrives through
     * the main thread.
     */
    public final void requestToken(TokenCallback callback) {
        if (token != null) {
            TokenInfo info = new TokenInfo(token);
            long expiryTime = info.claims.expiresAt.getTime();
            long now = System.currentTimeMillis();
            // Example: expiry at now + 600000 ms exceeds now + 300000, so the cached token is
            // returned; expiry at now + 240000 falls inside the buffer, so a new token is fetched.
            if (expiryTime > now + TOKEN_REFRESH_BUFFER_MS) {
                // Token is valid for longer than the buffer; no need to refresh.
                callback.onResult(true, token);
                return;
            }
        }

        // Both outcomes are posted to mainHandler, so results arrive on the main thread, the
        // thread on which client state is handled.
        api.apiClient.fetchTwilioToken(new TwilioTokenRequest(), new TokenFetchCallback(this, callback) {
            @Override
            public void onSuccess(Object o) {
                TwilioToken result = (TwilioToken) o;
                // Inside the anonymous callback, this refers to the callback object itself, not to
                // ChatService, so TokenReceivedTask receives the callback.
                mainHandler.post(new TokenReceivedTask(this, result));
            }

            @Override
            public void onFailure(ApiError error) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // callback may be null, in which case a failure is not reported to anyone.
                        if (callback != null) {
                            callback.onResult(false, null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns the cache file for the sid, or null when there is no media cache or no entry. The
     * file is built from the cache directory and the entry's relative path, whether or not it
     * exists on disk.
     */
    public File getCachedFile(String keySid) {
        File file = null;
        if (mediaCache != null) {
            CacheEntry entry = mediaCache.find(keySid);
            if (entry != null) {
                long now = System.currentTimeMillis();
                long lastAccess = now - entry.lastAccessed;
                // Example: a last access 90 s ago exceeds 60000 ms, so the timestamp is updated;
                // an access 30 s ago leaves it untouched and writes nothing.
                if (lastAccess > TimeUnit.SECONDS.toMillis(60)) {
                    // Update the access parameter, but never more
                    // than once per minute.
                    entry.lastAccessed = now;
                    // Only entries already present in the preferences are rewritten, so a lookup
                    // never creates a new persisted entry.
                    if (mediaCache.prefs.contains(entry.key)) {
                        // Save to preferences
                        mediaCache.prefs.edit().putString(entry.key, entry.serialize()).apply();
                    }
                }
                String path = mediaCache.directory.getPath() + entry.relativePath();
                file = new File(path);
            }
        }
        return file;
    }

    /**
     * Linear scan of the client's subscribed channels. It returns null when the client is not
     * started or the sid is not among them.
     */
    public final Channel findSubscribedChannel(String channelSid) {
        if (client == null) {
            return null;
        }
        for (Channel channel : client.getChannels().getSubscribedChannels()) {
            String sid = channel.getSid();
            if (sid.equals(channelSid)) {
                return channel;
            }
        }
        return null;
    }

    //--------------------------------------------------------------------------------
    // Access - For UI Components (Fragments/ViewModels)
    //--------------------------------------------------------------------------------

    public LiveData<List<UserEntity>> observeChannels() {
        // Returns the stored users from metaDao, not channels, as LiveData backed by the database.
        return database.metaDao().observeAllUsers();
    }

    public LiveData<DialogEntity> observeUnreadSummary() {
        return database.dialogDao().observeSummary();
    }

    /**
     * Get-or-create: the first call for a sid stores a fresh ChannelState, so observers start from
     * a non-null value. Later calls return the same LiveData until markChannelError removes it.
     */
    public LiveData<ChannelState> observeChannelStates(String channelSid) {
        if (!channelStates.containsKey(channelSid)) {
            MutableLiveData<ChannelState> liveData = new MutableLiveData<>();
            ChannelState init = new ChannelState(channelSid);
            // setValue must run on the main thread, so the first call for a given sid has to come
            // from there.
            liveData.setValue(init);
            channelStates.put(channelSid, liveData);
        }
        return channelStates.get(channelSid);
    }

    /**
     * Same get-or-create rule as observeChannelStates, starting from an empty list that the typing
     * listeners change in place.
     */
    public LiveData<List<String>> observeTypingUsers(String channelSid) {
        if (!typingUsers.containsKey(channelSid)) {
            MutableLiveData<List<String>> liveData = new MutableLiveData<>();
            ArrayList<String> init = new ArrayList<>();
            liveData.setValue(init);
            typingUsers.put(channelSid, liveData);
        }
        return typingUsers.get(channelSid);
    }

    /**
     * Same pattern for consumption state, kept in its own map so it never collides with download
     * state for the same sid.
     */
    public LiveData<ChannelState> observeConsumption(String channelSid) {
        if (!consumptionStates.containsKey(channelSid)) {
            MutableLiveData<ChannelState> liveData = new MutableLiveData<>();
            ChannelState init = new ChannelState(channelSid);
            liveData.setValue(init);
            consumptionStates.put(channelSid, liveData);
        }
        return consumptionStates.get(channelSid);
    }

    /**
     * Downloads the media of a channel's message (by index) into the media cache through
     * LinkAdapter. Progress, completion and errors come through observeChannelStates(mediaSid).
     */
    public LiveData<ChannelState> downloadMedia(String channelSid, long index, String mediaSid) {
        // State is keyed by mediaSid rather than channelSid, so each media download gets its own
        // LiveData.
        MutableLiveData<ChannelState> live = (MutableLiveData<ChannelState>) observeChannelStates(mediaSid);
        Channel channel = findSubscribedChannel(channelSid);
        if (channel == null || channel.getMessages() == null) {
            // The error is posted to live before the map entry is removed, so the returned object
            // still delivers it, while later observers get a fresh state.
            markChannelError(mediaSid);
        } else {
            channel.getMessages().getMessageByIndex(index,
                    new LinkAdapter(this, mediaSid, System.currentTimeMillis(), live.getValue(), live));
        }
        return live;
    }

    /**
     * The announcement channel's unique name is the local identity followed by
     * ":announcementChannel"; for identity 42 it is "42:announcementChannel". With currentIdentity
     * null, string concatenation gives "null:announcementChannel".
     */
    public final boolean isAnnouncementChannel(String uniqueName) {
        String systemChannel = currentIdentity + ":announcementChannel";
        return uniqueName.equals(systemChannel);
    }

    /**
     * Marks the state as failed with progress and total reset to 0, then drops the map entry so
     * the next observeChannelStates call starts over.
     */
    public void markChannelError(String channelSid) {
        MutableLiveData<ChannelState> live = (MutableLiveData<ChannelState>)
                observeChannelStates(channelSid);
        // Calling observeChannelStates first guarantees that an entry exists, so state is null
        // only if the stored value was never set.
        ChannelState state = live.getValue();
        if (state != null) {
            state.progress = 0;
            state.total = 0;
            state.status = ChannelState.Status._error_;
            // postValue works from background callback threads; the update is delivered later on
            // the main thread.
            live.postValue(state);
        }
        channelStates.remove(channelSid);
    }

    /**
     * Consumption counterpart of markChannelError: it acts on consumptionStates and
     * observeConsumption.
     */
    public void markConsumptionError(String channelSid) {
        MutableLiveData<ChannelState> live = (MutableLiveData<ChannelState>)
                observeConsumption(channelSid);
        ChannelState state = live.getValue();
        if (state != null) {
            state.progress = 0;
            state.total = 0;
            state.status = ChannelState.Status._error_;
            live.postValue(state);
        }
        consumptionStates.remove(channelSid);
    }

    public void logout() {
        // stop(true) runs later on the main thread while ClearAllTask runs on the database
        // executor, so the two proceed independently; identity and token are cleared right away,
        // before either finishes.
        stop(true);
        database.executor.execute(new ClearAllTask(database));
        currentIdentity = null;
        token = null;
    }

    /**
     * Called when the account's services are cleared: the same as logout.
     */
    public void clear() {
        logout();
    }

    public interface TokenCallback {
        void onResult(boolean success, String token);
    }

    //--------------------------------------------------------------------------------
    // Listeners - For Twilio SDK
    //--------------------------------------------------------------------------------

    @Override
    public void onChannelSynchronizationChange(@NonNull Channel channel) {
        channel.getSid();
    }

    @Override
    public void onChannelAdded(@NonNull Channel channel) {
        channel.getSid();
        // Registering here makes this object receive message, member and typing events for
        // channels added after the initial sync.
        channel.addListener(this);
    }

    @Override
    public void onChannelDeleted(@NonNull Channel channel) {
        channel.getSid();
        // The stored dialog for the deleted channel is reloaded through DialogReloadTask on the
        // database executor.
        database.executor.execute(new DialogReloadTask(database, channel.getSid()));
    }

    @Override
    public void onChannelInvited(@NonNull Channel channel) {
        channel.getSid();
    }

    @Override
    public void onChannelJoined(@NonNull Channel channel) {
        channel.getSid();
        // As in onChannelAdded, a joined channel starts sending its events to this listener.
        channel.addListener(this);
    }

    @Override
    public void onChannelUpdated(@NonNull Channel channel, @NonNull Channel.UpdateReason reason) {
        switch (reason) {
            case STATUS: {
                channel.getSid();
            }
            break;
            case LAST_CONSUMED_MESSAGE_INDEX: {
                channel.getSid();
            }
            break;
            case UNIQUE_NAME: {
                channel.getSid();
            }
            break;
            case FRIENDLY_NAME: {
                channel.getSid();
            }
            break;
            case ATTRIBUTES: {
                channel.getSid();
            }
            break;
            case LAST_MESSAGE: {
                channel.getSid();
            }
            break;
            case NOTIFICATION_LEVEL: {
                channel.getSid();
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onClientSynchronization(@NonNull ChatClient.SynchronizationStatus status) {
        status.ordinal();
        // Everything below runs only once the client reports COMPLETED; earlier statuses return
        // here.
        if (status != ChatClient.SynchronizationStatus.COMPLETED) {
            return;
        }

        // The FCM token fetch hands its result to FcmRegisterCallback, which gets this service.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new FcmRegisterCallback(this));

        if (client != null) {
            // Synchronize Twilio display name with the local account
            String twillioName = client.getUsers().getMyUser().getFriendlyName();
            String passportName;
            // userProfile is read under its own monitor, so the first and last name come from one
            // consistent snapshot.
            synchronized (userProfile) {
                String first = StringUtils.orDefault(userProfile.firstName, "");
                String last = StringUtils.orDefault(userProfile.lastName, "");
                // Display name rule: first "A" and last "B" give "A B"; only one non-empty field
                // gives that field alone; both empty fall back to the username.
                if (!first.isEmpty() && !last.isEmpty()) {
                    passportName = first + " " + last;
                } else if (first.isEmpty() && last.isEmpty()) {
                    passportName = userProfile.username;
                } else {
                    passportName = first + last;
                }
            }
            // Name and attributes are written to Twilio only when the names differ, so an
            // unchanged profile causes no remote updates.
            if (!twillioName.equals(passportName)) {
                client.getUsers().getMyUser().setFriendlyName(passportName, new ChatStatusListener(this));

                String firstname;
                synchronized (userProfile) {
                    firstname = userProfile.firstName;
                }
                String lastname;
                synchronized (userProfile) {
                    lastname = userProfile.lastName;
                }
                String username = userProfile.getUsername();
                // Attributes hold only the non-empty fields. Putting a string value under a
                // non-null key does not throw, so the empty catch is not reached for these values.
                JSONObject attrs = new JSONObject();
                try {
                    if (!StringUtils.isEmpty(firstname)) {
                        attrs.put("firstname", firstname);
                    }
                    if (!StringUtils.isEmpty(lastname)) {
                        attrs.put("lastname", lastname);
                    }
                    if (!StringUtils.isEmpty(username)) {
                        attrs.put("username", username);
                    }
                } catch (JSONException e) {}
                client.getUsers().getMyUser().setAttributes(new Attributes(attrs),
                        new NoOpStatusListener(this));
            }
        }

        // User details are fetched from the app API through TwilioUserCallback after each
        // completed sync.
        api.apiClient.fetchTwilioUser(new TwilioUserCallback(this));

        // Listen to every subscribed channel and sync the stored channel list with them.
        List<Channel> channels = client.getChannels().getSubscribedChannels();
        // Collects the sids of all subscribed channels so SyncChannelsTask can reconcile stored
        // dialogs with them, while each channel also gets this listener.
        HashSet<String> existing = new HashSet<>();
        for (Channel channel : channels) {
            existing.add(channel.getSid());
            channel.addListener(this);
        }
        database.executor.execute(new SyncChannelsTask(database, existing));
    }

    @Override
    public void onConnectionStateChange(@NonNull ChatClient.ConnectionState state) {
        state.ordinal();
    }

    @Override
    public void onError(@NonNull ErrorInfo errorInfo) {
        errorInfo.toString();
    }

    @Override
    public void onMemberAdded(@NonNull Member member) {
        member.getIdentity();
        String channelSid = member.getChannel().getSid();
        DialogUserEntity entity = new DialogUserEntity(channelSid, member.getIdentity());
        database.executor.execute(new DialogUserAddTask(database, entity));
        // Subscribing to the user leads to onUserSubscribed, which stores the full profile through
        // publishUser.
        client.getUsers().getAndSubscribeUser(member.getIdentity(), null);
    }

    @Override
    public void onMemberDeleted(@NonNull Member member) {
        String channelSid = member.getChannel().getSid();
        // When the local user is the one removed, the whole dialog is reloaded; for anyone else,
        // only that member's link row is removed.
        if (member.getIdentity().equals(currentIdentity)) {
            database.executor.execute(new DialogReloadTask(database, channelSid));
        } else {
            DialogUserEntity entity = new DialogUserEntity(channelSid, member.getIdentity());
            database.executor.execute(new DialogUserRemoveTask(database, entity));
        }
    }

    @Override
    public void onMessageAdded(@NonNull Message message) {
        message.getChannel().getSid();

        ArrayList<Message> messages = new ArrayList<>();
        messages.add(message);
        // Reuses the list converter on a one-element list. An empty result means the author was
        // unresolved, and nothing is written.
        List<MessageEntity> models = toMessageModels(messages);
        if (!models.isEmpty()) {
            database.executor.execute(new InsertMessagesTask(database, models));
            // Queued after the insert, so on an executor that runs tasks in order the channel is
            // refreshed with the new message already stored.
            database.executor.execute(new RefreshChannelTask(database, message.getChannelSid()));
        }
    }

    @Override
    public void onSynchronizationChanged(@NonNull Channel channel) {
        channel.getSynchronizationStatus().ordinal();
        // Only a channel at SynchronizationStatus.ALL is processed; every earlier status returns
        // here.
        if (channel.getSynchronizationStatus() != Channel.SynchronizationStatus.ALL) {
            return;
        }

        String channelSid = channel.getSid();
        boolean systemChannel = isAnnouncementChannel(channel.getUniqueName());
        // Comparing the creator with the local identity marks dialogs the user created.
        boolean owned = channel.getCreatedBy().equals(currentIdentity);
        // The unread count starts at 0 here; the real count arrives later through
        // UnreadCountListener or UnreadCountCallback.
        DialogEntity dialog = new DialogEntity(
                channelSid,
                channel.getFriendlyName(),
                systemChannel,
                0,
                owned
        );

        Member myInfo = null;
        Members members = channel.getMembers();
        // A channel without a members object is treated as having none, giving an empty peer list.
        List<Member> membersList = members != null ? members.getMembersList() : new ArrayList<>();
        ArrayList<DialogUserEntity> peers =  new ArrayList<>();
        for (Member member : membersList) {
            String userId = member.getIdentity();
            if (userId.equals(currentIdentity)) {
                myInfo = member;
            }
            peers.add(new DialogUserEntity(channelSid, userId));
            // add the member to our local database
            String id = member.getIdentity();
            boolean isMine = id.equals(currentIdentity);
            JSONObject attributes = member.getAttributes().getJSONObject();
            // A member counts as a bot when its attributes have "bot" set to true, or when its
            // identity is "system".
            boolean isBot = attributes != null ?
                    attributes.optBoolean("bot", false) : false;
            if (id.equals("system")) {
                isBot = true;
            }
            // Members are stored with an empty name and as offline; the friendly name and online
            // flag come later from publishUser, once the user subscription delivers them.
            UserEntity user = new UserEntity(id, "", false, isMine, isBot);
            database.executor.execute(new UpsertMemberTask(database, user));

            client.getUsers().getAndSubscribeUser(userId, null);
        }
        if (systemChannel) {
            // The announcement channel is muted, and a "system" bot user is stored so that
            // messages attributed to "system" by toMessageModels have an author row.
            channel.setNotificationLevel(Channel.NotificationLevel.MUTED, null);
            UserEntity user = new UserEntity("system", "", false, false, true);
            database.executor.execute(new UpsertMemberTask(database, user));
        } else {
            channel.setNotificationLevel(Channel.NotificationLevel.DEFAULT, null);
        }
        // The dialog and its peer links are upserted together, after all member writes have been
        // queued.
        database.executor.execute(new UpsertChannelTask(database, dialog, peers));

        // If the local member is missing or has a last-consumed index, the SDK's unconsumed count
        // is used. With no index the user has consumed nothing, so the total message count is used
        // instead.
        if (myInfo == null || myInfo.getLastConsumedMessageIndex() != null) {
            channel.getUnconsumedMessagesCount(new UnreadCountListener(this, channelSid));
        } else {
            channel.getMessagesCount(new UnreadCountCallback(this, channelSid));
        }
        // Fetch the last 20 messages of the channel
        Messages messages = channel.getMessages();
        if (messages != null) {
            // Requests the last 20 messages; ConversationMembersCallback receives them along with
            // the channel sid.
            messages.getLastMessages(20, new ConversationMembersCallback(this, channelSid));
        }
    }

    @Override
    public void onTokenAboutToExpire() {
        // Clearing the cached token makes requestToken skip its reuse check, so a new token is
        // always fetched.
        token = null;
        requestToken(new ChatTokenListener(this));
    }

    @Override
    public void onTokenExpired() {
        token = null;
        requestToken(new ChatTokenListener(this));
    }

    @Override
    public void onTypingEnded(@NonNull Channel channel, @NonNull Member member) {
        String channelSid = channel.getSid();
        // The friendly name is looked up asynchronously; the typing list holds names, not
        // identities.
        member.getUserDescriptor(new CallbackListener<UserDescriptor>() {
            @Override
            public void onSuccess(UserDescriptor descriptor) {
                String name = descriptor.getFriendlyName();
                if (!StringUtils.isEmpty(name)) {
                    // Unlike onTypingStarted, this never creates a list for a channel that nobody
                    // has observed.
                    if (typingUsers.containsKey(channelSid)) {
                        MutableLiveData<List<String>> liveData =
                                typingUsers.get(channelSid);
                        if (liveData != null) {
                            List<String> list = liveData.getValue();
                            if (list != null && list.contains(name)) {
                                // The list is changed in place and posted again, so observers
                                // receive the same instance and must not rely on reference
                                // changes.
                                list.remove(name);
                                liveData.postValue(list);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onTypingStarted(@NonNull Channel channel, @NonNull Member member) {
        String channelSid = channel.getSid();
        member.getUserDescriptor(new CallbackListener<UserDescriptor>() {
            @Override
            public void onSuccess(UserDescriptor descriptor) {
                String name = descriptor.getFriendlyName();
                if (!StringUtils.isEmpty(name)) {
                    MutableLiveData<List<String>> liveData =
                            (MutableLiveData<List<String>>) observeTypingUsers(channelSid);
                    if (liveData != null) {
                        List<String> list = liveData.getValue();
                        // Duplicate names are ignored, so a user appears once even if typing
                        // starts repeatedly.
                        if (list != null && !list.contains(name)) {
                            list.add(name);
                            liveData.postValue(list);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onUserSubscribed(@NonNull User user) {
        user.getFriendlyName();
        user.getIdentity();
        publishUser(user);
    }

    @Override
    public void onUserUpdated(@NonNull User user, @NonNull User.UpdateReason reason) {
        switch (reason) {
            case REACHABILITY_NOTIFIABLE: {
                user.getFriendlyName();
                user.getIdentity();
            }
            break;
            case REACHABILITY_ONLINE: {
                user.getFriendlyName();
                user.getIdentity();
            }
            break;
            case FRIENDLY_NAME: {
                user.getFriendlyName();
                user.getIdentity();
            }
            break;
            case ATTRIBUTES: {
                user.getFriendlyName();
                user.getIdentity();
            }
            break;
            default:
                break;
        }
        // Only attribute, friendly-name and online changes are written; REACHABILITY_NOTIFIABLE
        // changes leave stored users as they are.
        if (reason == User.UpdateReason.ATTRIBUTES || reason == User.UpdateReason.FRIENDLY_NAME
                || reason == User.UpdateReason.REACHABILITY_ONLINE) {
            publishUser(user);
        }
    }

    @Override
    public void onUserUnsubscribed(@NonNull User user) {
        user.getFriendlyName();
        user.getIdentity();
    }

    //--------------------------------------------------------------------------------
    // ChatAccess
    //--------------------------------------------------------------------------------

    public void markChannelRead(String channelSid) {
        // Marks every message consumed on Twilio, marks the local dialog read and removes
        // notifications. The notification for channelSid is cancelled even when the channel is not
        // found.
        Channel channel = findSubscribedChannel(channelSid);
        if (channel != null) {
            Messages messages = channel.getMessages();
            if (messages != null) {
                messages.setAllMessagesConsumedWithResult(new CallbackListener<Long>() {
                    @Override
                    public void onSuccess(Long index) {
                    }
                });
                // Update the local table too.
                database.executor.execute(new MarkReadTask(database, channelSid));

                if (isAnnouncementChannel(channel.getUniqueName())) {
                    Context ctx = context;
                    // Holds both the class monitor and the receiver's lock while copying and
                    // clearing pending notifications, so code using the same lock sees a
                    // consistent set.
                    synchronized (TwilioNotificationReceiver.class) {
                        TwilioNotificationReceiver.lock.lock();
                        // Cancel all pending notifications except the chat channel's.
                        HashSet<String> sids = new HashSet<>(
                                TwilioNotificationReceiver.pendingNotifications.keySet());
                        // Reading the announcement channel clears every other pending conversation
                        // notification, except the one keyed "chat-channel-id".
                        sids.remove("chat-channel-id");
                        for (String sid : sids) {
                            TwilioNotificationReceiver.clearConversation(sid);
                            NotificationManager manager = (NotificationManager)
                                    ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                            // Notifications are tagged with the sid and use id 0, so cancel passes
                            // both.
                            manager.cancel(sid, 0);
                        }
                        TwilioNotificationReceiver.lock.unlock();
                    }
                }
            }
        }
        TwilioNotificationReceiver.clearConversation(channelSid);
        NotificationManager manager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(channelSid, 0);
    }

    /* Starts the chat client unless it is already running. */
    public void start(Context context, StartCallback callback) {
        Diag.d(TAG, "start");

        // Posting to the main thread serializes access to client and startCallbacks with stop and
        // the token callbacks.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A running client answers immediately with true, and the request never enters the
                // queue.
                if (client != null) {
                    // Already started.
                    if (callback != null) {
                        callback.onStateChanged(true);
                    }
                    return;
                }

                startCallbacks.add(callback);
                // Only the first pending request starts the client.
                if (startCallbacks.size() == 1) {
                    // Later callers only join startCallbacks; they are answered when the first
                    // start completes or when stop fails them.
                    startInternal(context);
                }
            }
        });
    }

    private void startInternal(Context context) {
        Diag.d(TAG, "startInternal");

        // Chat needs a logged-in account and at least one chat feature.
        boolean loggedIn = userProfile.isLoggedIn();
        boolean conversations = connectivity.shouldShowChat(context);
        boolean announcements = connectivity.shouldShowAnnouncements(context);
        // Example: logged in with chat off but announcements on still starts. Logged out, or both
        // features off, calls stop(true), which fails every queued callback.
        if (!loggedIn || (!conversations && !announcements)) {
            stop(true);
            return;
        }

        // The identity is set before the token request because the listener callbacks compare
        // against it.
        currentIdentity = String.valueOf(userProfile.getConsumerId());

        // ChatTokenCallback receives the token result together with the context.
        requestToken(new ChatTokenCallback(this, context));
    }

    /**
     * Fails all pending start callbacks. With purge, the FCM token is fetched for
     * FcmUnregisterCallback; otherwise the client is shut down directly.
     */
    public void stop(boolean purge) {
        Diag.d(TAG, "stop");

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Every waiting start request, including those ended by startInternal's early
                // exit, is told false; null entries are skipped.
                for (StartCallback callback : startCallbacks) {
                    if (callback != null) {
                        callback.onStateChanged(false);
                    }
                }
                startCallbacks.clear();

                if (purge) {
                    // With purge, the FCM token fetch goes to FcmUnregisterCallback, and this
                    // branch leaves client untouched.
                    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(
                            new FcmUnregisterCallback(
                                    ChatService.this));
                } else {
                    if (client != null) {
                        // Shuts the client down, detaches this listener and drops the reference,
                        // so the next start creates a new client.
                        client.shutdown();
                        client.removeListener(ChatService.this);
                        client = null;
                    }
                }
            }
        });
    }

    /**
     * Writes a user row with friendly name, online flag, ownership and bot flag; a user without an
     * identity is ignored.
     */
    public final void publishUser(User user) {
        String identity = user.getIdentity();
        if (identity == null) {
            return;
        }
        boolean isMine = identity.equals(currentIdentity);
        JSONObject attributes = user.getAttributes().getJSONObject();
        boolean isBot = attributes != null ? attributes.optBoolean("bot", false) : false;
        UserEntity entity = new UserEntity(identity, user.getFriendlyName(), user.isOnline(), isMine, isBot);
        database.executor.execute(new UpsertUserTask(database, entity));
    }

    @Override
    public void onAddedToChannelNotification(String channelSid) {}

    @Override
    public void onInvitedToChannelNotification(String channelSid) {}

    @Override
    public void onMemberUpdated(Member member, Member.UpdateReason reason) {}

    @Override
    public void onMessageDeleted(Message message) {}

    @Override
    public void onMessageUpdated(Message message, Message.UpdateReason reason) {}

    @Override
    public void onNewMessageNotification(String channelSid, String messageSid, long messageIndex) {}

    @Override
    public void onNotificationFailed(ErrorInfo errorInfo) {}

    @Override
    public void onNotificationSubscribed() {}

    @Override
    public void onRemovedFromChannelNotification(String channelSid) {}

    /* Counts pending channel operations and whether any of them failed. */
    public abstract static class DestroyTracker {
        /**
         * Number of outstanding operations. It must hold the total before any listener fires,
         * because each result decrements it and the one reaching 0 reports.
         */
        public int pendingCount = 0;
        /**
         * Set by any failure; once true, the outcome at zero is failure regardless of later
         * successes.
         */
        public boolean failed = false;

        public abstract void onFailure();

        public abstract void onCompleted(String channelSid);
    }
}
