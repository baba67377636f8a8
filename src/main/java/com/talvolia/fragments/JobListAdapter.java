/*
 * Binds BWJob items into list rows, sizing each row from the job's visible content and wiring the
 * row's listeners. getView inflates a row once, caches its views in a JobRowHolder stored as the
 * view tag, and attaches listeners that keep the adapter and that holder. Each later bind writes
 * the current job into holder.job, sets the row height from measureHeight, then fills or hides
 * each section. Taps and swipes return through openJob and changeProgress, and changeProgress
 * rebinds the row through bindProgress. The activity is held weakly, so most methods stop silently
 * once it is gone, and binding the last row asks the owning fragment's service for more jobs.
 */
package com.talvolia.fragments;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.callbacks.BaseTTActivity;

import com.talvolia.activities.JobDetailActivity;
import com.talvolia.datamodel.BWAddress;
import com.talvolia.datamodel.BWHumanIdentity;
import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWJobLink;
import com.talvolia.datamodel.BWJobTask;
import com.talvolia.datamodel.BWTag;
import com.talvolia.view.LinkView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.mivaren.context.Job;
import com.mivaren.context.Job.Priority;
import com.mivaren.context.Job.Progress;
import com.mivaren.context.Job.Type;

import app.common.Dialogs;
import app.common.DrawableTintUtils;
import app.common.TypefaceCache;

import gov.ca.dmv.testbuddy.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.service.JobService2;
import app.service.FleetService;
import app.service.ServiceFactory;

import app.ui.FragmentErrorCallback;
import ui.JobLinkCheckListener;
import app.ui.SwipeTouchListener;

/**
 * Items come from the list passed in JobListOptions; ArrayAdapter gets resource 0 because getView
 * inflates its own layout.
 */
public class JobListAdapter extends ArrayAdapter<BWJob>
{
  /**
   * Only read when the last row is bound, and it must then be a JobListFragment.JobListListener,
   * because getView casts it to reach the owning fragment.
   */
  public final JobAdapterListener        listener;
  /**
   * Held weakly, so the adapter does not keep the activity alive; every use re-checks for null and
   * skips its work once the activity is gone.
   */
  public final WeakReference<BaseTTActivity> activityRef;
  /**
   * Screen density turns measureHeight's dp values into pixels; for example 242 dp at density 2
   * gives a 484 px row.
   */
  public       float              density;
  public final boolean            compact;
  /**
   * Both swipeable and fixedType are forced false whenever compact is set, see the constructor.
   */
  public final boolean            swipeable;
  public final boolean            fixedType;
  /**
   * Off-screen TextView with the bold Lato face at 16sp, used only to measure the width of the job
   * type label.
   */
  public       TextView           measureView;

  @Override
  public @NonNull
  View getView(int position, View convertView, @NonNull ViewGroup parent)
  {
    BWJob job = getItem(position);
    View v = convertView;
    // A new view gets its holder and listeners built once here; a recycled convertView already
    // carries them in its tag and goes straight to binding.
    if (v == null)
    {
      LayoutInflater inf = LayoutInflater.from(getContext());
      v = inf.inflate(R.layout.fragment_job, parent, false);
      // If the activity is gone, the view is returned without a holder, and the binding block
      // below is skipped as well because it checks the same reference.
      BaseTTActivity h = activityRef.get();
      if (h != null)
      {
        Resources rs = h.getResources();
        final JobRowHolder holder = new JobRowHolder();
        // The tag is how later binds and every listener reach this row's views and its current
        // job.
        v.setTag(holder);
        Typeface tfm = TypefaceCache.getTypeface(h, "fonts/Lato-Regular.ttf");
        Typeface tfb = TypefaceCache.getTypeface(h, "fonts/Lato-Bold.ttf");
        holder.maskLayout = v.findViewById(R.id.mask_layout);
        // The mask covers the row; a tap on it opens the job only if holder.job is readable at
        // that moment.
        holder.maskLayout.setOnClickListener(new OpenJobClickListener(this, holder));
        holder.startOptionText = v.findViewById(R.id.start_option_text_view);
        holder.startOptionText.setTypeface(tfb);
        holder.endOptionText = v.findViewById(R.id.end_option_text_view);
        holder.endOptionText.setTypeface(tfb);
        holder.frontLayout = v.findViewById(R.id.job_front_layout);
        // Created even when swiping is off, because each bind reads holder.swipeHelper to reset
        // the row's translation.
        holder.swipeHelper = new JobSwipeTouchListener(this, h, false, false, holder);
        if (swipeable)
        {
          holder.frontLayout.setOnTouchListener(holder.swipeHelper);
        }
        holder.typeText = v.findViewById(R.id.type_text_view);
        holder.typeText.setTypeface(tfb);
        holder.typeLayout = v.findViewById(R.id.type_layout);
        holder.titleText = v.findViewById(R.id.title_text_view);
        holder.titleText.setTypeface(tfb);
        holder.tagScrollView = v.findViewById(R.id.tag_scrollview);
        holder.tagChipGroup = v.findViewById(R.id.tag_chip_group);
        holder.assigneeLayout = v.findViewById(R.id.assignee_layout);
        holder.assigneeText = v.findViewById(R.id.assignee_text_view);
        holder.assigneeText.setTypeface(tfm);
        String assignees = rs.getString(R.string.assignees);
        // The label prefix is set once per view, while the assignee chips are filled again on
        // every bind.
        holder.assigneeText.setText(assignees + ": ");
        HorizontalScrollView assigneeScrollView = v.findViewById(R.id.assignee_scrollview);
        holder.assigneeChipGroup = v.findViewById(R.id.assignee_chip_group);
        holder.assigneeChipGroup.setSingleSelection(true);
        holder.assigneeChipGroup.setOnCheckedChangeListener(
          new JobClientChipListener(this, holder, rs));
        holder.customerText = v.findViewById(R.id.customer_text_view);
        holder.customerText.setTypeface(tfm);
        holder.customerText.setOnClickListener(new JobClientClickListener(this, holder, rs));
        holder.vehicleText = v.findViewById(R.id.vehicle_id_text_view);
        holder.vehicleText.setTypeface(tfm);
        holder.vehicleText.setOnClickListener(new JobVehicleClickListener(this, holder));
        holder.addressText = v.findViewById(R.id.address_text_view);
        holder.addressText.setTypeface(tfm);
        holder.addressText.setOnClickListener(new JobAddressMapClickListener(this, holder));
        holder.dateText = v.findViewById(R.id.date_text_view);
        holder.dateText.setTypeface(tfm);
        holder.dateEstimateText = v.findViewById(R.id.date_estimated_text_view);
        holder.dateEstimateText.setTypeface(tfm);
        holder.triggeredText = v.findViewById(R.id.triggered_text_view);
        holder.triggeredText.setTypeface(tfm);
        holder.triggeredText.setOnClickListener(new JobTripDetailsClickListener(this, holder));
        // One listener instance serves both the parent and the child link chip groups.
        JobLinkCheckListener listener = new JobLinkCheckListener(this);
        TextView tv = v.findViewById(R.id.parents_text_view);
        tv.setTypeface(tfm);
        holder.parentsLayout = v.findViewById(R.id.parents_layout);
        holder.parentsScrollView = v.findViewById(R.id.parents_scrollview);
        holder.parentsChipGroup = v.findViewById(R.id.parents_chip_group);
        holder.parentsChipGroup.setSingleSelection(true);
        holder.parentsChipGroup.setOnCheckedChangeListener(listener);
        tv = v.findViewById(R.id.children_text_view);
        tv.setTypeface(tfm);
        holder.childrenLayout = v.findViewById(R.id.children_layout);
        holder.childrenScrollView = v.findViewById(R.id.children_scrollview);
        holder.childrenChipGroup = v.findViewById(R.id.children_chip_group);
        holder.childrenChipGroup.setSingleSelection(true);
        holder.childrenChipGroup.setOnCheckedChangeListener(listener);
        holder.jobIdText = v.findViewById(R.id.jobid_text_view);
        holder.jobIdText.setTypeface(tfm);
        holder.priorityText = v.findViewById(R.id.priority_text_view);
        holder.priorityText.setTypeface(tfb);
        holder.progressText = v.findViewById(R.id.progress_text_view);
        holder.progressText.setOnClickListener(new JobProgressMenuClickListener(this, holder));
        holder.linkView = v.findViewById(R.id.link_view);
        holder.linkView.setOnClickListener(new AttachmentLinkListener(this, holder));
        holder.attachmentsRecycler = v.findViewById(R.id.attachments_recycler_view);
        LinearLayoutManager llm = new LinearLayoutManager(h, LinearLayoutManager.HORIZONTAL, false);
        holder.attachmentsRecycler.setLayoutManager(llm);
        // Starts with an empty list; file-type jobs swap in their attachments when bound.
        AttachmentAdapter adapter = new AttachmentAdapter(h, new ArrayList<>(),
          false, 90, new AttachmentActionListener(this));
        holder.attachmentsRecycler.setAdapter(adapter);
      }
    }
    if (job != null)
    {
      // This runs for new and recycled views alike, so every section below must be set or hidden
      // for each job, or it would keep the previous job's content.
      BaseTTActivity h = activityRef.get();
      if (h != null)
      {
        Resources rs = h.getResources();
        final JobRowHolder holder = (JobRowHolder)v.getTag();
        // Listeners read holder.job when they fire, so it has to be updated before any of them can
        // act on the new job.
        holder.job = job;
        // Reset a row left swiped open by a recycled view
        SwipeTouchListener swipe = holder.swipeHelper;
        WeakReference<View> frontRef = swipe.targetView;
        if (frontRef != null)
        {
          View front = frontRef.get();
          if (front != null)
          {
            front.setTranslationX(0);
            swipe.state = SwipeTouchListener.SwipeState.none;
          }
        }
        // Computed per job so the fixed row height matches the sections shown below; measureHeight
        // repeats the same visibility tests, so a new section here needs a matching step there.
        int height = measureHeight(job, fixedType, compact);
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        lp.height = (int)(height * density);
        Type type = job.getType();
        // Without fixedType every job is treated as a plain job, so the link and attachment areas
        // stay hidden; for example a link job in a compact list gets no link preview.
        // measureHeight applies the same rule through its simple flag.
        final Type type2 = fixedType ? type : Type.job;
        holder.typeText.setText(job.getJobTypeString(h));
        holder.typeText.setTextColor(job.getJobFontColor(h));
        Drawable bg = ContextCompat.getDrawable(this.getContext(), R.drawable.button_job_type);
        int color = job.getJobBackgroundColor(h);
        holder.typeLayout.setBackground(DrawableTintUtils.tintDrawable(bg, color));
        switch (type2)
        {
          case link:
            holder.linkView.setVisibility(View.VISIBLE);
            holder.linkView.load(job.getUrl(), true);
            holder.attachmentsRecycler.setVisibility(View.GONE);
            break;
          case file:
            holder.linkView.setVisibility(View.GONE);
            holder.attachmentsRecycler.setVisibility(View.VISIBLE);
            AttachmentAdapter adapter = (AttachmentAdapter)holder.attachmentsRecycler.getAdapter();
            // The adapter's list is replaced directly and redrawn with notifyDataSetChanged.
            adapter.attachments = job.getAttachments();
            adapter.notifyDataSetChanged();
            break;
          default:
            holder.linkView.setVisibility(View.GONE);
            holder.attachmentsRecycler.setVisibility(View.GONE);
            break;
        }
        holder.titleText.setText(job.getTitle());
        List<BWTag> tags = job.getTags();
        if (tags.isEmpty())
        {
          holder.tagScrollView.setVisibility(View.GONE);
        }
        else
        {
          holder.tagScrollView.setVisibility(View.VISIBLE);
          LayoutInflater inf = h.getLayoutInflater();
          // Clears chips left by the job last bound to this recycled view; without it tags would
          // pile up across binds.
          holder.tagChipGroup.removeAllViews();
          for (BWTag tag : tags)
          {
            Chip chip = (Chip)inf.inflate(R.layout.job_tag_chip, null, false);
            chip.setText(tag.getValue());
            chip.setChipBackgroundColor(ColorStateList.valueOf(tag.getColor()));
            holder.tagChipGroup.addView(chip);
          }
          // Resets horizontal scrolling carried over from the previous job.
          holder.tagScrollView.scrollTo(0, 0);
        }
        if (job.getAssignees().isEmpty())
        {
          holder.assigneeLayout.setVisibility(View.GONE);
        }
        else
        {
          holder.assigneeLayout.setVisibility(View.VISIBLE);
          // Cleared now; IdentityChipLoader adds the chips later, when the personal info lookup
          // for the assignees' secure ids returns.
          holder.assigneeChipGroup.removeAllViews();
          List<BWHumanIdentity> assignees = job.getAssignees();
          Map<Long, List<String>> secureIds = job.getAssigneesSecureIds();
          h.getAuthService().fetchPersonalInfoMap(secureIds, new IdentityChipLoader(this, job, holder, secureIds, assignees));
        }
        // Only customers with a positive id are shown, and the text shows just the label until
        // ClientNameLoader supplies the name.
        if (job.hasCustomer() && job.getCustomerIdentity().getId() > 0)
        {
          holder.customerText.setVisibility(View.VISIBLE);
          holder.customerText.setText(rs.getString(R.string.job_info_client) + ": ");
          FleetService s = (FleetService)ServiceFactory.getInstance(getContext())
            .getService(2);
          s.fetchPersonalInfo(job.getCustomerIdentity().getId(), job.getCustomerIdentity().getPrivateKeys(),
            new ClientNameLoader(this, job, holder));
        }
        else
        {
          holder.customerText.setVisibility(View.GONE);
        }
        if (job.hasEntity() && job.getEntityIdentity().getId() > 0)
        {
          holder.vehicleText.setVisibility(View.VISIBLE);
          holder.vehicleText.setText(rs.getString(R.string.job_info_vehicle) + ": " +
            job.getEntityNameString(h));
        }
        else
        {
          holder.vehicleText.setVisibility(View.GONE);
        }
        List<BWAddress> addresses = job.getAddresses();
        if (job.isOffsite() && !addresses.isEmpty())
        {
          holder.addressText.setVisibility(View.VISIBLE);
          // Only the first address is shown, though any non-empty list makes the row visible.
          BWAddress address = job.getAddresses().get(0);
          String label = address.getLabel();
          // A null or empty label falls back to the generic Address string.
          if ((label == null) || (label.isEmpty()))
          {
            label = rs.getString(R.string.Address);
          }
          holder.addressText.setText(label + ": "  + address.getAddressString(h));
        }
        else
        {
          holder.addressText.setVisibility(View.GONE);
        }
        // Visibility follows hasDate, while the text below is chosen separately by isSchedulable.
        if (job.hasDate())
        {
          holder.dateText.setVisibility(View.VISIBLE);
        }
        else
        {
          holder.dateText.setVisibility(View.GONE);
        }
        if (job.isSchedulable())
        {
          String scheduleDates = job.getScheduleDatesString(h);
          holder.dateText.setText(scheduleDates);
        }
        else
        {
          // Each part is dropped when its value is zero; a set due timestamp and a 30 minute
          // estimate give the due label, the date and a space, then the estimate in parentheses,
          // while both zero give empty text.
          String due = (job.getDueTimeStamp() != 0) ?
            (rs.getString(R.string.job_info_due_date) + ": " + job.getDueDateString(h) + " ") : "";
          String est = (job.getTimeEstimateMinutes() != 0) ?
            ("(" + rs.getString(R.string.job_info_x_min, job.getTimeEstimateMinutes()) + ")") : "";
          holder.dateText.setText(due + est);
        }
        if (job.hasDateEstimate())
        {
          holder.dateEstimateText.setVisibility(View.VISIBLE);
        }
        else
        {
          holder.dateEstimateText.setVisibility(View.GONE);
        }
        // The text is set even when the view is hidden, so it never keeps another job's estimate.
        String scheduleDates = job.getScheduleDatesEstimateString(h);
        holder.dateEstimateText.setText(scheduleDates);
        // Estimates show in red until the job's progress is done.
        @ColorRes int estimateColorId = (job.getProgress() == Progress.done) ?
          R.color.black : R.color.red_2;
        int color2 = ContextCompat.getColor(h, estimateColorId);
        holder.dateEstimateText.setTextColor(color2);
        if (job.hasTelematicsEvent())
        {
          holder.triggeredText.setVisibility(View.VISIBLE);
          String event = rs.getString(R.string.job_info_trigger_event);
          holder.triggeredText.setText(event + ": " + job.getTelematicsEventTypeString(h));
        }
        else
        {
          holder.triggeredText.setVisibility(View.GONE);
        }
        bindLinks(h, job, BWJobLink.Type.parent, holder.parentsLayout,
          holder.parentsChipGroup, holder.parentsScrollView);
        bindLinks(h, job, BWJobLink.Type.child, holder.childrenLayout,
          holder.childrenChipGroup, holder.childrenScrollView);
        holder.jobIdText.setText(job.getJobIdString(h));
        Drawable icon = null;
        // Any state other than successful gets a red warning icon; otherwise passing null clears
        // an icon left by a recycled row.
        if (job.state() != Job.State.successful)
        {
          icon = ContextCompat.getDrawable(h, R.drawable.ic_warning_18);
          int redColor = ContextCompat.getColor(h, R.color.red_2);
          icon = DrawableTintUtils.tintDrawable(icon, redColor);
        }
        holder.jobIdText.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        Priority priority = job.getPriority();
        // The activity reference is read again here, and only the three listed priorities set text
        // and color.
        BaseTTActivity activity = activityRef.get();
        if (activity != null)
        {
          Resources r = activity.getResources();
          TextView tv = holder.priorityText;
          switch (priority)
          {
            case low:
              tv.setText(r.getString(R.string.priority_low));
              tv.setTextColor(ContextCompat.getColor(getContext(), R.color.job_priority_low));
              break;
            case medium:
              tv.setText(r.getString(R.string.priority_medium));
              tv.setTextColor(ContextCompat.getColor(getContext(), R.color.job_priority_medium));
              break;
            case high:
              tv.setText(r.getString(R.string.priority_high));
              tv.setTextColor(ContextCompat.getColor(getContext(), R.color.job_priority_high));
              break;
          }
        }
        // Sets the progress label now and the swipe option labels after a delay.
        bindProgress(holder, job);
        // Three cases: readable in compact mode shows the mask with the 100 background, readable
        // in full mode hides it, and unreadable shows the 60 background; openJob still ignores
        // taps on unreadable jobs.
        if (job.isReadable(getContext()))
        {
          if (compact)
          {
            holder.maskLayout.setVisibility(View.VISIBLE);
            Drawable background = ContextCompat.getDrawable(getContext(),
              R.drawable.rounded_background_no_stroke_transparent_100);
            holder.maskLayout.setBackground(background);
          }
          else
          {
            holder.maskLayout.setVisibility(View.GONE);
          }
        }
        else
        {
          holder.maskLayout.setVisibility(View.VISIBLE);
          Drawable background = ContextCompat.getDrawable(getContext(),
            R.drawable.rounded_background_no_stroke_transparent_60);
          holder.maskLayout.setBackground(background);
        }
      }
    }
    // Binding the last row is the paging trigger: if the owning fragment's jobId is not positive,
    // more jobs are requested and errors go to the fragment's callback. This runs even when job is
    // null.
    if (position == getCount() - 1)
    {
      if (listener != null)
      {
        JobListFragment fragment = ((JobListFragment.JobListListener)listener).owner;
        if (fragment.jobId <= 0)
        {
          JobService2 s = fragment.getSettingsManager();
          if (s != null)
          {
            s.loadMoreJobs(new FragmentErrorCallback(fragment));
          }
        }
      }
    }
    return v;
  }

  /**
   * Opens the bound job in JobDetailActivity, passing its id under the "KeyOrgId" extra with a
   * right-to-left slide; nothing happens if the activity is gone, no job is bound, or the job is
   * not readable.
   */
  public static void openJob(JobListAdapter adapter, final JobRowHolder holder)
  {
    BaseTTActivity a = adapter.activityRef.get();
    if (a != null)
    {
      BWJob job = holder.job;
      if (job != null && job.isReadable(adapter.getContext()))
      {
        Intent i = new Intent(a, JobDetailActivity.class);
        Bundle b = new Bundle();
        b.putInt("KeyOrgId", job.getId());
         i.putExtras(b);
        a.startActivity(i);
        a.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
      }
    }
  }

  /**
   * Collects the adapter's settings; the flags default to false and must be set before the adapter
   * is built, because the constructor copies them only once.
   */
  public static class JobListOptions
  {
    public BaseTTActivity activity;
    public ArrayList<BWJob> jobs;
    public JobAdapterListener listener;
    public boolean swipeable = false;
    public boolean fixedType = false;
    public boolean compact = false;

    public JobListOptions(BaseTTActivity pActivity,
      ArrayList<BWJob> jobList, JobAdapterListener jobAdapterListener)
    {
      activity = pActivity;
      listener = jobAdapterListener;
      jobs = jobList;
    }

    /**
     * Builds options with no listener, so reaching the last row never requests more jobs.
     */
    public JobListOptions(BaseTTActivity pActivity, ArrayList<BWJob> jobList)
    {
      activity = pActivity;
      listener = null;
      jobs = jobList;
    }
  }

  public JobListAdapter(JobListOptions pOptions)
  {
    super(pOptions.activity, 0, pOptions.jobs);
    activityRef = new WeakReference<>(pOptions.activity);
    listener = pOptions.listener;
    // Density is read once, at construction.
    this.density = pOptions.activity.getResources().getDisplayMetrics().density;
    this.compact = pOptions.compact;
    this.swipeable = pOptions.swipeable && !pOptions.compact;
    this.fixedType = pOptions.fixedType && !pOptions.compact;
    this.measureView = new TextView(pOptions.activity);
    Typeface tf = TypefaceCache.getTypeface(pOptions.activity,"fonts/Lato-Bold.ttf");
    this.measureView.setTypeface(tf);
    this.measureView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
  }

  /**
   * Returns the row height in dp: a base of 16, plus 24 per shown section and for two rows always
   * present, floored at 112 in compact mode or 136 otherwise, then 106 more for link or 126 for
   * file when simple is set. For example, a link job with assignees, tags and a date gives
   * 16+24+24+24+24+24 = 136, which stays 136 and then becomes 242.
   */
  public int measureHeight(BWJob job, boolean simple, boolean compact)
  {
    int h = 16;
    if (!job.getAssignees().isEmpty())
    {
      h += 24;
    }
    h += 24;
    if (!job.getTags().isEmpty())
    {
      h += 24;
    }
    if (job.hasCustomer() && job.getCustomerIdentity().getId() > 0)
    {
      h += 24;
    }
    if (job.hasEntity() && job.getEntityIdentity().getId() > 0)
    {
      h += 24;
    }
    if (job.isOffsite() && !job.getAddresses().isEmpty())
    {
      h += 24;
    }
    if (job.hasDate())
    {
      h += 24;
    }
    if (job.hasDateEstimate())
    {
      h += 24;
    }
    if (job.hasTelematicsEvent())
    {
      h += 24;
    }
    if (!job.getLinksOfType(BWJobLink.Type.parent).isEmpty())
    {
      h += 24;
    }
    if (!job.getLinksOfType(BWJobLink.Type.child).isEmpty())
    {
      h += 24;
    }
    h += 24;
    // The floor is applied before the link or file extra, so those extras always add on top of it.
    if (compact)
    {
      h = Math.max(112, h);
    }
    else
    {
      h = Math.max(136, h);
    }
    Type type = job.getType();
    final Type type2 = simple ? type : Type.job;
    switch (type2)
    {
      case link:
        h += 106;
        break;
      case file:
        h += 126;
        break;
      default:
        break;
    }
    // The type label's pixel width is turned back into dp and padded by 8 on each side; 160 px at
    // density 2 gives 96, and the row is never shorter than that.
    int textWeight = Math.round(
      measureView.getPaint().measureText(job.getJobTypeString(getContext()))/density + 8 + 8);
    return Math.max(h, textWeight);
  }

  /**
   * Shows a one-button message dialog titled with the job's title, and does nothing if the
   * activity is gone.
   */
  public final void showLockedError(BWJob job)
  {
    BaseTTActivity h = activityRef.get();
    if (h == null) return;
    final String title = job.getTitle();
    final String msg = h.getString(R.string.job_error_update_on_done);
    String message = h.getResources().getString(R.string.ok);
    Dialogs.showMessageDialog(h, title, msg, message, null);
  }

  /**
   * Same dialog as showLockedError, with the permission-denied message.
   */
  public final void showPermissionDenied(BWJob job)
  {
    BaseTTActivity h = activityRef.get();
    if (h == null) return;
    final String title = job.getTitle();
    final String msg = h.getString(R.string.Permission_denied);
    String message = h.getResources().getString(R.string.ok);
    Dialogs.showMessageDialog(h, title, msg, message, null);
  }

  /**
   * Checks run in order: no change does nothing, a lock or a missing edit right shows a dialog,
   * and a move to done first validates the job. Only then is the local job changed and rebound,
   * before the server update is sent, so the row shows the new progress at once.
   */
  public static void changeProgress(final JobListAdapter adapter,
    final JobRowHolder holder, final BWJob job, final Progress newProgress)
  {
    final BaseTTActivity h = adapter.activityRef.get();
    if (h != null)
    {
      final Progress progress = job.getProgress();
      if (progress != newProgress)
      {
        if (job.isLockedForAssignee(h))
        {
          adapter.showLockedError(job);
        }
        else if (!job.canEditProgress(h))
        {
          adapter.showPermissionDenied(job);
        }
        else
        {
          if (newProgress == Progress.done)
          {
            // Each problem becomes a new line starting with "- ": a missing vehicle first, then
            // the title of each invalid task.
            StringBuilder errors = new StringBuilder();
            if (job.isVehicleMissing())
            {
              errors.append("\n- ");
              errors.append(h.getResources().getString(R.string.Add_vehicle));
            }
            for (BWJobTask t : job.getTasks())
            {
              if (!t.isValid())
              {
                errors.append("\n- ");
                errors.append(t.getTitle());
              }
            }
            String task_error = errors.toString();
            if (!task_error.isEmpty())
            {
              final String title = h.getResources().getString(R.string.error);
              String msg = h.getResources().getString(R.string.task_error_on_done) + task_error;
              Dialogs.showMessageDialog(h, title, msg, h.getResources().getString(R.string.ok), new DismissDialogListener(adapter));
              // Any problem stops the change, and the job keeps its old progress.
              return;
            }
          }
          job.setProgress(newProgress);
          adapter.bindProgress(holder, job);
          // Both the old and the new progress are sent, and failures go to a toast callback.
          h.getSecondaryService().updateJobProgress(job.getId(), progress, newProgress, new ErrorToastCallback(adapter));
        }
      }
    }
  }

  /**
   * Fills one link section with a chip for each linked job; links whose linked job is null get no
   * chip but still make the section visible.
   */
  public final void bindLinks(BaseTTActivity h, BWJob job, BWJobLink.Type type, LinearLayout linearLayout,
    ChipGroup chipGroup, HorizontalScrollView scrollView)
  {
    List<BWJobLink> links = job.getLinksOfType(type);
    if (links.isEmpty())
    {
      linearLayout.setVisibility(View.GONE);
    }
    else
    {
      linearLayout.setVisibility(View.VISIBLE);
      LayoutInflater inf = h.getLayoutInflater();
      chipGroup.removeAllViews();
      for (BWJobLink link : links)
      {
        Chip chip = (Chip)inf.inflate(R.layout.chip_job_link, null,false);
        BWJob related = link.getLinkedJob();
        if (related != null)
        {
          chip.setText(related.getShortTitle());
          boolean done = related.getProgress() == Progress.done;
          boolean readable = related.isReadable(getContext());
          // The color depends on whether the job is done and readable; unreadable jobs get the
          // alpha variant and are not clickable.
          int color;
          if (done)
          {
            if (readable)
            {
              color = ContextCompat.getColor(getContext(), R.color.job_link_done);
              chip.setClickable(true);
            }
            else
            {
              color = ContextCompat.getColor(getContext(), R.color.job_link_done_with_alpha);
              chip.setClickable(false);
            }
          }
          else
          {
            if (readable)
            {
              color = ContextCompat.getColor(getContext(), R.color.job_link_undone);
              chip.setClickable(true);
            }
            else
            {
              color = ContextCompat.getColor(getContext(), R.color.job_link_undone_with_alpha);
              chip.setClickable(false);
            }
          }
          chip.setChipBackgroundColor(ColorStateList.valueOf(color));
          chipGroup.addView(chip);
          // The chip's tag holds the linked job's id, for the shared link listener.
          chip.setTag(related.getId());
        }
      }
      scrollView.scrollTo(0, 0);
    }
  }

  /**
   * The progress label updates now, and the swipe option labels update after 500 ms on the main
   * thread.
   */
  public final void bindProgress(final JobRowHolder holder, final BWJob job)
  {
    final BaseTTActivity h = activityRef.get();
    if (h == null) return;
    new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        BaseTTActivity a = activityRef.get();
        if (a == null) return;
        // The row may be recycled within the delay, so the labels are written only if it still
        // shows a job with the same id.
        if (job.getId() == holder.job.getId())
        {
          // The next progress goes on the start option and the previous progress on the end
          // option.
          holder.startOptionText.setText(job.getNextProgressString(a));
          holder.endOptionText.setText(job.getPreviousProgressString(a));
        }
      }
    }, 500);
    holder.progressText.setText(BWJob.getProgressString(h, job.getProgress()));
  }

  /**
   * The views of one row plus the job bound to it, built once per inflated view and shared with
   * that row's listeners.
   */
  public static class JobRowHolder
  {
    public TextView             jobIdText;
    public TextView             priorityText;
    public TextView             progressText;
    public LinkView             linkView;
    public RecyclerView         attachmentsRecycler;
    /**
     * Replaced on every bind; listeners and the delayed progress update read it when they run.
     */
    public BWJob                job;
    public RelativeLayout       maskLayout;
    public TextView             startOptionText;
    public TextView             endOptionText;
    public LinearLayout         frontLayout;
    public SwipeTouchListener   swipeHelper;
    public LinearLayout         typeLayout;
    public TextView             typeText;
    public TextView             titleText;
    public HorizontalScrollView tagScrollView;
    public ChipGroup            tagChipGroup;
    public LinearLayout         assigneeLayout;
    public TextView             assigneeText;
    public ChipGroup            assigneeChipGroup;
    public TextView             customerText;
    public TextView             vehicleText;
    public TextView             addressText;
    public TextView             dateText;
    public TextView             dateEstimateText;
    public TextView             triggeredText;
    public LinearLayout         parentsLayout;
    public HorizontalScrollView parentsScrollView;
    public ChipGroup            parentsChipGroup;
    public LinearLayout         childrenLayout;
    public HorizontalScrollView childrenScrollView;
    public ChipGroup            childrenChipGroup;
  }

  /**
   * Empty marker type; getView casts it to JobListFragment.JobListListener.
   */
  public interface JobAdapterListener
  {
  }
}
