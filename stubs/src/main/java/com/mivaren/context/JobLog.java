// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import org.json.JSONObject;

import java.util.List;
import java.util.TimeZone;

/**
 * One entry of the jobs' history. JSON: id, jobId, orgId, time (epoch ms), timeZone,
 * signedInIdentityId, signedInIdentityPrivateKeys ([String]), type (Type name), and by type:
 * identity (IdentityHuman or IdentityVehicle), oldValue/newValue (priority, progress or epoch ms),
 * text (comment), attachment, taskTitle and value (task). make() gives the subclass for the type.
 */
public class JobLog extends CkBase {
    public enum Type {
        _unknown_,
        _create_,
        _schedule_,
        _view_,
        _addAssignee_,
        _changeAssignee_,
        _removeAssignee_,
        _addCustomer_,
        _changeCustomer_,
        _addVehicle_,
        _changeVehicle_,
        _changePriority_,
        _changeProgress_,
        _addComment_,
        _addFile_,
        _addStartTime_,
        _changeStartTime_,
        _addEndTime_,
        _changeEndTime_,
        _addDueDate_,
        _changeDueDate_,
        _addTaskValue_,
        _changeTaskValue_,
        _addStartTimeEstimate_,
        _changeStartTimeEstimate_,
        _addEndTimeEstimate_,
        _changeEndTimeEstimate_
    }

    public JobLog(JSONObject data) {
        super(data);
    }

    static JobLog make(JSONObject o) {
        switch (new JobLog(o).Type()) {
            case _addAssignee_:
            case _changeAssignee_:
            case _removeAssignee_:
            case _addCustomer_:
            case _changeCustomer_:
                return new JobLogIdentityHuman(o);
            case _addVehicle_:
            case _changeVehicle_:
                return new JobLogIdentityVehicle(o);
            case _changePriority_:
                return new JobLogPriority(o);
            case _changeProgress_:
                return new JobLogProgress(o);
            case _addComment_:
                return new JobLogComment(o);
            case _addFile_:
                return new JobLogFile(o);
            case _addTaskValue_:
            case _changeTaskValue_:
                return new JobLogTask(o);
            case _addStartTime_:
            case _changeStartTime_:
            case _addEndTime_:
            case _changeEndTime_:
            case _addDueDate_:
            case _changeDueDate_:
            case _addStartTimeEstimate_:
            case _changeStartTimeEstimate_:
            case _addEndTimeEstimate_:
            case _changeEndTimeEstimate_:
                return new JobLogTime(o);
            default:
                return new JobLog(o);
        }
    }

    public int Id() {
        return i("id");
    }

    /** The job as it is now, or as it was logged when it has been deleted since. */
    public Job Job() {
        Job job = Store.get().job(i("jobId"));
        return job != null ? job : new Job(obj("job"));
    }

    public long Time() {
        return l("time");
    }

    public TimeZone TimeZone() {
        String tz = s("timeZone");
        return tz == null ? TimeZone.getDefault() : TimeZone.getTimeZone(tz);
    }

    public long SignedInIdentityId() {
        return l("signedInIdentityId");
    }

    public List<String> SignedInIdentityPrivateKeys() {
        return strings("signedInIdentityPrivateKeys");
    }

    public Type Type() {
        return en(Type.class, "type", Type._unknown_);
    }
}
