// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import org.json.JSONObject;

/**
 * One task of a job. JSON: id, jobTemplateTaskId, title, description, required,
 * requiredOnDone, type (JobTaskType name), value (by type: boolean, epoch ms, number, text),
 * options ([String], for _text_enum_). make() gives the subclass for the type.
 */
public class JobTask extends CkBase {
    public enum JobTaskType {
        _unknown_,
        _boolean_,
        _date_,
        _number_,
        _text_,
        _text_enum_
    }

    public JobTask(JSONObject data) {
        super(data);
    }

    static JobTask make(JSONObject o) {
        switch (new JobTask(o).JobTaskType()) {
            case _boolean_:
                return new JobTaskBoolean(o);
            case _date_:
                return new JobTaskDate(o);
            case _number_:
                return new JobTaskNumber(o);
            case _text_:
                return new JobTaskText(o);
            case _text_enum_:
                return new JobTaskStringEnum(o);
            default:
                return new JobTask(o);
        }
    }

    public int Id() {
        return i("id");
    }

    public String Title() {
        return s("title");
    }

    public String Description() {
        return s("description");
    }

    public boolean IsRequired() {
        return b("required");
    }

    public boolean IsRequiredOnDone() {
        return b("requiredOnDone");
    }

    public JobTaskType JobTaskType() {
        return en(JobTaskType.class, "type", JobTaskType._unknown_);
    }

    public int JobTemplateTaskId() {
        return i("jobTemplateTaskId");
    }

    /** True once a value is set. */
    public boolean HasValue() {
        return !jsonObj.isNull("value");
    }
}
