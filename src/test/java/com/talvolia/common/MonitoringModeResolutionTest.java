/*
 * Checks the application's resolveMonitoringMode against pairs of the account's monitorDrive flag
 * and a stored mode. setUp saves the config properties, the stored mode and the account's customer
 * and monitor flags, and tearDown puts them back, since all of them are shared state outside the
 * test. Every case goes through resolve, which sets the flag, stores the mode and then resolves.
 * The data collector is off from setUp on, and one test turns it back on.
 */
package com.talvolia.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.Account;
import app.common.ConfigReader;
import app.common.MonitoringModeManager;
import app.common.MonitoringModeManager.MonitoringMode;

/**
 * The mode the engine starts in: with monitoring wanted the modes return to AUTOMATIC (MANUAL for
 * manual ones), without it to UNMONITORED or MUTED; forced modes hold until they expire. With the
 * data collector on (as config.properties ships) the stored mode reads as MANUAL.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitoringModeResolutionTest {

    private BWApplication app;
    private Account account;
    private Properties savedProperties;
    private boolean savedCustomer;
    private boolean savedMonitor;
    private MonitoringMode savedMode;

    @Before
    public void setUp() {
        app = (BWApplication) RuntimeEnvironment.getApplication();
        Context context = app.getApplicationContext();
        // Keeps the original Properties object. setDataCollector only ever installs copies, so
        // restoring this one reference in tearDown undoes every change.
        savedProperties = ConfigReader.getProperties(context);
        setDataCollector(false);
        MonitoringModeManager.migrateLegacyPrefs(context);
        savedMode = MonitoringModeManager.getMonitoringMode(context);
        account = Account.getInstance(context);
        savedCustomer = account.isCustomer;
        savedMonitor = account.monitorDrive;
        // Cases default to a non-customer, because a customer always resolves to UNMONITORED
        // whatever the stored mode.
        account.isCustomer = false;
    }

    @After
    public void tearDown() {
        account.isCustomer = savedCustomer;
        account.monitorDrive = savedMonitor;
        MonitoringModeManager.setMonitoringMode(savedMode);
        ConfigReader.properties = savedProperties;
    }

    private void setDataCollector(boolean enabled) {
        // Copies the saved properties and changes only the collector key, so the saved object
        // itself is never modified.
        Properties properties = new Properties();
        properties.putAll(savedProperties);
        properties.setProperty("app.datacollector.enable", String.valueOf(enabled));
        ConfigReader.properties = properties;
    }

    private MonitoringMode resolve(boolean monitor, MonitoringMode stored) {
        // Sets the monitoring wish and stores the mode, then returns what the application resolves
        // from both.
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

    @Test
    public void theDataCollectorKeepsManual() {
        setDataCollector(true);
        // Even a forced automatic mode with monitoring wanted resolves to MANUAL once the
        // collector is on.
        assertEquals(MonitoringMode.MANUAL, resolve(true, MonitoringMode.AUTOMATIC_FORCED));
    }
}
