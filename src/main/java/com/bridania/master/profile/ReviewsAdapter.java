/*
 * List adapter that shows a list of ratings as review rows. Each row is inflated from a layout
 * when no recycled view is given. The row is then filled from the Rating at that position with
 * trimmed review text, a formatted creation date and the star points, and its title is hidden.
 * Rows alternate between two grey backgrounds.
 */
package com.bridania.master.profile;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.util.Utils;
import com.garravik.data.model.Rating;

import java.util.List;

public class ReviewsAdapter extends BaseAdapter {

    private static final String TAG = ReviewsAdapter.class.getSimpleName();

    private List<Rating> ratingList;

    /**
     * Keeps the given list reference; getCount, getItem and getView read it directly.
     */
    public ReviewsAdapter(List<Rating> list) {
        ratingList = list;
    }

    @Override
    public int getCount() {
        return ratingList.size();
    }

    @Override
    public Rating getItem(int position) {
        return ratingList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The rating's own id serves as the row id.
        return getItem(position).getRatingId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parentLayout) {
        Log.d(TAG, "Adapter - getView called for " + position);

        View v = convertView;
        ReviewItemHolder holder = null;
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(parentLayout.getContext());
            // Inflated with a null parent, so the layout parameters of the layout's root are not
            // applied.
            v = inflater.inflate(R.layout.vendor_detail_review_item, null);
        }

        if (ratingList == null && ratingList.size() == 0) {
            v = null;
        } else {
            Rating p = getItem(position);
            // A new holder is looked up and set as the tag on every call, whether or not the view
            // was recycled.
            holder = new ReviewItemHolder(v);
            v.setTag(holder);

            //NOTE: Titles are not used, so they are hidden.
            holder.title.setVisibility(View.GONE);

            String s = p.getReview().trim();
            holder.text.setText(s);

            // Utils converts the creation time to milliseconds, and Utils.getReviewTime then
            // formats it, with null as its second argument.
            long createdAtMillis = Utils.getTimeInMillis(p.getCreatedAt());
            holder.date.setText(Utils.getReviewTime(createdAtMillis, null));

            Log.d(TAG, "Rating " + p.getRatingId() + " has rating " + p.getPoints());
            holder.rating.setRating(p.getPoints());

            // Even positions get the lighter grey and odd positions the darker one, so position 0
            // is #ECECEC and position 1 is #DCDCDC. Both branches set a color, so a recycled row
            // never keeps its previous shade.
            if (position % 2 == 0) v.setBackgroundColor(Color.parseColor("#ECECEC"));
            else v.setBackgroundColor(Color.parseColor("#DCDCDC"));

        }

        return v;
    }

    private class ReviewItemHolder {

        /**
         * Looks up the title, date, text and star views of one row.
         */
        public ReviewItemHolder(View v) {
            this.title = (TextView) v.findViewById(R.id.reviewed_title);
            this.date = (TextView) v.findViewById(R.id.reviewed_date);
            this.text = (TextView) v.findViewById(R.id.reviewed_text);
            this.rating = (RatingHolder) v.findViewById(R.id.reviewed_stars);
        }

        public TextView title;
        public TextView date;
        public TextView text;
        public RatingHolder rating;
    }
}
