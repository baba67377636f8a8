package app.ui;

import android.view.Gravity;
import android.widget.Toast;

import app.common.DialogUtils;
import app.service.JobEndTimeUpdateListener;
import app.service.JobService2;

import com.talvolia.fragments.InfoItemTextFragment;
import com.talvolia.fragments.JobGroupInfoFragment;
import com.mivaren.context.FleetManager;

import gov.ca.dmv.testbuddy.R;

/**
 * Handles a picked job end time by putting the end-time item into a loading state and sending the
 * time through FleetManager. The item returns to its ready state when the update succeeds or
 * fails. A failure also shows an error toast. Both outcomes are moved onto the UI thread through
 * runOnUi.
 */
class JobEndTimeCallback implements DialogUtils.DateTimeCallback
{
    private final JobGroupInfoFragment fragment;

    JobEndTimeCallback(JobGroupInfoFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onDateTimeSelected(boolean cancelled, long when)
    {
        // A cancelled picker changes nothing and sends no update.
        if (cancelled)
        {
            return;
        }

        // The item fragment may be missing, so every use of frag is null-checked.
        final InfoItemTextFragment frag = (InfoItemTextFragment) fragment.getChildFragmentManager().findFragmentByTag(fragment.detailsTag(8));
        if (frag != null)
        {
            frag.showLoadingState();
        }

        JobService2 js = fragment.getSettingsManager();
        final int jid = fragment.job.getId();

        // Both outcomes post their view work with runOnUi, so the views are not touched on the
        // thread that runs the callback.
        final JobService2.ProgressCallback cb = new JobService2.ProgressCallback()
        {
            @Override
            public void onError(String error, int id)
            {
                fragment.runOnUi(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (frag != null)
                        {
                            frag.showReadyState();
                        }

                        // The toast is centred and shifted 100 pixels down.
                        Toast toast = Toast.makeText(fragment.getActivity(), fragment.getText(R.string.error), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 100);
                        toast.show();
                    }
                });
            }

            @Override
            public void onSuccess()
            {
                fragment.runOnUi(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (frag != null)
                        {
                            frag.showReadyState();
                        }
                    }
                });
            }
        };

        // The listener gets the job service, job id, time and callback, and FleetManager gets the
        // same id and time.
        JobEndTimeUpdateListener l = new JobEndTimeUpdateListener(js, jid, when, cb);
        FleetManager.UpdateJobEndTime(jid, when, l);
    }
}
