/*
 * Lists job log entries in a RecyclerView. Binding an entry sets its time text, whether the row
 * responds to taps, and an icon chosen by log type. It then collects the identity ids and private
 * keys the entry refers to and asks FleetService for personal info, passing a JobLogCallback that
 * carries the holder and the ids. Each view holder keeps its own key map, presenter and click
 * listener; the listener opens the job's detail screen.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.common.TypefaceCache;
import app.service.JobService2;
import app.service.FleetService;
import app.service.ServiceFactory;
import androidx.core.content.ContextCompat;

import com.talvolia.datamodel.BWJobLog;
import com.talvolia.datamodel.BWJobLogIdentityHuman;

import gov.ca.dmv.testbuddy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ListAdapter works out list changes through diffCallback when a new list is submitted.
 */
public class JobLogAdapter extends ListAdapter<BWJobLog, JobLogAdapter.JobLogViewHolder> {
    public JobLogAdapter() {
        super(diffCallback);
    }

    /**
     * Both identity and content are decided by getId alone. For example, entries with id 7 in the
     * old and new lists count as the same, unchanged row.
     */
    public static final DiffUtil.ItemCallback<BWJobLog> diffCallback = new DiffUtil.ItemCallback<BWJobLog>() {
        @Override
        public boolean areItemsTheSame(@NonNull BWJobLog oldItem, @NonNull BWJobLog newItem) {
            return oldItem.getId() == newItem.getId();
        }

        @Override
        public boolean areContentsTheSame(@NonNull BWJobLog oldItem, @NonNull BWJobLog newItem) {
            return oldItem.getId() == newItem.getId();
        }
    };

    @Override
    public JobLogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.job_log_item, null);
        return new JobLogViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull JobLogViewHolder holder, int position) {
        BWJobLog logItem = getItem(position);
        holder.log = logItem;
        // Holders are reused, so the title from an earlier binding is cleared before this entry is
        // bound.
        holder.titleView.setText(null);
        holder.textView.setText(logItem.getTimeString(holder.context));
        // Readable entries get the disclosure icon and a pressable background. Unreadable ones get
        // plain white and setClickable(false), so taps do not reach the JobLogClickListener set in
        // the holder.
        if (logItem.isReadable(holder.context)) {
            holder.disclosureIcon.setVisibility(View.VISIBLE);
            holder.itemView.setClickable(true);
            holder.itemView.setBackground(ContextCompat.getDrawable(holder.context, R.drawable.clickable_white_gray));
        }
        else {
            holder.disclosureIcon.setVisibility(View.INVISIBLE);
            holder.itemView.setClickable(false);
            holder.itemView.setBackground(ContextCompat.getDrawable(holder.context, R.color.white));
        }
        // These describe a second identity tied to the entry. They stay an empty list and 0 for
        // types that involve no customer or assignee.
        ArrayList<String> privateKeys = new ArrayList<>();
        long historicalId = 0;
        int resId = 0;
        // Each type picks its icon. A type without a case keeps resId 0, and the icon is then
        // cleared below.
        switch (logItem.getType()) {
            case _create_:
                resId = R.drawable.ic_job_log_create;
                break;
            case _schedule_:
                resId = R.drawable.ic_job_log_schedule;
                break;
            case _view_:
                resId = R.drawable.ic_job_log_view;
                break;
            case _addCustomer_:
                resId = R.drawable.ic_job_log_add_customer;
                // Customer and assignee types are cast to BWJobLogIdentityHuman to reach the
                // identity recorded after the change, along with its keys.
                BWJobLogIdentityHuman addCustomer = (BWJobLogIdentityHuman) logItem;
                historicalId = addCustomer.getAfterId();
                privateKeys.addAll(addCustomer.getAfterPrivateKeys());
                break;
            case _changeCustomer_:
                resId = R.drawable.ic_job_log_change_customer;
                BWJobLogIdentityHuman changeCustomer = (BWJobLogIdentityHuman) logItem;
                historicalId = changeCustomer.getAfterId();
                privateKeys.addAll(changeCustomer.getAfterPrivateKeys());
                break;
            case _changeAssignee_:
                resId = R.drawable.ic_job_log_change_assignee;
                BWJobLogIdentityHuman changeAssignee = (BWJobLogIdentityHuman) logItem;
                historicalId = changeAssignee.getAfterId();
                privateKeys.addAll(changeAssignee.getAfterPrivateKeys());
                break;
            case _addAssignee_:
                resId = R.drawable.ic_job_log_add_assignee;
                BWJobLogIdentityHuman addAssignee = (BWJobLogIdentityHuman) logItem;
                historicalId = addAssignee.getAfterId();
                privateKeys.addAll(addAssignee.getAfterPrivateKeys());
                break;
            case _removeAssignee_:
                resId = R.drawable.ic_job_log_remove_assignee;
                BWJobLogIdentityHuman removeAssignee = (BWJobLogIdentityHuman) logItem;
                // Removal reads the before-change identity and keys, where the other identity
                // types read the after-change ones.
                historicalId = removeAssignee.getBeforeId();
                privateKeys.addAll(removeAssignee.getBeforePrivateKeys());
                break;
            case _addVehicle_:
                resId = R.drawable.ic_job_log_add_vehicle;
                break;
            case _changeVehicle_:
                resId = R.drawable.ic_job_log_change_vehicule;
                break;
            case _changePriority_:
                resId = R.drawable.ic_job_log_change_priority;
                break;
            case _changeProgress_:
                resId = R.drawable.ic_job_log_change_progress;
                break;
            case _addComment_:
                resId = R.drawable.ic_job_log_add_comment;
                break;
            case _addFile_:
                resId = R.drawable.ic_job_log_add_file;
                break;
            case _addStartTime_:
                resId = R.drawable.ic_job_log_add_start_time;
                break;
            case _changeStartTime_:
                resId = R.drawable.ic_job_log_change_start_time;
                break;
            case _addEndTime_:
                resId = R.drawable.ic_job_log_add_end_time;
                break;
            case _changeEndTime_:
                resId = R.drawable.ic_job_log_change_end_time;
                break;
            case _addDueDate_:
                resId = R.drawable.ic_job_log_add_due_date;
                break;
            case _changeDueDate_:
                resId = R.drawable.ic_job_log_change_due_date;
                break;
            case _addTaskValue_:
                resId = R.drawable.ic_job_log_add_task_value;
                break;
            case _changeTaskValue_:
                resId = R.drawable.ic_job_log_change_task_value;
                break;
            case _addStartTimeEstimate_:
                resId = R.drawable.ic_job_log_add_start_time_estimate;
                break;
            case _changeStartTimeEstimate_:
                resId = R.drawable.ic_job_log_change_start_time_estimate;
                break;
            case _addEndTimeEstimate_:
                resId = R.drawable.ic_job_log_add_end_time_estimate;
                break;
            case _changeEndTimeEstimate_:
                resId = R.drawable.ic_job_log_change_end_time_estimate;
                break;
        }
        // resId 0 means no case matched. Setting null stops a recycled holder from showing the
        // previous row's icon.
        if (resId != 0) {
            holder.icon.setImageDrawable(ContextCompat.getDrawable(holder.context, resId));
        }
        else {
            holder.icon.setImageDrawable(null);
        }
        // The holder's map is reused across bindings, so it is cleared first. The signing identity
        // is always requested. For example, a signer of 12 on an add-assignee entry with after id
        // 30 gives a map with keys 12 and 30. If both ids are equal, the second put replaces the
        // signer's key list.
        holder.signedKeys.clear();
        holder.signedKeys.put(logItem.getSignedIdentityId(), logItem.getSignedInPrivateKeys());
        // historicalId stays 0 for types with no customer or assignee, so only ids above 0 are
        // added.
        if (historicalId > 0) {
            holder.signedKeys.put(historicalId, privateKeys);
        }
        // The log id and historical id go to the callback along with the holder, because the
        // holder may be bound to another entry before the request completes.
        int logId = logItem.getId();
        holder.presenter.fetchPersonalInfoMap(holder.signedKeys, new JobLogCallback(holder, logId, historicalId));
    }

    /**
     * Holds one row's views together with the state that binding and the click listener share: the
     * bound log, the key map and the FleetService.
     */
    public static class JobLogViewHolder extends RecyclerView.ViewHolder
    {
        public BWJobLog log;
        public Context context;
        public Resources resources;
        public View itemView;

        public ImageView icon;
        public TextView titleView;
        public TextView textView;
        public ImageView disclosureIcon;

        public FleetService presenter;
        public Map<Long, List<String>> signedKeys;

        public JobLogViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            resources = itemView.getResources();
            // The application context is stored and used for drawables, time strings and the
            // service lookups.
            this.context = itemView.getContext().getApplicationContext();
            presenter = (FleetService) ServiceFactory.getInstance(context).getService(2);

            JobService2 jobService = (JobService2) ServiceFactory.getInstance(context).getService(31);

            icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            textView = (TextView) itemView.findViewById(R.id.tv_text);
            disclosureIcon = (ImageView) itemView.findViewById(R.id.iv_disclosure);
            // The initial capacity fits the two entries onBindViewHolder can put: the signing
            // identity and one historical identity.
            signedKeys = new HashMap<>(2);

            //fonts
            Typeface lato = TypefaceCache.getTypeface(itemView.getContext(), "fonts/Lato-Regular.ttf");
            Typeface latoBold = TypefaceCache.getTypeface(itemView.getContext(), "fonts/Lato-Bold.ttf");
            titleView.setTypeface(latoBold);
            textView.setTypeface(lato);

            // setup click listener
            itemView.setOnClickListener(new JobLogClickListener(this));
        }
    }
}
