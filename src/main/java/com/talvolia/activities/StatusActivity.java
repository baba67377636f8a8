/*
 * Builds the status tab. The top area holds a header titled after the selected schedule's
 * organisation plus a schedule swiper, and the bottom holds a tab bar. The scroll area lists app,
 * GPS, permission, power, battery and notification rows, plus optional mileage and panic rows, all
 * drawn from boolean flags. onResumeFragments copies the flags from the application, then
 * registers a local receiver that changes one flag per engine state code and rebuilds the whole
 * list each time. onPause unregisters both receivers. StatusListener2 callbacks reach the header
 * and swiper through runOnUi.
 */
package com.talvolia.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;

import com.talvolia.common.BWApplication;
import com.talvolia.datamodel.BWClientConfig;
import com.talvolia.datamodel.BWSchedule;
import com.talvolia.fragments.InfoItemTextFragment;
import com.mivaren.context.ActivityManager;
import com.mivaren.context.Engine;
import com.mivaren.context.QueryHandler;

import app.ui.callbacks.BaseTTActivity;
import app.ui.callbacks.StatusInfoReceiver;
import app.ui.callbacks.StatusScheduleCallback;

import gov.ca.dmv.testbuddy.R;

import java.util.ArrayList;

import app.service.ServiceFactory;
import app.service.AccountManager;

import app.ui.HeaderFragment;
import app.ui.TopGapFragment;
import app.ui.ScheduleSwipeFragment;
import app.ui.DividerFragment;
import app.ui.TabButtonsFragment;

import app.common.AppMode;
import app.common.AppConfig;
import app.common.StatusListener2;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class StatusActivity extends BaseTTActivity implements StatusListener2 {

	public HeaderFragment headerFragment;
	public ScheduleSwipeFragment scheduleFragment;

	/**
	 * The flags start in a healthy state until onResumeFragments copies the real values from the
	 * application object. After that, the engine receiver updates them one at a time.
	 */
	public boolean gpsEnabled = true;
	public boolean locationPermissionGranted = true;
	public boolean activityRecognitionGranted = true;
	public boolean notificationsEnabled = true;
	public boolean powerSaveMode = false;
	public boolean batteryMonitoringAllowed = false;

	/**
	 * Both receivers exist only between onResumeFragments and onPause. onPause sets them to null,
	 * which makes the next resume create the engine receiver again.
	 */
	public BroadcastReceiver engineStateReceiver;
	public BroadcastReceiver infoItemReceiver;

	@Override
	public void onServicesReady(ServiceFactory factory) {
		screenState = AppMode.STATUS;

		ArrayList<BWSchedule> schedules = getAuthService().getSchedules();
		BWSchedule selectedSchedule = null;
		if (!schedules.isEmpty()) {
			// ScheduleSwipeFragment.currentIndex is static and shared, so it can point past a
			// shorter list. For example, with 2 schedules and index 4, the first schedule is used.
			// With no schedules, no schedule is selected and the header shows the Status title.
			int selected = ScheduleSwipeFragment.currentIndex;
			if (selected < 0 || selected >= schedules.size())
				selected = 0;
			selectedSchedule = schedules.get(selected);
		}

		// Each area is cleared before its fragments are committed, so running onServicesReady
		// again does not stack a second header or tab bar.
		topLayout.removeAllViews();

		headerFragment = HeaderFragment.newInstance(selectedSchedule == null ?
				getResources().getString(R.string.Status) : selectedSchedule.getBwOrganisation().getName());
		showInHeader(headerFragment);

		// The swiper receives the full schedule list and goes through showInHeader like the
		// header, so both sit in the top area.
		scheduleFragment = ScheduleSwipeFragment.newInstance(schedules, 1);
		showInHeader(scheduleFragment);

		bottomLayout.removeAllViews();

		DividerFragment dividerFragment = new DividerFragment();
		commitFragment(bottomLayout.getId(), dividerFragment, null);

		TabButtonsFragment messagesFragment = new TabButtonsFragment();
		commitFragment(bottomLayout.getId(), messagesFragment, null);

		// The session check and the power-saving, GPS and push warnings run only after the layout
		// exists.
		reloginIfStale();

		warnPowerSaving();
		warnGpsDisabled();
		showPushWarning();
	}

	@Override
	public void refreshContent() {
	}

	@Override
	public void finishWithResult() {
	}

	@Override
	public void onProgress(final int progress) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				// Only progress value 1 refreshes the swiper. The null check covers calls that
				// arrive before onServicesReady has created it.
				if (progress == 1 && scheduleFragment != null) {
					scheduleFragment.refresh();
				}
			}
		});
	}

	@Override
	public void onResult(int errorCode, final String result, int value) {
		runOnUi(new Runnable() {
			public void run() {
					// An empty result falls back to the Status title.
					if (headerFragment != null) {
						headerFragment.setHeaderText(result.isEmpty() ?
								getResources().getString(R.string.Status) : result);
					}
			}
		});
	}

	public final void populateStatusItems() {
		// Rebuilds the list from scratch each time: every row is removed and re-added in a fixed
		// order, so repeated calls from the receiver and from resume never duplicate rows.
		scrollLayout.removeAllViews();

		TopGapFragment dummyUserHeader = new TopGapFragment();
		commitFragment(scrollLayout.getId(), dummyUserHeader, null);

		Resources res = getResources();

		// The app counts as running only when the engine is initialized, GPS and location are on,
		// activity recognition is granted or bypassed, power saving is off and
		// batteryMonitoringAllowed is false. For example, everything healthy except power saving
		// on gives Not running in red.
		boolean autoDetection = (activityRecognitionGranted || AppConfig.isActivityRecognitionBypassed(getApplicationContext()));
		boolean appStarted = Engine.IsInitialized()
				&& gpsEnabled
				&& locationPermissionGranted
				&& autoDetection
				&& !powerSaveMode
				&& !batteryMonitoringAllowed;

		//Mileage
		AccountManager authService = (AccountManager) ServiceFactory.getInstance(getApplicationContext()).getService(23);
		// Registry entry 23 is cast to AccountManager to read the client config. The mileage row
		// appears only when that config exists and enables it.
		BWClientConfig config = authService.getClientConfig();
		boolean showMileage = config != null && config.showStatusMileage();
		if (showMileage) {
			// The mileage row is created with an empty value, and the asynchronous weekly-distance
			// query fills it in later.
			InfoItemTextFragment mileageFragment = InfoItemTextFragment.createWithArguments("Weekly distance", "",
					0, InfoItemTextFragment.ItemStyle._none_, R.color.dark_gray, R.color.black, "", -1, R.color.dark_gray, 0);
			commitFragment(scrollLayout.getId(), mileageFragment, null);
			DividerFragment dividerFragment = DividerFragment.newInstance(R.dimen.view_size_10_dip);
			commitFragment(scrollLayout.getId(), dividerFragment, null);
			ActivityManager.GetTripWeeklyDistance(new DistanceQueryHandler(mileageFragment) {
				@Override
				public void OnFail(int status, String description) {
				}

				@Override
				public void Result(Object object) {
					// The result must be a Double, or the cast throws. The update is posted
					// through runOnUi with this handler, whose target field names the row to
					// change.
					final Double mileage = (Double) object;
					runOnUi(new StatusValueUpdater(this, mileage));
				}
			});
		}

		//App status
		InfoItemTextFragment appStatusFragment = InfoItemTextFragment.createWithArguments(res.getString(R.string.App_status),
				res.getString(appStarted ? R.string.Running : R.string.Not_running),
				0, InfoItemTextFragment.ItemStyle._none_, R.color.dark_gray, appStarted ? R.color.green : R.color.red_2, "", -1,
				R.color.dark_gray, 0);
		// The value and its green or red colour follow appStarted, just as the GPS, location and
		// notification rows below follow their own flags.
		commitFragment(scrollLayout.getId(), appStatusFragment, null);
		DividerFragment dividerFragment = DividerFragment.newInstance(R.dimen.view_size_10_dip);
		commitFragment(scrollLayout.getId(), dividerFragment, null);

		//GPS status
		InfoItemTextFragment gpsFragment = InfoItemTextFragment.createWithArguments(res.getString(R.string.GPS),
				res.getString(gpsEnabled ? R.string.ON : R.string.OFF),
				0, InfoItemTextFragment.ItemStyle._none_, R.color.dark_gray, gpsEnabled ? R.color.green : R.color.red_2, "", -1,
				R.color.dark_gray, 0);
		commitFragment(scrollLayout.getId(), gpsFragment, null);

		//Location permission status
		InfoItemTextFragment locationPermissionFragment = InfoItemTextFragment.createWithArguments(
				res.getString(R.string.Location_permission), res.getString(locationPermissionGranted ? R.string.Granted : R.string.Denied),
				0, InfoItemTextFragment.ItemStyle._none_, R.color.dark_gray, locationPermissionGranted ? R.color.green : R.color.red_2,
				"", -1, R.color.dark_gray, 0);
		commitFragment(scrollLayout.getId(), locationPermissionFragment, null);

		//Activity Recognition permission status
		if (!AppConfig.isActivityRecognitionBypassed(getApplicationContext())) {
			InfoItemTextFragment activityRecognitionFragment = InfoItemTextFragment.createWithArguments(
					res.getString(R.string.Recognition_permission), res.getString(activityRecognitionGranted ? R.string.Granted : R.string.Denied),
					0, InfoItemTextFragment.ItemStyle._none_, R.color.dark_gray, activityRecognitionGranted ? R.color.green : R.color.red_2,
					"", -1, R.color.dark_gray, 0);
			commitFragment(scrollLayout.getId(), activityRecognitionFragment, null);
		}

		//Power Saving Mode status
		InfoItemTextFragment powerSavingFragment = InfoItemTextFragment.createWithArguments(
				res.getString(R.string.Power_saving_mode), res.getString(powerSaveMode ? R.string.ON : R.string.OFF),
				0, InfoItemTextFragment.ItemStyle._none_, R.color.dark_gray, powerSaveMode ? R.color.red_2 : R.color.green,
				"", -1, R.color.dark_gray, 0);
		// Power saving shows red when ON. The battery row below is inverted too: a true
		// batteryMonitoringAllowed shows Denied in red, and false shows Granted in green.
		commitFragment(scrollLayout.getId(), powerSavingFragment, null);

		//Battery optimization status
		InfoItemTextFragment batteryOptimizationFragment = InfoItemTextFragment.createWithArguments(
				res.getString(R.string.monitoring_permission_battery_title), res.getString(batteryMonitoringAllowed ? R.string.Denied : R.string.Granted),
				0, InfoItemTextFragment.ItemStyle._none_, R.color.dark_gray, batteryMonitoringAllowed ? R.color.red_2 : R.color.green,
				"", -1, R.color.dark_gray, 0);
		commitFragment(scrollLayout.getId(), batteryOptimizationFragment, null);

		//Push notification Mode status
		InfoItemTextFragment pushNotificationsFragment = InfoItemTextFragment.createWithArguments(res.getString(R.string.Notifications),
				res.getString(notificationsEnabled ? R.string.ON : R.string.OFF),
				0, InfoItemTextFragment.ItemStyle._none_, R.color.dark_gray, notificationsEnabled ? R.color.green : R.color.red_2, "", -1,
				R.color.dark_gray, 0);
		commitFragment(scrollLayout.getId(), pushNotificationsFragment, null);

		dividerFragment = DividerFragment.newInstance(R.dimen.view_size_10_dip);
		commitFragment(scrollLayout.getId(), dividerFragment, null);

		//Disclaimer button
		InfoItemTextFragment disclaimerFragment = InfoItemTextFragment.create(res.getString(R.string.Disclaimer), "", 0, InfoItemTextFragment.ItemStyle._button_);
		commitFragment(scrollLayout.getId(), disclaimerFragment, null);

		// check for panic-button
		boolean showPanic = false;
		// The client config is read again for the panic row. With no config, or with the option
		// off, the list ends at the disclaimer button.
		BWClientConfig panicConfig = authService.getClientConfig();
		if (panicConfig != null && panicConfig.showStatusPanic()) {
			showPanic = true;
		}
		if (showPanic){
			// A wider 20dip divider separates the panic button from the rows above.
			dividerFragment = DividerFragment.newInstance(R.dimen.view_size_20_dip);
			commitFragment(scrollLayout.getId(), dividerFragment, null);

			// Panic button
			InfoItemTextFragment alertFragment =  InfoItemTextFragment.createWithArguments(res.getString(R.string.alert_button),
					"", 1, InfoItemTextFragment.ItemStyle._button_, R.color.red, R.color.dark_gray, "", -1,
					R.color.dark_gray, 0);
			commitFragment(scrollLayout.getId(), alertFragment, null);
		}
	}

	@Override
	public void onStateChanged(final int state) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				// Only state 1 asks the swiper to update.
				if (state == 1 && scheduleFragment != null) {
					scheduleFragment.update();
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Unregistering before super.onPause and setting the fields to null keeps each receiver
		// registered at most once across pause and resume cycles.
		LocalBroadcastManager instance = LocalBroadcastManager.getInstance(StatusActivity.this);
		if (null != engineStateReceiver) {
			instance.unregisterReceiver(engineStateReceiver);
			engineStateReceiver = null;
		}

		instance = LocalBroadcastManager.getInstance(this);
		if (null != infoItemReceiver) {
			instance.unregisterReceiver(infoItemReceiver);
			infoItemReceiver = null;
		}

		super.onPause();
	}

	@Override
	public void onResumeFragments() {
		super.onResumeFragments();

		BWApplication application = (BWApplication) getApplication();
		// Flags are reloaded from the application on every resume, so changes made while this
		// screen was paused show up.
		gpsEnabled = application.gpsEnabled;
		locationPermissionGranted = application.locationPermitted;
		activityRecognitionGranted = application.activityPermitted;
		notificationsEnabled = application.pushPermitted;
		powerSaveMode = application.powerSaveEnabled;
		batteryMonitoringAllowed = application.batteryOptimizationEnabled;

		if (engineStateReceiver == null) {
			engineStateReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// state codes sent with the engine lifecycle broadcast
					int statusCode = intent.getIntExtra("state", 0);
					// Each pair of codes sets one flag: 20/21 location permission, 10/11 GPS,
					// 70/71 activity recognition, 30/31 power saving, 35/36 the battery flag (35
					// sets it true), and 40/41 notifications. A missing extra reads as 0, which
					// matches no case; the flags stay unchanged, but the list is still rebuilt.
					switch (statusCode) {
						case 20:
							locationPermissionGranted = true;
							break;
						case 21:
							locationPermissionGranted = false;
							break;
						case 10:
							gpsEnabled = true;
							break;
						case 11:
							gpsEnabled = false;
							break;
						case 70:
							activityRecognitionGranted = true;
							break;
						case 71:
							activityRecognitionGranted = false;
							break;
						case 30:
							powerSaveMode = true;
							break;
						case 31:
							powerSaveMode = false;
							break;
						case 36:
							batteryMonitoringAllowed = false;
							break;
						case 35:
							batteryMonitoringAllowed = true;
							break;
						case 40:
							notificationsEnabled = true;
							break;
						case 41:
							notificationsEnabled = false;
							break;
					}

					// The rebuild is posted through runOnUi, the same way the listener callbacks
					// reach the views.
					runOnUi(new Runnable() {
						@Override
						public void run() {
							populateStatusItems();
						}
					});
				}
			};
			LocalBroadcastManager instance = LocalBroadcastManager.getInstance(this);
			// The receiver is registered only with the local broadcast manager, for this single
			// lifecycle action.
			IntentFilter filter = new IntentFilter("com.tourmalinelabs.engine.LIFECYLCE");
			instance.registerReceiver(engineStateReceiver, filter);
		}

		// The list is drawn right away from the freshly copied flags. Then the schedules are
		// refreshed if stale, with a callback bound to this activity.
		populateStatusItems();
		getAuthService().refreshIfStale(new StatusScheduleCallback(this), false);

		LocalBroadcastManager instance2 = LocalBroadcastManager.getInstance(this);
		// Any leftover info receiver is unregistered before a new one replaces it, so two never
		// listen at the same time.
		if (infoItemReceiver != null)
			instance2.unregisterReceiver(infoItemReceiver);

		infoItemReceiver = new StatusInfoReceiver(StatusActivity.this);
		instance2.registerReceiver(infoItemReceiver, new IntentFilter("InfoItemTextFragmentAction"));
	}

	/**
	 * Receives the weekly distance for the mileage row of this screen.
	 */
	public abstract class DistanceQueryHandler implements QueryHandler {
		/**
		 * Captures the enclosing activity, so subclasses such as the anonymous one in
		 * populateStatusItems can reach it. target is the mileage row that the result belongs to.
		 */
		public final StatusActivity activity = StatusActivity.this;
		public final InfoItemTextFragment target;

		public DistanceQueryHandler(InfoItemTextFragment target) {
			this.target = target;
		}
	}
}
