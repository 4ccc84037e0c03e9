/*
 * Binds a list of Product menu items to rows of the poi_detail_menu_item layout on a POI detail
 * screen. getView reuses row views through a Holder stored as the view tag. It then fills in
 * image, name, description, price and rating, and switches buttons on or off from the active app
 * preferences. Review taps go to the OnReviewClickListener registered with
 * setOnReviewClickListener and carry the product id stored on the button.
 */
package com.bridania.master.retail;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.data.DataFetcher;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ImageUrlBuilder;
import com.bridania.master.view.FestImageView;
import com.bridania.master.view.FestTextView;
import com.android.volley.toolbox.NetworkImageView;
import com.garravik.data.model.Product;

import java.util.List;

public class MapPinItemsAdapter extends ArrayAdapter<Product> {

	protected final LayoutInflater mInflater;
	private Context mContext;
	private OnReviewClickListener mReviewClickListener;
	private FragmentManager mFragmentManager;

	public MapPinItemsAdapter(Context context, List<Product> menuItems, FragmentManager fm){
		super(context, R.layout.poi_detail_menu_item, menuItems);

		mInflater = LayoutInflater.from(context);
		mContext = context;
		mFragmentManager = fm;
	}

	@Override
	public long getItemId(int position) {
		Product item = getItem(position);

		// The adapter row id comes from getId; the value handed to the review listener is
		// getProductId instead.
		return item.getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The Holder is created once per inflated row and kept in the tag, so recycled rows
			// skip the findViewById lookups.
			convertView = mInflater.inflate(R.layout.poi_detail_menu_item, null);
			convertView.setTag(new Holder(convertView));
		}

		Product item = getItem(position);
		
		final long itemId = item.getProductId();
		 Holder viewHolder = (Holder) convertView.getTag();

		// Each visibility below is set in both branches because a recycled row still carries the
		// state of the item it showed before.
		if (item.getOriginalImageUrl() != null) {
            viewHolder.img.setVisibility(View.VISIBLE);
            // The image is requested at 100 by 100 through ImageUrlBuilder and loaded with the
            // app-wide image loader from DataFetcher.
            String url = ImageUrlBuilder.getImageUrl(item.getOriginalImageUrl(), 100, 100);
			viewHolder.img.setImageUrl(url, DataFetcher.getInstance(convertView.getContext().getApplicationContext()).getImageLoader());
		} else {
			viewHolder.img.setVisibility(View.GONE);
		}

		viewHolder.title.setText(item.getName());

		if (item.getDescription() != null && !item.getDescription().isEmpty()) {
			viewHolder.details.setText(item.getDescription());
			viewHolder.details.setVisibility(View.VISIBLE);
		} else {
            viewHolder.details.setVisibility(View.GONE);
		}

		if (item.getPrice() != null && !item.getPrice().isEmpty()) {
			viewHolder.price.setText(item.getPrice());
			viewHolder.priceHolder.setVisibility(View.VISIBLE);
		} else {
			viewHolder.priceHolder.setVisibility(View.GONE);
		}

		// Tagging the buttons with the product id lets each click identify its item even after the
		// row is reused.
		viewHolder.reviewBtn.setTag(itemId);
		viewHolder.addMenuBtn.setTag(itemId);

        // Review button visibility is decided here first, and the reviews check below may still
        // hide it, so the order matters: with My Menu off and both review settings off, the button
        // ends up hidden.
        if (PreferencesFactory.getActiveAppPreferences().hasMyMenuEnabled()) {
            viewHolder.addMenuBtn.setVisibility(View.VISIBLE);
            viewHolder.reviewBtn.setVisibility(View.GONE);
            viewHolder.addMenuLbl.setVisibility(View.VISIBLE);
        } else {
            viewHolder.addMenuBtn.setVisibility(View.GONE);
            viewHolder.addMenuLbl.setVisibility(View.GONE);
            viewHolder.reviewBtn.setVisibility(View.VISIBLE);
        }

		// Ratings and the review button are hidden only when both the POI review setting and the
		// menu review setting are off. If either is on, the count shows as a bracketed number such
		// as (12) and the average shows as stars.
		if (!PreferencesFactory.getActiveAppPreferences().getPOIReviewsEnabled() && !PreferencesFactory.getActiveAppPreferences().poiMenuReviewsEnabled()) {
			viewHolder.ratingsNum.setVisibility(View.GONE);
			viewHolder.rating.setVisibility(View.GONE);
			viewHolder.reviewBtn.setVisibility(View.GONE);
		} else {
            viewHolder.ratingsNum.setText("(" + item.getRatingsCount() + ")");
            viewHolder.rating.setRating(item.getAverageRating());
		}

		// This check runs after the image URL branch, so the icon setting wins: with icons off the
		// image stays hidden even when a URL exists.
		if(!PreferencesFactory.getActiveAppPreferences().showPoiMenuIcon()) {
			viewHolder.img.setVisibility(View.GONE);
		}

		viewHolder.addMenuBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		viewHolder.reviewBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps do nothing until a listener has been set; itemId is captured during this
				// bind, so the click reports the id of the item shown in the row.
				if(mReviewClickListener != null) {
					
					mReviewClickListener.onReviewClick(itemId);
				}
			}
		});

        // The subtype row is hidden for every item.
        viewHolder.subtypesHolder.setVisibility(View.GONE);
    	
		return convertView;
	}

	/**
	 * Caches a row's child views; the casts assume the layout ids resolve to these view types,
	 * including RatingHolder for the stars.
	 */
	private static class Holder {
		public NetworkImageView img;
		public TextView title;
		public RatingHolder rating;
		public TextView ratingsNum;
		public TextView price;
		public TextView details;

		public LinearLayout reviewBtn;
		public TextView reviewBtnText;

		public LinearLayout addMenuBtn;
		public FestImageView addMenuBtnImg;
		public FestTextView addMenuBtnTxt;
		public TextView addMenuLbl;
		
		public TextView subtypesLbl;
		public View subtypesHolder;

		public View priceHolder;

		public Holder(View view) {
			img             = (NetworkImageView) view
                    .findViewById(R.id.poi_detail_menu_img);
            title           = (TextView) view
                    .findViewById(R.id.poi_detail_menu_item_name);
			price           = (TextView) view
                    .findViewById(R.id.poi_detail_menu_price);
            ratingsNum      = (TextView) view
                    .findViewById(R.id.poi_detail_menu_reviews);
			details         = (TextView) view
                    .findViewById(R.id.poi_detail_menu_info_text);
            rating          = (RatingHolder) view
                    .findViewById(R.id.poi_detail_menu_rating);
			reviewBtn       = (LinearLayout) view
                    .findViewById(R.id.poi_detail_menu_review_btn);
            reviewBtnText   = (TextView) view
                    .findViewById(R.id.poi_detail_menu_review_btn_txt);
            addMenuBtn      = (LinearLayout) view
                    .findViewById(R.id.poi_detail_menu_add_btn);
			addMenuBtnImg   = (FestImageView) view
                    .findViewById(R.id.poi_detail_menu_add_btn_img);
            addMenuBtnTxt   = (FestTextView) view
                    .findViewById(R.id.poi_detail_menu_add_btn_txt);
            addMenuLbl      = (TextView) view
                    .findViewById(R.id.poi_detail_menu_add_lbl);
			subtypesLbl     = (TextView) view
                    .findViewById(R.id.poi_detail_menu_subtype);
			subtypesHolder  = view
                    .findViewById(R.id.poi_detail_menu_subtype_holder);
			priceHolder     = view
                    .findViewById(R.id.poi_detail_menu_price_holder);
		}
	}

	public void setOnReviewClickListener(OnReviewClickListener listener) {
		mReviewClickListener = listener;
	}
	
	public static interface OnReviewClickListener {
		public void onReviewClick(long id);
	}
	
}
