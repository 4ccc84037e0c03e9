/*
 * Loads the events happening now or starting within the interval through the event DAO. The list
 * counts as stale once any event in it has fully ended or starts after the window closes.
 */
package com.bridania.master.nowandnext;

import com.bridania.master.util.TimeUtils;
import com.garravik.data.model.Event;
import com.garravik.data.wrapper.EventDao;

import java.util.List;

public class FestNowAndNextFooterDataLoader extends BaseNowAndNextFooterDataLoader {

    private static final String TAG = FestNowAndNextFooterDataLoader.class.getSimpleName();

    public FestNowAndNextFooterDataLoader() {}

    @Override
    public List<Event> loadData() {
        long currentTime = TimeUtils.getCurrentTime();
        long upperBound = getUpperBound();

        EventDao eventDao = new EventDao();

        return eventDao.getNowAndNextEvents(currentTime, upperBound);
    }

    @Override
    public boolean isDataValid() {

        for (int i = 0; i < mEventList.size(); i++) {
            Event event = mEventList.get(i);

            // For example, with now at 10:00 and a one-hour window, an event from 9:00 to 9:30 or
            // one starting at 11:15 makes the list stale. An event from 9:30 to 10:30 does not. An
            // empty list always counts as valid.
            if ((event.getStartsAtInMillis() < TimeUtils.getCurrentTime() &&
                    event.getEndsAtInMillis() < TimeUtils.getCurrentTime()) ||
                    (event.getStartsAtInMillis() > getUpperBound())) {
                return false;
            }
        }

        return true;
    }

}
