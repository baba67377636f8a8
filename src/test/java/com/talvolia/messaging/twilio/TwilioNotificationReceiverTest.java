/*
 * Checks how TwilioNotificationReceiver groups chat messages into one notification per
 * conversation. Messages pile up in its static pendingNotifications until clearConversation drops
 * a conversation. Each conversation's channel sid is the notification tag, with id 0, and the
 * inbox lines show only its last five messages.
 */
package com.talvolia.messaging.twilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.talvolia.common.BWApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;

import gov.ca.dmv.testbuddy.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = BWApplication.class)
public class TwilioNotificationReceiverTest {

    @After
    public void forget() {
        // pendingNotifications is static and outlives the test, so it is cleared to keep messages
        // out of the next test.
        TwilioNotificationReceiver.pendingNotifications.clear();
    }

    static TwilioNotificationReceiver.MessagePayload chat(String sid, String body) {
        // Only the two data keys the receiver reads here: the body text and the channel sid.
        Map<String, String> data = new HashMap<>();
        data.put("twi_body", body);
        data.put("channel_sid", sid);
        return new TwilioNotificationReceiver.MessagePayload(data);
    }

    @Test
    public void oneNotificationPerConversationListingTheLastFive() {
        Context app = RuntimeEnvironment.getApplication();
        for (int i = 1; i <= 7; i++) {
            // Seven messages go to conversation c1, under the title "Crew".
            TwilioNotificationReceiver.showNotification(app, "Crew", chat("c1", "msg " + i), null);
        }
        TwilioNotificationReceiver.showNotification(app, "Ann", chat("c2", "hello"), null);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager shadow = shadowOf(manager);
        // Eight messages but two notifications, one per channel sid.
        assertEquals(2, shadow.size());

        Notification crew = shadow.getNotification("c1", 0);
        CharSequence[] lines = crew.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals(5, lines.length);
        // Of seven messages the last five show, so the first line is msg 3 and the summary counts
        // 7 − 5 = 2 more.
        assertEquals("msg 3", lines[0].toString());
        // The badge counts the pending chat messages.
        assertEquals(7, crew.number);
        assertEquals(app.getString(R.string.notifications_num_more, 2),
                crew.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        // The main text counts all seven pending messages; a conversation with one message shows
        // that message itself.
        assertEquals(app.getString(R.string.notifications_new_messages, 7),
                crew.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("hello", shadow.getNotification("c2", 0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Dismissing a conversation starts its next notification afresh.
        TwilioNotificationReceiver.clearConversation("c1");
        // After clearConversation, c1 holds only msg 8, so its text is the message and there is no
        // summary.
        TwilioNotificationReceiver.showNotification(app, "Crew", chat("c1", "msg 8"), null);
        Notification again = shadow.getNotification("c1", 0);
        assertEquals("msg 8", again.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(again.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT));
    }
}
