/*
 * Pages over the event list held by a data loader, while subclasses build each page view and
 * refresh the list. Each page is its own view, matched by identity and removed from the container
 * when destroyed.
 */
package com.bridania.master.nowandnext;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.garravik.data.model.Event;

public abstract class BaseNowAndNextFooterAdapter extends PagerAdapter {

    protected BaseNowAndNextFooterDataLoader mDataLoader;

    public BaseNowAndNextFooterAdapter(final BaseNowAndNextFooterDataLoader dataLoader) {
        mDataLoader = dataLoader;
    }

    @Override
    public int getCount() {
         // Without a loader the count is -1, so isEmpty then reports false.
         return mDataLoader != null ? mDataLoader.mEventList.size() : -1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    protected Event getEvent(final int index) {
        return (index < mDataLoader.mEventList.size()) ? mDataLoader.mEventList.get(index) : null;
    }

    public boolean isEmpty() {
        return getCount() == 0;
    }

    public abstract void refreshDataIfNeeded();
}
