/*
 * Callback that receives the schedule object after its work hours change.
 */
package app.common;

import com.talvolia.datamodel.BWSchedule;

/**
 * Told when the work hours of a schedule were edited and saved.
 */
public interface WorkHoursListener {
  void onScheduleChanged(BWSchedule schedule);
}
