/*
 * Applies a due date picked in a date-time dialog to the job shown by a JobGroupInfoFragment. It
 * first puts the matching details child fragment into a loading state. It then sends the update
 * through FleetManager, using a JobDueDateUpdateListener that wraps the fragment's JobService2 and
 * a progress callback. When the update succeeds or fails, the details fragment returns to its
 * ready state on the UI thread, and a failure also shows an error toast.
 */
package app.ui;

import android.view.Gravity;
import android.widget.Toast;

import com.talvolia.fragments.InfoItemTextFragment;
import com.talvolia.fragments.JobGroupInfoFragment;
import com.mivaren.context.FleetManager;

import app.common.DialogUtils;
import app.service.JobDueDateUpdateListener;
import app.service.JobService2;

import gov.ca.dmv.testbuddy.R;

public class DueDateUpdater implements DialogUtils.DateTimeCallback
{

   public final JobGroupInfoFragment parentFragment;

   public DueDateUpdater(JobGroupInfoFragment parentFragment)
   {
      this.parentFragment = parentFragment;
   }

   @Override
   public void onDateTimeSelected(boolean isClear, long dateTime)
   {
      // Clearing the due date is ignored; only a new date is applied
      if (isClear)
      {
         return;
      }

      // The details fragment may not be attached, so this can be null. Every later use is guarded,
      // and the callbacks below capture this same reference.
      final InfoItemTextFragment detailsFragment = (InfoItemTextFragment) parentFragment
            .getChildFragmentManager().findFragmentByTag (
                  parentFragment.detailsTag (11)
            );

      if (detailsFragment != null)
      {
         detailsFragment.showLoadingState ();
      }

      JobService2 jobService = parentFragment.getSettingsManager();
      // The job id is read now, before the asynchronous call, and passed to both FleetManager and
      // the listener together with the chosen time.
      final int jobId = parentFragment.job.getId();
      JobService2.ProgressCallback callback = new JobService2.ProgressCallback ()
      {
         @Override
         public void onSuccess ()
         {
            parentFragment.runOnUi (
                  new Runnable ()
                  {
                     @Override
                     public void run ()
                     {
                        if (detailsFragment != null)
                        {
                           detailsFragment.showReadyState ();
                        }
                     }
                  }
            );
         }


         @Override
         public void onError (String errorMessage, int errorCode)
         {
            parentFragment.runOnUi (
                  new Runnable ()
                  {
                     @Override
                     public void run ()
                     {
                        if (detailsFragment != null)
                        {
                           detailsFragment.showReadyState ();
                        }
                        Toast toast =
                              Toast.makeText (parentFragment.getActivity (),
                                    parentFragment.getText (R.string.error),
                                    Toast.LENGTH_LONG);
                        // The toast is centered and then shifted 100 pixels down from the center.
                        toast.setGravity (Gravity.CENTER, 0, 100);
                        toast.show ();
                     }
                  }
            );
         }

      };

      FleetManager.UpdateJobDueDate(jobId, dateTime,
            new JobDueDateUpdateListener(jobService, jobId, dateTime, callback));
   }

}
