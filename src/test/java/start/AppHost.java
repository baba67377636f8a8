/*
 * Sets up the app for whole-app runs. startBackend starts a local backend and points the app's
 * backend.url setting at it, and it must run before the app builds its services. prepareDevice
 * loads the SDK seed, resets WorkManager and installs the Play services packages. signIn then
 * follows the launch intent screen by screen, filling in the login form wherever it shows. settle
 * and waitFor drive the main looper until background work has come back. Views are found by
 * resource name, so the harness needs no R ids.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import app.common.ConfigReader;
import app.service.ServiceFactory;

import backend.BackendServer;

import com.mivaren.context.SdkSeed;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.Map;
import java.util.Set;
import java.util.HashSet;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

/**
 * The host around the app, for the start command and the job tests: the stand-in backend on a free port of
 * 127.0.0.1 with the config setting pointed at it, the SDK stand-in seeded from the same JSON file, Play services
 * packages as a device has them, and a person who signs in on the login screen.
 */
public final class AppHost {

    /**
     * The seed path comes from the "seed" system property, falling back to the default file.
     */
    public static final String SEED_FILE = System.getProperty("seed", "src/test/resources/start-seed.json");

    /** Where a thread that counts as RUNNABLE waits for input: sockets, selectors, the JDK's own signal threads. */
    private static final Set<String> IDLE_FRAMES = new HashSet<>(Arrays.asList(
            "java.lang.ref.Reference.waitForReferencePendingList", "sun.nio.ch.EPoll.wait",
            "java.io.FileInputStream.readBytes"));

    /**
     * Only static helpers; never instantiated.
     */
    private AppHost() {
    }

    /** Before the app is created (its ServiceFactory builds the API client): the backend, and the setting to it. */
    public static void startBackend() throws Exception {
        startBackend(SEED_FILE);
    }

    /** The same, seeded from another JSON file of the seed format (a test's own data). */
    public static void startBackend(String seedFile) throws Exception {
        // The server picks the port; the app's own config file is loaded and only backend.url is
        // replaced before the result goes to ConfigReader.
        int port = BackendServer.start(seedFile);
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream("src/main/res/raw/config.properties")) {
            settings.load(in);
        }
        settings.setProperty("backend.url", "http://127.0.0.1:" + port + "/");
        ConfigReader.properties = settings;
        // A new process: no services of an app that an earlier test ran.
        ServiceFactory.instance = null;
    }

    public static JSONObject seed() throws Exception {
        return seed(SEED_FILE);
    }

    public static JSONObject seed(String seedFile) throws Exception {
        // Reads the whole seed file as UTF-8 JSON; both the backend and the SDK seed read this
        // file.
        return new JSONObject(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8));
    }

    /** The device before the launcher opens: SDK data, WorkManager as its start-up provider makes it, Play services. */
    public static void prepareDevice(JSONObject seed) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // reset before load, so no data from an earlier test remains.
        SdkSeed.reset();
        SdkSeed.load(seed);
        // Robolectric starts no manifest provider, and a test run keeps WorkManager's instance of the last app.
        for (String name : new String[] {"sDelegatedInstance", "sDefaultInstance"}) {
            Field field = Class.forName("androidx.work.impl.WorkManagerImpl").getDeclaredField(name);
            field.setAccessible(true);
            // WorkManager.initialize throws when an instance already exists, so both static fields
            // are cleared first.
            field.set(null, null);
        }
        WorkManager.initialize(app, new Configuration.Builder().build());
        installGooglePackage("com.google.android.gms");
        installGooglePackage("com.android.vending");
        // The manifest's provider, which Robolectric does not start: it hands Picasso its context.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
    }

    /** The launcher intent of the manifest. */
    public static Intent launchIntent() {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher activity's intent from the manifest, or null if there is none.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    public static Activity open(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume with the given intent;
        // settle then waits for the work that triggers.
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        settle();
        return activity;
    }

    /** The next screen the app asked for, or null. */
    public static Intent next() {
        // Takes the next started intent off the queue, so each is returned once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * From the launcher to the first tab: the seed's "login" user signs in where the app asks, and each screen the
     * app opens is opened, until one opens nothing more.
     */
    public static Activity signIn(JSONObject seed) throws Exception {
        prepareDevice(seed);
        Intent intent = launchIntent();
        Activity activity = null;
        // Stops when a screen starts nothing or after 12 screens; it returns the last screen
        // opened, or null if there was no launch intent.
        for (int screen = 0; intent != null && screen < 12; screen++) {
            activity = open(intent);
            System.out.println("== " + activity.getClass().getSimpleName());
            // Called on every screen; it does nothing where the login views are absent.
            act(activity, seed.optJSONObject("login"));
            intent = next();
        }
        return activity;
    }

    /**
     * Installs a package as a device with Play services has it: a system app, enabled, of version 13000000, and
     * signed with the first certificate that play-services-basement 18.2.0 lists as Google's (its zzm.zza[0], read
     * from the library; the library's check itself stays untouched).
     */
    private static void installGooglePackage(String packageName) throws Exception {
        // Reflection reads the library's certificate list and the method that returns a
        // certificate's bytes, and the first entry becomes the package signature.
        Field certs = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza");
        certs.setAccessible(true);
        Method bytes = Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzf");
        bytes.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Recent enough for the app's check, older than Maps' minimum: without Google's Maps module in the package,
        // the map screens show Maps' own "update Play services" notice.
        info.versionCode = 13000000;
        info.signatures = new Signature[] {new Signature((byte[]) bytes.invoke(((Object[]) certs.get(null))[0]))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = true;
        // FLAG_SYSTEM makes it a system app.
        info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        // Registered with Robolectric's package manager, where the app's Play services checks look
        // for it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** What a person does on a screen: go to the login form and sign in with the seed's user. */
    static void act(Activity activity, JSONObject login) {
        // Without a "login" object in the seed, screens are left alone.
        if (login == null) {
            return;
        }
        View haveAccount = find(activity, "already_have_an_account");
        // The account link is pressed only when visible, and settle lets the login form appear.
        if (haveAccount != null && haveAccount.isShown()) {
            haveAccount.performClick();
            settle();
        }
        View user = find(activity, "username_edit_text");
        // instanceof also rules out null; once the username field shows, the password field and
        // sign-in button are taken to exist.
        if (user instanceof EditText && user.isShown()) {
            ((EditText) user).setText(login.optString("username"));
            ((EditText) find(activity, "password_edit_text")).setText(login.optString("password"));
            System.out.println("   signing in as " + login.optString("username"));
            find(activity, "sign_in_button").performClick();
            settle();
        }
    }

    public static View find(Activity activity, String idName) {
        // getIdentifier returns 0 for an unknown name, and that gives null here rather than a
        // lookup.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        return id == 0 ? null : activity.findViewById(id);
    }

    /** The texts a person sees in this view: each shown TextView's text, in tree order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        // Depth-first and parents first; children of a hidden group are not shown, so they add
        // nothing.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** Runs the main looper until the condition holds (background work has come back) or 5 s have passed. */
    public static boolean waitFor(java.util.function.BooleanSupplier condition) {
        // 100 rounds of 50 ms make about 5 s; the condition is checked once more after the last
        // round.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as failed.
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /**
     * Runs the main looper until the app's background work (HTTP, engine callbacks) has come back: until it starts
     * an activity, or the main looper and every other thread of the process have been quiet for half a
     * second, or 5 s have passed.
     */
    public static void settle() {
        Application app = RuntimeEnvironment.getApplication();
        // Ends after 100 rounds, after 10 quiet rounds in a row (about half a second), or once an
        // activity start is pending; peek leaves that intent for next().
        for (int i = 0, quiet = 0; i < 100 && quiet < 10 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            // Busy is measured before idling, so work found in a round restarts the quiet count.
            boolean busy = !Looper.getMainLooper().getQueue().isIdle() || working();
            shadowOf(Looper.getMainLooper()).idle();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        // One last idle runs anything posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a thread other than this one runs (a waiting pool thread or a server's accept loop does not). */
    private static boolean working() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] stack = thread.getValue();
            // Only other RUNNABLE threads with a stack count, and not those whose top frame is in
            // IDLE_FRAMES.
            if (thread.getKey() != Thread.currentThread() && thread.getKey().getState() == Thread.State.RUNNABLE
                    && stack.length > 0 && !IDLE_FRAMES.contains(stack[0].getClassName() + "." + stack[0].getMethodName())) {
                // With -Dsettle.debug set, prints which thread kept settle waiting.
                if (System.getProperty("settle.debug") != null) {
                    System.out.println("busy: " + thread.getKey().getName() + " at " + stack[0]);
                }
                return true;
            }
        }
        return false;
    }
}
