/*
 * Groups the schedule screens' host callbacks under the grid view click callback.
 */
package com.bridania.master.lineup.schedule;

import com.bridania.master.interfaces.OnClickGridViewCallback;

public interface ScheduleCallback extends OnClickGridViewCallback {
}
