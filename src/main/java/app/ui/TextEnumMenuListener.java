/*
 * Handles a choice from the text-enum popup built by JobTaskTextFragment. It stores the chosen
 * item's title as the task text, shows it, and sends the old and new values to updateJobTaskText.
 * The "..." entry stands for no value and is stored as BWJobTaskTextEnum.UNSET_VALUE. On error,
 * code 192 shows an OK dialog with the update-on-done message, and any other code goes through
 * reloadTask.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.talvolia.datamodel.BWJobTaskText;
import com.talvolia.datamodel.BWJobTaskTextEnum;

import gov.ca.dmv.testbuddy.R;

import app.common.Dialogs;
import app.service.JobService2;

public class TextEnumMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final JobTaskTextFragment fragment;

    public TextEnumMenuListener(JobTaskTextFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // The previous text is kept so it can be sent with the update.
        String wasTextValue = fragment.textValue;
        fragment.textValue = item.getTitle().toString();

        if (fragment.textValue.equals("...")) {
            fragment.textValue = BWJobTaskTextEnum.UNSET_VALUE;
        }

        // After "..." the view shows the unset value itself.
        fragment.valueView.setText(fragment.textValue);

        JobService2 settingsManager = fragment.getSettingsManager();
        JobTaskTextFragment owner = fragment;
        settingsManager.updateJobTaskText(owner.jobId, owner.taskId, owner.tempTaskId,
                wasTextValue, fragment.textValue.equals(BWJobTaskText.UNSET_VALUE) ? null : fragment.textValue, new JobService2.ProgressCallback() {
                    @Override
                    public void onError(String errorMessage, int code) {

                        if (code == 192) {
                            Dialogs.showOkDialog(
                                    fragment.getContext(),
                                    fragment.getResources().getString(R.string.error),
                                    fragment.getResources().getString(R.string.job_error_update_on_done),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                        }
                                    }
                            );
                        } else {
                            JobTaskTextFragment.reloadTask(fragment);
                        }
                    }

                    @Override
                    public void onSuccess() {
                    }
                });

        // Returning true marks the menu click as handled.
        return true;
    }
}
