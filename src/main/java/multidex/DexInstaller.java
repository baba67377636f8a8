/*
 * Decides once, from the java.vm.version property, whether the VM loads secondary dex files
 * itself. It also offers an install that succeeds only for an APK already listed in installedApks
 * and otherwise throws.
 */
package multidex;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Secondary-dex support as BWApplication.attachBaseContext uses it. A VM of version 2.1 or later
 * (ART, and the JVM the app runs on here) loads every dex file of the APK itself, so install is
 * only reached on older VMs, which this build does not run on.
 */
public final class DexInstaller {
    public static final Set<File> installedApks = new HashSet<>();
    public static final boolean vmHasMultidexSupport =
            isVmMultidexCapable(System.getProperty("java.vm.version"));

    private DexInstaller() {
    }

    static boolean isVmMultidexCapable(String version) {
        if (version == null) {
            return false;
        }
        // Only the first major.minor pair counts: 2.1.0 and 11.0.13 pass, 1.6 fails, and text
        // without such a pair gives false.
        Matcher matcher = Pattern.compile("(\\d+)\\.(\\d+)(\\.\\d+)?").matcher(version);
        if (!matcher.find()) {
            return false;
        }
        int major = Integer.parseInt(matcher.group(1));
        int minor = Integer.parseInt(matcher.group(2));
        return major > 2 || (major == 2 && minor >= 1);
    }

    public static void install(Context context, File sourceApk, File dataDir, String secondaryFolderName,
                               String prefsKeyPrefix, boolean reinstallOnPatchRecoverableException) throws IOException {
        // Locking on installedApks orders this check against other threads that use the same set.
        synchronized (installedApks) {
            if (installedApks.contains(sourceApk)) {
                return;
            }
            // Every argument other than sourceApk goes unused; any APK not in the set gets this
            // exception.
            throw new IOException("Secondary dex extraction needs a VM older than 2.1: " + sourceApk);
        }
    }
}
