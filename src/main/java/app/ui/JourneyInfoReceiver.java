/*
 * Opens the add-journey screen in response to info item broadcasts. Null intents, null actions,
 * other actions and other click ids are ignored. On a match, the fragment's pendingIndex is passed
 * as the JobId extra.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvolia.fragments.JobJourneyFragment;
import com.talvolia.journeys.ui.activity.AddJourneyActivity;

public class JourneyInfoReceiver extends BroadcastReceiver {
    public final JobJourneyFragment fragment;

    public JourneyInfoReceiver(final JobJourneyFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null) {
            return;
        }
        String action = intent.getAction();
        if(action == null) {
            return;
        }
        if(action.equals("InfoItemTextFragmentAction")) {
            // A missing extra reads as -1, which never matches, so such broadcasts do nothing.
            int extraValue = intent.getIntExtra("InfoItemTextFragmentExtraClickId", -1);
            // click id of the item that opens the add-journey screen
            if(extraValue == 6261) {
                Intent journeyIntent = new Intent(fragment.getContext(), AddJourneyActivity.class);
                journeyIntent.putExtra("JobId", fragment.pendingIndex);
                fragment.startActivity(journeyIntent);
            }
        }
    }
}
