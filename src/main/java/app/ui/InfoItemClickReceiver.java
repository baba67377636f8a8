/*
 * Turns broadcast clicks from a job's info rows into actions, keyed by an int click id read from
 * the intent extras. Ids 1 to 13 map to a description dialog, identity screens, vehicle screens,
 * date-time pickers, a state popup or a telematics request, and ids from 1000 up pick a job
 * address to open in a map app. Each action reads the job from the fragment when the broadcast
 * arrives, so the receiver keeps only the fragment reference.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talvolia.activities.IdentityHumanActivity;
import com.talvolia.datamodel.BWAddress;
import com.talvolia.datamodel.BWJob;
import com.talvolia.fragments.JobGroupInfoFragment;
import com.mivaren.context.ActivityManager;
import com.mivaren.context.Job;

import app.ui.callbacks.BaseTTActivity;
import app.common.DialogUtils;
import app.common.Dialogs;
import app.background.JobStateListener;
import parcel.HumanIdentityParcel;
import app.service.TripEventHandler;
import app.service.TripService;

import gov.ca.dmv.testbuddy.R;

public class InfoItemClickReceiver extends BroadcastReceiver {

    public final JobGroupInfoFragment fragment;

    public InfoItemClickReceiver(JobGroupInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or missing extras ends the broadcast with no action.
        if (intent == null) {
            return;
        }
        final Bundle extras = intent.getExtras();
        if (extras== null) {
            return;
        }
        // getInt yields 0 when the key is absent, and id 0 hits a case that does nothing, so a
        // broadcast without the id is harmless.
        int clickId = extras.getInt("InfoItemTextFragmentExtraClickId");
        BWJob job = fragment.job;

        // Every action needs the job, so nothing happens until the fragment has one.
        if (job == null) {
            return;
        }
        switch (clickId) {
            case 0:
                break;

            case 1:
                Dialogs.showMessageDialog(fragment.getContext(), fragment.getString(R.string.Description), fragment.job.getDescription(),
                        fragment.getString(R.string.ok), null);
                break;

            // Ids 2, 3 and 4 open the same identity screen for the job's customer, creator or
            // dispatcher, each with its own title, the person wrapped in a HumanIdentityParcel and
            // the job's org id, then slide the new screen in from the right.
            case 2: {
                Intent identityIntent = new Intent(fragment.getContext(), IdentityHumanActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("KeyTitle", fragment.getResources().getString(R.string.job_info_client));
                bundle.putParcelable("KeyHumanIdentity", new HumanIdentityParcel(fragment.job.getCustomerIdentity()));
                bundle.putInt("KeyOrgId", fragment.job.getOrgId());
                identityIntent.putExtras(bundle);
                fragment.startActivity(identityIntent);
                fragment.getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                break;
            }

            case 3: {
                Intent identityIntent = new Intent(fragment.getContext(), IdentityHumanActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("KeyTitle", fragment.getResources().getString(R.string.job_info_reporter));
                bundle.putParcelable("KeyHumanIdentity", new HumanIdentityParcel(fragment.job.getCreatorIdentity()));
                bundle.putInt("KeyOrgId", fragment.job.getOrgId());
                identityIntent.putExtras(bundle);
                fragment.startActivity(identityIntent);
                fragment.getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                break;
            }

            case 4: {
                Intent identityIntent = new Intent(fragment.getContext(), IdentityHumanActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("KeyTitle", fragment.getResources().getString(R.string.job_info_dispatcher));
                bundle.putParcelable("KeyHumanIdentity", new HumanIdentityParcel(fragment.job.getDispatcherIdentity()));
                bundle.putInt("KeyOrgId", fragment.job.getOrgId());
                identityIntent.putExtras(bundle);
                fragment.startActivity(identityIntent);
                fragment.getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                break;
            }

            case 5:
                // Ids 5 and 6 both open the vehicle screen through the fragment's static helper
                // and differ only in the boolean flag.
                JobGroupInfoFragment.openVehicleScreen(fragment, true);
                break;

            case 6:
                JobGroupInfoFragment.openVehicleScreen(fragment, false);
                break;

            case 7:
                // Ids 7 to 11 each open a date-time picker seeded with one stored timestamp and
                // its time zone (start, end, estimated start, estimated end, due), each paired
                // with its own callback class built on the fragment.
                DialogUtils.showDateTimePicker(fragment.getActivity(), "",
                        fragment.job.getStartTimeStamp(), fragment.job.getStartTimeZone(),
                        new JobStartTimeCallback(fragment));
                break;

            case 8:
                DialogUtils.showDateTimePicker(fragment.getActivity(), "",
                        fragment.job.getEndTimeStamp(), fragment.job.getEndTimeZone(),
                        new JobEndTimeCallback(fragment));
                break;

            case 9:

                DialogUtils.showDateTimePicker(fragment.getActivity(), "",
                        fragment.job.getStartTimeStampEstimate(), fragment.job.getStartTimeZoneEstimate(),
                        new JobStartTimeListener(fragment));
                break;

            case 10:
                DialogUtils.showDateTimePicker(fragment.getActivity(), "",
                        fragment.job.getEndTimeStampEstimate(), fragment.job.getEndTimeZoneEstimate(),
                        new JobEndTimeCallback2(fragment));
                break;

            case 11:
                DialogUtils.showDateTimePicker(fragment.getActivity(), "",
                        fragment.job.getDueTimeStamp(), fragment.job.getDueTimeZone(),
                        new DueDateUpdater(fragment));
                break;

            case 12: {
                // The state popup anchors to the view of the child fragment tagged detailsTag(12);
                // if that fragment or its view does not exist yet, the click is dropped.
                Fragment stateFragment = fragment.getChildFragmentManager().findFragmentByTag(fragment.detailsTag(12));
                if (stateFragment == null) {
                    break;
                }
                View stateView = stateFragment.getView();
                if (stateView == null) {
                    break;
                }

                Job.State jobState = fragment.job.state();
                // The popup gets the current state's string and the list of all state strings;
                // JobStateListener is given the state as it was when the popup opened.
                DialogUtils.showListPopup(fragment.getActivity(), stateView, BWJob.getStateString(fragment.getActivity(), jobState),
                        BWJob.getAllStateString(fragment.getActivity()), new JobStateListener(fragment, jobState, 1));
            }
                break;

            case 13:
                FragmentActivity activity = fragment.getActivity();
                TripService tripService = fragment.getTripService();

                // The telematics lookup needs a live activity, a bound trip service and a job that
                // has a telematics event.
                if (activity == null || tripService == null || fragment.job == null || !fragment.job.hasTelematicsEvent()) {
                    break;
                }

                long eventId = fragment.job.getTelematicsEventId();
                ((BaseTTActivity) activity).showProgress();
                TelematicsEventHandler handler = new TelematicsEventHandler(fragment, eventId);
                // TripEventHandler wraps the trip service and a TelematicsEventHandler holding the
                // fragment and event id, and serves as the handler for the event request.
                ActivityManager.GetTelematicsEvent(eventId, new TripEventHandler(tripService, handler));
                break;

            default:
                // click ids from 1000 on refer to the job's addresses
                if (clickId >= 1000 && clickId < job.getAddresses().size() + 1000) {
                    // Example: with three addresses, ids 1000 to 1002 pass the range check and id
                    // 1002 reads getAddresses().get(2); id 1003 does nothing.
                    final BWAddress addr = (BWAddress) fragment.job.getAddresses().get(clickId - 1000);

                    // A null entry in the address list ends the click with no map launch and no
                    // transition.
                    if (addr == null) {
                        break;
                    }

                    try {
                        double lat = addr.getLat();
                        double lng = addr.getLng();
                        String addrDsc = addr.getAddressString(fragment.getContext());
                        // An address counts as known when its display string differs from the
                        // localized NA string.
                        boolean hasAddr = !addrDsc.equals(fragment.getString(R.string.NA));

                        // The map opens if there is a known address, or if both coordinates are
                        // non-zero; a point on either zero line with no address is skipped.
                        if (hasAddr || (lat != 0 && lng != 0)) {
                            StringBuilder sb = new StringBuilder("geo:");

                            if (hasAddr) {
                                // Known address: the coordinates come first and the encoded text
                                // is the search, e.g. geo:37.5,-122.1?q=1%20Main%20St.
                                sb.append(lat);
                                sb.append(",");
                                sb.append(lng);
                                sb.append("?q=");
                                sb.append(Uri.encode(addrDsc));
                            } else {
                                // No address: the center is 0,0 and the coordinates become the
                                // query, so lat 37.5 and lng -122.1 give geo:0,0?q=37.5,-122.1.
                                sb.append("0,");
                                sb.append("0?q=");
                                sb.append(lat);
                                sb.append(",");
                                sb.append(lng);
                            }

                            Uri gmmIntentUri = Uri.parse(sb.toString());

                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            // Bound to the Google Maps package, startActivity throws if that app
                            // is not installed, and the catch below absorbs it.
                            mapIntent.setPackage("com.google.android.apps.maps");

                            fragment.startActivity(mapIntent);
                        }
                    } catch (Exception e) {
                    }
                    // The slide transition runs whenever the id is in range and the entry is not
                    // null, even when no map was started or an exception was caught.
                    fragment.getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                }
                break;
        }
    }
}
