package com.bridania.master.nowandnext;

import android.text.format.DateUtils;

import com.bridania.master.util.TimeUtils;
import com.garravik.data.model.Event;

import java.util.List;

/**
 * Holds the footer's event list and the window it covers, from now to now plus an interval that
 * defaults to one hour. The constructor fills the list through the subclass's loadData, which runs
 * before any subclass field initializers.
 */
public abstract class BaseNowAndNextFooterDataLoader {

    protected List<Event> mEventList;
    private long mTimeInterval;

    public BaseNowAndNextFooterDataLoader() {
        this(DateUtils.HOUR_IN_MILLIS);
    }

    public BaseNowAndNextFooterDataLoader(long interval) {
        mTimeInterval = interval;
        mEventList = loadData();
    }

    protected long getUpperBound() {
        return TimeUtils.getCurrentTime() + mTimeInterval;
    }

    public abstract boolean isDataValid();
    public abstract List<Event> loadData();
}
