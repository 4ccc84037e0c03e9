/*
 * Shows the push-notification topics as a selectable list and lets the user save those choices,
 * turn on-site (Bluetooth proximity) messages on or off and open location settings. onViewCreated
 * builds the header and calls loadTags, which refreshes the topics and, when possible, the stored
 * subscriptions from the API before loadData fills the adapter from the local DAOs. On save,
 * onClickSave compares the adapter's selected topic ids with the stored subscriptions, deletes the
 * deselected ones and posts every selected one. The host activity is told through Callback once
 * saving has been started.
 */
package com.bridania.master.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.data.DataLoader;
import com.bridania.master.onboarding.BaseOnboardingActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.proximity.manager.beacon.BeaconManager;
import com.bridania.master.push.api.PushApiUtils;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.view.FestToggle;
import com.garravik.data.model.PushDevice;
import com.garravik.data.model.PushTopic;
import com.garravik.data.model.PushTopicSubscription;
import com.garravik.data.wrapper.PushDeviceDao;
import com.garravik.data.wrapper.PushTopicDao;
import com.garravik.data.wrapper.PushTopicSubscriptionDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The host activity must implement Callback, because onAttach takes mCallback from it.
 */
public class PushTagSelectionFragment extends BaseFragment {

    public static final String TAG = PushTagSelectionFragment.class.getSimpleName();

    private Callback mCallback;
    /**
     * Flipped on each select-all click, whether or not the clicked view is a FestToggle that
     * updateAllTagRegistrations can change.
     */
    protected boolean allSelected = false;
    private LinearLayout headerView;
    private Button gpsSelectBtn;
    protected PushTagAdapter mAdapter;
    private ListView mListView;
    private ProgressBar mProgressBar;

    /**
     * Stays null when the inflated header has no on-site toggle, so every use of it is guarded.
     */
    private View mOnSiteToggle;

    // Used for the opt-in onboarding header
    protected boolean mShowOnboardingHeader;
    protected boolean mShowOnSite;

    // data
    protected List<PushTopic> pushTopicList;
    // list views
    protected ViewGroup headerViewGroup;

    /**
     * Sets only the onboarding flag, so on_site_mode reads as false for fragments created here.
     */
    public static PushTagSelectionFragment newInstance(boolean isInOnboarding) {
        final Bundle args = new Bundle();
        args.putBoolean("show_onboarding_header", isInOnboarding);
        PushTagSelectionFragment fragment = new PushTagSelectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallback = castActivity(Callback.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.push_tag_selection_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must be read before getListViewHeader runs, because that method picks the header layout
        // from mShowOnSite.
        mShowOnSite = BundleChecker.getExtra("on_site_mode", false, getArguments());
        // When the argument is absent, the header is shown only if the host is a
        // BaseOnboardingActivity.
        mShowOnboardingHeader = BundleChecker.getExtra("show_onboarding_header", getActivity() instanceof BaseOnboardingActivity, getArguments());

        headerViewGroup = getListViewHeader(getActivity());
        headerView = (LinearLayout) view.findViewById(R.id.header);
        gpsSelectBtn = (Button) headerViewGroup.findViewById(R.id.gps_notification_status);
        mListView = (ListView) view.findViewById(R.id.push_tag_list_view);
        // The header goes into a separate LinearLayout above the list, not into the ListView's own
        // header.
        headerView.addView(headerViewGroup);

        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_spinner);
        mOnSiteToggle = headerViewGroup.findViewById(R.id.push_tag_on_site_status_btn);

        // The on-site toggle exists only in some header layouts, so its listener is registered
        // only when it is found.
        if (mOnSiteToggle != null) {
            registerForClickListener(R.id.push_tag_on_site_status_btn);
        }

        View header_onboarding = headerViewGroup.findViewById(R.id.push_tag_selection_header_onboarding_holder);
        if (header_onboarding != null) {
            header_onboarding.setVisibility(mShowOnboardingHeader ? View.VISIBLE : View.GONE);
        }

        registerForClickListener(R.id.push_tag_save_btn);
        registerForClickListener(R.id.push_tag_save_selection_btn);
        registerForClickListener(R.id.gps_notification_status);
        registerForClickListener(R.id.push_tag_select_all_container);
        registerForClickListener(R.id.push_tag_status_btn);

        Button save = (Button) getView().findViewById(R.id.push_tag_save_btn);

        if(mShowOnboardingHeader){
            save.setText(R.string.onboarding_save);
        }else{
            save.setText(R.string.onboarding_settings_save);
        }

        // Loading starts only after every view, including the spinner, is assigned, because
        // loadData writes to mListView and mProgressBar.
        loadTags();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Resyncs the on-site toggle on return from the Bluetooth settings screen opened by the
        // dialog below.
        updateToggle();
    }

    /**
     * Returns false on devices with no Bluetooth adapter, where getDefaultAdapter gives null.
     */
    private boolean hasBluetoothOn(){
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    protected ViewGroup getListViewHeader(Context context) {
        ViewGroup viewGroup;
        if(!mShowOnSite){
            viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.push_tag_selection_header, null, false);
        }else{
            viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.push_notifications_header, null, false);
            View onSiteWrapper = viewGroup.findViewById(R.id.push_tag_on_site_wrapper);
            // The on-site row is hidden unless ProximityManager says the BLE UI should be shown
            // for this activity.
            onSiteWrapper.setVisibility(!ProximityManager.shouldShowBLE_UI(getActivity()) ? View.GONE : View.VISIBLE);
        }
        return viewGroup;
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick received");

        if (v.getId() == R.id.push_tag_save_btn) {
            // If the user enabled proximity, check whether it can stay enabled.
            if(ProximityManager.hasUserEnabledProximity()){
                try {
                    // If the beacon manager AND bluetooth are on then update the managers,
                    // otherwise proximity is turned off first.
                    if(BeaconManager.hasManagerEnabled() && hasBluetoothOn()){
                        ProximityManager.updateManagers();
                    } else {
                        ProximityManager.setUserEnabledProximity(false);
                        ProximityManager.updateManagers();
                    }
                } catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
            onClickSave();

            // Runs once onClickSave returns, after its requests have been issued.
            mCallback.onClickNotificationSave();

        } else if (v.getId() == R.id.push_tag_select_all_container ||

                v.getId() == R.id.push_tag_status_btn) {
            allSelected = !allSelected;
            updateAllTagRegistrations(v);

        } else if (v.getId() == R.id.gps_notification_status) {
            onClickReceiveGpsNotifications();
        }
        else if (v.getId() == R.id.push_tag_on_site_status_btn){
            // Turning off needs no checks; turning on happens only with Bluetooth on, and
            // otherwise a dialog offers the Bluetooth settings while the flag stays off.
            if(ProximityManager.hasUserEnabledProximity()){
                ProximityManager.setUserEnabledProximity(false);
                updateToggle();
                ProximityManager.updateManagers();
            }
            else if(hasBluetoothOn()){
                ProximityManager.setUserEnabledProximity(true);
                updateToggle();
                ProximityManager.updateManagers();
            }
            else if(hasBluetoothOn()){
                ProximityManager.setUserEnabledProximity(true);
                updateToggle();
            }
            else{
             AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
             builder.setMessage("To enable on-site messages bluetooth must be enabled.")
                     .setTitle("Enable bluetooth?");
             builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int id) {
                     // Cancelling puts the toggle back to the real state, since the click may
                     // already have flipped it visually.
                     updateToggle();
                 }
             });

             builder.setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int id) {
                     Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                     startActivity(intent);
                 }
             });
             AlertDialog dialog = builder.create();
             dialog.show();
            }
        }
    }

    private void updateToggle(){
        // Shows the toggle as on only when Bluetooth is on and the user enabled proximity, so a
        // stored flag with Bluetooth off still shows as off.
        if(mOnSiteToggle != null && mOnSiteToggle instanceof FestToggle){
            FestToggle toggle = ((FestToggle)mOnSiteToggle);
            toggle.setChecked(hasBluetoothOn() && ProximityManager.hasUserEnabledProximity());
        }
    }

    private void onClickSave() {
        // Nothing is saved when no topics were loaded, because the adapter is only built for a
        // non-empty topic list.
        if (mAdapter != null) {
            Long[] subscribedTopicIds = mAdapter.getAllSubscribedTopicIds();

            final PushDevice pushDevice = new PushDeviceDao().getItem();
            final List<PushTopicSubscription> topicSubscriptions = new PushTopicSubscriptionDao().getAllSubscriptions();
            boolean found;

            // Delete stored subscriptions whose topics are no longer selected
            for (final PushTopicSubscription topicSubscription : topicSubscriptions) {

                found = false;

                for (long id : subscribedTopicIds) {
                    if (topicSubscription.getPushTopicId() == id) {
                        found = true;
                        break;
                    }
                }

                // If this subscription is in the failed state, simply delete it. No need to contact
                // the API.
                if (!found) {
                    // Failed and not yet unsubscribed means the record was never accepted by the
                    // API, so it is only removed locally; every other record is deleted through
                    // the API.
                    if (topicSubscription.isUnsubscribed() || !topicSubscription.isFailed()) {
                        DataLoader.deleteResult(getActivity(), DataLoader.PUSH_TOPIC_SUBSCRIPTIONS + topicSubscription.getPushTopicSubscriptionId(), new DataLoader.OnPostDataLoaderListener() {

                            @Override
                            public void onFinished() {
                                new PushTopicSubscriptionDao().removeItemByTopicId(topicSubscription.getPushTopicId());
                            }

                            @Override
                            public void onError() {
                                // Marking it both failed and unsubscribed keeps it out of
                                // loadData's selection and sends it down the API delete branch
                                // again on the next save.
                                topicSubscription.setIsFailed(true);
                                topicSubscription.setIsUnsubscribed(true);
                                topicSubscription.save();
                                Log.e(TAG, "Error deleting push tag subscriptions");
                            }
                        });
                    }
                    else{
                        new PushTopicSubscriptionDao().removeItem(topicSubscription.getPushTopicSubscriptionId());
                    }
                }
            }

            // For each selected topic, save to API
            for (final Long topicId : subscribedTopicIds) {
                // Each selected topic gets its own request body of the form
                // {"push_topic_subscription": {"push_topic_id": id}}, and a JSON error skips only
                // that topic.
                try {
                    JSONObject topic = new JSONObject();
                    topic.put("push_topic_id", topicId);

                    final JSONObject parent = new JSONObject();
                    parent.put("push_topic_subscription", topic);

                    Log.d(TAG, "Posting push topic subscription json: " + parent.toString());

                    if (pushDevice != null) {
                        // Selected topics are posted even when a subscription for them is already
                        // stored.
                        DataLoader.postResult(getActivity(), DataLoader.PUSH_DEVICES + pushDevice.getDeviceId() + "/push_topic_subscriptions", parent, new PushTopicSubscriptionDao(), new DataLoader.OnPostDataLoaderListener() {

                            @Override
                            public void onFinished() {
                                Log.d(TAG, "Push topic subscription post succeeded");
                            }

                            @Override
                            public void onError() {
                                saveFailedSubscription(topicId);

                                Log.e(TAG, "Push topic subscription post failed");
                            }
                        });
                    } else {
                        // Push device hasn't been registered yet, save in failed state
                        saveFailedSubscription(topicId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Create a PushTopicSubscription in the failed state if none exists yet for this topic
    private void saveFailedSubscription(long topicId) {
        // An existing record for the topic is left as it is, so repeated failures never add
        // duplicates or reset its flags.
        PushTopicSubscription pushTopicSubscription = new PushTopicSubscriptionDao().getItemByPushTopicId(topicId);
        if (pushTopicSubscription == null) {
            pushTopicSubscription = new PushTopicSubscription();
            pushTopicSubscription.setPushTopicId(topicId);
            pushTopicSubscription.setIsUnsubscribed(false);
            pushTopicSubscription.setIsFailed(true);

            pushTopicSubscription.save();
        }
    }

    /**
     * Opens the system location settings, and the user returns to this fragment from there.
     */
    public void onClickReceiveGpsNotifications() {
        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(myIntent);

    }

    // Flips the "Select All" toggle and subscribes to or clears all topics accordingly.
    private void updateAllTagRegistrations(View view) {
        // Only a FestToggle can be flipped here; a click on the surrounding container passes a
        // non-toggle view, so only allSelected changes.
        if (view instanceof FestToggle && mAdapter != null) {
            FestToggle selectAllToggle = (FestToggle) view;

            // The toggle is flipped by hand and then read back, so the new state decides between
            // selecting and clearing every topic.
            selectAllToggle.setChecked(!selectAllToggle.isChecked());

            if (selectAllToggle.isChecked()) {
                mAdapter.subscribeToAllTopics();
            } else {
                mAdapter.clearAllSubscriptions();
            }

            mAdapter.notifyDataSetChanged();
        }
    }

    protected void updateSelectAllButton() {
        Log.d(TAG, "updating select all button...");

        // The button's state comes from the adapter, so this must be called only after mAdapter is
        // set, as loadData and the item-click callback do.
        if (headerViewGroup != null) {
            View selectBtn = headerViewGroup.findViewById(R.id.push_tag_status_btn);

            if (selectBtn instanceof FestToggle) {
                ((FestToggle) selectBtn).setChecked(mAdapter.hasAllTopicsSubscribedTo());
            }
        }
    }

    /**
     * Each item click in the list refreshes the select-all toggle, so it turns off as soon as one
     * topic is deselected.
     */
    protected PushTagAdapter buildPushAdapter(List<PushTopic> pushTopicList, List<PushTopic> subscribedTopics) {
        PushTagAdapter adapter = new PushTagAdapter(pushTopicList, subscribedTopics, new OnTagItemClick() {

            @Override
            public void onClick() {
                updateSelectAllButton();
            }
        });

        return adapter;
    }

    /**
     * Callback to notify an adapter as to a user's interaction with
     * its internal PushTopic items.
     */
    public interface OnTagItemClick {

        void onClick();
    }

    /**
     * Builds the list only from local data: all stored topics, plus placeholder PushTopic objects
     * carrying just the ids of subscriptions not marked unsubscribed.
     */
    public void loadData() {

        // fetch push topic list
        PushTopicDao pushTopicDao = new PushTopicDao();
        pushTopicList = pushTopicDao.getAll();

        // fetch subscriptions from db
        List<PushTopicSubscription> topicSubscriptions = new PushTopicSubscriptionDao().getAllSubscriptions();
        List<PushTopic> pushTopics = new ArrayList<>();

        for (PushTopicSubscription pushTopicSubscription : topicSubscriptions) {

            // Failed subscriptions that are not unsubscribed still count as selected, so they are
            // posted again on the next save.
            if (!pushTopicSubscription.isUnsubscribed()) {
                PushTopic pushTopic = new PushTopic();
                pushTopic.setPushTopicId(pushTopicSubscription.getPushTopicId());
                pushTopics.add(pushTopic);
            }
        }


        // The adapter is built only once; later calls leave the current selection untouched, and
        // an empty topic list leaves mAdapter null.
        if ((mAdapter == null) && pushTopicList.size() > 0) {

            mAdapter = buildPushAdapter(pushTopicList, pushTopics);

            mListView.setAdapter(mAdapter);

            // During onboarding, preselect all topics.
            if (getActivity() instanceof BaseOnboardingActivity) {
                mAdapter.subscribeToAllTopics();
            }

            updateSelectAllButton();
        }

        // Runs whether or not an adapter was built, so the spinner is hidden even when there are
        // no topics.
        mProgressBar.setVisibility(View.GONE);
    }

    private void loadTags() {

        // Skipped once the fragment is detached, since the DAOs and DataLoader calls run in the
        // activity's context.
        if (getActivity() != null) {
            final PushDevice pushDevice = new PushDeviceDao().getItem();

            PushApiUtils.retrieveAllPushTopics(new PushApiUtils.PushTopicsCallback() {

                @Override
                public void onPushTopicsLoaded() {

                    // Handle push device / topic subscription caching
                    if (pushDevice != null && (PreferencesFactory.getGlobalPreferences().isOnboardingComplete())) {
                        // The application context is used so the request does not hold on to an
                        // activity that may finish first.
                        DataLoader.loadList(ContextHelper.getApplicationContext(), DataLoader.PUSH_DEVICES + pushDevice.getDeviceId() + "/push_topic_subscriptions", new PushTopicSubscriptionDao(), true, new DataLoader.OnDataLoaderListener() {

                            @Override
                            public void onFinished() {
                                // Success and error both end in loadData, so the list shows
                                // whatever the local DAOs hold and the spinner is always cleared.
                                loadData();
                            }

                            @Override
                            public void onError() {
                                loadData();
                            }
                        });
                    } else {
                        loadData();
                    }
                }

                @Override
                public void onError() {
                    loadData();
                }
            });
        }
    }

    /**
     * Implemented by the host activity and fired from the save button after the subscription
     * requests have been issued.
     */
    public interface Callback {
        void onClickNotificationSave();
    }


}
