/*
 * Stores one unread-notification count, default 0, in its own store; increment and decrement read
 * and then write through putUnreadCount, so decrementing from 0 stores -1.
 */
package com.bridania.master.preferences;

import android.content.Context;

public class NotificationPrefs extends PreferencesManager {

    private static final String P_KEY_UNREAD = "NP_001";

    /**
     * Package-private; PreferencesFactory keeps a single instance.
     */
    NotificationPrefs(Context ctx) {
        super(ctx, NotificationPrefs.class.getName());
    }

    public void putUnreadCount(int unread) {
        putInt(P_KEY_UNREAD, unread);
    }

    public int getUnreadCount() {
        return getInt(P_KEY_UNREAD, 0);
    }

    public void incrementUnreadCount() {
        putUnreadCount(getUnreadCount() + 1);
    }

    public void decrementUnreadCount() {
        putUnreadCount(getUnreadCount() - 1);
    }

    public void resetUnreadCount() {
        putUnreadCount(0);
    }


}
