/*
 * Decides where a day header goes between adjacent events in a SeparatorAdapter list, and builds
 * that header view. needsSeparator compares the schedule-day ids of the left and right events.
 * makeSeparator labels the header with the day's name, or, when the name is empty, with the day's
 * start formatted after conversion with the current exposition's time zone.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.data.ExpositionManager;
import com.bridania.master.util.TimeUtils;
import com.garravik.data.model.Event;
import com.garravik.data.model.ScheduleDay;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class EventDaySeparatorFactory implements SeparatorAdapter.SeparatorFactory<Event> {

    public static final String TAG = EventDaySeparatorFactory.class.getSimpleName();

    private final LayoutInflater mInflater;

    /**
     * The context is kept only to back the field; the inflater built from it does the view work.
     */
    private Context mContext;

    public EventDaySeparatorFactory(Context context) {
        mInflater = LayoutInflater.from(context);

        mContext = context;
    }

    /**
     * A separator is returned when the left event is null, when either event lacks a ScheduleDay,
     * when the right event is null, or when the ids differ. For example, ids 3 and 3 give false, 3
     * and 4 give true, 3 and 9 give false, and a left event with no day gives true.
     */
    @Override
    public boolean needsSeparator(Event aLeft, Event aRight) {

        boolean needsSeparator = true;
        boolean dateEquals = false;

        if (aLeft == null) {
            needsSeparator = true;
        } else if (aLeft != null) {

            ScheduleDay leftScheduleDay = aLeft.getScheduleDay();
            long leftDay = -1;

            if (leftScheduleDay != null) {
                leftDay = leftScheduleDay.getScheduleDayId();

                if (aRight != null) {

                    ScheduleDay rightScheduleDay = aRight.getScheduleDay();
                    long rightDay = -2;

                    if (rightScheduleDay != null) {

                        rightDay = rightScheduleDay.getScheduleDayId();

                        // A stored id of -1 on either side forces a separator, the same as a
                        // missing day.
                        if (leftDay != -1 && rightDay != -1) {

                            // A pair where either id is 9 never gets a separator, even when the
                            // other id differs.
                            if (leftDay != 9 && rightDay != 9) {

                                dateEquals = leftDay == rightDay;
                                needsSeparator = !dateEquals;
                            } else {
                                needsSeparator = false;
                            }
                        } else {
                            needsSeparator = true;
                        }
                    } else {
                        needsSeparator = true;
                    }
                } else {
                    needsSeparator = true;
                }
            } else {
                needsSeparator = true;
            }
        } else {
            needsSeparator = true;
        }

        return needsSeparator;
    }

    @Override
    public View makeSeparator(Event object, View convertView) {

        if (convertView == null) {
            // The view is inflated with a null parent, so it is created without a parent's layout
            // params; a recycled view is reused with only its text rewritten.
            convertView = mInflater.inflate(R.layout.list_separator_day, null);
        }

        //Setup date layout
        ScheduleDay day = object.getScheduleDay();
        TextView dateText = (TextView)convertView.findViewById(R.id.text);

        if (day != null) {

            String dateString;

            // An empty name is treated like a missing one and falls back to the formatted date.
            if (day.getName() != null && !day.getName().equals("")) {

                dateString = day.getName();
            } else {

                // The pattern gives the full weekday, the full month name and a two-digit day in
                // the device locale; for example, day 4 prints as "04".
                SimpleDateFormat format = new SimpleDateFormat("EEEE, MMMM dd", Locale.getDefault());
                // The formatter uses the device's default time zone on the millisecond value that
                // TimeUtils returns.
                dateString = "" + format.format(TimeUtils.getTimeInMillis(day.getStartsAt(), ExpositionManager.getCurrentExposition().getTimezone())).toString();
            }

            dateText.setText(dateString);

        } else {
            // No text is set in this case, so a recycled header keeps whatever label it last
            // showed.
            Log.e(TAG, "SCHEDULE DAY IS NULL");
        }

        return convertView;
    }
}
