// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import org.json.JSONObject;

import java.util.ArrayList;

/** The running engine's state: monitoring, push token, upload delay, synchronization. */
public class ContextEngine {
    private boolean monitorDrives;
    private String pushToken;
    private int wifiUploadDelay;
    volatile boolean synced;

    ContextEngine(Engine.MonitoringMode mode) {
        monitorDrives = mode == Engine.MonitoringMode.AUTOMATIC;
    }

    public boolean IsSynchronized() {
        return synced;
    }

    public boolean IsMonitoringDrives() {
        return monitorDrives;
    }

    public void MonitorDrives(boolean monitor) {
        monitorDrives = monitor;
    }

    /** Engine.ActivityType ordinal: TRANSPORTATION while a drive records, else OTHER. */
    public int CurrentActivityType() {
        return ActivityManager.ActiveDrives().isEmpty() ? Engine.ActivityType.OTHER.ordinal()
                : Engine.ActivityType.TRANSPORTATION.ordinal();
    }

    public void PutDevice(String token, CompletionListener l) {
        pushToken = token;
        Store.get().ok(l);
    }

    String PushToken() {
        return pushToken;
    }

    public int WifiUploadDelay() {
        return wifiUploadDelay;
    }

    public void WifiUploadDelay(int delay) {
        wifiUploadDelay = delay;
    }

    /** This stand-in is the SDK build the app was made with, so it is up to date. */
    public void CheckSdkUpdateStatus(QueryHandler<ArrayList<SdkUpdateStatus>> handler) {
        ArrayList<SdkUpdateStatus> out = new ArrayList<>();
        out.add(new SdkUpdateStatus(new JSONObject()));
        Store.get().result(handler, out);
    }

    public void QueryClientConfigs(QueryHandler<ArrayList<ClientConfig>> handler) {
        Store s = Store.get();
        ArrayList<ClientConfig> out;
        synchronized (s) {
            out = new ArrayList<>(s.clientConfigs);
        }
        s.result(handler, out);
    }
}
