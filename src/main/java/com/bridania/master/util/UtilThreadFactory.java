/*
 * Creates threads named "prefix-N", with N counting up from 0, and gives each one the fixed
 * priority. newThread is synchronized so that concurrent callers never share a number.
 */
package com.bridania.master.util;

import java.util.concurrent.ThreadFactory;

public class UtilThreadFactory implements ThreadFactory {
    private final String mPrefix;
    private final int mPriority;
    private int mCount;

    public UtilThreadFactory(String prefix, int priority) {
        this.mPrefix = prefix;
        this.mPriority = priority;
        this.mCount = 0;

    }

    @Override
    public synchronized Thread newThread(Runnable r) {
        Thread thread = new Thread(r);
        thread.setName(mPrefix + "-" + mCount);
        thread.setPriority(mPriority);
        mCount++;
        return thread;
    }
}
