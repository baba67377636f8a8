/*
 * Shows one job task as a row whose title, optional description and value come from the fragment
 * arguments, and lets the user edit the value when the job allows task edits. setupView reads the
 * arguments and formats the value by task type. It then wires either a toggle button for boolean
 * tasks or a click on the whole row, which opens a number or text dialog, a popup of allowed
 * values, or a date picker. Each edit updates the field and the view first and then sends the
 * change with the previous value. On error, reloadTask posts ErrorToastRunnable2 to the UI thread.
 */
package app.ui;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWJobTaskDate;
import com.talvolia.datamodel.BWJobTaskNumber;
import com.mivaren.context.FleetManager;
import com.mivaren.context.JobTask;

import gov.ca.dmv.testbuddy.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.common.Dialogs;
import app.common.TypefaceCache;
import app.service.JobService2;
import app.service.JobUpdateListener;
import app.service.UpdateJobDoubleCallback;
import app.service.ServiceFactory;

public class JobTaskTextFragment extends BaseFragment {

    /**
     * -1 marks an id the arguments did not supply, because each argument read falls back to the
     * current field value.
     */
    public int jobId = -1;
    public int taskId = -1;
    /**
     * Passed to every update; the FleetManager calls take it in place of taskId.
     */
    public String tempTaskId = "";

    public String title;
    public JobTask.JobTaskType taskType = JobTask.JobTaskType._unknown_;

    /**
     * Only the value field that matches taskType is shown or edited; the others keep their
     * defaults.
     */
    public String textValue;
    public long dateValue = 0L;
    public double numberValue = 0.0;
    public boolean booleanValue = false;
    /**
     * Allowed choices for _text_enum_ tasks. A missing list in the arguments becomes an empty
     * list, so the popup loop never sees null.
     */
    public List<String> valueList;

    /**
     * When true, " *" is appended to the title.
     */
    public boolean isRequired = false;

    public LinearLayout mainLayout;
    public TextView titleView;
    public TextView descriptionView;
    public TextView valueView;
    public ImageView pencilView;
    public ImageButton switchButton;

    @Override
    public void setupView(ServiceFactory serviceFactory, View view) {
        Bundle args = getArguments();
        // Without arguments the method returns before any view is looked up or any listener is
        // set.
        if (args == null) {
            return;
        }

        this.jobId = args.getInt("KeyJobId", this.jobId);
        this.taskId = args.getInt("KeyTaskId", this.taskId);
        this.tempTaskId = args.getString("KeyTempTaskId", this.tempTaskId);

        // The task type arrives as an enum ordinal, for example 2 selects values()[2]. An index
        // outside the enum's range throws ArrayIndexOutOfBoundsException.
        int taskTypeIndex = args.getInt("KeyTaskType", this.taskType.ordinal());
        this.taskType = JobTask.JobTaskType.values()[taskTypeIndex];

        this.title = args.getString("KeyTitle", "");
        String description = args.getString("KeyDesc", "");

        this.textValue = args.getString("KeyValueString", "");
        valueList = args.getStringArrayList("KeyValuesString");
        if (valueList == null) {
            valueList = new ArrayList<>();
        }

        this.dateValue = args.getLong("KeyValueDate", this.dateValue);
        this.numberValue = args.getDouble("KeyValueNumber", this.numberValue);
        this.booleanValue = args.getBoolean("KeyValueBoolean", this.booleanValue);

        this.isRequired = args.getBoolean("KeyIsRequired", false);

        Typeface regular = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        Typeface bold = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Bold.ttf");

        titleView = view.findViewById(R.id.title_text_view);
        titleView.setTypeface(bold);
        titleView.setText(isRequired ? this.title + " *" : this.title);

        descriptionView = view.findViewById(R.id.description_text_view);
        descriptionView.setTypeface(regular);
        descriptionView.setText(description);
        // An empty description takes no space because the view is GONE, not just blank.
        descriptionView.setVisibility(description.isEmpty() ? View.GONE : View.VISIBLE);

        valueView = view.findViewById(R.id.value_text_view);
        valueView.setTypeface(regular);
        // The "..." hint shows whenever the formatted value is an empty string.
        valueView.setHint("...");

        pencilView = view.findViewById(R.id.pencil_image_view);

        switchButton = view.findViewById(R.id.switch_image_button);
        getButtonStyler().applyToggleStyle(switchButton);

        mainLayout = view.findViewById(R.id.main_linear_layout);

        // setup switch/pencil items
        switch (taskType) {
            case _number_:
                valueView.setText(BWJobTaskNumber.getValueString(getActivity(), numberValue));
                break;
            case _text_enum_:
                valueView.setText(textValue);
                break;
            case _date_:
                valueView.setText(BWJobTaskDate.getValueString(getActivity(), dateValue));
                break;
            case _text_:
                valueView.setText(textValue);
                break;
            case _boolean_:
                switchButton.setSelected(booleanValue);
                break;
            default:
                break;
        }

        // Boolean tasks hide the value and pencil and toggle on a switch click. All other types
        // hide the switch and make the whole row clickable.
        if (taskType == JobTask.JobTaskType._boolean_) {
            valueView.setVisibility(View.GONE);
            pencilView.setVisibility(View.GONE);
            switchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Edit rights are checked at each click against the job fetched by id, so a
                    // missing or non-editable job makes the click do nothing.
                    BWJob job = getSettingsManager().getJobById(jobId);
                    if (job != null && job.canEditTasks(getContext())) {
                        // The toggle flips locally before the request is sent, and wasValue goes
                        // to the listener together with the new value.
                        boolean wasValue = booleanValue;
                        booleanValue = !wasValue;
                        switchButton.setSelected(booleanValue);

                        JobService2 jobService = getSettingsManager();
                        JobService2.ProgressCallback progressCallback = new JobService2.ProgressCallback() {
                            @Override
                            public void onError(String message, int resultCode) {
                                // On failure reloadTask posts the error runnable. Success needs no
                                // action because the view already shows the new state.
                                reloadTask(JobTaskTextFragment.this);
                            }

                            @Override
                            public void onSuccess() {
                            }
                        };
                        FleetManager.UpdateJobTaskBool(jobId, tempTaskId, booleanValue,
                                new JobUpdateListener(jobService, booleanValue, jobId, taskId, tempTaskId, progressCallback, wasValue));
                    }
                }
            });
        } else {
            switchButton.setVisibility(View.GONE);
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BWJob job = getSettingsManager().getJobById(jobId);
                    if (job != null && job.canEditTasks(getContext())) {
                        switch (taskType) {
                            case _number_:
                                showTextEditDialog(false);
                                break;
                            case _text_enum_:
                                PopupMenu popupMenu = new PopupMenu(getActivity(), valueView);
                                popupMenu.setOnMenuItemClickListener(new TextEnumMenuListener(JobTaskTextFragment.this));
                                // The leading "..." item stands for no value; TextEnumMenuListener
                                // turns it into the unset value.
                                popupMenu.getMenu().add("...");
                                for (String item : valueList) {
                                    popupMenu.getMenu().add(item);
                                }
                                popupMenu.show();
                                break;
                            case _date_:
                                Calendar calendar = Calendar.getInstance();
                                // An unset date opens the picker on today's date; otherwise the
                                // picker opens on the stored time.
                                if (dateValue != BWJobTaskDate.UNSET_VALUE) {
                                    calendar.setTimeInMillis(dateValue);
                                }

                                WeakReference<JobTaskTextFragment> fragmentRef = new WeakReference<>(JobTaskTextFragment.this);
                                FragmentActivity activity = getActivity();
                                // No picker can be built without an attached activity, so the
                                // click ends here.
                                if (activity == null) {
                                    return;
                                }

                                DatePickerDialog dialog = new DatePickerDialog(activity, new DateSetListener(JobTaskTextFragment.this, fragmentRef, calendar),
                                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                                dialog.show();
                                break;
                            case _text_:
                                showTextEditDialog(true);
                                break;
                            default:
                                break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Prompts for a new value in an EditText prefilled with the current one, in a dialog titled
     * with the task title. isText chooses text editing; false gives a decimal number input sent
     * through FleetManager.
     */
    public void showTextEditDialog(final boolean isText) {
        final EditText input = new EditText(getActivity());

        if (isText) {
            input.setText(textValue);
        } else {
            input.setText(BWJobTaskNumber.getValueString(getActivity(), numberValue));
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }

        Dialogs.showDialog(getActivity(), input, title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (isText) {
                    // The field and view are updated first, then the old and new text both go to
                    // updateJobTaskText.
                    String wasTextValue = textValue;
                    textValue = input.getText().toString();
                    valueView.setText(textValue);
                    getSettingsManager().updateJobTaskText(jobId, taskId, tempTaskId, wasTextValue, textValue, new JobService2.ProgressCallback() {
                        @Override
                        public void onError(String message, int resultCode) {
                            reloadTask(JobTaskTextFragment.this);
                        }

                        @Override
                        public void onSuccess() {
                        }
                    });
                } else {
                    try {
                        double wasNumberValue = numberValue;
                        // Double.parseDouble rejects empty or non-numeric input such as "12,5".
                        // Because the assignment never happens, the catch leaves numberValue, the
                        // view and the server untouched.
                        numberValue = Double.parseDouble(input.getText().toString());
                        // The view shows String.valueOf here, for example 3.0 for input 3, not the
                        // BWJobTaskNumber formatting used in setupView.
                        valueView.setText(String.valueOf(numberValue));
                        JobService2 jobService = getSettingsManager();
                        JobService2.ProgressCallback progressCallback = new JobService2.ProgressCallback() {
                            @Override
                            public void onError(String message, int resultCode) {
                                reloadTask(JobTaskTextFragment.this);
                            }

                            @Override
                            public void onSuccess() {
                            }
                        };
                        FleetManager.UpdateJobTaskNumber(jobId, tempTaskId, numberValue,
                                new UpdateJobDoubleCallback(jobService, numberValue, jobId, taskId, tempTaskId, progressCallback, wasNumberValue));
                    } catch (Exception e) {
                        // input that is not a number is ignored
                    }
                }

                // The OK and cancel buttons both post ActivityCallRunnable to the main looper 100
                // ms later.
                new Handler(Looper.getMainLooper()).postDelayed(new ActivityCallRunnable(JobTaskTextFragment.this), 100);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                new Handler(Looper.getMainLooper()).postDelayed(new ActivityCallRunnable(JobTaskTextFragment.this), 100);
            }
        });

        // The keyboard is requested 100 ms later, and only when the EditText actually took focus.
        if (input.requestFocus()) {
            new Handler(Looper.getMainLooper()).postDelayed(new ShowKeyboardTask(this, input), 100);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_job_task_text;
    }

    /**
     * Static, so callbacks that hold only a fragment reference can report a failed update. It
     * posts ErrorToastRunnable2 on the UI thread through runOnUi.
     */
    public static void reloadTask(final JobTaskTextFragment fragment) {
        fragment.runOnUi(new ErrorToastRunnable2(fragment));
    }
}
