/*
 * Drives the app through at most twelve screens in one Robolectric run. AppHost starts the backend
 * once for the class, prepares the device from the seed and supplies each next intent. For each
 * screen, start opens it, prints the visible texts of its window and of any dialog still showing,
 * and saves a PNG. It then lets AppHost act on the screen. The loop ends when AppHost.next returns
 * null or the cap is reached, and the backend is stopped afterwards.
 */
package start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start in its host (README, "Start"): not a test. It starts the stand-in backend on a free port of
 * 127.0.0.1, seeds it and the SDK stand-in from the JSON file named by -Dseed, provides a Play services package,
 * then launches the manifest's MAIN/LAUNCHER activity and follows each screen the app opens, printing its texts and
 * writing a PNG of it under target/screens. On a login screen it types the seed's "login" user, as a person would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * This runs once before the test, so the backend is already up when prepareDevice seeds the
     * device.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.startBackend();
    }

    @Test
    public void start() throws Exception {
        JSONObject seed = AppHost.seed();
        AppHost.prepareDevice(seed);

        File dir = new File("target/screens");
        dir.mkdirs();
        Intent next = AppHost.launchIntent();
        // The cap of twelve ends the run even if the app keeps opening screens, for example two
        // screens that lead back to each other.
        for (int screen = 1; next != null && screen <= 12; screen++) {
            Activity activity = AppHost.open(next);
            View root = activity.getWindow().getDecorView();
            String name = activity.getClass().getSimpleName();
            System.out.println("== screen " + screen + ": " + name);
            printTexts(root);
            // getLatestDialog can return a dialog from an earlier screen that has since been
            // dismissed, so only a dialog that is still showing gets printed.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("   [dialog]");
                printTexts(dialog.getWindow().getDecorView());
            }
            File png = new File(dir, screen + "-" + name + ".png");
            // createBitmap rejects a width or height of zero. A view that has not been laid out
            // therefore gets a 1x1 bitmap instead of throwing.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   (" + png + ")");
            // optJSONObject gives null when the seed has no "login" object, and act then receives
            // null.
            AppHost.act(activity, seed.optJSONObject("login"));
            next = AppHost.next();
        }
        BackendServer.stop();
    }

    /**
     * Walks the view tree depth first and prints every non-empty TextView text. isShown is false
     * when the view or any ancestor is not visible, so a hidden branch is skipped as a whole.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        // Buttons and EditTexts are TextViews, so their labels and typed text are printed too.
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
