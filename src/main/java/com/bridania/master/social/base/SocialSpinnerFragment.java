package com.bridania.master.social.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.social.news.NewsSourceAdapter;

import java.util.List;

/**
 * Hosts one child fragment at a time, chosen from the action bar spinner built from
 * getSpinnerItems(). The title of an item is also its fragment tag. While tracking is on (see
 * startTracking), each shown child is reported as a screen view.
 */
public abstract class SocialSpinnerFragment extends BaseFragment {
    private static final String STATE_POSITION = "social_spinner_position";

    protected final String TAG = getClass().getSimpleName();

    private int mPosition = -1;
    private boolean mTracking;

    public abstract List<SpinnerItem> getSpinnerItems();

    /**
     * Called after the child fragment for tag has been shown.
     */
    public abstract void onSpinnerItemSelected(Fragment currentFragment, String tag);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.social_spinner_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int position = savedInstanceState != null ? savedInstanceState.getInt(STATE_POSITION, 0) : 0;
        mPosition = -1;
        selectItem(position);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_POSITION, Math.max(mPosition, 0));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        List<SpinnerItem> items = getSpinnerItems();
        // A single source needs no choice.
        if (items == null || items.size() < 2) {
            return;
        }

        inflater.inflate(R.menu.spinner_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_spinner);
        Spinner spinner = menuItem != null ? (Spinner) MenuItemCompat.getActionView(menuItem) : null;
        if (spinner == null) {
            return;
        }
        spinner.setAdapter(new NewsSourceAdapter(items));
        spinner.setSelection(Math.max(mPosition, 0));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The tag (title) of the item shown, or null before any is shown.
     */
    public String getCurrentTag() {
        List<SpinnerItem> items = getSpinnerItems();
        if (items == null || mPosition < 0 || mPosition >= items.size()) {
            return null;
        }
        return items.get(mPosition).getTitle().toString();
    }

    /**
     * Shows the child of the item at position. Children already made are detached and attached
     * again, so each keeps its state.
     */
    private void selectItem(int position) {
        List<SpinnerItem> items = getSpinnerItems();
        if (items == null || items.isEmpty() || getView() == null) {
            return;
        }
        if (position < 0 || position >= items.size()) {
            position = 0;
        }
        if (position == mPosition) {
            return;
        }

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        SpinnerItem item = items.get(position);
        // Every other child still attached (the one shown before, or one the child manager
        // restored) is detached.
        for (SpinnerItem other : items) {
            Fragment otherFragment = fm.findFragmentByTag(other.getTitle().toString());
            if (other != item && otherFragment != null && !otherFragment.isDetached()) {
                ft.detach(otherFragment);
            }
        }

        String tag = item.getTitle().toString();
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = item.createFragment(getActivity());
            ft.add(R.id.social_spinner_content, fragment, tag);
        } else {
            ft.attach(fragment);
        }
        ft.commit();
        fm.executePendingTransactions();

        mPosition = position;
        if (mTracking) {
            trackCurrent(fragment);
        }
        onSpinnerItemSelected(fragment, tag);

        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    /**
     * Starts reporting the shown child as a screen view, now and on each change. Used by pagers
     * that track only their visible page.
     */
    public void startTracking() {
        mTracking = true;
        // The pager tracks its first page before the page is attached; the items need the activity.
        String tag = isAdded() ? getCurrentTag() : null;
        if (tag != null) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
            if (fragment != null) {
                trackCurrent(fragment);
            }
        }
    }

    public void stopTracking() {
        mTracking = false;
    }

    private void trackCurrent(Fragment fragment) {
        if (getActivity() != null) {
            AnalyticsManagerVersion4.trackScreenView(getActivity(), fragment.getClass());
        }
    }

    /**
     * One entry of the spinner: its title, its place in the order and the fragment it shows.
     */
    public interface SpinnerItem {
        CharSequence getTitle();

        int getSortOrder();

        Fragment createFragment(Context context);
    }

    /**
     * A spinner entry showing a new instance of a fragment class with the given arguments.
     */
    public static class SimpleSpinnerItem implements SpinnerItem {
        private final CharSequence mTitle;
        private final Class<?> mFragmentClass;
        private final Bundle mArgs;
        private final int mSortOrder;

        public SimpleSpinnerItem(CharSequence title, Class<?> fragmentClass) {
            this(title, fragmentClass, null, 0);
        }

        public SimpleSpinnerItem(CharSequence title, Class<?> fragmentClass, int sortOrder) {
            this(title, fragmentClass, null, sortOrder);
        }

        public SimpleSpinnerItem(CharSequence title, Class<?> fragmentClass, Bundle args, int sortOrder) {
            mTitle = title;
            mFragmentClass = fragmentClass;
            mArgs = args;
            mSortOrder = sortOrder;
        }

        @Override
        public CharSequence getTitle() {
            return mTitle;
        }

        @Override
        public int getSortOrder() {
            return mSortOrder;
        }

        @Override
        public Fragment createFragment(Context context) {
            // Each fragment gets its own copy, as items may share one Bundle.
            Bundle args = mArgs != null ? new Bundle(mArgs) : null;
            return Fragment.instantiate(context, mFragmentClass.getName(), args);
        }
    }
}
