package com.talvolia.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.Account;
import app.common.MonitoringModeManager;
import app.common.MonitoringModeManager.MonitoringMode;

/**
 * The mode the engine starts in: with monitoring wanted the modes return to AUTOMATIC (MANUAL for
 * manual ones), without it to UNMONITORED or MUTED; forced modes hold until they expire.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitoringModeResolutionTest {

    private BWApplication app;
    private Account account;

    @Before
    public void setUp() {
        app = (BWApplication) RuntimeEnvironment.getApplication();
        Context context = app.getApplicationContext();
        MonitoringModeManager.migrateLegacyPrefs(context);
        account = Account.getInstance(context);
        account.isCustomer = false;
    }

    private MonitoringMode resolve(boolean monitor, MonitoringMode stored) {
        account.monitorDrive = monitor;
        MonitoringModeManager.setMonitoringMode(stored);
        return app.resolveMonitoringMode(false);
    }

    @Test
    public void monitoringWantedReturnsToAutomaticOrManual() {
        assertEquals(MonitoringMode.AUTOMATIC, resolve(true, MonitoringMode.AUTOMATIC_FORCED));
        assertEquals(MonitoringMode.AUTOMATIC, resolve(true, MonitoringMode.UNMONITORED));
        assertEquals(MonitoringMode.AUTOMATIC, resolve(true, MonitoringMode.MUTED));
        assertEquals(MonitoringMode.MANUAL, resolve(true, MonitoringMode.MANUAL_FORCED));
        assertEquals(MonitoringMode.MANUAL, resolve(true, MonitoringMode.MANUAL));
    }

    @Test
    public void monitoringNotWantedStops() {
        assertEquals(MonitoringMode.UNMONITORED, resolve(false, MonitoringMode.AUTOMATIC));
        assertEquals(MonitoringMode.UNMONITORED, resolve(false, MonitoringMode.MANUAL));
        assertEquals(MonitoringMode.UNMONITORED, resolve(false, MonitoringMode.UNMONITORED_FORCED));
        assertEquals(MonitoringMode.MUTED, resolve(false, MonitoringMode.MUTED_FORCED));
        // without schedules a forced mode never expires here
        assertEquals(MonitoringMode.AUTOMATIC_FORCED, resolve(false, MonitoringMode.AUTOMATIC_FORCED));
    }

    @Test
    public void aCustomerIsNeverMonitored() {
        account.isCustomer = true;
        assertEquals(MonitoringMode.UNMONITORED, resolve(true, MonitoringMode.AUTOMATIC));
    }
}
