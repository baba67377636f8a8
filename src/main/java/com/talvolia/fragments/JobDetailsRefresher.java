/*
 * Copies the current state of fragment.job into the child fragments of a JobGroupInfoFragment.
 * Each detail row is found by the tag detailsTag returns for a fixed index, and its text is
 * replaced with the matching job string: entity name, start, end, due and estimated dates, and
 * state. Then each of the job's tasks is matched to its fragment through taskTag, and that
 * fragment's stored value and visible control are set from the task's current value according to
 * its type. Journey, attachments and comments are refreshed last through the same child fragment
 * manager.
 */
package com.talvolia.fragments;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWJobTask;
import com.talvolia.datamodel.BWJobTaskBoolean;
import com.talvolia.datamodel.BWJobTaskDate;
import com.talvolia.datamodel.BWJobTaskNumber;
import com.talvolia.datamodel.BWJobTaskText;
import com.talvolia.datamodel.BWJobTaskTextEnum;

import app.ui.JobTaskTextFragment;

/** Pushes the current job values into the detail item and task fragments. */
public class JobDetailsRefresher implements Runnable {
    /**
     * Supplies the job, the tag helpers and the child fragment manager that every lookup below
     * goes through.
     */
    public final JobGroupInfoFragment fragment;
    /**
     * Used to format the job's strings; task values are formatted with each task fragment's own
     * activity instead.
     */
    public final Context context;

    public JobDetailsRefresher(JobGroupInfoFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void run() {
        // Each index passed to detailsTag selects one row, and its pairing with a job getter is
        // fixed in this method, so renumbering the rows elsewhere must be mirrored here.
        InfoItemTextFragment itemFragment = (InfoItemTextFragment)
                fragment.getChildFragmentManager().findFragmentByTag(fragment.detailsTag(5));
        // A null result means that row is not present, so it is skipped instead of failing.
        if (itemFragment != null) {
            itemFragment.updateText(fragment.job.getEntityNameString(context));
        }
        itemFragment = (InfoItemTextFragment)
                fragment.getChildFragmentManager().findFragmentByTag(fragment.detailsTag(7));
        if (itemFragment != null) {
            itemFragment.updateText(fragment.job.getStartDateString(context));
        }
        itemFragment = (InfoItemTextFragment)
                fragment.getChildFragmentManager().findFragmentByTag(fragment.detailsTag(8));
        if (itemFragment != null) {
            itemFragment.updateText(fragment.job.getEndDateString(context));
        }
        itemFragment = (InfoItemTextFragment)
                fragment.getChildFragmentManager().findFragmentByTag(fragment.detailsTag(11));
        if (itemFragment != null) {
            itemFragment.updateText(fragment.job.getDueDateString(context));
        }
        itemFragment = (InfoItemTextFragment)
                fragment.getChildFragmentManager().findFragmentByTag(fragment.detailsTag(9));
        if (itemFragment != null) {
            itemFragment.updateText(fragment.job.getStartDateEstimateString(context));
        }
        itemFragment = (InfoItemTextFragment)
                fragment.getChildFragmentManager().findFragmentByTag(fragment.detailsTag(10));
        if (itemFragment != null) {
            itemFragment.updateText(fragment.job.getEndDateEstimateString(context));
        }
        itemFragment = (InfoItemTextFragment)
                fragment.getChildFragmentManager().findFragmentByTag(fragment.detailsTag(12));
        if (itemFragment != null) {
            // The state has no instance getter here; the static BWJob.getStateString turns
            // job.state() into text.
            itemFragment.updateText(BWJob.getStateString(context, fragment.job.state()));
        }
        for (BWJobTask task : fragment.job.getTasks()) {
            JobTaskTextFragment taskFragment = (JobTaskTextFragment)
                    fragment.getChildFragmentManager().findFragmentByTag(fragment.taskTag(task));
            // A task without a fragment under its taskTag is skipped, and the remaining tasks are
            // still processed.
            if (taskFragment == null) {
                continue;
            }
            // Each cast relies on the task's type matching its concrete class, and a type with no
            // case here leaves the fragment unchanged.
            switch (task.getJobTaskType()) {
                case _number_: {
                    BWJobTaskNumber numberTask = (BWJobTaskNumber) task;
                    // Both the fragment's stored value and its displayed text are set, so later
                    // reads of numberValue match what is shown.
                    taskFragment.numberValue = numberTask.getCurrentValue();
                    taskFragment.valueView.setText(BWJobTaskNumber.getValueString(taskFragment.getActivity(), taskFragment.numberValue));
                    break;
                }
                case _boolean_: {
                    BWJobTaskBoolean booleanTask = (BWJobTaskBoolean) task;
                    taskFragment.booleanValue = booleanTask.getCurrentValue();
                    // The boolean is reflected through setSelected on the switch, not through a
                    // checked state.
                    taskFragment.switchButton.setSelected(taskFragment.booleanValue);
                    break;
                }
                case _date_: {
                    BWJobTaskDate dateTask = (BWJobTaskDate) task;
                    taskFragment.dateValue = dateTask.getCurrentValue();
                    taskFragment.valueView.setText(BWJobTaskDate.getValueString(taskFragment.getActivity(), taskFragment.dateValue));
                    break;
                }
                case _text_enum_: {
                    BWJobTaskTextEnum textEnumTask = (BWJobTaskTextEnum) task;
                    taskFragment.textValue = textEnumTask.getCurrentValue();
                    // Text-enum and text values are shown verbatim, with no formatting helper.
                    taskFragment.valueView.setText(taskFragment.textValue);
                    break;
                }
                case _text_: {
                    BWJobTaskText textTask = (BWJobTaskText) task;
                    taskFragment.textValue = textTask.getCurrentValue();
                    taskFragment.valueView.setText(taskFragment.textValue);
                    break;
                }
            }
        }
        fragment.getResources();
        FragmentManager childFragmentManager = fragment.getChildFragmentManager();
        fragment.getContext();
        // Journey setup receives null as its second argument; attachments and then comments
        // follow, all using the child fragment manager fetched once just above.
        fragment.setupJourney(childFragmentManager, null);
        fragment.refreshAttachments(childFragmentManager);
        fragment.refreshComments(childFragmentManager);
    }
}
