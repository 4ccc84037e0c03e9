package com.bridania.master.social.news;

import com.bridania.master.base.BaseListFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.garravik.data.model.PushNotification;
import com.garravik.data.wrapper.PushNotificationDao;

import java.util.Collections;
import java.util.List;

/**
 * History of the push and on-site notifications saved on arrival (GCMIntentService,
 * ProximityManager), newest first. Showing the history counts them all as read.
 */
public class NotificationsFragment extends BaseListFragment {

    public static NotificationsFragment newInstance() {
        return new NotificationsFragment();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rows are saved in arrival order, so the newest has the highest id.
        List<PushNotification> notifications = new PushNotificationDao().getAll();
        Collections.reverse(notifications);
        setListAdapter(new NotificationsAdapter(getActivity(), notifications));

        PreferencesFactory.getNotificationPrefs().resetUnreadCount();
    }
}
