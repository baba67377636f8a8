/*
 * Turns a telematics alarm from the engine into a user notification. The rule name, the event
 * label and the event's time of day fill a localized message body. That body is posted as an
 * announcement through the Twilio notification receiver, with a sound only when the rule's audio
 * file has both a url and a title. Registration results are only logged.
 */
package app.bootstrap;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateUtils;

import com.talvolia.common.BWApplication;
import com.talvolia.messaging.twilio.TwilioNotificationReceiver;
import com.mivaren.context.Diag;
import com.mivaren.context.TelematicsAlarmListener;
import com.mivaren.context.TelematicsAlarmRule;
import com.mivaren.context.TelematicsEvent;

import gov.ca.dmv.testbuddy.R;

import app.common.SoundFiles;

/**
 * Telematic Alarm listener for the application life cycle.
 * Posts alarm messages as Twilio notifications.
 */
public class AppTelematicsListener implements TelematicsAlarmListener {
    private final BWApplication app;

    public AppTelematicsListener(BWApplication app) {
        this.app = app;
    }

    @Override
    public void RegisterSucceeded() {
        Diag.d("BWApplication", "startTelematicsListener OK");
    }

    @Override
    public void RegisterFailed(int error) {
        Diag.d("BWApplication", "startTelematicsListener KO: " + error);
    }

    @Override
    public void OnEvent(TelematicsEvent event, TelematicsAlarmRule rule) {
        Diag.d("BWApplication", "Got telematics alarm: "
            + event.getTripId() + ", "
            + event.getTime() + ", "
            + event.getDuration() + ", rule:"
            + rule.getName() + "/" + rule.getId());

        // Resources and the application context both come from the app passed at construction, so
        // that app must be non-null for any event to be handled.
        Resources res = app.getResources();
        // The format arguments go in as rule name, event label, then event time. FORMAT_SHOW_TIME
        // makes the time show as a clock time.
        String alarmBody = res.getString(R.string.Alarm_was_triggered, rule.getName(),
                event.getLabel(), DateUtils.formatDateTime(this.app.getApplicationContext(),
                        event.getTime(),
                        DateUtils.FORMAT_SHOW_TIME));

        Context context = app.getApplicationContext();
        String title = app.getString(R.string.Telematics_alarm);
        // Both calls dereference rule.getAudioFile() directly, so each rule reaching this listener
        // is expected to carry an audio file object.
        String soundUrl = rule.getAudioFile().getUrl();
        String soundTitle = rule.getAudioFile().getTitle();
        TwilioNotificationReceiver.MessagePayload message = new TwilioNotificationReceiver.MessagePayload();
        message.announcement = true;
        message.conversationId = "AlarmChannelSid";
        message.body = alarmBody;
        message.ttl = Long.MAX_VALUE;
        // A sound file is attached only when neither url nor title is null or empty; otherwise
        // null is passed on.
        SoundFiles.SoundFile soundFile = (soundUrl == null || soundUrl.isEmpty() || soundTitle == null || soundTitle.isEmpty()) ? null : new SoundFiles.SoundFile(soundUrl, soundTitle);

        TwilioNotificationReceiver.downloadSoundAndNotify(context, title, message, soundFile);
    }
}
