/*
 * Holds the common fields of a job task copied from a JobTask. newInstance builds the subclass
 * that matches the task type, and isValid sends the check to that subclass by casting this object.
 */
package com.talvolia.datamodel;

import com.mivaren.context.JobTask;
import com.mivaren.context.JobTaskBoolean;
import com.mivaren.context.JobTaskDate;
import com.mivaren.context.JobTaskNumber;
import com.mivaren.context.JobTaskStringEnum;
import com.mivaren.context.JobTaskText;

public class BWJobTask {
    private String description;
    private int id;
    private JobTask.JobTaskType jobTaskType;
    private int jobTemplateTaskId;
    private String title;
    private boolean required;
    private boolean requiredOnDone;

    public BWJobTask(JobTask task) {
        description = task.Description();
        id = task.Id();
        required = task.IsRequired();
        requiredOnDone = task.IsRequiredOnDone();
        jobTaskType = task.JobTaskType();
        jobTemplateTaskId = task.JobTemplateTaskId();
        title = task.Title();
    }

    /**
     * Each case casts job_task to the JobTask subtype for its type, so a class and type that do
     * not match throw ClassCastException; unlisted types get the base class.
     */
    public static BWJobTask newInstance(JobTask job_task) {
        BWJobTask job_child;

        switch(job_task.JobTaskType()) {
            case _boolean_:
                job_child = new BWJobTaskBoolean((JobTaskBoolean) job_task);
                break;
            case _date_:
                job_child = new BWJobTaskDate((JobTaskDate) job_task);
                break;
            case _text_enum_:
                job_child = new BWJobTaskTextEnum((JobTaskStringEnum) job_task);
                break;
            case _number_:
                job_child = new BWJobTaskNumber((JobTaskNumber) job_task);
                break;
            case _text_:
                job_child = new BWJobTaskText((JobTaskText) job_task);
                break;
            default:
                job_child = new BWJobTask(job_task);
        }

        return job_child;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public JobTask.JobTaskType getJobTaskType() {
        return jobTaskType;
    }

    public int getJobTemplateTaskId() {
        return jobTemplateTaskId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isRequiredOnDone() {
        return requiredOnDone;
    }

    /**
     * The casts only succeed when this object's class matches its task type, as newInstance
     * ensures; for example, a base BWJobTask whose type is _boolean_ would throw here. Types with
     * no case count as valid.
     */
    public boolean isValid() {
        boolean valid = true;

        switch(getJobTaskType()) {
            case _boolean_:
                valid = ((BWJobTaskBoolean)this).isValid();
                break;
            case _date_:
                valid = ((BWJobTaskDate)this).isValid();
                break;
            case _text_enum_:
                valid = ((BWJobTaskTextEnum)this).isValid();
                break;
            case _number_:
                valid = ((BWJobTaskNumber)this).isValid();
                break;
            case _text_:
                valid = ((BWJobTaskText)this).isValid();
                break;
        }
        return valid;
    }

}
