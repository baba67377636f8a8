/*
 * Builds one instance of each application service and wires them together through public fields:
 * each service gets a context, preferences, the shared DatabaseHelper or the other services it
 * calls. getInstance creates the factory once under double-checked locking and runs initServices
 * before publishing it. getService maps integer constants onto the fields. initServices creates
 * the services in dependency order, so each block reads only fields set by blocks above it. Every
 * block is guarded by a null check, so a repeat call keeps existing services and fills only the
 * missing ones.
 */
package app.service;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import app.common.Account;
import app.common.AppConfig;
import app.images.ImageCache;
import media.MediaCache;
import prefs.PreferenceStore;
import util.JsonUtils;

import com.talvolia.common.BWApplication;
import com.talvolia.datamodel.BWJobFilter;
import com.talvolia.datamodel.BWOrganization;
import com.talvolia.datamodel.BWSchedule;
import com.talvolia.datamodel.BWVehicleIdentity;
import com.talvolia.messaging.db.MessagingDB;
import com.talvolia.network.api.ApiClient;
import com.mivaren.context.Diag;

import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * ServiceFactory is a singleton which provides access to runtime services.
 */
public class ServiceFactory {

    // Singleton instance
    public static volatile ServiceFactory instance;
    /**
     * Each field stays null until initServices fills it. getService returns these same references,
     * so all callers share one instance per service.
     */
    public RegionHolder userStore;
    public VehiclePreferences vehicleIdentityService;
    public Units networkService;
    public AuthService mivarenService;
    public DatabaseHelper databaseHelper;
    public TripService tripService;
    public LogoutManager mediaService;
    public SyncDownService jobService;
    public AccountManager authService;
    public FleetService scheduleService;
    public LaunchService reportService;
    public ChatService chatService;
    public ScoreReportService scoreReportService;
    public VinliTokenStore vinliService;
    public ActivityTracker lifecycleTracker;
    public ThemeApplier themeService;
    public JobService2 commentService;

    /**
     * Method used to get the service factory object
     * @param context the context to pass to the service factory
     * @return the service factory
     */
    public static ServiceFactory getInstance(Context context) {
        // The first check runs without a lock, which keeps calls cheap once instance is set.
        if (instance == null) {
            // Locking on the class object makes creation exclusive across all callers.
            synchronized (ServiceFactory.class) {
                // The check is repeated inside the lock because another thread may have finished
                // creating the factory while this one waited.
                if (instance == null) {
                    Diag.d("ServiceFactory", "ServiceFactory init");
                    ServiceFactory factory = new ServiceFactory();
                    // The factory is fully initialised before it is assigned to the volatile
                    // field, so no thread sees a half-wired factory. If initServices throws,
                    // instance stays null and the next call tries again.
                    factory.initServices(context);
                    instance = factory;
                }
            }
        }

        return instance;
    }

    /**
     * Returns the service registered under the given number.
     * @param serviceConstant the number of the service
     * @return the service
     * @throws RuntimeException if no service is registered under that number
     */
    public AppService getService(int serviceConstant) {

        // The constants are not contiguous. For example, getService(2) returns scheduleService and
        // getService(13) returns mivarenService, while a value with no case, such as 1 or 14,
        // throws.
        switch (serviceConstant) {
            case 29: {
                return themeService;
            }
            case 2: {
                return scheduleService;
            }
            case 24: {
                return reportService;
            }
            case 20: {
                return jobService;
            }
            case 31: {
                return commentService;
            }
            case 15: {
                return databaseHelper;
            }
            case 28: {
                return vinliService;
            }
            case 16: {
                return tripService;
            }
            case 17: {
                return vehicleIdentityService;
            }
            case 18: {
                return userStore;
            }
            case 27: {
                return scoreReportService;
            }
            case 23: {
                return authService;
            }
            case 30: {
                return lifecycleTracker;
            }
            case 19: {
                return mediaService;
            }
            case 13: {
                return mivarenService;
            }
            case 10: {
                return networkService;
            }
            case 26: {
                return chatService;
            }
            // Only an unknown constant throws; a known constant whose field is still null returns
            // null.
            default: {
                throw new RuntimeException("This service doesn't exist");
            }
        }

    }


    /**
     * Creates the chat service once; later calls do nothing while chatService is set. It is wired
     * to the given AuthService and AccountManager, the shared MessagingDB, three empty state maps
     * and the shared media cache.
     */
    public final void initChatService(Context context, AuthService mivarenService, AccountManager userService) {

        if (null == chatService) {
            chatService = new ChatService();
            Diag.d("ChatService", "init");
            chatService.context = context;
            chatService.api = mivarenService;
            chatService.connectivity = userService;
            chatService.userProfile = Account.getInstance(context);
            MessagingDB messagingDB;
            // MessagingDB.instance is checked and built under MessagingDB.lock, so concurrent
            // callers get a single Room database. The application context keeps the database from
            // holding an activity.
            synchronized (MessagingDB.lock) {
                if (MessagingDB.instance == null) {
                    androidx.room.RoomDatabase.Builder<MessagingDB> builder = androidx.room.Room.databaseBuilder(context.getApplicationContext(), MessagingDB.class, "Messaging.db");
                    // When a schema change has no migration path, Room drops and recreates the
                    // tables, so stored messages are lost and the build does not fail.
                    builder.fallbackToDestructiveMigration();
                    MessagingDB.instance = (MessagingDB) builder.build();
                }
                messagingDB = MessagingDB.instance;
            }
            chatService.database = messagingDB;
            // The three state maps start empty. MediaProgressListener removes an entry from
            // consumptionStates when its transfer completes.
            chatService.channelStates = new HashMap<>();
            chatService.consumptionStates = new HashMap<>();
            chatService.typingUsers = new HashMap<>();

            // Shared media cache, created once per path
            HashMap<String, MediaCache> caches = MediaCache.caches;
            MediaCache mediaCache;
            // The static cache map is locked so only one MediaCache is created per path. If the
            // constructor throws FileNotFoundException, nothing is stored, chatService.mediaCache
            // stays null and a later caller tries again.
            synchronized (caches) {
                mediaCache = caches.get("/messaging/media");
                if (null == mediaCache) {
                    try {
                        mediaCache = new MediaCache(context, "/messaging/media");
                        caches.put("/messaging/media", mediaCache);
                    } catch (FileNotFoundException e) {
                        mediaCache = null;
                    }
                }
                if (null != mediaCache) {
                    // maxSize is set on every pass, including on a cache that already existed, to
                    // 52428800, which is 50 × 1024 × 1024.
                    mediaCache.maxSize = 52428800L;
                }
            }
            chatService.mediaCache = mediaCache;
            // The application context must be a BWApplication or the cast throws
            // ClassCastException. The WeakReference keeps the listener list from holding
            // chatService alive by itself.
            BWApplication application = (BWApplication)(context.getApplicationContext());
            application.listeners.add(new WeakReference<>(chatService));
        }

    }


    /**
     * Order matters here. Each block below reads fields filled by blocks above it, so moving a
     * block earlier would wire null dependencies on the first call.
     */
    public final void initServices(Context context) {

        if (null == databaseHelper) {
            databaseHelper = new DatabaseHelper();
            databaseHelper.context = context;
            // DatabaseHelper.database is static and shared. If it is null it is opened; if it is
            // closed it is cleared and reopened; if it is open it is reused as is.
            SQLiteDatabase openDatabase = DatabaseHelper.database;
            if (null == openDatabase) {
                databaseHelper.openDatabase(context);
            } else if (!openDatabase.isOpen()) {
                DatabaseHelper.database = null;
                databaseHelper.openDatabase(context);
            }
        }
        if (null == networkService) {
            networkService = new Units();
        }
        if (null == userStore) {
            userStore = new RegionHolder();
            // RegionHolder receives only the preference store, and nothing is read from it here.
            userStore.preferences = PreferenceStore.getInstance(context);
        }

        //##########SERVICE DEPENDENCY
        DatabaseHelper database = databaseHelper;
        if (null == mivarenService) {
            mivarenService = new AuthService();
            mivarenService.preferences = PreferenceStore.getInstance(context);
            mivarenService.database = database;
            mivarenService.session = Account.getInstance(context);
            mivarenService.config = AppConfig.getInstance(context);
            // The NetworkCallbackAdapter wraps the same AuthService, so the client's callbacks go
            // back to the service that owns it.
            mivarenService.apiClient = new ApiClient(context, new NetworkCallbackAdapter(mivarenService));
        }
        //##########END SERVICE DEPENDENCY

        //##########SERVICE DEPENDENCY
        DatabaseHelper database2 = databaseHelper;
        if (null == mediaService) {
            mediaService = new LogoutManager();
            mediaService.databaseHelper = database2;
        }
        //##########END SERVICE DEPENDENCY

        if (null == vehicleIdentityService) {
            vehicleIdentityService = new VehiclePreferences();
            vehicleIdentityService.context = context;
            vehicleIdentityService.preferences = PreferenceStore.getInstance(context);
            vehicleIdentityService.database = database2;
            ((PreferenceStore) vehicleIdentityService.preferences).preferences.edit().remove("keyVehicleIdentities_v1").apply();
            ((PreferenceStore) vehicleIdentityService.preferences).preferences.edit().remove("keyVehicleIdentities_v2").apply();
            // Two older vehicle keys are removed just above, and only keyVehicleIdentities_v3 is
            // read. A null parse result becomes an empty list; otherwise the stored list is sorted
            // in place with COMPARATOR.
            BWVehicleIdentity.List identities = (BWVehicleIdentity.List) JsonUtils.fromJson(((PreferenceStore) vehicleIdentityService.preferences).preferences
                    .getString("keyVehicleIdentities_v3", null), BWVehicleIdentity.List.class);
            vehicleIdentityService.vehicleList = identities;
            if (null == identities) {
                vehicleIdentityService.vehicleList = new BWVehicleIdentity.List();
            } else {
                Collections.sort(identities, BWVehicleIdentity.COMPARATOR);
            }
        }

        //##########SERVICE DEPENDENCY
        AuthService mivarenService = this.mivarenService;
        if (null == themeService) {
            themeService = new ThemeApplier();
            themeService.context = context;
            themeService.resources = context.getResources();
            themeService.themeService = mivarenService;
            themeService.preferences = PreferenceStore.getInstance(context);
            // Theme images are kept in a disk-backed cache under theme/images and written as PNG
            // at quality 100.
            ImageCache.Params params = new ImageCache.Params(context, "theme/images");
            params.diskCacheEnabled = true;
            params.compressFormat = Bitmap.CompressFormat.PNG;
            params.compressQuality = 100;
            themeService.loadingController = new ImageCache(params);
            // When AppConfig has not been initialised, stored theme data is cleared before
            // reloadTheme runs.
            if (!AppConfig.isInitialized(context)) {
                themeService.clear();
            }
            themeService.reloadTheme();
        }
        //##########END SERVICE DEPENDENCY

        //##########SERVICE DEPENDENCY
        AuthService mivarenService2 = this.mivarenService;
        if (null == scoreReportService) {
            scoreReportService = new ScoreReportService();
            scoreReportService.preferences = PreferenceStore.getInstance(context);
            // After the client is wired, three score report keys are removed, and nothing is
            // loaded back.
            scoreReportService.accuScoreClient = mivarenService2;
            ((PreferenceStore) scoreReportService.preferences).preferences.edit().remove("keyScoreReport").apply();
            ((PreferenceStore) scoreReportService.preferences).preferences.edit().remove("keyScoreReport_v2").apply();
            ((PreferenceStore) scoreReportService.preferences).preferences.edit().remove("keyScoreReport_v3").apply();
        }
        //##########END SERVICE DEPENDENCY

        //##########SERVICE DEPENDENCY
        AuthService mivarenService3 = this.mivarenService;
        if (null == vinliService) {
            vinliService = new VinliTokenStore();
            vinliService.preferences = PreferenceStore.getInstance(context);
            vinliService.authService = mivarenService3;
            // The token is read only when the key exists; otherwise token keeps the value
            // VinliTokenStore starts with.
            if (((PreferenceStore) vinliService.preferences).preferences.contains("keyVinliToken")) {
                vinliService.token = ((PreferenceStore) vinliService.preferences).preferences.getString("keyVinliToken", null);
            }
        }
        //##########END SERVICE DEPENDENCY

        if (null == lifecycleTracker) {
            // The tracker is registered on the application, so it receives activity lifecycle
            // events only from this point on.
            lifecycleTracker = new ActivityTracker();
            ((android.app.Application)(context.getApplicationContext())).registerActivityLifecycleCallbacks(lifecycleTracker);
        }

        //##########SERVICE DEPENDENCY
        AuthService mivarenService4 = this.mivarenService;
        ThemeApplier themeService = this.themeService;
        // AccountManager needs AuthService and ThemeApplier, both created above. themeService here
        // is the local copy of the field.
        if (null == authService) {
            authService = new AccountManager();
            authService.prefs = PreferenceStore.getInstance(context);
            authService.client = mivarenService4;
            authService.theme = themeService;
            authService.session = Account.getInstance(context);
        }
        //##########END SERVICE DEPENDENCY

        //##########SERVICE DEPENDENCY
        DatabaseHelper database3 = databaseHelper;
        ScoreReportService scoreReportService = this.scoreReportService;
        if (null == scheduleService) {
            scheduleService = new FleetService();
            scheduleService.database = database3;
            scheduleService.scoreService = scoreReportService;
            // The broadcaster is a LocalBroadcastManager, so the schedule update intent below is
            // delivered only inside this process.
            scheduleService.broadcaster = LocalBroadcastManager.getInstance(context);
            // Each list is rebuilt under its own lock, so code synchronising on it never sees it
            // half filled. Schedules without an organisation are skipped. readSchedules(false)
            // fills schedules and readSchedules(true) fills pendingSchedules.
            synchronized (scheduleService.schedules) {
                scheduleService.schedules.clear();
                for (BWSchedule schedule : database3.readSchedules(false)) {
                    if (schedule.getBwOrganisation() != null) {
                        scheduleService.schedules.add(schedule);
                    }
                }
                Collections.sort(scheduleService.schedules, BWSchedule.COMPARATOR_SCHEDULE_BY_ORG);
                // The update broadcast is sent only when the duty state changed, and it is sent
                // while the lock is still held.
                if (scheduleService.updateOnDutyState()) {
                    Intent intent = new Intent("com.talvolia.broadcast.SCHEDULE_UPDATE");
                    scheduleService.broadcaster.sendBroadcast(intent);
                }
            }
            synchronized (scheduleService.pendingSchedules) {
                scheduleService.pendingSchedules.clear();
                for (BWSchedule schedule : database3.readSchedules(true)) {
                    if (schedule.getBwOrganisation() != null) {
                        scheduleService.pendingSchedules.add(schedule);
                    }
                }
                Collections.sort(scheduleService.pendingSchedules, BWSchedule.COMPARATOR_SCHEDULE_BY_ORG);
            }
            synchronized (scheduleService.organizations) {
                scheduleService.organizations.clear();
                // Organizations come from a read transaction. Unlike schedules, they are not
                // filtered before being sorted with COMPARATOR_ORG.
                List organizations = (List) database3.readTransaction(new OrganizationsQuery(database3));
                // The query result must be a List, or the cast above throws ClassCastException.
                scheduleService.organizations.addAll(organizations);
                Collections.sort(scheduleService.organizations, BWOrganization.COMPARATOR_ORG);
            }
            scheduleService.account = Account.getInstance(context);
        }
        //##########END SERVICE DEPENDENCY

        //##########SERVICE DEPENDENCY
        AuthService mivarenService5 = this.mivarenService;
        AccountManager authService2 = this.authService;
        // Chat is set up only after authService exists, because the AccountManager becomes the
        // chat service's connectivity.
        initChatService(context, mivarenService5, authService2);
        //##########END SERVICE DEPENDENCY

        //##########SERVICE DEPENDENCY
        FleetService organizationService = this.scheduleService;
        if (null == tripService) {
            tripService = new TripService();
            tripService.context = context;
            tripService.broadcaster = LocalBroadcastManager.getInstance(context);
            // tripStore is the FleetService created above.
            tripService.tripStore = organizationService;
            tripService.database = databaseHelper;
            tripService.listeners = new HashMap<>();

            // The cached max distance is set and a refresh started only for monitored accounts;
            // otherwise cachedDistance keeps its default.
            if (Account.getInstance(context).shouldMonitor())
			{
				tripService.cachedDistance = tripService.getMaxDistance();
				tripService.refreshDistance(null);
			}
        }
        //##########END SERVICE DEPENDENCY

        //##########SERVICE DEPENDENCY
        VehiclePreferences vehicleIdentityService = this.vehicleIdentityService;
        FleetService scheduleService = this.scheduleService;
        TripService tripService = this.tripService;
        AccountManager authService3 = this.authService;
        ScoreReportService scoreReportService2 = this.scoreReportService;
        // The sync service takes five earlier services: FleetService, VehiclePreferences,
        // TripService, AccountManager and ScoreReportService. All of them exist by this point.
        if (null == jobService) {
            jobService = new SyncDownService();
            jobService.context = context;
            jobService.preferences = PreferenceStore.getInstance(context);
            jobService.fleetService = scheduleService;
            jobService.vehicleService = vehicleIdentityService;
            jobService.tripService = tripService;
            jobService.accountManager = authService3;
            jobService.scoreService = scoreReportService2;
        }
        //##########END SERVICE DEPENDENCY

        //##########SERVICE DEPENDENCY
        FleetService scheduleService2 = this.scheduleService;
        // Paging state starts at page 1 of 1, not loading, with a freshly built BWJobFilter.
        if (null == commentService) {
            commentService = new JobService2();
            commentService.context = context;
            commentService.broadcaster = LocalBroadcastManager.getInstance(context);
            commentService.taskHelper = scheduleService2;
            commentService.filter = new BWJobFilter();
            commentService.currentPage = 1;
            commentService.pageCount = 1;
            commentService.isLoading = false;
        }
        //##########END SERVICE DEPENDENCY

        //##########SERVICE DEPENDENCY
        AccountManager authService4 = this.authService;
        VehiclePreferences vehicleIdentityService2 = this.vehicleIdentityService;
        DatabaseHelper databaseHelper = this.databaseHelper;
        RegionHolder userStore = this.userStore;
        SyncDownService jobService = this.jobService;
        JobService2 commentService = this.commentService;
        // LaunchService comes last because it takes jobService and commentService, which are built
        // only in the two blocks just above.
        if (null == reportService) {
            reportService = new LaunchService();
            reportService.context = context;
            reportService.database = databaseHelper;
            reportService.regionService = userStore;
            reportService.vehicleService = vehicleIdentityService2;
            reportService.syncService = jobService;
            reportService.userService = authService4;
            reportService.jobService = commentService;
        }
        //##########END SERVICE DEPENDENCY
    }


}
