/*
 * Checks BWClientConfig's flag readers on configs built from JSON strings. A plain flag is on only
 * for a JSON true. A per-organization flag accepts true for every organization or a list of
 * organization ids. An empty list, or text that is not JSON, leaves the flag off.
 */
package com.talvolia.datamodel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BWClientConfigTest {

    @Test
    public void flagsComeFromTheCachedConfig() {
        BWClientConfig config = new BWClientConfig("{\"showTrips\": true, \"showChat\": false, \"showJobs\": \"yes\","
                + " \"showVinScan\": [12, 40], \"showLeaveFleet\": true, \"showSchedule\": [2]}");
        assertTrue(config.showTrips());
        assertFalse(config.showChat());
        // missing or not a boolean: off
        assertFalse(config.showScores());
        assertFalse(config.showJobs());

        // per organization: a list names the ones it is on for, true means all
        assertTrue(config.showVinScan());
        assertTrue(config.showVinScan(40));
        // A list turns the flag on only for the ids it holds: 40 is on, 41 is not.
        assertFalse(config.showVinScan(41));
        // true turns the flag on for any id, here 5.
        assertTrue(config.showLeaveFleet(5));
        assertTrue(config.showSchedule(2));
        assertFalse(config.showSchedule(1));

        BWClientConfig none = new BWClientConfig("{\"showVinScan\": []}");
        // An empty list reads as off even in the form without an id, while a non-empty list makes
        // that form read on.
        assertFalse(none.showVinScan());
        assertFalse(new BWClientConfig("not json").showTrips());
    }
}
