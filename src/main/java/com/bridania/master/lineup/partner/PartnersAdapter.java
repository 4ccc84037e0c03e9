/*
 * Backs a list of Advocate models with one image row each, reusing rows through a holder stored as
 * the row view's tag. Each bind loads the advocate's original image, with a width query parameter
 * equal to the screen width, through the shared image loader. It also records an analytics view
 * event named after the advocate.
 */
package com.bridania.master.lineup.partner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.data.DataFetcher;
import com.android.volley.toolbox.NetworkImageView;
import com.garravik.data.model.Advocate;

import java.util.List;

public class PartnersAdapter extends LifeCycleAdapter {

    protected final LayoutInflater mInflater;
    protected final List<Advocate> mData;

    public PartnersAdapter(Context context, List<Advocate> data) {
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    @Override
    public int getCount() {

        return mData.size();
    }

    @Override
    public Advocate getItem(int position) {

        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
      // The row id is the advocate id, which PartnersFragment.onListItemClick uses to look the
      // advocate up again.
      return getItem(position).getAdvocateId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parentViewGroup) {
        final Advocate model = mData.get(position);
        Holder holder;

        if (convertView == null) {
            // A new row gets its holder once; recycled rows reuse the holder from their tag
            // instead of searching the view tree again.
            convertView = mInflater.inflate(R.layout.partners_list_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // On a screen 1080 pixels wide the requested URL is the original URL followed by
        // "?w=1080".
        holder.image.setImageUrl(model.getOriginalImageUrl()+"?w="+parentViewGroup.getContext().getResources().getDisplayMetrics().widthPixels, DataFetcher.getInstance(convertView.getContext().getApplicationContext()).getImageLoader());
        // The event fires on every bind, including rebinds while scrolling, so one advocate can be
        // counted more than once.
        AnalyticsManagerVersion4.trackEvent(parentViewGroup.getContext(), parentViewGroup.getContext().getResources().getString(R.string.analytics_category_partner), parentViewGroup.getContext().getResources().getString(R.string.analytics_action_view), model.getName());
        return convertView;
    }

    private static class Holder {

        public final NetworkImageView image;

        public Holder(final View v) {

            image = (NetworkImageView) v.findViewById(R.id.partnerview);
        }
    }
}
