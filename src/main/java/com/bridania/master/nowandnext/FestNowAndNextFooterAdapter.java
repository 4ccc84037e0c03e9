/*
 * Builds one page per now-or-next event, showing its name, its place and the time left until it
 * starts or, once started, until it ends. Tapping a page runs the supplied listener, and the page
 * view carries the event id as its tag. refreshDataIfNeeded reloads through the loader only when
 * the loader reports its list as stale.
 */
package com.bridania.master.nowandnext;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.util.Utils;
import com.garravik.data.model.Event;

import java.util.List;
import java.util.Locale;

public class FestNowAndNextFooterAdapter extends BaseNowAndNextFooterAdapter {

    private View.OnClickListener mNowAndNextClickListener;

    public FestNowAndNextFooterAdapter(final BaseNowAndNextFooterDataLoader dataLoader,
                                       final View.OnClickListener nowAndNextClickListener) {
        super(dataLoader);
        mNowAndNextClickListener = nowAndNextClickListener;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        final Context context = container.getContext();
        // A new view is inflated for every page, since the pager hands back no view to reuse.
        View convertView = LayoutInflater.from(context).inflate(R.layout.discover_event_item, container, false);

        TextView timeText = (TextView) convertView.findViewById(R.id.discover_starting_text);
        TextView startText = (TextView) convertView.findViewById(R.id.discover_starting_time);
        TextView eventTitle = (TextView) convertView.findViewById(R.id.discover_event_title);
        TextView stageTitle = (TextView) convertView.findViewById(R.id.discover_event_stage);

        final Event event = getEvent(position);

        String displayTime;

        // An event that has already started counts down to its end and is labelled as ending. For
        // example, an event that started ten minutes ago and ends in twenty shows the time until
        // its end.
        if (event.getStartsAtInMillis() < TimeUtils.getCurrentTime()) {
            displayTime = Utils.getPreciseTimeUntil(event.getEndsAtInMillis());
            timeText.setText(context.getResources().getString(R.string.discover_ending));
        }
        else {
            displayTime = Utils.getPreciseTimeUntil(event.getStartsAtInMillis());

            // If getPreciseTimeUntil returns null for an event that has not started, the page
            // counts to the end instead and uses the ending label.
            if (displayTime == null) {
                displayTime = Utils.getPreciseTimeUntil(event.getEndsAtInMillis());
                timeText.setText(context.getResources().getString(R.string.discover_ending));
            }
            else {
                timeText.setText(context.getResources().getString(R.string.discover_starting));
            }
        }

        // A failure here, such as an event with no place, is only printed. The title is set first,
        // so it stays even when the place lookup fails.
        try {
            eventTitle.setText(event.getName());
            stageTitle.setText(event.getPlace().getName().toUpperCase(Locale.getDefault()));
        }
        catch (Exception e) {
            e.printStackTrace();
        }


        startText.setText(displayTime);

        // The tag carries the event id as a string for the click listener.
        convertView.setTag("" + event.getEventId());
        convertView.setOnClickListener(mNowAndNextClickListener);

        // The page must add its own view to the container; destroyItem in the base class removes
        // it again.
        container.addView(convertView);

        return convertView;
    }

    /**
     * Loads on the calling thread; the new list is handed to the pager on the main thread, as a
     * pager's data may only change there.
     */
    @Override
    public void refreshDataIfNeeded() {
        if (!mDataLoader.isDataValid()) {
            final List<Event> events = mDataLoader.loadData();
            // The list is loaded on the calling thread, but the swap and notifyDataSetChanged
            // happen together on the main thread. The pager keeps seeing the old list until that
            // post runs.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mDataLoader.mEventList = events;
                    notifyDataSetChanged();
                }
            });
        }
    }
}
