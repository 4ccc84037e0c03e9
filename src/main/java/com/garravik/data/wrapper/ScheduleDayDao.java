/*
 * Derives schedule days from events instead of loading them from JSON; both loader methods are
 * empty. It can collect the distinct days of a given event list and find the latest-starting day
 * that has any events.
 */
package com.garravik.data.wrapper;

import com.garravik.data.model.Event;
import com.garravik.data.model.ScheduleDay;
import com.garravik.data.wrapper.base.BaseScheduleDayDao;
import com.orm.query.Select;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ScheduleDayDao extends BaseScheduleDayDao implements DataLoaderModel {

    public void fromJSONObject(JSONObject jsonObj){

    }

    public void clearData(){ /* for interface only */  }

    public void fromJSONArray(JSONObject jsonObj){

    }

    /**
     * Keeps the first occurrence of each schedule day id in event order and skips events with no
     * day. Example: days with ids 2, 2, null, 5 give [2, 5].
     */
    public List<ScheduleDay> getUniqueScheduledDaysForEvents(List<Event> events) {
        List<ScheduleDay> scheduleDays = new ArrayList<>();

        for (Event event : events) {
            ScheduleDay scheduleDay = event.getScheduleDay();
            if (scheduleDay == null) continue;

            if (scheduleDays.size() == 0) {
                scheduleDays.add(scheduleDay);
                continue;
            }

            boolean shouldAdd = true;

            for (int i = 0; i < scheduleDays.size(); i++) {
                try {
                    if (scheduleDay.getScheduleDayId() == scheduleDays.get(i).getScheduleDayId()) {
                        shouldAdd = false;
                        break;
                    }
                }
                catch (NullPointerException ex) {
                    // The exception is printed and the scan goes on, so that comparison counts as
                    // no match.
                    ex.printStackTrace();
                }
            }

            if (shouldAdd) {
                scheduleDays.add(scheduleDay);
            }

        }

        return scheduleDays;
    }

    public ScheduleDay getLastScheduleDay(){
        List<ScheduleDay> scheduleDays = new ArrayList<>();

        // Sorted ascending by starts_at, so the last day kept is the latest one with events. Each
        // day costs one EventDao query, and null comes back when no day has events.
        List<ScheduleDay> allDays = Select.from(ScheduleDay.class).orderBy("starts_at").list();

        for (ScheduleDay sch : allDays){
            List<Event> events = new EventDao().getEventsByScheduleDay(sch);
            if (events.size() > 0){
                scheduleDays.add(sch);
            }
        }

        return scheduleDays.size() > 0 ? scheduleDays.get(scheduleDays.size() -1) : null;
    }

}
