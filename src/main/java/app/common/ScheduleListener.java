/*
 * Callback that receives the previous and the new BWSchedule when a schedule changes.
 */
package app.common;

import com.talvolia.datamodel.BWSchedule;

public interface ScheduleListener {

  void onScheduleChanged(BWSchedule oldSchedule, BWSchedule newSchedule);
}
