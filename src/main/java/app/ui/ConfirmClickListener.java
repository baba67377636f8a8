/*
 * Handles the confirm button of a job filter dialog. While the weakly held JobFilterFragment2
 * still exists, it copies the filter chosen in the FilterListFragment into the owner's JobService2
 * and starts a job reload.
 */
package app.ui;

import android.content.DialogInterface;

import java.lang.ref.WeakReference;

import app.service.JobService2;

public class ConfirmClickListener implements DialogInterface.OnClickListener
{
    public final FilterListFragment target;
    public final JobFilterFragment2 owner;
    public final WeakReference reference;

    public ConfirmClickListener(JobFilterFragment2 owner, WeakReference fragment2, FilterListFragment jobFilter)
    {
        this.owner = owner;
        this.reference = fragment2;
        this.target = jobFilter;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which)
    {
        // The weak reference lets the dialog outlive the fragment; once the fragment has been
        // collected, the click does nothing.
        JobFilterFragment2 f = (JobFilterFragment2) reference.get();
        if (f != null)
        {
            JobService2 service = owner.getSettingsManager();
            service.filter = target.filter;
            // The filter is assigned first so that the reload uses the new selection.
            service.loadJobs(true, null);
        }
    }
}
