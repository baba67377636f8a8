package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import app.common.ConfigReader;

import backend.BackendServer;

import com.mivaren.context.SdkSeed;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * The app's start in its host (README, "Start"): not a test. It starts the stand-in backend on a free port of
 * 127.0.0.1, seeds it and the SDK stand-in from the JSON file named by -Dseed, provides a Play services package,
 * then launches the manifest's MAIN/LAUNCHER activity and follows each screen the app opens, printing its texts and
 * writing a PNG of it under target/screens. On a login screen it types the seed's "login" user, as a person would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static final String SEED_FILE = System.getProperty("seed", "src/test/resources/start-seed.json");

    /** Before the app is created (its ServiceFactory builds the API client): the backend, and the setting to it. */
    @BeforeClass
    public static void startBackend() throws Exception {
        int port = BackendServer.start(SEED_FILE);
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream("src/main/res/raw/config.properties")) {
            settings.load(in);
        }
        settings.setProperty("backend.url", "http://127.0.0.1:" + port + "/");
        ConfigReader.properties = settings;
    }

    @Test
    public void start() throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(SEED_FILE)), StandardCharsets.UTF_8));
        Application app = RuntimeEnvironment.getApplication();

        SdkSeed.load(seed);
        // What WorkManager's start-up provider does on a device; Robolectric starts no manifest provider.
        WorkManager.initialize(app, new Configuration.Builder().build());
        installGooglePackage("com.google.android.gms");
        installGooglePackage("com.android.vending");

        File dir = new File("target/screens");
        dir.mkdirs();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int screen = 1; next != null && screen <= 12; screen++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            settle();
            View root = activity.getWindow().getDecorView();
            String name = activity.getClass().getSimpleName();
            System.out.println("== screen " + screen + ": " + name);
            printTexts(root);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("   [dialog]");
                printTexts(dialog.getWindow().getDecorView());
            }
            File png = new File(dir, screen + "-" + name + ".png");
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   (" + png + ")");
            act(activity, seed.optJSONObject("login"));
            next = shadowOf(app).getNextStartedActivity();
        }
        BackendServer.stop();
    }

    /**
     * Installs a package as a device with Play services has it: a system app, enabled, of the newest version, and
     * signed with the first certificate that play-services-basement 18.2.0 lists as Google's (its zzm.zza[0], read
     * from the library; the library's check itself stays untouched).
     */
    private static void installGooglePackage(String packageName) throws Exception {
        Field certs = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza");
        certs.setAccessible(true);
        Method bytes = Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzf");
        bytes.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = Integer.MAX_VALUE;
        info.signatures = new Signature[] {new Signature((byte[]) bytes.invoke(((Object[]) certs.get(null))[0]))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = true;
        info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** What a person does on a screen: go to the login form and sign in with the seed's user. */
    private static void act(Activity activity, JSONObject login) {
        if (login == null) {
            return;
        }
        View haveAccount = find(activity, "already_have_an_account");
        if (haveAccount != null && haveAccount.isShown()) {
            haveAccount.performClick();
            settle();
        }
        View user = find(activity, "username_edit_text");
        if (user instanceof EditText && user.isShown()) {
            ((EditText) user).setText(login.optString("username"));
            ((EditText) find(activity, "password_edit_text")).setText(login.optString("password"));
            System.out.println("   signing in as " + login.optString("username"));
            find(activity, "sign_in_button").performClick();
            settle();
        }
    }

    private static View find(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        return id == 0 ? null : activity.findViewById(id);
    }

    /** Runs the main looper until the app's background work (HTTP, engine callbacks) has come back. */
    private static void settle() {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 100 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                System.out.println("   " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
