/*
 * Keeps the signed-in user's fleet data in memory: organizations, current schedules and a pending
 * schedule list. It refreshes that data through FleetManager's asynchronous queries. Each refresh
 * chains callbacks, organizations first, then groups or schedule overrides, and small handler
 * classes move the heavy work onto BackgroundExecutor and report back through
 * OrganizationCallback. Each list is guarded by synchronizing on the list itself. From the
 * schedules it derives onDuty and nextDutyChange, and a local broadcast goes out only when those
 * change. The staleness stamps lastFullRefresh and lastGroupsRefresh gate repeated refreshes, and
 * clear() resets the lists and both stamps.
 */
package app.service;

import android.content.Intent;
import android.util.LongSparseArray;
import android.util.SparseArray;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.common.Account;
import app.common.BackgroundExecutor;

import com.talvolia.datamodel.BWAddress;
import com.talvolia.datamodel.BWOrganization;
import com.talvolia.datamodel.BWPersonalInfo;
import com.talvolia.datamodel.BWPhone;
import com.talvolia.datamodel.BWSchedule;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;
import com.mivaren.context.FleetManager;
import com.mivaren.context.IdentityPersonal;
import com.mivaren.context.QueryHandler;
import com.mivaren.context.ScheduleOverride;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FleetService implements AppService {
	/**
	 * The helper task classes in this package also use this as their log tag.
	 */
	static final String LOG_TAG = "OrganizationService";

	/**
	 * 5 minutes in milliseconds: the minimum gap between group refreshes, and between non-full
	 * refreshes in refreshIfStale.
	 */
	private static final long REFRESH_GROUPS_INTERVAL = 5*60*1000L;
	/**
	 * 24 hours in milliseconds: the gap refreshIfStale(..., true) waits before it refreshes again.
	 */
	private static final long REFRESH_ALL_INTERVAL = 24*60*60*1000L;
	
	public DatabaseHelper database;
	public LocalBroadcastManager broadcaster;
	public Account account;
	public ScoreReportService scoreService;

	/**
	 * Epoch millis of the last completed refresh. A value of 0 means never, so the first staleness
	 * check always refreshes, because now minus 0 far exceeds either interval.
	 */
	public long lastFullRefresh = 0;
	public long lastGroupsRefresh = 0;

	/**
	 * Each list is locked by synchronizing on the list object. The task and callback classes that
	 * replace schedules lock it the same way.
	 */
	public final ArrayList<BWSchedule> schedules = new ArrayList<BWSchedule>();
	public final ArrayList<BWSchedule> pendingSchedules = new ArrayList<BWSchedule>();
	public final ArrayList<BWOrganization> organizations = new ArrayList<BWOrganization>();

	/**
	 * Both are written only by updateOnDutyState. nextDutyChange holds the value returned by
	 * BWSchedule.nextDutySwitchTo for the next switch, or 0 when none was found.
	 */
	public boolean onDuty = false;
	public long nextDutyChange = 0;
	
	/**
	 * onError receives either a server message or a code naming the failed query: "10/<error>" for
	 * organizations, "11-<error>" for groups, "12-<error>" for overrides.
	 */
	public interface OrganizationCallback {
		void onError(String result);
		void onSuccess();
	}
	
	/**
	 * A null phone or an empty number counts as already deleted and succeeds at once without a
	 * server call. callback must be non-null on those paths, since they call it unchecked.
	 */
	public void deleteIdentityPhone(BWPhone phone, final OrganizationCallback callback) {
		if (phone == null) {
			callback.onSuccess();
			return;
		}
		
		String phoneNumber = phone.getPhone();
		if (phoneNumber == null || phoneNumber.isEmpty()) {
			callback.onSuccess();
			return;
		}
		
		FleetManager.DeleteMyIdentityPhone(phoneNumber, new CompletionListener() {
			@Override
			public void OnSuccess() {
				if (callback != null) {
					callback.onSuccess();
				}			
			}
			
			@Override
			public void OnFail(int error, String message) {
				if (callback != null) {
					callback.onError(message);
				}			
			}
		});
	}
	
	/**
	 * a must be non-null. Every address field is sent in one call, and the result goes to a
	 * CallbackCompletionListener built on callback.
	 */
	public void saveIdentityAddress(BWAddress a, final OrganizationCallback callback) {
		FleetManager.SetMyIdentityAddress(a.getId(), a.getOrgId(), a.getAddressType(), a.getLabel(), a.getLine1(), a.getLine2(),
				a.getPostalCode(), a.getCity(), a.getState(), a.getCountryId(), new CallbackCompletionListener(this, callback));
	}

	public void deleteIdentityAddress(BWAddress a, final OrganizationCallback callback) {
		FleetManager.DeleteMyIdentityAddress(a.getId(), new CallbackCompletionListener(this, callback));
	}

	/**
	 * Recomputes the duty state first, and sends the SCHEDULE_UPDATE local broadcast only when
	 * onDuty or nextDutyChange changed, so a no-op update wakes no receiver.
	 */
	public static void broadcastScheduleUpdate(FleetService s) {
		if (s.updateOnDutyState()) {
			Intent intent = new Intent("com.talvolia.broadcast.SCHEDULE_UPDATE");
			s.broadcaster.sendBroadcast(intent);
		}
	}
	
	// Returns a copy of the list:
	public ArrayList<BWOrganization> getOrganizations() {
		// The copy is made under the lock, so callers can iterate it while refreshes change the
		// list.
		synchronized (organizations) {
			return new ArrayList<BWOrganization>(organizations);
		}		
	}
	
	// Returns a copy of the list:
	public ArrayList<BWSchedule> getSchedules() {
		synchronized (schedules) {
			return new ArrayList<BWSchedule>(schedules);
		}		
	}
	
	/**
	 * Returns the value cached by the last updateOnDutyState call; nothing is recomputed here.
	 */
	public boolean isOnDuty() {
		return onDuty;
	}
	
	public boolean hasOrganizations() {
		synchronized (organizations) {
			return !organizations.isEmpty();
		}
	}
	
	public boolean hasSchedules() {
		synchronized (schedules) {
			return !schedules.isEmpty();
		}
	}

	/**
	 * True when the organization is one of the user's stored organizations.
	 */
	public boolean isOrgMember(int orgId) {
		synchronized (organizations) {
			for (BWOrganization organization : organizations) {
				if (organization.getId() == orgId)
					return true;
			}
		}
		return false;
	}

	/**
	 * Scores come from the fleet: a user in no organization has no score report.
	 */
	public boolean isScoringEnabled() {
		return hasOrganizations();
	}

	public boolean isLoggedIn() {
		return account != null && account.isLoggedIn();
	}
	
	public interface PersonalInfoListener {
		void onPersonalInfoLoaded(BWPersonalInfo info);
		void onPersonalInfoError(String e);
	}
	
	/**
	 * Wraps the single person and their vehicle list into the map GetPersonalInfo expects, and
	 * reports only the first person returned. A null or empty answer reports an error with an
	 * empty message.
	 */
	public void fetchPersonalInfo(final long personId, final List<String> vehicles, final PersonalInfoListener listener) {
		final Map<Long,List<String>> map = new HashMap<>();
		map.put(personId, vehicles);
		
		FleetManager.GetPersonalInfo(map, new QueryHandler() {
			@Override
			public void Result(final Object result) {
				final ArrayList<IdentityPersonal> personList = (ArrayList<IdentityPersonal>)result;
				
				if (listener != null) {
					if (personList != null && personList.size() > 0) {
						listener.onPersonalInfoLoaded(new BWPersonalInfo(personList.get(0)));
					} else {
						listener.onPersonalInfoError("");
					}
				}
			}
			
			@Override
			public void OnFail(int error, String message) {
				if (listener != null) {
					listener.onPersonalInfoError(message);
				}			
			}
		});
	}
	
	public interface PersonalInfoMapListener {
		void onPersonalInfoMapLoaded(LongSparseArray<BWPersonalInfo> personMap);
		void onPersonalInfoMapError(String e);
	}
	
	/**
	 * Indexes every returned person by id, so a later entry with the same id replaces an earlier
	 * one. result must be a non-null list, since it is iterated directly.
	 */
	public void fetchPersonalInfoMap(final Map<Long,List<String>> personIdMap, final PersonalInfoMapListener listener) {
		FleetManager.GetPersonalInfo(personIdMap, new QueryHandler() {
			@Override
			public void Result(final Object result) {
				final ArrayList<IdentityPersonal> people = (ArrayList<IdentityPersonal>)result;
				
				final LongSparseArray<BWPersonalInfo> persons = new LongSparseArray<BWPersonalInfo>();
				
				for (IdentityPersonal p : people) {
					BWPersonalInfo pi = new BWPersonalInfo(p);
					persons.put(pi.getId(), pi);
				}
				
				if (listener != null) {
					listener.onPersonalInfoMapLoaded(persons);
				}
			}
			
			@Override
			public void OnFail(int error, String message) {
				if (listener != null) {
					listener.onPersonalInfoMapError(message);
				}			
			}
		});
	}
	
	public void refreshGroups(final OrganizationCallback callback) {
		FleetManager.QueryGroups(new GroupQueryHandler(this, callback));
	}

	/**
	 * Hands the groups to GroupApplier, which reports to callback.
	 */
	public static class GroupQueryHandler implements QueryHandler {
		public final FleetService owner;
		public final OrganizationCallback callback;

		public GroupQueryHandler(FleetService owner, OrganizationCallback callback) {
			this.owner = owner;
			this.callback = callback;
		}

		@Override
		public void Result(final Object result) {
			ArrayList groups = (ArrayList)result;
			Diag.i(LOG_TAG, "queryGroup OK: " + groups.size() + " groups");

			// Applying the groups moves onto BackgroundExecutor. GroupApplier gets this handler,
			// and through it both owner and callback.
			BackgroundExecutor.execute(new GroupApplier(this, groups));
		}

		@Override
		public void OnFail(int error, String message) {
			Diag.i(LOG_TAG, "getQueryGroup KO:" + message);
			if (callback != null) {
				// The dash form "11-" marks the groups query, while organizations use "10/" and
				// overrides use "12-".
				callback.onError(11 + "-" + error);
			}
		}
	}

	public void refreshOrganizations(final OrganizationCallback callback) {
		FleetManager.QueryOrgs(new SyncState(this, callback));
	}

	/**
	 * Hands the organizations to OrganizationSyncCallback, which reports to callback.
	 */
	public static class SyncState implements QueryHandler {
		public final FleetService service;
		public final OrganizationCallback callback;

		public SyncState(FleetService service, OrganizationCallback callback) {
			this.service = service;
			this.callback = callback;
		}

		@Override
		public void Result(final Object result) {
			ArrayList orgs = (ArrayList)result;
			Diag.i(LOG_TAG, "QueryOrgs OK: " + orgs.size() + " organizations");

			BackgroundExecutor.execute(new OrganizationSyncCallback(this, orgs));
		}

		@Override
		public void OnFail(int error, String message) {
			Diag.i(LOG_TAG, "QueryOrgs KO:" + message);

			if (callback != null) {
				// This code uses a slash, unlike the dash used by the groups and override
				// handlers.
				callback.onError(10 + "/" + error);
			}
		}
	}

	/**
	 * Within 5 minutes of the last successful group refresh it succeeds at once. For example, with
	 * lastGroupsRefresh 1,000,000 and now 1,180,000, the gap is 180,000, which is less than
	 * 300,000, so it returns success immediately. Otherwise it refreshes organizations, then
	 * groups, and stamps lastGroupsRefresh only when both succeed, so a failure leaves the next
	 * call free to retry.
	 */
	public void refreshGroupsIfStale(final OrganizationCallback callback) {
		long currentTime = System.currentTimeMillis();

		if (currentTime - lastGroupsRefresh < REFRESH_GROUPS_INTERVAL) {
			if (callback != null) {
				callback.onSuccess();
			}
			return;
		}
		
		refreshOrganizations(new OrganizationCallback() {
			@Override
			public void onError(String result) {
				if (callback != null) {
					callback.onError(result);
				}
			}
			
			@Override
			public void onSuccess() {
				refreshGroups(new OrganizationCallback() {
					@Override
					public void onError(String result) {
						if (callback != null) {
							callback.onError(result);
						}
					}
					
					@Override
					public void onSuccess() {
						lastGroupsRefresh = System.currentTimeMillis();
						if (callback != null) {
							callback.onSuccess();
						}
					}
				});
			}
		});
	}
	
	/**
	 * Runs organizations, then groups, then schedule overrides whatever their staleness. Any
	 * failure stops the chain and becomes OnFail with code 0 plus the error text. Neither
	 * staleness stamp is updated.
	 */
	public void refreshAll(final CompletionListener listener) {
		refreshOrganizations(new OrganizationCallback() {
			@Override
			public void onError(String result) {
				if (listener != null) {
					listener.OnFail(0, result);
				}
			}
			
			@Override
			public void onSuccess() {
		
				refreshGroups(new OrganizationCallback() {
					@Override
					public void onError(String result) {
						if (listener != null) {
							listener.OnFail(0, result);
						}
					}
					
					@Override
					public void onSuccess() {
						refreshScheduleOverrides(new OrganizationCallback() {
							@Override
							public void onError(String result) {
								if (listener != null) {
									listener.OnFail(0, result);
								}
							}
							
							@Override
							public void onSuccess() {
								if (listener != null) {
									listener.OnSuccess();
								}
							}
						});
					}
				});
			}
		});
	}
	
	/**
	 * Both modes compare against lastFullRefresh, and fullRefresh only picks the window. For
	 * example, if the last full refresh was 600,000 ms ago, true returns at once (600,000 is less
	 * than 86,400,000) while false refreshes (600,000 is not less than 300,000). The chain is
	 * organizations, overrides, then expected schedules; groups are not refreshed here.
	 */
	public void refreshIfStale(final OrganizationCallback callback, boolean fullRefresh) {
		long currentTime = System.currentTimeMillis();
		long interval = fullRefresh ? REFRESH_ALL_INTERVAL : REFRESH_GROUPS_INTERVAL;
		
		if (currentTime - lastFullRefresh < interval) {
			if (callback != null) {
				callback.onSuccess();
			}
			return;
		}
		
		refreshOrganizations(new OrganizationCallback() {
			@Override
			public void onError(String result) {
				if (callback != null) {
					callback.onError(result);
				}
			}
			
			@Override
			public void onSuccess() {
				refreshScheduleOverrides(new OrganizationCallback() {
					@Override
					public void onError(String result) {
						if (callback != null) {
							callback.onError(result);
						}
					}
					
					@Override
					public void onSuccess() {
						// The stamp is set before the expected schedules arrive, so a failure in
						// that last step still counts as a completed refresh.
						lastFullRefresh = System.currentTimeMillis();
						
						// The suggested schedules come last; their handler reports to callback.
						refreshExpectedSchedules(callback);
					}
				});
			}
		});
	}
	
	public void refreshScheduleOverrides(final OrganizationCallback callback) {
		FleetManager.GetScheduleOverrides(new ScheduleFetch(this, callback));
	}

	/**
	 * Stores the schedules the organizations suggest and rebuilds pendingSchedules from them.
	 */
	public void refreshExpectedSchedules(final OrganizationCallback callback) {
		FleetManager.GetExpectedSchedules(new ExpectedSchedulesQueryHandler(this, callback));
	}

	/**
	 * Collects the schedule overrides, then queries the schedules; ScheduleSyncTask applies both
	 * and reports to callback.
	 */
	public static class ScheduleFetch implements QueryHandler {
		public final FleetService service;
		public final OrganizationCallback callback;

		public ScheduleFetch(FleetService service, OrganizationCallback callback) {
			this.service = service;
			this.callback = callback;
		}

		@Override
		public void Result(final Object result) {
			// Builds a map from orgId to override type. Entries with a null or empty type are
			// dropped, and a repeated orgId keeps the last type.
			ArrayList<ScheduleOverride> squer2 = (ArrayList<ScheduleOverride>)result;

			final SparseArray<String> overrideMap = new SparseArray<String>();

			for(ScheduleOverride override: squer2){
				int orgId = override.OrgId();
				String overrideType = override.Type();
				if (overrideType != null && !overrideType.isEmpty()) {
					overrideMap.put(orgId, overrideType);
				}
			}

			// The map and this handler go to ScheduleQueryHandler, which reaches service and
			// callback through this handler.
			FleetManager.GetSchedules(new ScheduleQueryHandler(this, overrideMap));
		}

		@Override
		public void OnFail(int error, String message) {
			Diag.i(LOG_TAG, "GetScheduleOverrides KO:" + message);
			if (callback != null) {
				callback.onError(12 + "-" + error);
			}
		}
	}

	/**
	 * Reloads the stored schedules, then recomputes the on-duty state from them.
	 */
	public void load() {
		// A null read leaves the in-memory list untouched. A non-null read replaces it, drops
		// schedules without an organization and sorts the rest by organization.
		List<BWSchedule> stored = database.readSchedules(false);
		synchronized (schedules) {
			if (stored != null) {
				schedules.clear();
				for (BWSchedule schedule : stored) {
					if (schedule.getBwOrganisation() != null) {
						schedules.add(schedule);
					}
				}
				Collections.sort(schedules, BWSchedule.COMPARATOR_SCHEDULE_BY_ORG);
			}
		}
		// Runs outside the lock, since updateOnDutyState takes the lock itself. The result is not
		// checked, so load sends no broadcast.
		updateOnDutyState();
	}

	/**
	 * Zeroing the stamps makes the next staleness check query the server. onDuty and
	 * nextDutyChange keep their values.
	 */
	public void clear() {
		synchronized(schedules) {
			schedules.clear();
		}	
		synchronized(pendingSchedules) {
			pendingSchedules.clear();
		}
		synchronized (organizations) {
			organizations.clear();
		}
		lastFullRefresh = 0;
		lastGroupsRefresh = 0;
	}
	
	public static interface PlainMarker { }
	
	public static interface PlainCallback { };
	
	
	/**
	 * Skips null schedules, suggested schedules, no-op changes and organizations missing from the
	 * database. Otherwise it applies the new state locally before any server call.
	 * ScheduleOverrideTask then sends the change, and OverrideResultCallback restores
	 * previousState if that fails.
	 */
	public void setScheduleState(BWSchedule schedule, final BWSchedule.ScheduleStateEnum newState) {
		if (schedule == null || schedule.getSuggested() || newState == schedule.getState())
			return;
		
		final BWOrganization organization = database.readOrganization(schedule.getOrgId());
		if (organization == null) {
			return;
		}
		
		final BWSchedule.ScheduleStateEnum previousState = schedule.getState();
		schedule.setState(newState);
		synchronized (schedules) {
			for (int i = 0; i < schedules.size(); ++i) {
				// Only the first schedule with the same orgId is replaced. If none matches, the
				// list is unchanged and only the passed object carries the new state.
				if (schedules.get(i).getOrgId() == schedule.getOrgId()) {
					schedules.set(i, schedule);
					break;
				}
			}
		}
		
		BackgroundExecutor.execute(new ScheduleOverrideTask(this, schedule, previousState, newState, organization));
	}
	
	
	/**
	 * Sets onDuty true when any schedule is on duty now, or when there are no schedules. Sets
	 * nextDutyChange to the earliest upcoming switch to the opposite state. Returns true if either
	 * value changed. When the deciding on-duty schedule is forced on duty, no switch is searched
	 * and nextDutyChange becomes 0.
	 */
	public boolean updateOnDutyState() {
		boolean duty, activeSchedule;
		long transitionTime;

		boolean dataChanged = true;
		synchronized(schedules) {
			// Without any schedule the user counts as active
			activeSchedule = schedules.isEmpty();
			duty = false;
			transitionTime = 0;
			if (!schedules.isEmpty()) {
				for (BWSchedule schedule : schedules) {
					if (schedule.isOnDutyNow()) {
						activeSchedule = true;
						// Each on-duty schedule overwrites duty, so only the last on-duty schedule
						// in list order decides whether the state is forced.
						duty = schedule.getState() == BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_FORCE_ON_DUTY;
					}
				}
			}
			if (!duty) {
				// Looks for the switch that would flip the current state: to off duty while
				// active, to on duty while inactive.
				boolean newState = !activeSchedule;

				for (BWSchedule _schedule : schedules) {

					long transitionTimeD = _schedule.nextDutySwitchTo(newState);
					if (transitionTimeD == 0) {
						continue;
					}

					// Keeps the earliest nonzero switch time. An off-duty switch is skipped when
					// some schedule is still on duty just after it. For example, if A ends at 100
					// but B covers 101, A's 100 is ignored.
					if (transitionTime == 0 || transitionTime > transitionTimeD) {
						if (!newState) {
							if (isOnDutyBetween(transitionTimeD + 1, transitionTimeD + 1)) {
								continue;
							}
						}
						transitionTime = transitionTimeD;
					}
				}
			}

			// The comparison happens before the overwrite, so the caller can tell whether a
			// broadcast is needed.
			if (onDuty == activeSchedule && nextDutyChange == transitionTime) {
				dataChanged = false;
			}
			onDuty = activeSchedule;
			nextDutyChange = transitionTime;
		}
		return dataChanged;
	}
	
	/**
	 * Returns true when there are no schedules, or when any schedule reports isOnDutyTrip for the
	 * span.
	 */
	public boolean isOnDutyBetween(long start, long end) {
        synchronized (schedules) {
            if (schedules.size() == 0) {
                return true;
            }
            for (BWSchedule schedule : schedules) {
                if (schedule.isOnDutyTrip(start, end)) {
                    return true;
                }
            }
        }
        return false;
    }
}
