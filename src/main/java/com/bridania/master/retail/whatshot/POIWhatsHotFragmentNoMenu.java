/*
 * Shows a two-tab what's-hot list, best vendor or most delicious, chosen from a spinner in the
 * action bar rather than buttons. Each selection sets the per-instance mTab and asks ModelCore for
 * the "VendorWhatsHot" data set with this fragment as the loader. onReady then replaces the
 * adapter with a new WhatsHotAdapter bound to that tab and list, pausing the old adapter's bitmap
 * cache first. On the most-delicious tab the rows are wrapped in a SeparatorAdapter that adds a
 * ratings header. Subclasses can change the inflated layout through getLayoutId.
 */
package com.bridania.master.retail.whatshot;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.ActionBarArraySpinnerAdapter;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.util.BitmapCache;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.view.FestTextView;
import com.bridania.master.view.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class POIWhatsHotFragmentNoMenu extends BaseListFragment implements DataSet.DataSetLoader {

	private static final String TAG = POIWhatsHotFragmentNoMenu.class.getSimpleName();

	private WhatsHotAdapter mWhatsHotAdapter = null;

	/**
	 * Current tab: 1 is most delicious, 2 best vendor, and -1 means none has been chosen yet.
	 * Unlike in POIWhatsHotFragment it belongs to this instance, and each adapter keeps its own
	 * copy.
	 */
	private int mTab = -1;
    /**
     * Read from the OPEN_EXCLUDED argument, and false when that argument is absent.
     */
    private boolean showExcluded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called, and the spinner is never built.
        setHasOptionsMenu(true);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Reset whenever the view is rebuilt, so a recreated view starts with no tab.
    	mTab  = -1;
    	return inflater.inflate(getLayoutId(), container, false);
    }

    @Override 
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
        showExcluded = BundleChecker.getExtra("OPEN_EXCLUDED", false, getArguments()).booleanValue();
        Log.d(TAG, "Starting whats hot activity with no menu items");
        // Opens on the best-vendor tab and starts its load.
        onClickSortBestVendor(null);
    }

    /**
     * Subclasses can override this to specify a different layout for this fragment to inflate*/
    protected int getLayoutId() {
        return R.layout.vendors_whats_hot_activity_no_menu;
    }

	@Override
	public void onResume() {
		super.onResume();
		// The cache is resumed or paused only once an adapter exists, that is, after the first
		// onReady.
		if (mWhatsHotAdapter != null) mWhatsHotAdapter.onResume();
	}

	@Override
	public void onPause(){
		if (mWhatsHotAdapter != null) mWhatsHotAdapter.onPause();

		super.onPause();
	}


    public void onCreateOptionsMenu(android.view.Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.spinner_menu, menu);
        MenuItem item = menu.findItem(R.id.menu_spinner);
        // The spinner is the action view of the menu_spinner item in spinner_menu.
        Spinner spinner = (Spinner) MenuItemCompat.getActionView(item);

        ViewUtils.setSpinnerColor(spinner, getResources());
        spinner.setAdapter(getSpinnerAdapter(menu));

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // Branches on the row id, not the position. getSpinnerAdapter gives id 1 to the
                // menu title, which opens most delicious; id 2, or any other id, opens best
                // vendor.
                if (id == 1) {
                    onClickSortMostDelicious(null);
                } else if (id == 2) {
                    onClickSortBestVendor(null);
                } else {
                    onClickSortBestVendor(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
	
	public ActionBarArraySpinnerAdapter getSpinnerAdapter(Menu menu) {
        // Parallel to itemIds: position 0 is the vendor title with id 2, and position 1 is the
        // menu title with id 1.
        String[] entries = {
                getString(R.string.poi_whats_hot_vendor_title),
                getString(R.string.poi_whats_hot_menu_title)};
        int[] itemIds = { 2, 1 };

        return new ActionBarArraySpinnerAdapter(entries, itemIds);
	}

	public void setListAdapter(ListAdapter adapter) {

		// The adapter must be a LifeCycleAdapter, or this cast throws ClassCastException.
		LifeCycleAdapter baseAdapter = (LifeCycleAdapter)adapter;

		// On the most-delicious tab the rows are wrapped so that
		// POIWhatsHotRatingSeparatorFactoryNoMenu can add its ratings separator; the best-vendor
		// tab is attached directly.
		if (mTab == 1) {
			List<SeparatorAdapter.SeparatorFactory<WhatsHotDataSet.WhatsHotEntry>> factories = new ArrayList<SeparatorAdapter.SeparatorFactory<WhatsHotDataSet.WhatsHotEntry>>();
			factories.add(new POIWhatsHotRatingSeparatorFactoryNoMenu(getActivity()));

			super.setListAdapter(new SeparatorAdapter<WhatsHotDataSet.WhatsHotEntry>(baseAdapter, factories));
		} else super.setListAdapter(baseAdapter);
	}

	public void onListItemClick(ListView lv, View v, int position, long id) {
	}

	public void onClickSortMostDelicious(View v) {
		// mTab is set and loadTab runs even when this tab is already selected, so reselecting it
		// reloads the list.
		if (mTab != 1) {
			mTab = 1;
		}

		loadTab();
	}

	public void onClickSortBestVendor(View v) {
		if (mTab != 2) {
			mTab = 2;
		}

		loadTab();
	}
    
    private void loadTab() {
    	ModelCore.getCore().requestDataSet("VendorWhatsHot", this);
    }

	public static class WhatsHotDataSet implements DataSet {

		public final List<WhatsHotEntry> mostTriedSortData = new ArrayList<WhatsHotDataSet.WhatsHotEntry>();
		public final List<WhatsHotEntry> mostDeliciousSortData = new ArrayList<WhatsHotDataSet.WhatsHotEntry>();
		public final List<WhatsHotEntry> bestVendorsSortData = new ArrayList<WhatsHotDataSet.WhatsHotEntry>();

		public WhatsHotDataSet(){}

		public static class WhatsHotEntry {}
	}

	private static class WhatsHotAdapter extends LifeCycleAdapter {

		private final LayoutInflater mInflater;
		private final BitmapCache mCache = new BitmapCache();

		/**
		 * Final, so the row list cannot be swapped; this is why each load builds a new adapter.
		 */
		private final List<WhatsHotDataSet.WhatsHotEntry> mData;
		/**
		 * A snapshot of the fragment's tab taken at construction; it decides the view type of
		 * every row.
		 */
		private int mTab;

		public WhatsHotAdapter(Context context,  int mCurrentTab, List<WhatsHotDataSet.WhatsHotEntry> data) {
			mInflater = LayoutInflater.from(context);
			mData = data;
			mTab = mCurrentTab;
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
			return 0;
		}

        @Override
        public int getViewTypeCount() {
        	// Covers both values getItemViewType returns, so recycled rows match their layout.
        	return 2;
        }
        
        @Override 
        public int getItemViewType(int position) {
        	// Best-vendor rows (tab 2) use type 1, the poi_list_item layout; tab 1 and -1 use type
        	// 0.
        	if (mTab != 2)
        		return 0;
        	else
        		return 1;
        }

        private ViewHolder holder;

		public View getView(int position, View convertView, ViewGroup parent) {
    			
    		parent.getContext();
    		
    		int viewType = getItemViewType(position);

    		if (convertView == null){
    			
    			holder = null;
    			
    			holder = new ViewHolder();

    			switch(viewType) {
    				case 0:
    					convertView = mInflater.inflate(R.layout.vendors_whats_hot_list_item, null);
    					
    					holder.menuItemName = (FestTextView)convertView.findViewById(R.id.list_food_name);
    					holder.vendorName = (TextView)convertView.findViewById(R.id.vendor_name);
    					holder.menuItemAdds = (TextView)convertView.findViewById(R.id.menu_item_adds);
    					// The adds counter in this shared row layout is hidden in this fragment.
    					holder.menuItemAdds.setVisibility(View.GONE);
    					holder.rating = (RatingHolder)convertView.findViewById(R.id.list_rating);
    					holder.tvRatingCount = (TextView)convertView.findViewById(R.id.list_item_reviews);
						break;	
    				case 1:
    					convertView = mInflater.inflate(R.layout.poi_list_item, null);
    					
    					holder.name = (TextView)convertView.findViewById(R.id.poi_list_item_name);
    					holder.reviewCount = (TextView)convertView.findViewById(R.id.list_item_reviews);
    					holder.locationHolder = (LinearLayout)convertView.findViewById(R.id.poi_list_item_location_holder);
    					holder.location = (TextView)convertView.findViewById(R.id.poi_list_item_location);

    					holder.image = (ImageView)convertView.findViewById(R.id.poi_list_item_image);
    					holder.rating = (RatingHolder)convertView.findViewById(R.id.list_rating);
    					holder.subTypes = (TextView)convertView.findViewById(R.id.poi_list_item_sub_types);
    					holder.priceRange = (TextView)convertView.findViewById(R.id.poi_list_item_price);
    					holder.priceContainer = convertView.findViewById(R.id.poi_list_item_price_holder);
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
    	 * Fields for both layouts; only those for the row's type are set.
    	 */
    	private class ViewHolder {
    		
    		public FestTextView menuItemName;
    		public TextView vendorName;
    		public TextView menuItemAdds;
    		
    		public ImageView image;
    		public TextView name;
    		public TextView reviewCount;
            public LinearLayout locationHolder;
    		public TextView location;
    		public RatingHolder rating;
    		public TextView tvRatingCount;
            public TextView subTypes;
            public TextView priceRange;
            public View priceContainer;
    	}

	}

	@Override
	public DataSet load() {
		return reload(null);
	}

	@Override
	public DataSet reload(DataSet ds) {

		DatabaseFactory.getAppDatabase();
		ModelCore.getCore();

		// Returned with all three lists empty.
		return new WhatsHotDataSet();
	}

	@Override
	public void onReady(DataSet ds) {

        // Drops the result if the fragment is no longer attached to an activity.
        if (getActivity() == null ) return;

        WhatsHotDataSet data = (WhatsHotDataSet)ds;

		// The replaced adapter's bitmap cache is paused before a new adapter takes over.
		if (mWhatsHotAdapter != null) mWhatsHotAdapter.onPause();

		// Tab 1 binds mostDeliciousSortData; tab 2, or -1, binds bestVendorsSortData.
		if (mTab == 1) {
			mWhatsHotAdapter = new WhatsHotAdapter(getActivity(), mTab, data.mostDeliciousSortData);
		} else {
			mWhatsHotAdapter = new WhatsHotAdapter(getActivity(), mTab, data.bestVendorsSortData);
		}

		mWhatsHotAdapter.onResume();

		// Goes through the override above, which wraps tab 1 in the separator adapter.
		setListAdapter(mWhatsHotAdapter);

	}
}
