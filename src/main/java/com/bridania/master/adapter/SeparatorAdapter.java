/*
 * Wraps another LifeCycleAdapter and inserts separator rows between its items, as a list of
 * factories decides. rebuildData flattens the wrapped adapter into DataItem rows and reruns on
 * every change the wrapped adapter reports, then passes that notice on to this adapter's own
 * observers. Each row is either a base item with its original position or a separator with its
 * view type. Counts, ids, view types, enabled state and views are all answered from that flat
 * list, and lifecycle calls pass straight through.
 */
package com.bridania.master.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SeparatorAdapter<E> extends LifeCycleAdapter {
    public interface SeparatorFactory<E> {
        boolean needsSeparator(E previousItem, E newItem);

        View makeSeparator(E item, View convertView);
    }

    private final LifeCycleAdapter mBaseAdapter;
    private final List<DataItem<E>> mData;
    private final List<SeparatorFactory<E>> mFactories;
    private final Map<Integer, SeparatorFactory<E>> mViewTypeToFactoryMap;

    public SeparatorAdapter(LifeCycleAdapter baseAdapter, List<SeparatorFactory<E>> factories) {
        mBaseAdapter = baseAdapter;
        mData = new ArrayList<>();
        mFactories = factories;
        mViewTypeToFactoryMap = new HashMap<>();
        for (int i = 0; i < factories.size(); i++) {
            // Factory i gets view type i + 1, which leaves 0 for base items; for example, two
            // factories map to types 1 and 2, and getViewTypeCount reports 3.
            mViewTypeToFactoryMap.put(i + 1, factories.get(i));
        }
        // mData is rebuilt before this adapter's own observers are told, so they never read a
        // stale flat list.
        mBaseAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                rebuildData();
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
                rebuildData();
                notifyDataSetInvalidated();
            }
        });
        rebuildData();
    }

    @Override
    public void onPause() {
        mBaseAdapter.onPause();
    }

    @Override
    public void onResume() {
        mBaseAdapter.onResume();
    }

    private void rebuildData() {
        mData.clear();
        // previous starts as null, so factories see null for the first item and can place a header
        // before it.
        E previous = null;
        for (int i = 0; i < mBaseAdapter.getCount(); i++) {
            @SuppressWarnings("unchecked")
            E current = (E) mBaseAdapter.getItem(i);
            // Factories are asked in list order, and each one that agrees adds its own separator;
            // for example, with items A and B and one factory true only before B, mData becomes A,
            // separator type 1, B.
            for (int j = 1; j <= mViewTypeToFactoryMap.size(); j++) {
                SeparatorFactory<E> factory = mViewTypeToFactoryMap.get(j);
                if (factory.needsSeparator(previous, current)) {
                    mData.add(new DataItem<E>(j));
                }
            }
            mData.add(new DataItem<>(true, current, i));
            previous = current;
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        DataItem<E> item = mData.get(position);
        // Separators have no backing item, so they yield null.
        return item.isBaseItem ? mBaseAdapter.getItem(item.viewTypeOrBasePosition) : null;
    }

    @Override
    public long getItemId(int position) {
        // Out-of-range positions and separators return -1 instead of throwing.
        if (mData.size() > position) {
            DataItem<E> item = mData.get(position);
            if (item.isBaseItem) {
                return mBaseAdapter.getItemId(item.viewTypeOrBasePosition);
            }
        }
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        return mFactories.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        DataItem<E> item = mData.get(position);
        return item.isBaseItem ? 0 : item.viewTypeOrBasePosition;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only base rows can be clicked; separators are disabled.
        return mData.get(position).isBaseItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DataItem<E> item = mData.get(position);
        View v;
        if (item.isBaseItem) {
            v = mBaseAdapter.getView(item.viewTypeOrBasePosition, convertView, parent);
        } else {
            int viewType = item.viewTypeOrBasePosition;
            // The separator is built from the next base item that follows it
            int j = position + 1;
            // rebuildData always adds a base item after each run of separators, so this loop stops
            // inside the list.
            DataItem<E> data = mData.get(j);
            while (!data.isBaseItem) {
                data = mData.get(++j);
            }

            SeparatorFactory<E> factory = mViewTypeToFactoryMap.get(viewType);
            v = factory.makeSeparator(data.item, convertView);
        }

        return v;
    }

    /**
     * This is one flat row: a base item keeps its adapter position in viewTypeOrBasePosition,
     * while a separator keeps its factory's view type there and has a null item.
     */
    private static class DataItem<E> {
        public final boolean isBaseItem;
        public final E item;
        public final int viewTypeOrBasePosition;

        public DataItem(int viewType) {
            this(false, null, viewType);
        }

        public DataItem(boolean isBaseItem, E item, int viewTypeOrBasePosition) {
            this.isBaseItem = isBaseItem;
            this.item = item;
            this.viewTypeOrBasePosition = viewTypeOrBasePosition;
        }
    }
}
