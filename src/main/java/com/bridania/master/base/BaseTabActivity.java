/*
 * Drives action bar list navigation. The list callback maps a tapped position to an adapter item,
 * and navigateTo runs that item's listener inside one fragment transaction. The previously
 * selected item is kept so its listener can be told it was unselected, or so a repeated tap
 * becomes a reselect. Subclasses react through navigationItemSelected and read the current item
 * with getSelectedNavItem. In list mode, setListNavigationAdapter must run before
 * setSelectedNavigationItem, because the tag lookup goes through the stored adapter.
 */
package com.bridania.master.base;

import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import com.bridania.master.adapter.NavigationAdapter;
import com.bridania.master.navigation.NavigationListener;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseTabActivity extends BaseActivity {

    private NavigationAdapter mAdapter;
    private Map<String, ActionBar.Tab> mTabs = new HashMap<String, ActionBar.Tab>();
    private NavigationAdapter.NavigationItem mSelectedNavItem;

    private void navigateTo(NavigationAdapter.NavigationItem item) {

        NavigationListener navigationListener = item.navigationListener;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // A tap on the current item only reselects it. Otherwise the old item is unselected first,
        // so both changes land in the same transaction.
        if (item.equals(mSelectedNavItem)) {
            navigationListener.onReselected(ft);
        } else {
            if (mSelectedNavItem != null) {
                mSelectedNavItem.navigationListener.onUnselected(ft);
            }
            navigationListener.onSelected(ft);
        }

        // The commit follows the listeners' queued work. The new item is recorded only afterwards,
        // so the next call compares against it.
        ft.commit();

        mSelectedNavItem = item;
        navigationItemSelected(mSelectedNavItem);
    }

    protected NavigationAdapter.NavigationItem getSelectedNavItem() {
        return mSelectedNavItem;
    }

    protected void navigationItemSelected(NavigationAdapter.NavigationItem navigationItem) {
        // To be overridden if you wish to take action when items are selected
    }

    public void setSelectedNavigationItem(String tag) {
        ActionBar actionBar = getSupportActionBar();
        switch (actionBar.getNavigationMode()) {
            case ActionBar.NAVIGATION_MODE_LIST:
                actionBar.setSelectedNavigationItem(mAdapter.getPositionForTag(tag));
                break;
            case ActionBar.NAVIGATION_MODE_TABS:
                ActionBar.Tab tab = mTabs.get(tag);
                actionBar.setSelectedNavigationItem(tab.getPosition());
                break;
        }
    }

    public void setListNavigationAdapter(NavigationAdapter adapter) {

        mAdapter = adapter;

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setListNavigationCallbacks(mAdapter, new ActionBar.OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                NavigationAdapter.NavigationItem item = mAdapter.getItem(itemPosition);
                navigateTo(item);

                return true;
            }
        });
    }
}
