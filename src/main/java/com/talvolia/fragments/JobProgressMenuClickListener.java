/*
 * Shows a popup menu on a job row's progress text that lets the user set the job's progress to
 * ready, progressing, backlog or done. Two checks run before the menu opens: a job locked for its
 * assignee gets the adapter's locked error, and a job whose progress cannot be edited gets the
 * permission-denied message. The chosen item is passed to JobListAdapter.changeProgress together
 * with the adapter and holder.
 */
package com.talvolia.fragments;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.talvolia.datamodel.BWJob;
import com.mivaren.context.Job;

import app.ui.callbacks.BaseTTActivity;

import gov.ca.dmv.testbuddy.R;

public class JobProgressMenuClickListener implements View.OnClickListener {
        public final JobListAdapter adapter;
        public final JobListAdapter.JobRowHolder holder;

        public JobProgressMenuClickListener(JobListAdapter adapter, JobListAdapter.JobRowHolder holder) {
            this.adapter = adapter;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            BaseTTActivity a = adapter.activityRef.get();
            if (a == null) {
                return;
            }
            BWJob job = holder.job;
            if (job == null) {
                return;
            }
            // The lock check runs before the permission check, so a job that is both locked and
            // not editable shows only the locked error.
            if (job.isLockedForAssignee(a)) {
                adapter.showLockedError(job);
                return;
            }

             if (!job.canEditProgress(a)) {
                adapter.showPermissionDenied(job);
                return;
            }

            // The popup is anchored to the row's progress text, so it opens next to the value it
            // changes.
            PopupMenu popup = new PopupMenu(a, holder.progressText);
            final PopupMenu.OnMenuItemClickListener l = new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Re-reads holder.job when an item is picked rather than using the job from
                    // when the menu opened, so the change applies to whatever job the row holds at
                    // that moment.
                    BWJob job = holder.job;
                    if (job == null) {
                        return true;
                    }
                    // Each progress item maps to one Job.Progress value. Every branch, including
                    // unknown ids, returns true, so the menu treats each click as handled.
                    switch (item.getItemId()) {
                        case R.id.item_ready:
                            JobListAdapter.changeProgress(adapter, holder, job, Job.Progress.ready);
                            return true;

                        case R.id.item_progressing:
                            JobListAdapter.changeProgress(adapter, holder, job, Job.Progress.progressing);
                            return true;

                        case R.id.item_backlog:
                            JobListAdapter.changeProgress(adapter, holder, job, Job.Progress.backlog);
                            return true;

                        case R.id.item_done:
                            JobListAdapter.changeProgress(adapter, holder, job, Job.Progress.done);
                            return true;

                        default:
                            return true;
                    }
                }
            };
            popup.setOnMenuItemClickListener(l);
            // The menu is inflated after the listener is set and before show(); the item ids in
            // the switch must exist in R.menu.menu_job_progress.
            popup.inflate(R.menu.menu_job_progress);
            popup.show();
        }
    }
