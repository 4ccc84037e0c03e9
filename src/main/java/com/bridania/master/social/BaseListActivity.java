package com.bridania.master.social;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bridania.master.AnalyticActivity;
import com.bridania.master.R;

/**
 * A list activity similar to {@link android.app.ListActivity}, with a few differences:
 *
 * - It supports changing the layout R file as long as there's a ListView inside with android.R.id.list
 * - The list has some padding on the top added as a header list item.
 * - setEmptyView allows you to set whether the empty view still needs to be added next to the list or not.
 */
public abstract class BaseListActivity extends AnalyticActivity {
	/**
	 * Layout to inflate; it must contain a ListView with id android.R.id.list, or onCreate throws.
	 */
	private final int mLayoutResourceId;
	/**
	 * Height of the blank header row in dp, turned into pixels in onCreate.
	 */
	private final int mInvisibleHeaderDp;
    protected ListView mListView;
	
    /**
     * Uses R.layout.base_list_activity for the layout resource id
     * and 5 for the invisible header height in DP
     */
    public BaseListActivity() {
    	this(R.layout.base_list_activity);
    }
    
    public BaseListActivity(int layoutResourceId) {
    	this(layoutResourceId, 5);
    }
    
    public BaseListActivity(int layoutResourceId, int invisibleHeaderDp) {
    	mLayoutResourceId = layoutResourceId;
    	mInvisibleHeaderDp = invisibleHeaderDp;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first so the activity is set up before the layout is inflated and
        // the list is looked up.
        super.onCreate(savedInstanceState);
        
        super.setContentView(mLayoutResourceId);
        
        mListView = (ListView) findViewById(android.R.id.list);
        if (mListView == null) {
        	throw new IllegalStateException("Could not find a view with id android.R.id.list");
        }
        
        // Click positions count the header row, so the first data item arrives as position 1;
        // getItemAtPosition accounts for this.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				BaseListActivity.this.onListItemClick((ListView) parent, v, position, id);
			}
		});
        
		// A 1 px wide blank row spaces the first item from the top. Adding it here, before a
		// subclass can set an adapter after super.onCreate, matters because on Android before API
		// 19 addHeaderView throws once an adapter is set.
		View header = new View(this);
		// dp to px, truncated by the cast; e.g. 5 dp at density 2.0 gives 10 px.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mInvisibleHeaderDp, getResources().getDisplayMetrics()));
		header.setLayoutParams(lp);
		mListView.addHeaderView(header);
    }
    
    /**
     * See {@link #setEmptyView(android.view.View, boolean)}
     * 
     * @param view
     */
	public void setEmptyView(View view) {
		setEmptyView(view, true);
	}

	/**
	 * Sets the given view as the empty view of the list. If the view is already
	 * part of the layout then set needToAddView to false, otherwise it is added
	 * to the list's parent first.
     * 
     * @param view
     * @param needToAddView
     */
    public void setEmptyView(View view, boolean needToAddView) {
    	// The list's parent must be a ViewGroup, and the view must not already have a parent, or
    	// addView throws.
    	if (needToAddView) {
    		((ViewGroup) mListView.getParent()).addView(view); 
    	}
        mListView.setEmptyView(view);
    }

    /**
     * This method will be called when an item in the list is selected.
     * Subclasses can call mListView.getItemAtPosition(position) if they
     * need to access the data associated with the selected item.
     *
     * @param l        The ListView where the click happened
     * @param v        The view that was clicked within the ListView
     * @param position The position of the view in the list
     * @param id       The row id of the item that was clicked
     */
    protected abstract void onListItemClick(ListView l, View v, int position, long id);
}
