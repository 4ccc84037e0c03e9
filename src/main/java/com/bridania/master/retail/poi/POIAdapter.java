/*
 * Renders places as list rows showing an image, a name, an optional location line and an optional
 * rating with a review count. Each row view keeps a Holder in its tag, so recycled rows skip view
 * lookups. A recycled row has its image URL cleared before the new cropped image URL is set. The
 * rating and review count appear only when PlaceCategoryDao reports the place as ratable and the
 * active preferences enable POI reviews.
 */
package com.bridania.master.retail.poi;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.data.DataFetcher;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.util.ImageUrlBuilder;
import com.android.volley.toolbox.NetworkImageView;
import com.garravik.data.model.Place;
import com.garravik.data.wrapper.PlaceCategoryDao;

import java.util.List;

public class POIAdapter extends LifeCycleAdapter {
	private static final String TAG = POIAdapter.class.getSimpleName();
    public enum POIListType {poi_list, poi_explore};
	private final LayoutInflater mInflater;
	/**
	 * The list passed to the constructor is kept as is, so the count and items always reflect that
	 * list.
	 */
	private final List<Place> mData;
    private boolean mIsOrdered;
    private Context mContext;
	
	public POIAdapter(Context context, List<Place> data, POIListType listType) {
		super();
		this.mInflater = LayoutInflater.from(context);
		this.mData = data;
        this.mContext = context;
	}
	
	@Override
	public int getCount() {
		return this.mData.size();
	}

	@Override
	public Place getItem(int position) {
		return this.mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are place ids, so a row click can identify its place directly.
		return getItem(position).getPlaceId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;

		// A new row is inflated once and its child views are cached in a Holder stored as the
		// view's tag.
		if (convertView == null) {
			convertView = this.mInflater.inflate(R.layout.poi_list_item, null);

			holder = new Holder();

			// Assign views to fields
            holder.image =  (NetworkImageView)convertView.findViewById(R.id.poi_list_item_image);
			holder.name = (TextView)convertView.findViewById(R.id.poi_list_item_name);
			holder.location = (TextView)convertView.findViewById(R.id.poi_list_item_location);
            holder.locationHolder = (LinearLayout)convertView.findViewById(R.id.poi_list_item_location_holder);
			holder.rating = (RatingHolder)convertView.findViewById(R.id.list_rating);
			holder.reviewCount = (TextView)convertView.findViewById(R.id.list_item_reviews);

			// Store holder in view for fast recycling
			convertView.setTag(holder);
		}
		else {
			// View exists, fetch view holder
			holder = (Holder) convertView.getTag();
            // Clearing the URL on a recycled row drops the image of the place the row showed
            // before.
            holder.image.setImageUrl(null, DataFetcher.getInstance(mContext).getImageLoader());

		}
        
        Place model = getItem(position);
        
        Log.d(TAG, "Adapter item " + model.getPlaceId());
        String titleText = model.getName();

        // Positions are zero-based, so when numbering is on, row 0 reads "1. " followed by the
        // name.
        if (this.mIsOrdered) {
            //Shows number of item in order
            titleText = position + 1 + ". " + titleText;
        }

        holder.name.setText(titleText);
        // The default drawable shows while the image loads or when it cannot be shown.
        holder.image.setDefaultImageResId(R.drawable.list_view_default_ic);
        // The crop parameters are appended to the query string, for example ".../a.jpg" becomes
        // ".../a.jpg?fit=crop&crop=face&w=100&h=100".
        holder.image.setImageUrl(ImageUrlBuilder.appendQuery(model.getOriginalImageUrl(), "fit=crop&crop=face&w=100&h=100"), 
                DataFetcher.getInstance(convertView.getContext().getApplicationContext()).getImageLoader());

        // A null or empty location hides the whole location row instead of leaving it blank.
        String locationStr = getItem(position).getLocation();
        if (locationStr != null && !locationStr.equals("")) {
            holder.location.setText(locationStr);
            holder.locationHolder.setVisibility(View.VISIBLE);
        }
        else {
            holder.locationHolder.setVisibility(View.GONE);
        }
        
        // Both conditions must hold; otherwise the rating and the count are hidden.
        if(new PlaceCategoryDao().isRatable(model) && PreferencesFactory.getActiveAppPreferences().getPOIReviewsEnabled()) {
            holder.rating.setVisibility(View.VISIBLE);
            holder.reviewCount.setVisibility(View.VISIBLE);
            holder.rating.setRating(model.getAverageRating());
            int reviews = model.getRatingsCount();
            String review_label;
            // The singular label is used for a count of 1 and the plural label for 0 or more than
            // 1; for example, 5 gives "5 " followed by the plural label.
            if(reviews <= 1 && reviews != 0) {
                review_label = this.mContext.getString(R.string.review_label);
            } else {
                review_label = this.mContext.getString(R.string.reviews_label);
            }
            holder.reviewCount.setText(reviews + " " + review_label);
        } else {
            holder.rating.setVisibility(View.GONE);
            holder.reviewCount.setVisibility(View.GONE);
        }



		return convertView;
	}

	/**
	 * Holds the child views of one row so getView can rebind them without looking them up again.
	 */
	private static class Holder {
        NetworkImageView image;
		TextView name;
		TextView location;
        LinearLayout locationHolder;
		RatingHolder rating;
		TextView reviewCount;
	}
}
