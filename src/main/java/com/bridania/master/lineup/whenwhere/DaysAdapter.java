/*
 * Drop-down adapter for the action-bar spinner that picks a schedule day. The closed spinner shows
 * a fixed title over a day label: TODAY, a weekday, or a short date, chosen by a preference. Each
 * drop-down row shows the day's name, or its weekday, over its full date, and the row stored by
 * onDaySelected is drawn highlighted. When the all-days flag is on, position 0 is an all-days
 * entry showing the date range, and every day moves down one position. All date formatting uses
 * the current exposition's time zone, fixed once when the class loads, and getPositionOnDate maps
 * a calendar day to an index in the list.
 */
package com.bridania.master.lineup.whenwhere;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.ActionBarSpinnerAdapter;
import com.bridania.master.data.ExpositionManager;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.util.Utils;
import com.garravik.data.model.ScheduleDay;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DaysAdapter extends ActionBarSpinnerAdapter {
    private static final String TAG = DaysAdapter.class.getSimpleName();

    private static final SimpleDateFormat FORMAT_DATE = new SimpleDateFormat("MMMM d", Locale.getDefault());
    private static final SimpleDateFormat FORMAT_DATE_SHORT = new SimpleDateFormat("MMM d", Locale.getDefault());
    private static final SimpleDateFormat FORMAT_DAY = new SimpleDateFormat("EEEE", Locale.getDefault());
    private static final SimpleDateFormat FORMAT_DAY_OF_MONTH = new SimpleDateFormat("d", Locale.getDefault());
    private static final SimpleDateFormat FORMAT_DAY_DATE = new SimpleDateFormat("EEE MM/dd", Locale.getDefault());
    /**
     * Being static final, the zone is taken from the exposition current at class load; the static
     * block then applies it to every formatter.
     */
    private static final TimeZone TIMEZONE = TimeZone.getTimeZone(ExpositionManager.getCurrentExposition().getTimezone());
    
    /**
     * Drop-down row drawn highlighted; changed only by onDaySelected.
     */
    private int mSelectedPosition = 0;
    private List<ScheduleDay> mDays;
    /**
     * When true, position 0 is the all-days entry and mDays index i sits at position i + 1.
     */
    private boolean mHasAllDays;
    private String mTodayText, mAllDaysText;
    private Context mContext;

    static {
	    FORMAT_DATE.setTimeZone(TIMEZONE);
	    FORMAT_DATE_SHORT.setTimeZone(TIMEZONE);
	    FORMAT_DAY.setTimeZone(TIMEZONE);
	    FORMAT_DAY_OF_MONTH.setTimeZone(TIMEZONE);
	    FORMAT_DAY_DATE.setTimeZone(TIMEZONE);
    }

    public DaysAdapter(Context context, List<ScheduleDay> days) {
        this.mDays = days;
        this.mTodayText = context.getString(R.string.today).toUpperCase(Locale.getDefault());
        this.mAllDaysText = context.getString(R.string.all_days);
        this.mContext = context;
        setTwoLineEnabled(true);
    }

    @Override
    public int getCount() {
        if (mDays == null) {
            return 0;
        }

        // For example, 3 days plus the all-days entry give a count of 4.
        return mDays.size() + (mHasAllDays ? 1 : 0);
    }

    @Override
    public ScheduleDay getItem(int position) {
        // Position 0 is the all-days entry, which has no ScheduleDay, so it maps to null;
        // otherwise position 2 returns mDays.get(1).
        if (mHasAllDays) {
            if (position == 0) {
                return null;
            }

            return mDays.get(position - 1);
        } else {
            // Positions past the end fall back to the last day; for example, position 5 with 3
            // days returns index 2.
            if (position >= mDays.size()) {
                return mDays.get(mDays.size() - 1);
            }

            return mDays.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
    	View view = super.getDropDownView(position, convertView, parent);
    	// The highlighted row gets the main color and white text; the others get the selector
    	// background and black text.
    	boolean isSelected = mSelectedPosition == position;
    	view.setBackgroundResource(isSelected ? R.color.main_fest_color : R.drawable.action_bar_spinner_item_selector);
    	((TextView) view.findViewById(R.id.text1)).setTextColor(isSelected ? Color.WHITE : Color.BLACK);
    	((TextView) view.findViewById(R.id.text2)).setTextColor(isSelected ? Color.WHITE : Color.BLACK);
    	return view;
    }
    
    @Override
    public CharSequence getDropDownText1(int position) {
    	ScheduleDay scheduleDay = getItem(position);
    	// A null or empty name falls back to the long weekday label, or TODAY.
    	return scheduleDay.getName() != null && !scheduleDay.getName().equals("") ? scheduleDay.getName() : getDateText(position, false);
    }

    @Override
    public CharSequence getDropDownText2(int position) {
    	CharSequence result;
    	
        if (mHasAllDays && position == 0) {
            result = getAllDaysSubtitle();
        } else {
            ScheduleDay scheduleDay = getItem(position);
            Date dayStartsAt = new Date(Utils.getTimeInMillis(scheduleDay.getStartsAt()));
            result = FORMAT_DATE.format(dayStartsAt).toUpperCase(Locale.getDefault());
        }

        return result;
    }

    private CharSequence getAllDaysSubtitle() {
        String result = "";

        // The range runs from the first list entry to the last: "JULY 4-6" within one month, or
        // "JUN 30-JUL 2" across months. Only the MONTH field is compared, not the year.
        if (mDays != null && mDays.size() >= 1) {
            ScheduleDay firstDay = mDays.get(0);
            ScheduleDay lastDay = mDays.get(mDays.size() - 1);

            Date firstDate = new Date(Utils.getTimeInMillis(firstDay.getStartsAt()));
            Date lastDate = new Date(Utils.getTimeInMillis(lastDay.getStartsAt()));


            String firstDayString, lastDayString;

            // The calendars use the exposition zone so that MONTH agrees with the dates the
            // formatters print.
            TimeZone tz = TimeZone.getTimeZone(ExpositionManager.getCurrentExposition().getTimezone());
            Calendar cal1 = Calendar.getInstance(tz), cal2 = Calendar.getInstance(tz);

            cal1.setTime(firstDate);
            cal2.setTime(lastDate);

            if (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)) {
                firstDayString = FORMAT_DATE.format(firstDate).toUpperCase(Locale.getDefault());
                lastDayString = FORMAT_DAY_OF_MONTH.format(lastDate);
            } else {
                firstDayString = FORMAT_DATE_SHORT.format(firstDate).toUpperCase(Locale.getDefault());
                lastDayString = FORMAT_DATE_SHORT.format(lastDate).toUpperCase(Locale.getDefault());
            }

            result = firstDayString + "-" + lastDayString;
        }

        return result;
    }
    
    @Override
    public CharSequence getText(int position) {
        // The top line of the closed spinner is the same title for every position.
        return mContext.getString(R.string.menu_dates_spinner_title);
    }
    
    @Override
	public CharSequence getText2(int position) {
        // With the preference on, the label uses the short "EEE MM/dd" form; otherwise it uses the
        // full weekday.
        return getDateText(position, PreferencesFactory.getActiveAppPreferences().getShowSelectedDayEvents());
	}
    
    private CharSequence getDateText(int position, boolean isShortFormat) {
    	String result;
    	
        if (mHasAllDays && position == 0) {
            result = mAllDaysText;
        } else {
        	ScheduleDay scheduleDay = getItem(position);
        	
        	// A null day is logged and shown as an empty label instead of throwing.
        	if (scheduleDay != null) {
	            Date dayStartsAt = new Date(Utils.getTimeInMillis(scheduleDay.getStartsAt()));
	            // TODAY is checked before either date format, so the current day always shows as
	            // TODAY.
	            if (isToday(dayStartsAt)) {
	                result = mTodayText;
	            } else {
	                if (isShortFormat) {
	                    result = FORMAT_DAY_DATE.format(dayStartsAt).toUpperCase(Locale.getDefault());
	                } else {
	                    result = FORMAT_DAY.format(dayStartsAt).toUpperCase(Locale.getDefault());
	                }
	            }
        	} else {
        		Log.e(TAG, "SCHEDULE DAY IS NULL");
        		result = "";
        	}
        }

        return result;
    }
    
    public void onDaySelected(int day) {
    	// The value is a raw spinner position, so it includes the all-days offset; callers must
    	// update it to keep the highlight in step with the selection.
    	mSelectedPosition = day;
    }
    
    /**
     * The loop returns the first day starting on or after the calendar's day of year. For example,
     * with day-of-year 190 and days at 189, 190 and 191, it returns 1. If none match, or the list
     * is empty, it returns 0. The date argument is not read.
     */
    public int getPositionOnDate(Date date, Calendar calendar) {
        int currentDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        ScheduleDay day;
        Calendar cal;

        // The result is an index into mDays, with no all-days offset added.
        for (int i = 0; i < mDays.size(); i++) {
        	day = mDays.get(i);
        	// Null entries are logged and skipped, so they can never be returned.
        	if (day != null) {
	            cal = Calendar.getInstance(TIMEZONE);
	            cal.setTimeInMillis(Utils.getTimeInMillis(day.getStartsAt()));
	
	            if (currentDayOfYear <= cal.get(Calendar.DAY_OF_YEAR)) {
	                return i;
	            }
        	} else {
        		Log.e(TAG, "SCHEDULE DAY IS NULL");
        	}
        }

        return 0;
    }

    private boolean isToday(Date date) {
        // The day is compared in the exposition zone against TimeUtils' current calendar, using
        // the year, month and day-of-month fields.
        Calendar dateCalendar = Calendar.getInstance(TIMEZONE, Locale.getDefault());
        dateCalendar.setTime(date);

        Calendar calendar = TimeUtils.getCurrentCalendar();

        if (dateCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && dateCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
                && dateCalendar.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)) {
            return true;
        }

        return false;
    }
}
