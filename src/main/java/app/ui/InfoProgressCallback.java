/*
 * Reports the outcome of a job-service call back to an info row: both outcomes return the row,
 * when present, to its ready state through the parent fragment's runOnUi, and an error also shows
 * a long error toast.
 */
package app.ui;

import android.view.Gravity;
import android.widget.Toast;

import com.talvolia.fragments.InfoItemTextFragment;
import com.talvolia.fragments.JobGroupInfoFragment;

import app.service.JobService2;

import gov.ca.dmv.testbuddy.R;

public class InfoProgressCallback extends JobService2.ProgressCallback {
    public final JobGroupInfoFragment parentFragment;
    public final InfoItemTextFragment infoFragment;

    public InfoProgressCallback(JobGroupInfoFragment parentFragment, InfoItemTextFragment infoFragment) {
        this.parentFragment = parentFragment;
        this.infoFragment = infoFragment;
    }

    @Override
    public void onError(String id, int error) {
        parentFragment.runOnUi(new Runnable() {
            @Override
            public void run() {
                // The row fragment may be null, in which case an error shows only the toast.
                if (infoFragment != null) {
                    infoFragment.showReadyState();
                }

                Toast toast = Toast.makeText(parentFragment.getActivity(),
                        parentFragment.getText(R.string.error), Toast.LENGTH_LONG);
                // Centered, then shifted 100 pixels down by the y offset.
                toast.setGravity(Gravity.CENTER, 0, 100);
                toast.show();
            }
        });
    }

    @Override
    public void onSuccess() {
        parentFragment.runOnUi(new Runnable() {
            @Override
            public void run() {
                // Success only restores the row; no message is shown.
                if (infoFragment != null) {
                    infoFragment.showReadyState();
                }
            }
        });
    }
}
