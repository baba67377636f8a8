/*
 * Checks that a fresh launch signs in against the local backend and lands on the Jobs screen; the
 * backend starts once for the class and stops after its last test.
 */
package com.talvolia.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import backend.BackendServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.AppHost;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHost.startBackend();
    }

    @AfterClass
    public static void stop() {
        BackendServer.stop();
    }

    /** A1: from the launcher, through login against the backend, to the first tab the client config allows. */
    @Test
    public void startSignsInAndOpensTheJobsTab() throws Exception {
        // signIn returns the first activity the app opens after login, so its class shows which
        // tab the seeded client config led to.
        Activity first = AppHost.signIn(AppHost.seed());

        assertEquals(JobsActivity.class, first.getClass());
    }
}
