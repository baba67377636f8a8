/*
 * Shows one job's information as a stack of collapsible sections: journey, details, linked jobs,
 * trigger event, tasks, attachments and comments. Each section has a header child fragment whose
 * toggle listener shows or hides that section's view. setupView loads the job from the id in the
 * arguments and wires every header. When the job and a context exist, it fills the details,
 * trigger and tasks lists with child fragments in transactions that run at once, and gives the
 * journey, links, attachments and comments children their data. The job field is shared by the
 * static vehicle-screen opener and the refresh and journey helpers, so they need setupView to have
 * set it first.
 */
package com.talvolia.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talvolia.activities.AddVehicleToJobActivity;
import com.talvolia.activities.IdentityVehicleActivity;
import com.talvolia.datamodel.BWAddress;
import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWJobTask;
import com.talvolia.datamodel.BWJobTaskBoolean;
import com.talvolia.datamodel.BWJobTaskDate;
import com.talvolia.datamodel.BWJobTaskNumber;
import com.talvolia.datamodel.BWJobTaskText;
import com.talvolia.datamodel.BWJobTaskTextEnum;
import com.talvolia.datamodel.BWVehicleIdentity;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.FleetManager;
import com.mivaren.context.JobTask;

import gov.ca.dmv.testbuddy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.service.FleetService;
import app.service.JobService2;
import app.service.ServiceFactory;

import app.ui.BaseFragment;
import app.ui.InfoItemClickReceiver;
import app.ui.JobUpdateReceiver;
import app.ui.JobTaskTextFragment;
import app.ui.PersonNameUpdater;
import app.ui.DividerFragment;
import app.ui.JobJourneyObserver;

import app.ui.callbacks.BaseTTActivity;

import app.journey.JourneyAdapter;

import route.RouteService;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import util.StringUtils;

import app.parcel.EntityIdentityParcel;

public class JobGroupInfoFragment extends BaseFragment {
	/**
	 * Passed as the last argument to createWithArguments when the vehicle row is built in
	 * setupView.
	 */
	public static final int DEFAULT_VALUE = 0;

	/**
	 * Registered at most once in setupView, guarded by the null check there. Unregistered and set
	 * back to null in onDestroy.
	 */
	public BroadcastReceiver jobUpdateReceiver;
	/**
	 * Created anew in every onResume and released in onPause, so it only receives row-click
	 * broadcasts while the fragment is resumed.
	 */
	public BroadcastReceiver infoItemReceiver;
	/**
	 * Stays null until setupView finds the job by the id in the arguments, and stays null if there
	 * are no arguments. Every helper below dereferences it without a check.
	 */
	public BWJob job = null;

	/**
	 * Reads fragment.job, so setupView must already have loaded a job. With fromListUpdate true
	 * and a non-zero vehicle identity id, it opens the identity screen with that identity and the
	 * org id. In every other case it opens the add-vehicle screen with the job and org ids. For
	 * example, fromListUpdate true with identity id 0 still goes to the add-vehicle screen. The
	 * two branches use different bundle key spellings, and each must match the activity it starts.
	 */
	public static void openVehicleScreen(JobGroupInfoFragment fragment, boolean fromListUpdate) {
		Intent intent;
		// getId is called on this value, so a null entity identity throws here before any screen
		// opens.
		BWVehicleIdentity	vehicleIdentity = fragment.job.getEntityIdentity();
		if(fromListUpdate && vehicleIdentity.getId() != 0) {
			intent = new Intent(fragment.getContext(), IdentityVehicleActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("KeyVehicleIdentity", new EntityIdentityParcel(fragment.job.getEntityIdentity()));
			bundle.putInt("KeyOrgId", fragment.job.getOrgId());
			intent.putExtras(bundle);
		} else 	{
			intent = new Intent(fragment.getContext(), AddVehicleToJobActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("KEY_JOB_ID", fragment.job.getId());
			bundle.putInt("KEY_ORG_ID", fragment.job.getOrgId());
			intent.putExtras(bundle);
		}

		fragment.startActivity(intent);
		// The slide animation is applied right after startActivity so that it replaces the default
		// transition of that launch.
		fragment.getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
	}

 	@Override
	public int getLayoutResId() {
		// This layout must declare every header, journey, links, attachments and comments child
		// fragment that setupView looks up by id.
		return R.layout.fragment_job_group_info_items;
	}

	@Override
	public void setupView(ServiceFactory svcFactory, final View rootView) {
		Resources resources = getResources();
		final FragmentManager fragmentManager = getChildFragmentManager();
		final JobService2 jobService = getSettingsManager();
		Bundle args = getArguments();
		if (args != null) {
			// When the arguments lack the key, -1 is passed as the job id.
			job = jobService.getJobById(args.getInt("KeyJobId", -1));
		}
		// The results of findFragmentById are dereferenced without a null check, so each of these
		// child fragments must exist in the layout.
		final View journeyView = fragmentManager.findFragmentById(R.id.journey_fragment).getView();
		final LinearLayout detailsListView = (LinearLayout) rootView.findViewById(R.id.details_list_view);
		final View linksView = fragmentManager.findFragmentById(R.id.links_fragment).getView();
		final LinearLayout triggerListView = (LinearLayout) rootView.findViewById(R.id.trigger_list_view);
		final LinearLayout tasksListView = (LinearLayout) rootView.findViewById(R.id.tasks_list_view);
		final View attachmentsView = fragmentManager.findFragmentById(R.id.attachments_fragment).getView();
		final View commentsView = fragmentManager.findFragmentById(R.id.comments_fragment).getView();

		SelectableHeaderFragment journeyHeader = (SelectableHeaderFragment) fragmentManager.findFragmentById(R.id.journey_header_fragment);
		SelectableHeaderFragment detailsHeader = (SelectableHeaderFragment) fragmentManager.findFragmentById(R.id.details_header_fragment);
		SelectableHeaderFragment linksHeader = (SelectableHeaderFragment) fragmentManager.findFragmentById(R.id.links_header_fragment);
		SelectableHeaderFragment triggerHeader = (SelectableHeaderFragment) fragmentManager.findFragmentById(R.id.trigger_header_fragment);
		SelectableHeaderFragment tasksHeader = (SelectableHeaderFragment) fragmentManager.findFragmentById(R.id.tasks_header_fragment);
		SelectableHeaderFragment attachmentsHeader = (SelectableHeaderFragment) fragmentManager.findFragmentById(R.id.attachments_header_fragment);
		SelectableHeaderFragment commentsHeader = (SelectableHeaderFragment) fragmentManager.findFragmentById(R.id.comments_header_fragment);

		// Each listener switches its section between VISIBLE and GONE, so a collapsed section
		// takes no space. The boolean passed to setup is true for journey, trigger and tasks and
		// false for the other sections.
		journeyHeader.setup(resources.getString(R.string.Journey), true, new SelectableHeaderFragment.SectionToggleListener() {
			@Override
			public void onSectionToggled(int pos, boolean expand) {
				journeyView.setVisibility(expand ? View.VISIBLE : View.GONE);
			}
		});

		detailsHeader.setup(resources.getString(R.string.Details), false, new SelectableHeaderFragment.SectionToggleListener() {
			@Override
			public void onSectionToggled(int pos, boolean expand) {
				detailsListView.setVisibility(expand ? View.VISIBLE : View.GONE);
			}
		});

		linksHeader.setup(resources.getString(R.string.Linked_jobs), false, new SelectableHeaderFragment.SectionToggleListener() {
			@Override
			public void onSectionToggled(int pos, boolean expand) {
				linksView.setVisibility(expand ? View.VISIBLE : View.GONE);
			}
		});

		triggerHeader.setup(resources.getString(R.string.job_info_trigger_event), true, new SelectableHeaderFragment.SectionToggleListener() {
			@Override
			public void onSectionToggled(int pos, boolean expand) {
				triggerListView.setVisibility(expand ? View.VISIBLE : View.GONE);
			}
		});

		tasksHeader.setup(resources.getString(R.string.Tasks), true, new SelectableHeaderFragment.SectionToggleListener() {
			@Override
			public void onSectionToggled(int pos, boolean expand) {
				tasksListView.setVisibility(expand ? View.VISIBLE : View.GONE);
			}
		});

		attachmentsHeader.setup(resources.getString(R.string.Attachments), false, new SelectableHeaderFragment.SectionToggleListener() {
			@Override
			public void onSectionToggled(int pos, boolean expand) {
				attachmentsView.setVisibility(expand ? View.VISIBLE : View.GONE);
			}
		});

		commentsHeader.setup(resources.getString(R.string.Comments), false, new SelectableHeaderFragment.SectionToggleListener() {
			@Override
			public void onSectionToggled(int pos, boolean expand) {
				// Expanding the comments scrolls them to the bottom before showing them.
				// Collapsing hides the keyboard first, and the cast requires the host activity to
				// be a BaseTTActivity.
				CommentsFragment commentsFragment = ((CommentsFragment)fragmentManager.findFragmentById(R.id.comments_fragment));
				if (expand) {
					commentsFragment.scrollToBottom();
					commentsView.setVisibility(View.VISIBLE);
				} else {
					((BaseTTActivity)getActivity()).hideKeyboard();
					commentsView.setVisibility(View.GONE);
				}
			}
		});

		Context context = getContext();

		// Without a job or context only the headers are wired, and every section stays empty.
		if (job != null && context != null) {
			setupJourney(fragmentManager, rootView);
			// The fleet service comes from the shared factory instance, not from the svcFactory
			// argument.
			FleetService fleetService = (FleetService) ServiceFactory.getInstance(getContext()).getService(2);
			// Maps the identity id of each person row with a non-zero id to that identity's
			// private keys. A person who fills two roles keeps one entry, because the later put
			// overwrites the earlier one.
			HashMap<Long, List<String>> profiles = new HashMap<>();
			String nullLabel = context.getString(R.string.NA);
			String tempString;
			// A single transaction adds all detail rows, so they appear in the order they are
			// added below.
			FragmentTransaction ft = fragmentManager.beginTransaction();

			ft.add(R.id.details_list_view, DividerFragment.newInstance(R.dimen.view_size_1_dip));
			// The third argument of create is the row's numeric tag. Plain rows share 0, while the
			// other rows get distinct values.
			ft.add(R.id.details_list_view, InfoItemTextFragment.create(resources.getString(R.string.Title), job.getTitle(), 0, InfoItemTextFragment.ItemStyle._none_));
			InfoItemTextFragment.ItemStyle descItemStyle = InfoItemTextFragment.ItemStyle._none_;
			int descTag = 0;
			// An empty description shows the N/A label. A description of 200 or more characters is
			// cut to its first 200 characters plus "...", gets the arrow style and tag 1. For
			// example, 250 characters become 203. Exactly 200 characters keeps all its text but
			// still gains the ellipsis and arrow.
			if (job.getDescription().length() == 0) {
				tempString = nullLabel;
			} else if(job.getDescription().length() >= 200) {
				tempString = job.getDescription().substring(0,200) + "...";
				descItemStyle = InfoItemTextFragment.ItemStyle._arrow_;
				descTag = 1;
			} else {
				tempString = job.getDescription();
			}
			ft.add(R.id.details_list_view, InfoItemTextFragment.create(resources.getString(R.string.Description), tempString, descTag, descItemStyle));

			// The customer row is added only when the job has a customer. Its text is left empty
			// when the identity id is non-zero, and the name lookup started after the commit
			// receives that identity. The string tag "details_2" lets the row be found by tag
			// later.
			if (job.hasCustomer()) {
				long identityId = job.getCustomerIdentity().getId();
				if (identityId != 0) {
					profiles.put(identityId, job.getCustomerIdentity().getPrivateKeys());
					tempString = "";
					ft.add(R.id.details_list_view, InfoItemTextFragment.create(resources.getString(R.string.job_info_client), tempString, 2, InfoItemTextFragment.ItemStyle._arrow_), detailsTag(2));
				} else ft.add(R.id.details_list_view, InfoItemTextFragment.create(resources.getString(R.string.job_info_client), nullLabel, 2, InfoItemTextFragment.ItemStyle._none_), detailsTag(2));
			}

			// The reporter row is always added, so the creator identity must not be null.
			long identityId = job.getCreatorIdentity().getId();
			if (identityId != 0) {
				profiles.put(identityId, job.getCreatorIdentity().getPrivateKeys());
				tempString = "";
				ft.add(R.id.details_list_view, InfoItemTextFragment.create(resources.getString(R.string.job_info_reporter), tempString, 3, InfoItemTextFragment.ItemStyle._arrow_), detailsTag(3));
			} else ft.add(R.id.details_list_view, InfoItemTextFragment.create(resources.getString(R.string.job_info_reporter), nullLabel, 3, InfoItemTextFragment.ItemStyle._none_), detailsTag(3));

			identityId = job.getDispatcherIdentity().getId();
			if (identityId != 0) {
				profiles.put(identityId, job.getDispatcherIdentity().getPrivateKeys());
				tempString = "";
				ft.add(R.id.details_list_view, InfoItemTextFragment.create(resources.getString(R.string.job_info_dispatcher), tempString, 4, InfoItemTextFragment.ItemStyle._arrow_), detailsTag(4));
			} else ft.add(R.id.details_list_view, InfoItemTextFragment.create(resources.getString(R.string.job_info_dispatcher), nullLabel, 4, InfoItemTextFragment.ItemStyle._none_), detailsTag(4));

			// Without edit rights the button gets empty text, tag -1 and gray. With edit rights it
			// gets the Edit text, tag 6 and blue.
			if (job.hasEntity()) {
				// The edit button is only active when the vehicle can be changed
				String buttonText = "";
				int buttonTag = -1;
				int buttonColor = R.color.dark_gray;
				if (job.canEditEntity(context)) {
					buttonText = resources.getString(R.string.Edit);
					buttonTag = 6;
					buttonColor = R.color.blue_2;
				}
				ft.add(R.id.details_list_view, InfoItemTextFragment.createWithArguments(resources.getString(R.string.job_info_vehicle), job.getEntityNameString(context), 5, InfoItemTextFragment.ItemStyle._arrow_,
						R.color.dark_gray, R.color.dark_gray, buttonText, buttonTag, buttonColor, DEFAULT_VALUE), detailsTag(5));
			}

			// Adds one row per address with tags 1000 + index. For example, two addresses give
			// tags 1000 and 1001 and titles built from index 0 or 1 of a count of 2. These rows
			// get no string tag.
			if (job.isOffsite()) {
				int numAddresses = job.getAddresses().size();
				for (int i = 0; i < numAddresses; i++) {
					BWAddress address = job.getAddresses().get(i);
					ft.add(R.id.details_list_view, InfoItemTextFragment.create(address.getAddressTitleMultilineString(i, numAddresses, getContext()), address.getAddressMultilineString(getContext()), 1000+i, InfoItemTextFragment.ItemStyle._arrow_));
				}
			}

			// Schedulable jobs show start and end times. Other jobs show the due date and the time
			// estimate. Editable date rows get the pen style, tags 7, 8 or 11 and string tags.
			// Read-only rows get tag 0. The estimate row stays plain in both branches.
			if (job.isSchedulable()) {
				if (job.canEditDates(context)) {
					ft.add(R.id.details_list_view, InfoItemTextFragment.create(resources.getString(R.string.job_info_start_time), job.getStartDateString(context), 7, InfoItemTextFragment.ItemStyle._pen_), detailsTag(7));
					ft.add(R.id.details_list_view, InfoItemTextFragment.create(resources.getString(R.string.job_info_end_time), job.getEndDateString(context), 8, InfoItemTextFragment.ItemStyle._pen_), detailsTag(8));
				} else {
					ft.add(R.id.details_list_view, InfoItemTextFragment.create(resources.getString(R.string.job_info_start_time), job.getStartDateString(context), 0, InfoItemTextFragment.ItemStyle._none_));
					ft.add(R.id.details_list_view, InfoItemTextFragment.create(resources.getString(R.string.job_info_end_time), job.getEndDateString(context), 0, InfoItemTextFragment.ItemStyle._none_));
				}
			} else {
				if (job.canEditDates(context)) {
					ft.add(R.id.details_list_view, InfoItemTextFragment.create(resources.getString(R.string.job_info_due_date), job.getDueDateString(context), 11, InfoItemTextFragment.ItemStyle._pen_), detailsTag(11));
					// The string resource formats the estimate minutes into its text.
					tempString = resources.getString(R.string.job_info_x_min, job.getTimeEstimateMinutes());
					ft.add(R.id.details_list_view, InfoItemTextFragment.create(resources.getString(R.string.job_info_estimate), tempString, 0, InfoItemTextFragment.ItemStyle._none_));
				} else {
					ft.add(R.id.details_list_view, InfoItemTextFragment.create(resources.getString(R.string.job_info_due_date), job.getDueDateString(context), 0, InfoItemTextFragment.ItemStyle._none_));
					tempString = resources.getString(R.string.job_info_x_min, job.getTimeEstimateMinutes());
					ft.add(R.id.details_list_view, InfoItemTextFragment.create(resources.getString(R.string.job_info_estimate), tempString, 0, InfoItemTextFragment.ItemStyle._none_));
				}
			}

			// Estimate rows take tags 9 and 10 only when dates can be edited.
			if (job.hasTimeEstimate()) {
				if (job.canEditDates(context)) {
					ft.add(R.id.details_list_view, InfoItemTextFragment.create(resources.getString(R.string.job_info_start_time_estimate), job.getStartDateEstimateString(context), 9, InfoItemTextFragment.ItemStyle._pen_), detailsTag(9));
					ft.add(R.id.details_list_view, InfoItemTextFragment.create(resources.getString(R.string.job_info_end_time_estimate), job.getEndDateEstimateString(context), 10, InfoItemTextFragment.ItemStyle._pen_), detailsTag(10));
				} else {
					ft.add(R.id.details_list_view, InfoItemTextFragment.create(resources.getString(R.string.job_info_start_time_estimate), job.getStartDateEstimateString(context), 0, InfoItemTextFragment.ItemStyle._none_));
					ft.add(R.id.details_list_view, InfoItemTextFragment.create(resources.getString(R.string.job_info_end_time_estimate), job.getEndDateEstimateString(context), 0, InfoItemTextFragment.ItemStyle._none_));
				}
			}

			// The state row always gets the pen style and tag 12, without any edit-rights check.
			tempString = BWJob.getStateString(context, job.state());
			ft.add(R.id.details_list_view, InfoItemTextFragment.create(resources.getString(R.string.job_info_state), tempString, 12, InfoItemTextFragment.ItemStyle._pen_), detailsTag(12));

			ft.commit();
			// Runs the commit at once, so the row fragments and their tags exist in the manager
			// before the person lookup starts.
			fragmentManager.executePendingTransactions();
			// The lookup is skipped when no person row had a non-zero identity id.
			if (profiles.size() > 0) {
				fleetService.fetchPersonalInfoMap(profiles, new PersonNameUpdater(this, context));
			}

			JobLinksFragment linksFragment = (JobLinksFragment) fragmentManager.findFragmentById(R.id.links_fragment);
			linksFragment.populateLinks(job.getId());

			// Without a telematics event the whole trigger section, header included, is hidden.
			// Otherwise type, date and a details row with tag 13 are added in their own
			// transaction.
			if (!job.hasTelematicsEvent()) {
				rootView.findViewById(R.id.trigger_linear_layout).setVisibility(View.GONE);
			} else {
				ft = fragmentManager.beginTransaction();
				ft.add(R.id.trigger_list_view, DividerFragment.newInstance(R.dimen.view_size_1_dip));
				ft.add(R.id.trigger_list_view, InfoItemTextFragment.create(resources.getString(R.string.Type), job.getTelematicsEventTypeString(context), 0, InfoItemTextFragment.ItemStyle._none_));
				ft.add(R.id.trigger_list_view, InfoItemTextFragment.create(resources.getString(R.string.Date), job.getTelematicsEventTimeString(context), 0, InfoItemTextFragment.ItemStyle._none_));
				ft.add(R.id.trigger_list_view, InfoItemTextFragment.create(resources.getString(R.string.Details), "", 13, InfoItemTextFragment.ItemStyle._arrow_));
				ft.commit();
				fragmentManager.executePendingTransactions();
			}

			List<BWJobTask> tasks = job.getTasks();
			// An empty task list hides the whole tasks section, header included.
			if (tasks.isEmpty()) {
				rootView.findViewById(R.id.tasks_linear_layout).setVisibility(View.GONE);
			} else {
				int jobId = job.getId();
				ft = fragmentManager.beginTransaction();
				// Every handled task type builds the same fragment class with a bundle. Only the
				// value key and type differ: a string for text, a boolean, a double for numbers, a
				// long for dates, and a string plus the option list for text enums.
				for(BWJobTask t : tasks) {
					Fragment f = null;

					switch (t.getJobTaskType()) {
						case _text_: {
							BWJobTaskText task = (BWJobTaskText) t;

							final int taskId = task.getId();
							// The temp task id argument is filled from the task title.
							final String taskTempId = task.getTitle();
							final JobTask.JobTaskType taskType = task.getJobTaskType();
							final String taskTitle = task.getTitle();
							final String taskDesc = task.getDescription();
							final String taskValue = task.getCurrentValue();
							final boolean isRequired = task.isRequiredOnDone();

							f = new JobTaskTextFragment();
							Bundle bundle = new Bundle();
							bundle.putInt("KeyJobId", jobId);
							bundle.putInt("KeyTaskId", taskId);
							bundle.putString("KeyTempTaskId", taskTempId);
							// The type is stored as its ordinal, so the reader must map it back
							// with the same enum order. Reordering the enum constants would change
							// what stored values mean.
							bundle.putInt("KeyTaskType", taskType.ordinal());
							bundle.putString("KeyTitle", taskTitle);
							bundle.putString("KeyDesc", taskDesc);
							bundle.putString("KeyValueString", taskValue);
							bundle.putBoolean("KeyIsRequired", isRequired);
							f.setArguments(bundle);

							break;
						}
						case _boolean_: {
							BWJobTaskBoolean task = (BWJobTaskBoolean) t;

							final int taskId = task.getId();
							final String taskTempId = task.getTitle();
							final JobTask.JobTaskType taskType = task.getJobTaskType();
							final String taskTitle = task.getTitle();
							final String taskDesc = task.getDescription();
							final boolean taskValue = task.getCurrentValue();
							final boolean isRequired = task.isRequiredOnDone();

							f = new JobTaskTextFragment();
							Bundle bundle = new Bundle();
							bundle.putInt("KeyJobId", jobId);
							bundle.putInt("KeyTaskId", taskId);
							bundle.putString("KeyTempTaskId", taskTempId);
							bundle.putInt("KeyTaskType", taskType.ordinal());
							bundle.putString("KeyTitle", taskTitle);
							bundle.putString("KeyDesc", taskDesc);
							bundle.putBoolean("KeyValueBoolean", taskValue);
							bundle.putBoolean("KeyIsRequired", isRequired);
							f.setArguments(bundle);

							break;
						}
						case _number_: {
							BWJobTaskNumber task = (BWJobTaskNumber) t;

							final int taskId = task.getId();
							final String taskTempId = task.getTitle();
							final JobTask.JobTaskType taskType = task.getJobTaskType();
							final String taskTitle = task.getTitle();
							final String taskDesc = task.getDescription();
							final double taskValue = task.getCurrentValue();
							final boolean isRequired = task.isRequiredOnDone();

							f = new JobTaskTextFragment();
							Bundle bundle = new Bundle();
							bundle.putInt("KeyJobId", jobId);
							bundle.putInt("KeyTaskId", taskId);
							bundle.putString("KeyTempTaskId", taskTempId);
							bundle.putInt("KeyTaskType", taskType.ordinal());
							bundle.putString("KeyTitle", taskTitle);
							bundle.putString("KeyDesc", taskDesc);
							bundle.putDouble("KeyValueNumber", taskValue);
							bundle.putBoolean("KeyIsRequired", isRequired);
							f.setArguments(bundle);

							break;
						}
						case _text_enum_: {
							BWJobTaskTextEnum task = (BWJobTaskTextEnum) t;

							final int taskId = task.getId();
							final String taskTempId = task.getTitle();
							final JobTask.JobTaskType taskType = task.getJobTaskType();
							final String taskTitle = task.getTitle();
							final String taskDesc = task.getDescription();
							final String taskValue = task.getCurrentValue();
							final List<String> taskValues = task.getValues();
							final boolean isRequired = task.isRequiredOnDone();

							f = new JobTaskTextFragment();
							Bundle bundle = new Bundle();
							bundle.putInt("KeyJobId", jobId);
							bundle.putInt("KeyTaskId", taskId);
							bundle.putString("KeyTempTaskId", taskTempId);
							bundle.putInt("KeyTaskType", taskType.ordinal());
							bundle.putString("KeyTitle", taskTitle);
							bundle.putString("KeyDesc", taskDesc);
							bundle.putString("KeyValueString", taskValue);
							// The options are copied into a new ArrayList because
							// putStringArrayList accepts only that type.
							bundle.putStringArrayList("KeyValuesString", new ArrayList<>(taskValues));
							bundle.putBoolean("KeyIsRequired", isRequired);
							f.setArguments(bundle);

							break;
						}
						case _date_: {
							BWJobTaskDate task = (BWJobTaskDate) t;

							final int taskId = task.getId();
							final String taskTempId = task.getTitle();
							final JobTask.JobTaskType taskType = task.getJobTaskType();
							final String taskTitle = task.getTitle();
							final String taskDesc = task.getDescription();
							final long taskValue = task.getCurrentValue();
							final boolean isRequired = task.isRequiredOnDone();

							f = new JobTaskTextFragment();
							Bundle bundle = new Bundle();
							bundle.putInt("KeyJobId", jobId);
							bundle.putInt("KeyTaskId", taskId);
							bundle.putString("KeyTempTaskId", taskTempId);
							bundle.putInt("KeyTaskType", taskType.ordinal());
							bundle.putString("KeyTitle", taskTitle);
							bundle.putString("KeyDesc", taskDesc);
							bundle.putLong("KeyValueDate", taskValue);
							bundle.putBoolean("KeyIsRequired", isRequired);
							f.setArguments(bundle);

							break;
						}
						// Any other task type builds no fragment, and the check below skips it.
						default:
							break;
					}
					// Each task is preceded by a divider, and one more divider follows the loop.
					// For example, two tasks give divider, task, divider, task, divider.
					if(f != null) {
						ft.add(R.id.tasks_list_view, DividerFragment.newInstance(R.dimen.view_size_1_dip));
						ft.add(R.id.tasks_list_view, f, taskTag(t));
					}
				}
				ft.add(R.id.tasks_list_view, DividerFragment.newInstance(R.dimen.view_size_1_dip));
				ft.commit();
				fragmentManager.executePendingTransactions();
			}

			// Attachments and comments load only after the list sections are built, and both read
			// the job's id.
			refreshAttachments(fragmentManager);

			refreshComments(fragmentManager);

			IntentFilter iF = new IntentFilter();
			iF.addAction("com.talvolia.broadcast.JOB_UPDATED");
			FragmentActivity activity = getActivity();

			// The null check keeps a repeated setupView from registering a second update receiver.
			if(activity != null && jobUpdateReceiver == null) {
				jobUpdateReceiver = new JobUpdateReceiver(this);
				LocalBroadcastManager.getInstance(activity).registerReceiver(jobUpdateReceiver, iF);
			}
			// Reports the job as viewed. Both callbacks ignore the result, so a failure leaves no
			// trace here.
			FleetManager.UpdateJobIsView(job.getId(), true, new CompletionListener() {
				@Override
				public void OnSuccess() {
					return;
				}

				@Override
				public void OnFail(int i, String s) {
					return;
				}
			});

		}
	}

	@Override
	public void onDestroy() {
		FragmentActivity activity = getActivity();
		if(activity != null && jobUpdateReceiver != null) {
			LocalBroadcastManager.getInstance(activity).unregisterReceiver(jobUpdateReceiver);
			jobUpdateReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		Context context = getContext();
		if (context != null) {
			LocalBroadcastManager localBroadcastHelper = LocalBroadcastManager.getInstance(context);
			if (infoItemReceiver != null) {
				localBroadcastHelper.unregisterReceiver(infoItemReceiver);
				infoItemReceiver = null;
			}
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		Context context = getContext();
		if (context != null) {
			LocalBroadcastManager localBroadcastHelper = LocalBroadcastManager.getInstance(context);
			if (infoItemReceiver != null) {
				localBroadcastHelper.unregisterReceiver(infoItemReceiver);
			}
			infoItemReceiver = new InfoItemClickReceiver(this);
			localBroadcastHelper.registerReceiver(infoItemReceiver, new IntentFilter("InfoItemTextFragmentAction"));
		}
	}

	/**
	 * Public so it can be called again after the job changes. It requires job to be non-null and
	 * the attachments fragment to exist.
	 */
	public final void refreshAttachments(FragmentManager fragmentManager) {
		AttachmentsFragment attachmentsFragment = (AttachmentsFragment) fragmentManager.findFragmentById(R.id.attachments_fragment);
		attachmentsFragment.loadAttachments(job.getId(), AttachmentsFragment.AttachmentTarget.eJob, job.getAttachments());
	}

	/**
	 * Reloads comments for the job's id and org. Like refreshAttachments, it requires a loaded
	 * job.
	 */
	public final void refreshComments(FragmentManager fragmentManager) {
		CommentsFragment commentsFragment = ((CommentsFragment) fragmentManager.findFragmentById(R.id.comments_fragment));
		commentsFragment.loadComments(job.getId(), job.getOrgId(), CommentsFragment.CommentTarget.eJobComment);
	}

	/**
	 * Shows the journey only if the journey fragment exists and the job has a journey creator or a
	 * non-empty geofence id. Otherwise it hides the journey section. It sets pendingIndex to the
	 * job id and resets the layout. It always shows the "Create Journey" button row. A geofence
	 * replaces that button with the route view and requests the geofence. Finally it observes the
	 * journey stored under the geofence id.
	 */
	public final void setupJourney(FragmentManager fragmentManager, View rootView) {
		JobJourneyFragment jobFragment = (JobJourneyFragment) fragmentManager.findFragmentById(R.id.journey_fragment);
		if (jobFragment != null && (job.hasJourneyCreator() || !StringUtils.isEmpty(job.getGeoFenceId()))) {
			int pendingIndex = job.getId();
			String geoFenceId = job.getGeoFenceId();

			jobFragment.pendingIndex = pendingIndex;

			RouteService routeService = RouteService.getInstance(jobFragment.getContext());

			// The adapter only supplies a view holder for the journey layout
			JourneyAdapter jobAdapter = new JourneyAdapter();
			// The adapter is used only to create a view holder of view type 0 inside the journey
			// layout.
			JourneyAdapter.JourneyViewHolder holder = (JourneyAdapter.JourneyViewHolder) jobAdapter.createViewHolder(jobFragment.journeyLayout, 0);
			jobFragment.journeyLayout.setVisibility(View.VISIBLE);
			// Clearing the layout first keeps repeated calls from stacking route views.
			jobFragment.journeyLayout.removeAllViews();
			jobFragment.addJourneyFragment.getView().setVisibility(View.VISIBLE);
			jobFragment.addJourneyFragment.updateArguments(
				jobFragment.getString(R.string.Create_Journey), "",
				6261,
				InfoItemTextFragment.ItemStyle._button_, R.color.blue_2, R.color.light_gray);

			// A job with a geofence shows its route instead of the "Create Journey" button
			if (!StringUtils.isEmpty(geoFenceId)) {
				jobFragment.journeyLayout.addView(holder.itemView);
				jobFragment.addJourneyFragment.getView().setVisibility(View.GONE);
				FleetManager.GetGeoFence(geoFenceId, routeService.new GeoFenceListener());
			}

			// Uses jobFragment as the lifecycle owner, so the observer is tied to that fragment's
			// lifecycle. This runs even when the geofence id is empty and only a journey creator
			// exists.
			routeService.database.journeyDao().observeById(geoFenceId).observe(jobFragment, new JobJourneyObserver(jobFragment, jobAdapter, holder));
		} else {
			// rootView may be null here, and then the hide step is skipped.
			if (rootView != null) {
				rootView.findViewById(R.id.journey_linear_layout).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds the string tag for a detail row. For example, 7 gives "details_7".
	 */
	public String detailsTag(int tag) {
		return "details_" + String.valueOf(tag);
	}

	public String taskTag(BWJobTask task) {
		// Joins the task type's string form and its template task id. Two tasks with the same type
		// and template id would share a tag.
		return task.getJobTaskType() + "_" + task.getJobTemplateTaskId();
	}
}
