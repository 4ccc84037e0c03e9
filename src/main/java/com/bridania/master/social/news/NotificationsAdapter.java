/*
 * Binds PushNotification objects to rows showing a type icon, a type title, a relative received
 * time and an HTML message with tappable web links. Rows are recycled through a Holder kept in the
 * view's tag. A click anywhere on a row opens NewsDetailActivity, passing the notification's
 * message, rich content, received time and type as intent extras.
 */
package com.bridania.master.social.news;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestImageView;
import com.garravik.data.model.PushNotification;

import java.util.Calendar;
import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

public class NotificationsAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<PushNotification> mData;
    private long mOnSiteAlertId;
    private PrettyTime mPrettyTime;

    public NotificationsAdapter(Context context, List<PushNotification> pushNotifications) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = pushNotifications;
        mOnSiteAlertId = PreferencesFactory.getActiveAppPreferences().getOnSiteFeedTypeId();

        mPrettyTime = new PrettyTime();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public PushNotification getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the notification's own id, so the id stays tied to the notification when the list
        // order changes.
        return mData.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Holder holder;
        // Inflates and tags a new row only when no recycled view is given; otherwise the Holder
        // stored in the tag is reused, so each row's findViewById calls run once.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.notification_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final PushNotification pushNotification = mData.get(position);

        Calendar startCal = Calendar.getInstance();
        // The received time is converted to epoch milliseconds by Utils, and PrettyTime then
        // formats it relative to now, such as a phrase like "5 minutes ago", so the text goes
        // stale until the row is bound again.
        startCal.setTimeInMillis(Utils.getTimeInMillis(pushNotification.getReceivedTime()));
        holder.time.setText(mPrettyTime.format(startCal.getTime()));

        // The message is parsed as HTML, plain web addresses are turned into links, and
        // LinkMovementMethod makes those links respond to taps inside the TextView.
        Spannable sp = new SpannableString(Html.fromHtml(pushNotification.getMessage()));
        Linkify.addLinks(sp, Linkify.WEB_URLS);
        holder.msg.setMovementMethod(LinkMovementMethod.getInstance());
        holder.msg.setText(sp, TextView.BufferType.SPANNABLE);

        // Check if onsite
        if (pushNotification.isOnsiteNotification()) {
            holder.icon.setImageResource(R.drawable.notifications_onsite_ic);
            holder.title.setText("ON-SITE ALERT");
        } else {
            holder.icon.setImageResource(R.drawable.notifications_push_ic);
            holder.title.setText("PUSH NOTIFICATION");
        }

        // A new listener is made on every bind and captures this position's notification, so a
        // recycled row never opens the notification it showed earlier.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(v.getContext(), NewsDetailActivity.class);

                // The title extra is the same fixed text for both types; is_push is what tells the
                // detail screen which type it is.
                intent.putExtra("title", "PUSH NOTIFICATION");
                intent.putExtra("message", pushNotification.getMessage());
                intent.putExtra("rich_content", pushNotification.getRichContent());
                intent.putExtra("date", pushNotification.getReceivedTime());
                intent.putExtra("is_push", !pushNotification.isOnsiteNotification());
                intent.putExtra("showTitle", false);

                v.getContext().startActivity(intent);
            }
        };

        // The same listener goes on the row and all four children, so a tap on any part of the
        // item opens the detail screen.
        convertView.setOnClickListener(listener);
        holder.time.setOnClickListener(listener);
        holder.msg.setOnClickListener(listener);
        holder.icon.setOnClickListener(listener);
        holder.title.setOnClickListener(listener);

        return convertView;
    }

    private class Holder {
        public final FestImageView icon;
        public final TextView title;
        public final TextView msg;
        public final TextView time;

        public Holder(View v) {
            icon = (FestImageView) v.findViewById(R.id.notifications_icon);
            title = (TextView) v.findViewById(R.id.notifications_title);
            msg = (TextView) v.findViewById(R.id.notifications_msg);
            time = (TextView) v.findViewById(R.id.notifications_time);
        }
    }
}
