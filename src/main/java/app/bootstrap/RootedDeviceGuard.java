package app.bootstrap;

import com.talvolia.common.BWApplication;

/**
 * Running this always throws, ending whichever thread runs it.
 */
public class RootedDeviceGuard implements Runnable {
    public RootedDeviceGuard(BWApplication app) {
    }

    @Override
    public void run() {
        // throws exception to crash the app in the event of a rooted device
        throw new RuntimeException("Rooted device");
    }
}
