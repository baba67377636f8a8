/*
 * Broadcast receiver bound to one IdentityHumanActivity. A click id from the extras is mapped to
 * one of the identity's addresses, and that address is opened in a maps app through a geo URI.
 */
package callbacks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.talvolia.activities.IdentityHumanActivity;
import com.talvolia.datamodel.BWAddress;

import gov.ca.dmv.testbuddy.R;

/**
 * Row clicks of the person screen: ids from 1000 up open that address (id - 1000) on the map, as
 * on the job screen. Other ids do nothing.
 */
public class InfoItemTextReceiver extends BroadcastReceiver {

    public final IdentityHumanActivity activity;

    public InfoItemTextReceiver(IdentityHumanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        // No extras, or no identity loaded yet, ends the click.
        if (extras == null || activity.identity == null) {
            return;
        }
        // Click id 1002 gives index 2, the third address. Ids below 1000 give a negative index and
        // are dropped.
        int index = extras.getInt("InfoItemTextFragmentExtraClickId") - 1000;
        if (index < 0 || index >= activity.identity.getAddresses().size()) {
            return;
        }
        BWAddress address = activity.identity.getAddresses().get(index);
        String text = address.getAddressString(activity);
        // Address text equal to the NA string counts as having no text.
        boolean hasText = !text.equals(activity.getString(R.string.NA));
        double lat = address.getLat();
        double lng = address.getLng();
        // Without text, a pin needs both coordinates to be nonzero.
        if (!hasText && (lat == 0 || lng == 0)) {
            return;
        }
        // With text, the URI centers on the coordinates and searches the encoded text. Without
        // text, the query is the coordinates themselves, for example "geo:0,0?q=37.5,-122.1".
        String uri = hasText ? "geo:" + lat + "," + lng + "?q=" + Uri.encode(text) : "geo:0,0?q=" + lat + "," + lng;
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // The intent is limited to one maps package; if it is missing, startActivity throws and
        // the catch below absorbs it.
        mapIntent.setPackage("com.google.android.apps.maps");
        try {
            activity.startActivity(mapIntent);
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        } catch (Exception e) {
            // No maps app: the click does nothing.
        }
    }
}
