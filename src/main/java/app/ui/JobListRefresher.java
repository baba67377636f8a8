/*
 * Runnable that refreshes the rows of a job list fragment after the job with jobId changes. It
 * walks the adapter and finds the changed job and any job holding a link to it. Each match is
 * replaced at the same position by a copy fetched again from the settings manager. When no copy is
 * found, the row is removed. If the adapter is null, nothing happens.
 */
package app.ui;

import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWJobLink;
import com.talvolia.fragments.JobListFragment;

public class JobListRefresher implements Runnable {
  public final JobListFragment listFragment;
  public final int jobId;

  public JobListRefresher(JobListFragment listFragment, int jobId) {
    this.listFragment = listFragment;
    this.jobId = jobId;
  }


  @Override
  public void run() {
    if (this.listFragment.jobAdapter == null)
      return;
    for(int i = 0; i < this.listFragment.jobAdapter.getCount(); i++) {
      BWJob job = this.listFragment.jobAdapter.getItem(i);
      if(job != null) {
        if(this.jobId == job.getId()) {
          BWJob newJob = this.listFragment.getSettingsManager().getJobById(job.getId());
          this.listFragment.jobAdapter.remove(job);
          if(newJob != null)
            this.listFragment.jobAdapter.insert(newJob, i);
          this.listFragment.jobAdapter.notifyDataSetChanged();
        } else {
          // Refresh jobs that link to the changed job
          for(BWJobLink link : job.getLinks()) {
            if(this.jobId == link.getLinkedJob().getId()) {
              BWJob newJob = this.listFragment.getSettingsManager().getJobById(job.getId());
              this.listFragment.jobAdapter.remove(job);
              if(newJob != null)
                this.listFragment.jobAdapter.insert(newJob, i);
              this.listFragment.jobAdapter.notifyDataSetChanged();
              // Stops at the first matching link, so a job that links to the changed job several
              // times is replaced only once.
              break;
            }
          }
        }
      }
    }
  }
}
