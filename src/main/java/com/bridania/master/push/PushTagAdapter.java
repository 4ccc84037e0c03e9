/*
 * A list adapter that shows each push topic as a row with a toggle and keeps the user's choices as
 * a HashSet of topic ids. getView sets each toggle from the set. A tap flips the topic's
 * membership in the set, updates the toggle at once and calls the selection callback. The bulk
 * methods replace the set's contents and refresh the list.
 */
package com.bridania.master.push;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.view.FestToggle;
import com.garravik.data.model.PushTopic;

import java.util.HashSet;
import java.util.List;

public class PushTagAdapter extends LifeCycleAdapter {
    public static final String TAG = PushTagAdapter.class.getSimpleName();

    private List<PushTopic> mPushTopicList;
    private HashSet<Long> mSubscribedSet;
    /**
     * Called after every single toggle so the host can react to the change.
     */
    private PushTagSelectionFragment.OnTagItemClick mTagCallback;

    /**
     * Leaves the list, set and callback null, so the three-argument constructor must be used
     * before the adapter is shown.
     */
    public PushTagAdapter() {
        // Empty constructor
    }

    public PushTagAdapter(List<PushTopic> pushTopicList, List<PushTopic> subscribedTopicList, PushTagSelectionFragment.OnTagItemClick tagCallback) {
        this.mPushTopicList = pushTopicList;
        // The set has to exist before setSubscribedSet, because that method clears it first.
        mSubscribedSet = new HashSet<>();
        mTagCallback = tagCallback;
        setSubscribedSet(subscribedTopicList);
    }

    @Override
    public int getCount() {
        return mPushTopicList.size();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public PushTopic getItem(int position) {
        return mPushTopicList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Topic ids serve as item ids, so ids stay tied to topics rather than to row positions.
        return getItem(position).getPushTopicId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A layout is inflated only when there is no recycled row to reuse.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.push_tag_item, null);
        }

        final PushTopic pushTopic = getItem(position);
        TextView title = (TextView) convertView.findViewById(R.id.push_tag_title_text);
        title.setText(pushTopic.getDisplayName());

        View button = convertView.findViewById(R.id.push_tag_status_btn);
        // Recycled rows keep the toggle state of their last topic, so it is reset from the set on
        // every bind.
        setButtonBackground(button, isTopicSubscribedTo(pushTopic));

        // The listener is rebuilt on each bind so that it captures this row's topic, not the topic
        // the recycled view showed before.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set Background on click
                boolean isSubscribed = isTopicSubscribedTo(pushTopic);
                // Sets the toggle directly instead of calling notifyDataSetChanged, which would
                // rebind every row.
                setButtonBackground(v.findViewById(R.id.push_tag_status_btn), !isSubscribed);
                setTopicSubscribed(pushTopic, !isSubscribed);
                mTagCallback.onClick();
            }
        };
        button.setOnClickListener(clickListener);
        // The row and its button share one listener, so a tap anywhere on the row toggles the
        // topic.
        convertView.setOnClickListener(clickListener);
        convertView.setTag(pushTopic.getName());

        return convertView;
    }

    protected void setButtonBackground(View view, boolean isRegistered) {
        // Only a FestToggle is changed. Any other view is left as it is.
        if (view instanceof FestToggle) {
            FestToggle toggle = (FestToggle) view;
            toggle.setChecked(isRegistered);
        }
    }

    public Long[] getAllSubscribedTopicIds() {
        // The ids come from a HashSet, so their order is unspecified.
        return mSubscribedSet.toArray(new Long[mSubscribedSet.size()]);
    }

    public boolean isTopicSubscribedTo(PushTopic pushTopic) {
        return mSubscribedSet.contains(pushTopic.getPushTopicId());
    }

    public void setTopicSubscribed(PushTopic pushTopic, boolean shouldSubscribe) {
        if (shouldSubscribe) {
            mSubscribedSet.add(pushTopic.getPushTopicId());
        } else {
            mSubscribedSet.remove(pushTopic.getPushTopicId());
        }
    }

    public void setSubscribedSet(List<PushTopic> subscribedTopicList) {
        clearAllSubscriptions();
        // Topics are stored by id, so a duplicate id is kept once.
        for (PushTopic pushTopic : subscribedTopicList) {
            setTopicSubscribed(pushTopic, true);
        }

        // Rebinds every row so that the toggles match the new set.
        notifyDataSetChanged();
    }

    public void subscribeToAllTopics() {
       setSubscribedSet(mPushTopicList);
    }

    public boolean hasAllTopicsSubscribedTo() {
        // Compares counts only. With 4 topics and 4 subscribed ids it returns true, so the result
        // is right only when the set holds ids from mPushTopicList alone.
        return mSubscribedSet.size() == mPushTopicList.size();
    }

    public void clearAllSubscriptions() {
        mSubscribedSet.clear();
    }
}
