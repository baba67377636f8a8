/*
 * Forwards a tap on a job row's mask to JobListAdapter.openJob with the row's holder, so it opens
 * whichever job is bound at tap time.
 */
package com.talvolia.fragments;

import android.view.View;

public class OpenJobClickListener implements View.OnClickListener
{
  public final JobListAdapter             adapter;
  public final JobListAdapter.JobRowHolder holder;

  public OpenJobClickListener(JobListAdapter adapter, JobListAdapter.JobRowHolder holder)
  {
    this.adapter = adapter;
    this.holder = holder;
  }
  @Override
  public void onClick(View view)
  {
    JobListAdapter.openJob(adapter, holder);
  }
}
