/*
 * Saves a schedule when BackgroundExecutor calls onComplete. A non-suggested schedule first
 * replaces the in-memory entry for its organization and may trigger the schedule broadcast. The
 * schedule is then written locally through ScheduleSaver and sent to the server with SetSchedule.
 */
package app.service;

import com.talvolia.datamodel.BWSchedule;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;
import com.mivaren.context.FleetManager;

import app.common.BackgroundExecutor;

public class SetScheduleTask implements BackgroundExecutor.Callback {
	public final FleetService owner;
	public final BWSchedule schedule;

	public SetScheduleTask(FleetService owner, BWSchedule schedule) {
		this.owner = owner;
		this.schedule = schedule;
	}

	@Override
	public void onComplete() {
		if (!schedule.getSuggested()) {
			synchronized (owner.schedules) {
				for (int i = 0; i < owner.schedules.size(); ++i) {
					if (owner.schedules.get(i).getOrgId() == schedule.getOrgId()) {
						owner.schedules.set(i, schedule);
						break;
					}
				}
			}

			FleetService.broadcastScheduleUpdate(owner);
		}

		DatabaseHelper database = owner.database;
		// The local write happens before the server call and does not depend on its result.
		// Success saves the schedule once more through saveSchedule, and failure only logs.
		database.writeTransaction(new ScheduleSaver(database, schedule, 0));

		Diag.d(FleetService.LOG_TAG, "SetSchedule...");
		FleetManager.SetSchedule(schedule.schedule(), new CompletionListener() {
			@Override
			public void OnSuccess() {
				Diag.d(FleetService.LOG_TAG, "SetSchedule OK");
				owner.database.saveSchedule(schedule);
			}

			@Override
			public void OnFail(int result, String message) {
				Diag.d(FleetService.LOG_TAG, "SetSchedule KO");
			}
		});
	}
}
