/*
 * Binds a performer's events to list rows that show the event's time, day or date, stage, ticket
 * link, alert message and ratings, plus controls to add the event to the user's schedule and to
 * set a reminder. getView reuses rows through a view holder, fills each one from its Event, and
 * attaches listeners that open the stage, ticket or review screens. The alert control cancels any
 * existing reminder first. It then either says the event has already started or opens a
 * time-picker dialog, whose duration becomes an AlarmManager broadcast to NotificationReceiver and
 * a stored EventAlert. launchAlert and cancelAlert build the same request code from the event id,
 * so they address the same pending broadcast. The schedule button toggles the local attending
 * record through AttendingDao, posts or deletes it on the server through UserDataLoader, restyles
 * the button and records an analytics event.
 */
package com.bridania.master.lineup.performer;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.data.DataLoader;
import com.bridania.master.data.ExpositionManager;
import com.bridania.master.data.UserDataLoader;
import com.bridania.master.lineup.event.EventReviewActivity;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.model.EventAlert;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.sharing.ScheduleShareManager;
import com.bridania.master.util.NotificationReceiver;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestImageView;
import com.bridania.master.web.WebActivity;
import com.garravik.data.model.Attending;
import com.garravik.data.model.Event;
import com.garravik.data.model.Place;
import com.garravik.data.model.ScheduleDay;
import com.garravik.data.wrapper.AttendingDao;
import com.garravik.data.wrapper.EventDao;

import java.util.Calendar;
import java.util.List;

public class ScheduleAdapter extends BaseAdapter {
    private final static String TAG = ScheduleAdapter.class.getSimpleName();
    /**
     * Read once, when the adapter is created, from the current exposition; every start, end,
     * weekday and date label in getView is formatted in this zone rather than the device's.
     */
    private final String timezone = ExpositionManager.getCurrentExposition().getTimezone();
    private List<Event> eventList;
    private long mPerformerId;
    /**
     * context holds the application context and serves strings, resources, alarms and broadcasts;
     * activity is kept for building dialogs, which need an activity window to be shown.
     */
    private FragmentActivity activity;
    private Context context;
    /**
     * Shared across all rows and set to an empty string at the start of each getView call; the
     * type styling, the rating tint and setScheduleBtnBackground read it to choose between a type
     * color and the default styling.
     */
    private String eventTypeColor;

    public ScheduleAdapter(Context c, List<Event> eventListParam, long performerId,
                           FragmentActivity activityParam) {
        context = c.getApplicationContext();
        eventList = eventListParam;
        mPerformerId = performerId;
        activity = activityParam;
    }

    @Override
    public int getCount() {
        return eventList.size();
    }

    @Override
    public Object getItem(int pos) {
        return eventList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The row id is the event's own id, not its position in the list.
        return eventList.get(pos).getEventId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ScheduleViewHolder holder;
        // With no recycled row, the layout is inflated once and each child view is cached in a
        // holder stored as the row's tag, so later calls that pass a convertView skip the
        // findViewById lookups.
        if (v == null) {
            holder = new ScheduleViewHolder();

            LayoutInflater vi = LayoutInflater.from(parent.getContext());
            v = vi.inflate(R.layout.artist_detail_schedule, parent, false);

            holder.schedule = v.findViewById(R.id.artist_detail_schedule_add_btn);
            holder.scheduleImg = (ImageView) v
                    .findViewById(R.id.artist_detail_schedule_add_img);
            holder.scheduleTxt = (TextView) v.findViewById(R.id.artist_detail_schedule_add_txt);
            holder.scheduleTime = (TextView) v.findViewById(R.id.artist_detail_schedule_time);
            holder.stage = (TextView) v.findViewById(R.id.artist_detail_schedule_event_stage);
            holder.stageLayout = (RelativeLayout) v
                    .findViewById(R.id.artist_detail_schedule_stage_container);
            holder.participants = (TextView) v
                    .findViewById(R.id.artist_detail_schedule_multi_participants);
            holder.multiLayout = (ViewGroup) v
                    .findViewById(R.id.artist_detail_schedule_multi_container);
            holder.alert = (ViewGroup) v.findViewById(R.id.artist_detail_schedule_alert_container);
            holder.alertText = (TextView) v.findViewById(R.id.artist_detail_schedule_alert_text);

            holder.ticketsLayout = (ViewGroup) v
                    .findViewById(R.id.artist_detail_schedule_tickets_container);
            holder.day = (TextView) v.findViewById(R.id.artist_detail_schedule_day);
            holder.date = (TextView) v.findViewById(R.id.artist_detail_schedule_date);
            holder.eventAlertLayout = (ViewGroup) v
                    .findViewById(R.id.artist_detail_schedule_alert_message_container);
            holder.eventAlertText = (TextView) v
                    .findViewById(R.id.artist_detail_schedule_alert_message_txt);

            holder.reviewLayout = (ViewGroup) v
                    .findViewById(R.id.artist_detail_schedule_reviews_container);
            holder.writeReviewLayout = (ViewGroup) v
                    .findViewById(R.id.artist_detail_schedule_write_review_container);
            holder.rating = (RatingHolder) v.findViewById(R.id.artist_detail_rating);
            holder.ratingText = (TextView) v.findViewById(R.id.artist_detail_reviews);

            holder.tixRemainingTxt = (TextView) v
                    .findViewById(R.id.artist_detail_schedule_tickets_remaining);

            holder.tag1 = (TextView) v.findViewById(R.id.artist_detail_schedule_tag1);
            holder.tag2 = (TextView) v.findViewById(R.id.artist_detail_schedule_tag2);

            holder.sideColor = v.findViewById(R.id.event_type_side_color);
            holder.type = (TextView) v.findViewById(R.id.event_list_item_type);
            holder.eventTypeLayout = (RelativeLayout) v
                    .findViewById(R.id.artist_detail_schedule_event_type_container);

            v.setTag(holder);
        } else {
            // A recycled row reuses its cached holder; the views may still show the previous
            // event's values until the code below overwrites or hides them.
            holder = (ScheduleViewHolder) convertView.getTag();
        }

        final Event event = (Event) getItem(position);
        final long eventId = event.getEventId();

        //set color
        eventTypeColor = "";
        // The type container is hidden and the side stripe made invisible when no color is set or
        // the preferences hide type colors; otherwise the color tints the type text, its left
        // compound drawable and the side stripe.
        if (eventTypeColor == null || eventTypeColor.isEmpty() ||
                PreferencesFactory.getActiveAppPreferences().hideEventTypeColor()) {
            if (holder.eventTypeLayout != null)
                holder.eventTypeLayout.setVisibility(View.GONE);
            if (holder.sideColor != null)
                holder.sideColor.setVisibility(View.INVISIBLE);
        } else {
            holder.type.setTextColor(Color.parseColor(eventTypeColor));
            Drawable eventTypeIc = holder.type.getCompoundDrawables()[0];
            eventTypeIc.setColorFilter(Color.parseColor(eventTypeColor), PorterDuff.Mode.SRC_ATOP);
            holder.type.setCompoundDrawables(eventTypeIc, null, null, null);
            holder.sideColor.setBackgroundColor(Color.parseColor(eventTypeColor));
        }

        // handle schedule item
        if (PreferencesFactory.getActiveAppPreferences().getShouldRemoveMySchedule()) {
            // When the schedule feature is removed in the preferences, the add button is hidden.
            holder.schedule.setVisibility(View.GONE);
        } else {
            // onClickAdd reads this Long tag back as the event id, so it must be set before any
            // click on the button.
            holder.schedule.setTag(Long.valueOf(event.getEventId()));
        }

        // Both tag labels start hidden on every bind, and nothing below shows them again.
        holder.tag1.setVisibility(View.GONE);
        holder.tag2.setVisibility(View.GONE);

        // The alert control gets a click handler only when event alerts are enabled; otherwise the
        // whole control is hidden.
        if (PreferencesFactory.getActiveAppPreferences().isEventAlertEnabled()) {
            holder.alert.setTag(Long.valueOf(eventId));
            // A final copy of the holder, so that the OK handler inside the dialog can refresh
            // this row's alert text.
            final ScheduleViewHolder viewHolder = holder;

            holder.alert.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.i(TAG, "ArtistDetail, Alert button clicked");
                    // Any pending alarm and stored alert are dropped before anything else. As a
                    // result, closing the dialog without pressing OK leaves the event with no
                    // alert. It also means the broadcast that launchAlert builds later is created
                    // fresh instead of matching the old one.
                    cancelAlert(eventId);

                    long millis = TimeUtils.getCurrentTime();
                    // An event whose start time has already passed cannot take a reminder, so the
                    // user only sees a message naming the event.
                    if (millis >= event.getStartsAtInMillis()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(context.getString(R.string.artist_detail_already_played, event.getName()));
                        builder.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        builder.show();
                    } else {
                        // The custom dialog hosts a 24-hour time picker that is read as a
                        // duration: the hour and minute chosen are how long before the start the
                        // reminder fires, and the picker starts at 0:00.
                        final Dialog timerDialog = new Dialog(activity);
                        timerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        timerDialog.setContentView(R.layout.time_picker_dialog);
                        final TextView timerTitle = (TextView) timerDialog.findViewById(R.id.title);
                        final Button okBtn = (Button) timerDialog.findViewById(R.id.ok);
                        final TimePicker timePicker = (TimePicker) timerDialog.findViewById(R.id.timePicker);
                        timePicker.setIs24HourView(true);
                        timePicker.setCurrentHour(Integer.valueOf(0));
                        timePicker.setCurrentMinute(Integer.valueOf(0));
                        timerTitle.setText(context.getString(R.string.duration_title1) + " " + timePicker.getCurrentHour() + " " + context.getString(R.string.duration_title2) + " " + timePicker.getCurrentMinute() + " " + context.getString(R.string.duration_title3));


                        // The title is rewritten on each change, with the minute padded to two
                        // digits by formatNumber; for example, 1 hour and 5 minutes shows as 1 and
                        // 05.
                        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                            @Override
                            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                                timerTitle.setText(context.getString(R.string.duration_title1) + " " + hourOfDay + " " + context.getString(R.string.duration_title2) + " " + formatNumber(minute) + " " + context.getString(R.string.duration_title3));
                            }
                        });

                        okBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int hoursBefore = timePicker.getCurrentHour();
                                int minutesBefore = timePicker.getCurrentMinute();
                                // The event is read from the list by the row's position when OK is
                                // clicked, and this local variable shadows the captured event.
                                Event event = eventList.get(position);


                                // The trigger time is the start time minus the chosen duration;
                                // for example, a 20:00 start with 1 hour 30 minutes picked gives a
                                // trigger at 18:30.
                                Calendar notificationCal = Calendar.getInstance();
                                long startTimeMillis = event.getStartsAtInMillis();
                                notificationCal.setTimeInMillis(startTimeMillis);
                                notificationCal.add(Calendar.HOUR, -hoursBefore);
                                notificationCal.add(Calendar.MINUTE, -minutesBefore);

                                Calendar startCal = Calendar.getInstance();
                                startCal.setTimeInMillis(startTimeMillis);
                                // An alarm is registered even for a zero duration. The branch
                                // below then cancels it at once, because cancelAlert rebuilds a
                                // matching broadcast with the same request code.
                                launchAlert(event.getEventId(), notificationCal, startCal);

                                if (hoursBefore == 0 && minutesBefore == 0) { // No alert was actually scheduled, no need to store anything.
                                    cancelAlert(event.getEventId());
                                } else {
                                    // refreshAlertText checks this stored EventAlert, so the alert
                                    // is saved before the text is refreshed below.
                                    PreferencesFactory.getEventPreferences().setEventAlert(new EventAlert(event.getEventId(), hoursBefore, minutesBefore, true));
                                }


                                timerDialog.dismiss();

                                // The captured holder and id are used rather than the dialog's
                                // views, so the row that opened the dialog is the one updated.
                                refreshAlertText(viewHolder.alertText, eventId);
                            }
                        });

                        timerDialog.show();
                    }
                }
            });
        } else {
            holder.alert.setVisibility(View.GONE);
        }

        // This runs on every bind, so a recycled row shows this event's alert state rather than
        // the previous event's.
        refreshAlertText(holder.alertText, event.getEventId());

        ScheduleDay scheduleDay = event.getScheduleDay();

        // Schedule Day
        if (scheduleDay != null) {

            // The time range and day labels are written only when the event has a schedule day.
            holder.scheduleTime.setText(Utils.getHhMmXM(event.getStartsAtInMillis(), timezone) + " - " + Utils.getHhMmXM(event.getEndsAtInMillis(), timezone));

            // An unnamed schedule day shows the weekday and a month-day date such as Jul 04, both
            // computed in the exposition's zone; a named day replaces the weekday and hides the
            // date.
            if (scheduleDay.getName() == null || scheduleDay.getName().equals("")) {
                holder.day.setText(Utils.getDayOfWeek(event.getStartsAtInMillis(), timezone));
                holder.date.setText(Utils.getFormattedTimeString("MMM dd", event.getStartsAtInMillis(), timezone));
                holder.date.setVisibility(View.VISIBLE);
            } else {
                holder.day.setText(scheduleDay.getName());
                holder.date.setVisibility(View.GONE);
            }
        }

        //Ticketing Info
        if (event.getTicketingUrl() == null || event.getTicketingUrl().equals("")) {
            // The tickets row is shown only when the ticketing URL is non-empty.
            holder.ticketsLayout.setVisibility(View.GONE);
        } else {
            holder.ticketsLayout.setVisibility(View.VISIBLE);
            holder.ticketsLayout.setTag(event.getTicketUrl());
        }

        // Event Alert
        if (event.getAlert() == null || event.getAlert().equals("")) {
            // The event's own alert message, if it has one, is shown in its banner; otherwise the
            // banner is hidden.
            holder.eventAlertLayout.setVisibility(View.GONE);
        } else {
            holder.eventAlertLayout.setVisibility(View.VISIBLE);
            holder.eventAlertText.setText(event.getAlert());
        }

        // A missing place surfaces as a NullPointerException from getPlace(). It is caught here,
        // and the stage row is hidden instead of the list failing.
        try {
            holder.stageLayout.setTag(event.getPlace().getPlaceId());
            holder.stage.setText(event.getPlace().getName());
            holder.stageLayout.setVisibility(View.VISIBLE);
        } catch (NullPointerException ex) {
            Log.e(TAG, "NPE when setting stage text. EventId: " + event.getEventId());
            holder.stageLayout.setVisibility(View.GONE);
        }

        //Reviews
        if (PreferencesFactory.getActiveAppPreferences().getEventReviewsEnabled()) {

            String reviewLabel = context.getString(R.string.review_label);
            // Any count other than one, zero included, takes the plural label; for example, 0
            // reviews, 1 review, 2 reviews.
            if (event.getRatingsCount() != 1) {
                reviewLabel = context.getString(R.string.reviews_label);
            }
            // The stars use the default tint unless a type color is set and not hidden, which is
            // the same rule used for the type stripe.
            if (eventTypeColor == null || eventTypeColor.isEmpty() ||
                    PreferencesFactory.getActiveAppPreferences().hideEventTypeColor()) {
                holder.rating.setRating(event.getAverageRating());
            } else {
                holder.rating.setRating(event.getAverageRating(), "#" + eventTypeColor);
            }

            holder.ratingText.setText(event.getRatingsCount() + " " + reviewLabel);

            holder.reviewLayout.setTag(eventId);
            holder.writeReviewLayout.setTag(eventId);
        } else {
            // When reviews are disabled, only the reviews container is hidden.
            holder.reviewLayout.setVisibility(View.GONE);
        }

        AttendingDao attendingDao = new AttendingDao();

        // The scheduled state is read from the local attending store on each bind, and the
        // button's label, icon and background all follow it.
        boolean isScheduled = attendingDao.isScheduled(event.getEventId());

        holder.tixRemainingTxt.setVisibility(View.GONE);

        holder.scheduleTxt.setText(isScheduled ? R.string.my_schedule_added : R.string.my_schedule_add);
        holder.scheduleImg.setImageResource(isScheduled ? R.drawable.event_detail_check_ic : R.drawable.event_detail_plus_ic);
        // true means the event is scheduled and gives the gray background; false gives the accent
        // or type color.
        setScheduleBtnBackground(holder.schedule, isScheduled);

        // Opens the stage screen with the place's id and link; this row is hidden when the place
        // is null, as handled above.
        holder.stageLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), StageActivity.class);
                intent.putExtra("StageId", event.getPlace().getPlaceId());
                intent.putExtra("place_url", event.getPlace().getLink());
                v.getContext().startActivity(intent);
            }
        });

        // Opens the ticketing URL in the in-app web screen.
        holder.ticketsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), WebActivity.class);
                i.putExtra("webview_url", event.getTicketingUrl());
                v.getContext().startActivity(i);
            }
        });

        holder.schedule.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickAdd(v);
            }
        });

        holder.reviewLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(v.getContext(), EventReviewActivity.class);
                intent.putExtra("event_id", eventId);
                v.getContext().startActivity(intent);
            }
        });

        // Dispatches on the id of the clicked view. The add-button id toggles scheduling, and the
        // tickets id opens the ticket URL. The multi-participants id shows a toast when no
        // performer id is tagged. The other listed ids do nothing.
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final int id = v.getId();

                if (id == R.id.artist_detail_schedule_add_btn) {
                    onClickAdd(v);
                } else if (id == R.id.artist_detail_schedule_stage_container) {
                } else if (id == R.id.artist_detail_schedule_event_type_container) {
                } else if (id == R.id.artist_detail_schedule_multi_container) {
                    // The value stays -1 when the tag is missing or is not a Long, because the
                    // failed cast or unboxing is swallowed; the toast then tells the user that no
                    // artist is linked.
                    long perfId = -1;

                    try {
                        perfId = (Long) v.getTag();
                    } catch (Exception ignored) {
                    }

                    if (perfId == -1) {
                        Toast.makeText(v.getContext(), "There are no artists associated with this event", Toast.LENGTH_SHORT).show();
                    }

                } else if (id == R.id.artist_detail_schedule_reviews_container) {
                } else if (id == R.id.artist_detail_schedule_tickets_container) {
                    Intent i = new Intent(v.getContext(), WebActivity.class);
                    i.putExtra("webview_url", event.getTicketUrl());
                    v.getContext().startActivity(i);
                } else if (id == R.id.artist_detail_schedule_write_review_container) {
                }
            }
        });

        return v;
    }

    /**
     * The label and color are chosen from whether an alert is stored for the event in the event
     * preferences, not from AlarmManager, so the text follows setEventAlert and removeEventAlert
     * calls.
     */
    private void refreshAlertText(TextView textView, long eventId) {
        boolean scheduled = false;
        if (PreferencesFactory.getEventPreferences().isEventAlertScheduled(eventId)) {
            scheduled = true;
            textView.setTextColor(context.getResources().getColor(R.color.profile_main_gradient_start));
            textView.setText(context.getString(R.string.artist_alert_is_set));
        } else {
            textView.setTextColor(Color.parseColor("#4f4f4f"));
            textView.setText(context.getString(R.string.artist_set_alert));
        }

        Log.d(TAG, "ArtistDetail, Artist is scheduled for alert = " + scheduled);
    }

    /**
     * Schedules a one-shot RTC_WAKEUP broadcast to NotificationReceiver at timeToTrigger. The
     * extras carry the event name, the stage name (empty when there is no place), the event id and
     * a countdown measured from now to the start, not from the trigger time. For example, an alert
     * set at 17:00 for a 20:00 start passes 3 hours to formatCountdownTime.
     */
    private void launchAlert(long eventId, Calendar timeToTrigger, Calendar timeOfEvent) {

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, NotificationReceiver.class);

        EventDao eventDao = new EventDao();
        // The event is reloaded from the data store by id, and the start time used below comes
        // from this copy.
        Event event = eventDao.getItem(eventId);

        long millisUntilShow = Utils.getTimeInMillis(event.getStartsAt()) - TimeUtils.getCurrentTime();
        String timeUntilShow = formatCountdownTime(millisUntilShow);
        intent.putExtra("alert_artist_name", event.getName());
        intent.putExtra("alert_time_until_show", timeUntilShow);
        intent.putExtra("alert_millis_until_show", millisUntilShow);
        intent.putExtra("alert_event_id", event.getEventId());

        Place place = event.getPlace();
        if (place != null) {
            intent.putExtra("alert_stage_name", place.getName());
        } else {
            intent.putExtra("alert_stage_name", "");
        }

        // The request code is the event id narrowed to int, the same as in cancelAlert, so both
        // address the same pending broadcast. With flags 0, an existing matching broadcast would
        // be returned unchanged, which is why the alert click cancels first.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) event.getEventId(), intent, 0);

        // Alarm Time
        alarmMgr.set(AlarmManager.RTC_WAKEUP, timeToTrigger.getTimeInMillis(), pendingIntent);
    }

    private void cancelAlert(long eventId) {
        Intent intent = new Intent(context, NotificationReceiver.class);

        // Builds an intent equal to launchAlert's (extras are ignored when pending intents are
        // matched), so cancel() voids the broadcast the alarm would send; the stored alert is
        // removed as well.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) eventId, intent, 0);
        pendingIntent.cancel();
        PreferencesFactory.getEventPreferences().removeEventAlert(eventId);
    }

    private String formatCountdownTime(long millisUntilFinished) {
        Log.i(TAG, "Time to be formatted = " + millisUntilFinished + " ms");
        // The absolute value makes a start time in the past format as a positive duration.
        long seconds = Math.abs(millisUntilFinished) / 1000;
        long days = seconds / (60 * 60 * 24);
        long hours = (seconds - (days * 60 * 60 * 24)) / 3600;
        long minutes = (seconds - (days * 60 * 60 * 24) - (hours * 60 * 60)) / 60;
        long remainingSeconds = seconds % 60;

        String outputTimeString;
        // Days appear only when the duration is at least one full day. For example, 90,061,000 ms
        // is 90,061 s, giving 1 day, 1 hour and 1 minute, while 5,400,000 ms gives 1 hour and 30
        // minutes.
        if (days >= 1) {
            String countdown1 = context.getString(R.string.artist_countdown1);
            String countdown2 = context.getString(R.string.artist_countdown2);
            String countdown3 = context.getString(R.string.artist_countdown3);
            outputTimeString = days + " " + countdown1 + " " + hours + " " + countdown2 + " " + minutes + " " + countdown3;
        } else {
            outputTimeString = hours + " " + context.getString(R.string.artist_countdown2) + " " + minutes + " " + context.getString(R.string.artist_countdown3);
        }

        return outputTimeString;
    }

    // Pads single-digit numbers with a leading zero
    private String formatNumber(int number) {
        String result = "";
        // For example, 7 becomes 07, while 12 is returned unchanged.
        if (number < 10) {
            result = result + "0";
        }
        return result + number;
    }

    @SuppressWarnings("deprecation")
    protected void setScheduleBtnBackground(View v, boolean deleteEnabled) {
        Drawable d;

        if (deleteEnabled) {
            d = context.getResources().getDrawable(R.drawable.prim_btn_blank);
            d.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        } else {
            d = context.getResources().getDrawable(R.drawable.prim_btn_blank);
            if (eventTypeColor == null || eventTypeColor.isEmpty() || PreferencesFactory.getActiveAppPreferences().hideEventTypeColor()) {
                d.setColorFilter(PreferencesFactory.getActiveAppPreferences().getAccentColor(), PorterDuff.Mode.MULTIPLY);
            } else {
                d.setColorFilter(Color.parseColor(eventTypeColor), PorterDuff.Mode.SRC_ATOP);
            }
        }

        Utils.setBackground(v, d);
    }

    /**
     * Toggles whether the event on the clicked button, read from its Long tag, is in the user's
     * schedule. The local record is flipped first, and the server is then told asynchronously.
     * Afterwards the button's background, icon and label are updated, an analytics event is sent,
     * and a share push may be triggered.
     */
    protected void onClickAdd(View v) {
        long eventId = (Long) v.getTag();

        final AttendingDao attendingDao = new AttendingDao();

        // The state is read before the toggle, so the branch below knows whether this click adds
        // or removes.
        boolean isSaved = attendingDao.isScheduled(eventId);

        // The local record flips first; the server calls that follow only update its failed flag
        // and, on an add, its server id.
        attendingDao.toggleScheduledEvent(eventId);

        if (!isSaved) {
            try {
                // On success, the record is cleared of the failed flag and given the returned
                // attending id; on error, it is marked as failed.
                UserDataLoader.postAttending(context,
                        eventId,
                        attendingDao,
                        new UserDataLoader.OnPostAttendingDataLoaderListener() {
                            @Override
                            public void onFinished(long attendingId) {
                                attendingDao.markAsFailed(eventId, false);
                                attendingDao.setAttendingId(eventId, attendingId);
                                Log.d(TAG, "Posting Attending successful for event " + eventId);
                            }

                            @Override
                            public void onError() {
                                attendingDao.markAsFailed(eventId, true);
                                Log.e(TAG, "Posting Attending failed for event " + eventId);
                            }
                        });

                // The gray background for the scheduled state is set as soon as the post starts,
                // without waiting for the callback.
                setScheduleBtnBackground(v, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                Attending attending = attendingDao.getItem(eventId);
                long attendingId = attending.getAttendingId();

                // An attending id of 0 means no server id was recorded, so only the local removal
                // takes effect and no delete is sent.
                if (attendingId != 0) {
                    UserDataLoader.deleteAttending(context,
                            attendingId,
                            new DataLoader.OnPostDataLoaderListener() {
                                @Override
                                public void onFinished() {
                                    attendingDao.markAsFailed(eventId, false);
                                    Log.d(TAG, "Deleting Attending successful for event " + eventId);
                                }

                                @Override
                                public void onError() {
                                    attendingDao.markAsFailed(eventId, true);
                                    Log.e(TAG, "Deleting Attending failed for event " + eventId);
                                }
                            });
                }

                setScheduleBtnBackground(v, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The flag flips to the new state, and the icon and label found inside the clicked button
        // view are updated to match.
        isSaved = !isSaved;
        ((FestImageView) v.findViewById(R.id.artist_detail_schedule_add_img))
                .setImageResource(isSaved ? R.drawable.event_detail_check_ic : R.drawable.event_detail_plus_ic);
        ((TextView) v.findViewById(R.id.artist_detail_schedule_add_txt)).setText(isSaved ? R.string.my_schedule_added : R.string.my_schedule_add);

        // Analytics are sent for both adds and removals, with the event id as the label; the
        // schedule share push runs after each toggle when sharing is enabled globally.
        trackScheduledEvent(eventId);
        if (PreferencesFactory.getGlobalPreferences().hasScheduleShareEnabled()) {
            ScheduleShareManager.triggerSchedulePush();
        }
    }

    protected void trackScheduledEvent(long id) {
        AnalyticsManagerVersion4.trackEvent(context, context.getResources().getString(R.string.analytics_category_ui_action), context.getResources().getString(R.string.analytics_action_schedule), Long.toString(id));
    }

    /**
     * Caches the child views of one row so that a recycled row can be rebound without new lookups;
     * it is stored as the row view's tag.
     */
    private static class ScheduleViewHolder {
        View schedule;
        ImageView scheduleImg;
        TextView scheduleTxt;
        TextView scheduleTime;
        TextView stage;
        RelativeLayout stageLayout;
        TextView participants;
        ViewGroup multiLayout;
        RelativeLayout eventTypeLayout;
        ViewGroup alert;
        TextView alertText;
        TextView day;
        TextView date;
        ViewGroup ticketsLayout;
        ViewGroup eventAlertLayout;
        TextView eventAlertText;
        ViewGroup reviewLayout;
        ViewGroup writeReviewLayout;
        RatingHolder rating;
        TextView ratingText;
        TextView tixRemainingTxt;
        TextView tag1;
        TextView tag2;
        View sideColor;
        TextView type;
    }
}
