/*
 * Shows a three-tab what's-hot list (most added, most delicious, best vendor) whose active tab is
 * kept in the static mTab. A button click or lifecycle event highlights a button, sets mTab and
 * asks ModelCore for the "VendorWhatsHot" data set with this fragment as the loader. reload builds
 * a WhatsHotDataSet, and onReady picks the list that matches mTab, feeds it to the reused
 * WhatsHotAdapter and attaches that adapter. Because mTab is static, the nested adapter reads it
 * directly to choose row layouts, and all instances share one value. The first visible row is
 * saved to preferences on pause and restored after each load, keyed by the runtime class name.
 */
package com.bridania.master.retail.whatshot;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.util.BitmapCache;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class POIWhatsHotFragment extends BaseListFragment implements DataSet.DataSetLoader {

	private static final String TAG = POIWhatsHotFragment.class.getSimpleName();

	/**
	 * Current tab: 1 is most added, 2 most delicious, 3 best vendor, and -1 means none has been
	 * chosen yet. It is static so the static WhatsHotAdapter can read it. It also outlives a
	 * single fragment, so a new instance may start with an earlier instance's value.
	 */
	private static int mTab = -1;

	/**
	 * Preference key for the saved list position, taken from the runtime class so each subclass
	 * keeps its own position.
	 */
	private String classTag;

	/**
	 * Created in the first onReady and reused after that; it is null until then, which onResume
	 * and onPause check for.
	 */
	private WhatsHotAdapter mWhatsHotAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vendors_whats_hot_activity, container, false);
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Must be set before any load, since onReady ends in restoreListPosition, which reads it.
		classTag = getClass().getSimpleName();
        // Selects the most-added tab and starts a load; if mTab is already 1 from an earlier
        // instance, this call does nothing and onResume does the load.
        onClickSortMostAdded(null);

		// Clicks on these three buttons are routed by id in onClick.
		registerForClickListener(R.id.activity_vendors_most_delicious);
		registerForClickListener(R.id.activity_vendors_best_vendor);
		registerForClickListener(R.id.activity_vendors_most_added);
	}

	@Override
	public void onClick(View v) {
		// Ids other than the three sort buttons fall through and are ignored.
		int i = v.getId();
		if (i == R.id.activity_vendors_most_delicious) {
			onClickSortMostDelicious(v);
		} else if (i == R.id.activity_vendors_best_vendor) {
			onClickSortBestVendor(v);
		} else if (i == R.id.activity_vendors_most_added) {
			onClickSortMostAdded(v);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		String menuTitle = getString(R.string.poi_whats_hot_menu_title);
		String vendorTitle = getString(R.string.poi_whats_hot_vendor_title);

		Button mostDeliciousBtn = (Button)getView().findViewById(R.id.activity_vendors_most_delicious);
		mostDeliciousBtn.setText(menuTitle);

		Button bestVendorBtn = (Button)getView().findViewById(R.id.activity_vendors_best_vendor);
		bestVendorBtn.setText(vendorTitle);

		// The bitmap cache was paused in onPause, so it is resumed before the current rows are
		// redrawn.
		if (mWhatsHotAdapter != null){
			mWhatsHotAdapter.onResume();
			mWhatsHotAdapter.notifyDataSetChanged();
		}

        // Each resume returns to the most-added tab and reloads, whatever tab was showing before
        // the pause. The colors are set directly because mTab is forced to 1 first, so the guard
        // in onClickSortMostAdded would skip them.
        mTab = 1;
        Button mostAddedBtn = (Button)getView().findViewById(R.id.activity_vendors_most_added);
        mostAddedBtn.setTextColor(PreferencesFactory.getActiveAppPreferences().getAccentColor());
        mostDeliciousBtn.setTextColor(getResources().getColor(R.color.black));
        bestVendorBtn.setTextColor(getResources().getColor(R.color.black));

		loadTab();
	}

	@Override
	public void onPause(){
		// Pauses the adapter's bitmap cache before the base fragment pauses.
		if (mWhatsHotAdapter != null){
			mWhatsHotAdapter.onPause();
		}

		super.onPause();

		// Stores the first visible row so the next onReady can scroll back to it.
		saveListPosition();
	}

    @Override
    public void onDestroyView() {
        View root = getView();
        if (root != null) {
            // Runs before super.onDestroyView, while getView still returns the view tree.
            Utils.unbindDrawables(root.findViewById(R.id.RootView));
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view may already be gone once the fragment is destroyed
        View root = getView();
        if (root != null) {
            Utils.unbindDrawables(root.findViewById(R.id.RootView));
        }
        System.gc();
    }
	
	public void saveListPosition(){
		
		// Only the index of the first visible row is kept, not its pixel offset; for example, if
		// row 12 is partly visible at the top, 12 is stored.
		int listPosition = getListView().getFirstVisiblePosition();
		
		PreferencesFactory.getActiveAppPreferences().setListPosition(listPosition, classTag);
		
		Log.d(TAG, "Saving list state at position = " + listPosition);
		
	}
	
	public void restoreListPosition(){
		
		int pos = PreferencesFactory.getActiveAppPreferences().loadListPosition(classTag);
		
		Log.d(TAG, "Restoring list view with position = " + pos);
		
		// Puts the saved row flush with the top (offset 0), so a row that was partly scrolled off
		// comes back fully shown.
		getListView().setSelectionFromTop(pos, 0);
		
	}
	
	public void setListAdapter(ListAdapter adapter) {

		// Any adapter passed here must be a LifeCycleAdapter, or this cast throws
		// ClassCastException.
		LifeCycleAdapter baseAdapter = (LifeCycleAdapter)adapter;

		// On tab 2 the adapter is wrapped in a SeparatorAdapter, here given an empty factory list;
		// the other tabs attach it directly.
		if (mTab == 2) {
			List<SeparatorAdapter.SeparatorFactory<WhatsHotDataSet.WhatsHotEntry>> factories = new ArrayList<SeparatorAdapter.SeparatorFactory<WhatsHotDataSet.WhatsHotEntry>>();

			super.setListAdapter(new SeparatorAdapter<WhatsHotDataSet.WhatsHotEntry>(baseAdapter, factories));
		} else super.setListAdapter(baseAdapter);
	}

	public void onListItemClick(ListView lv, View v, int position, long id) {
	}
	
	/**
	 * The guard makes a click on the active tab do nothing. Otherwise the chosen button takes the
	 * accent color, the other two turn black, and the new tab is loaded.
	 */
	public void onClickSortMostAdded(View v) {
		if (mTab != 1) {
			Button mostAddedBtn = (Button)getView().findViewById(R.id.activity_vendors_most_added);
			mostAddedBtn.setTextColor(PreferencesFactory.getActiveAppPreferences().getAccentColor());

			Button bestVendorBtn = (Button)getView().findViewById(R.id.activity_vendors_best_vendor);
			bestVendorBtn.setTextColor(getResources().getColor(R.color.black));

			Button mostDeliciousBtn = (Button)getView().findViewById(R.id.activity_vendors_most_delicious);
			mostDeliciousBtn.setTextColor(getResources().getColor(R.color.black));

			mTab = 1;

			loadTab();
		}
	}

	/**
	 * Same pattern as onClickSortMostAdded, for tab 2.
	 */
	public void onClickSortMostDelicious(View v) {
		if (mTab != 2) {
			Button mostDeliciousBtn = (Button)getView().findViewById(R.id.activity_vendors_most_delicious);
			mostDeliciousBtn.setTextColor(PreferencesFactory.getActiveAppPreferences().getAccentColor());

			Button bestVendorBtn = (Button)getView().findViewById(R.id.activity_vendors_best_vendor);
			bestVendorBtn.setTextColor(getResources().getColor(R.color.black));
			
			Button mostAddedBtn = (Button)getView().findViewById(R.id.activity_vendors_most_added);
			mostAddedBtn.setTextColor(getResources().getColor(R.color.black));

			mTab = 2;
			
			loadTab();
		}
	}
	
	/**
	 * Same pattern for tab 3; this tab also switches rows to the poi_list_item layout through
	 * getItemViewType.
	 */
	public void onClickSortBestVendor(View v) {
		if (mTab != 3) {
			Button mostDeliciousBtn = (Button)getView().findViewById(R.id.activity_vendors_most_delicious);
			mostDeliciousBtn.setTextColor(getResources().getColor(R.color.black));

			Button bestVendorBtn = (Button)getView().findViewById(R.id.activity_vendors_best_vendor);
			bestVendorBtn.setTextColor(PreferencesFactory.getActiveAppPreferences().getAccentColor());
			
			Button mostAddedBtn = (Button)getView().findViewById(R.id.activity_vendors_most_added);
			mostAddedBtn.setTextColor(getResources().getColor(R.color.black));

			mTab = 3;
			
			loadTab();
		}
	}
    
    private void loadTab() {
    	// Passes this fragment as the DataSetLoader; load, reload and onReady below are its side
    	// of the request.
    	ModelCore.getCore().requestDataSet("VendorWhatsHot", this);
    }

	/**
	 * Holds one list per tab, and onReady chooses among them by mTab; the lists are final and
	 * start empty.
	 */
	public static class WhatsHotDataSet implements DataSet {

		public final List<WhatsHotEntry> mostTriedSortData = new ArrayList<WhatsHotDataSet.WhatsHotEntry>();
		public final List<WhatsHotEntry> mostDeliciousSortData = new ArrayList<WhatsHotDataSet.WhatsHotEntry>();
		public final List<WhatsHotEntry> bestVendorsSortData = new ArrayList<WhatsHotDataSet.WhatsHotEntry>();

		public WhatsHotDataSet(){
		}

		public static class WhatsHotEntry {

		}

	}

	/**
	 * Row adapter for the current tab's list; because it is static, it sees the fragment only
	 * through the static mTab.
	 */
	private static class WhatsHotAdapter extends LifeCycleAdapter {

		private LayoutInflater mInflater;
		/**
		 * Paused and resumed together with the fragment through onPause and onResume.
		 */
		private BitmapCache mCache = new BitmapCache();

        /**
         * Null when the adapter is first built in onReady, which calls updateData before attaching
         * it; getCount needs this to be non-null.
         */
        private List<WhatsHotDataSet.WhatsHotEntry> mData;

		public WhatsHotAdapter(Context context, List<WhatsHotDataSet.WhatsHotEntry> data) {
			mInflater = LayoutInflater.from(context);
			mData = data;
		}

		/**
		 * Swaps the backing list without notifying the list view; onReady follows it with
		 * setListAdapter.
		 */
		public void updateData(List<WhatsHotDataSet.WhatsHotEntry> data){
			mData = data;
		}

		@Override
		public void onPause() {
			mCache.onPause();
		}

		@Override
		public void onResume() {
			mCache.onResume();
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public WhatsHotDataSet.WhatsHotEntry getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

        @Override
        public int getViewTypeCount() {
        	// Must cover every value getItemViewType returns (0 and 1) so ListView recycles each
        	// row into a matching layout.
        	return 2;
        }
        
        @Override 
        public int getItemViewType(int position) {
        	// The best-vendor tab (3) uses type 1, the poi_list_item layout; every other tab, -1
        	// included, uses type 0.
        	if (mTab != 3)
        		return 0;
        	else
        		return 1;
        }

        /**
         * A single holder slot shared across calls; each getView overwrites it with the current
         * row's holder.
         */
        private ViewHolder holder;

		public View getView(int position, View convertView, ViewGroup parent) {
    			
    		parent.getContext();
    		
    		int viewType = getItemViewType(position);

    		// New rows are inflated for their view type and tagged with a holder. Recycled rows
    		// come back with the same type and reuse that tag.
    		if (convertView == null){
    			
    			holder = null;
    			
    			holder = new ViewHolder();

    			switch(viewType) {
    				case 0:
    					convertView = mInflater.inflate(R.layout.vendors_whats_hot_list_item, null);
    					
    					holder.menuItemName = (TextView)convertView.findViewById(R.id.list_food_name);
    					holder.vendorName = (TextView)convertView.findViewById(R.id.vendor_name);
    					holder.menuItemAdds = (TextView)convertView.findViewById(R.id.menu_item_adds);
    					holder.rating = (RatingHolder)convertView.findViewById(R.id.list_rating);
    					holder.tvRatingCount = (TextView)convertView.findViewById(R.id.list_item_reviews);
						break;	
    				case 1:
    					convertView = mInflater.inflate(R.layout.poi_list_item, null);
    					
    					holder.name = (TextView)convertView.findViewById(R.id.vendor_list_item_name);
    					holder.reviewCount = (TextView)convertView.findViewById(R.id.list_item_reviews);
    					holder.location = (TextView)convertView.findViewById(R.id.vendor_list_item_location);
    					
    					holder.image = (ImageView)convertView.findViewById(R.id.vendor_list_item_image);
    					holder.rating = (RatingHolder)convertView.findViewById(R.id.list_rating);
						break;
    				default:
    					break;
    			}
    			
    			convertView.setTag(holder);
    			
    		} else {
    			holder = (ViewHolder) convertView.getTag();
    		}
    		
    		getItem(position);
    		
    		return convertView;
    		
    	}
    	
    	/**
    	 * Holds views for both layouts; only the fields for the row's type are set, and the rest
    	 * stay null.
    	 */
    	private class ViewHolder {
    		
    		public TextView menuItemName;
    		public TextView vendorName;
    		public TextView menuItemAdds;
    		
    		public ImageView image;
    		public TextView name;
    		public TextView reviewCount;
    		public TextView location;
    		public RatingHolder rating;
    		public TextView tvRatingCount;
    	}

	}

	@Override
	public DataSet load() {
		// A first load is a reload with no previous data set.
		return reload(null);
	}

	@Override
	public DataSet reload(DataSet ds) {

		Database db = DatabaseFactory.getAppDatabase();
		ModelCore.getCore();

		// Returned with its three lists still empty.
		WhatsHotDataSet data = new WhatsHotDataSet();

        ModelQueries.getAllMapPinItemIds(db);

		return data;
	}

	@Override
	public void onReady(DataSet ds) {

        // The fragment may be detached by the time the data arrives; in that case the result is
        // dropped.
        if (getActivity() == null ) return;

        WhatsHotDataSet data = (WhatsHotDataSet)ds;

		// Created on the first delivery with no data; updateData below supplies the list before
		// the adapter is attached.
		if (mWhatsHotAdapter == null) mWhatsHotAdapter = new WhatsHotAdapter(getActivity(), null);

        // Tab 2 shows mostDeliciousSortData, tab 1 shows mostTriedSortData, and anything else (3
        // or -1) shows bestVendorsSortData.
        if (mTab == 2) {
			mWhatsHotAdapter.updateData(data.mostDeliciousSortData);
		} else if (mTab == 1) {
			mWhatsHotAdapter.updateData(data.mostTriedSortData);
		} else {
			mWhatsHotAdapter.updateData(data.bestVendorsSortData);
		}

		// Resumed here as well, because an adapter created in this call has not been through
		// onResume.
		mWhatsHotAdapter.onResume();

		// Goes through the override above, so tab 2 gets the SeparatorAdapter wrapper.
		setListAdapter(mWhatsHotAdapter);

		// Runs after the adapter is attached, so setSelectionFromTop has rows to position.
		restoreListPosition();

	}
}
