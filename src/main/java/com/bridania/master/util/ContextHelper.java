/*
 * Keeps static references to a Context and lazily derives the application Context from it.
 */
package com.bridania.master.util;

import android.app.Application;
import android.content.Context;

/**
 * A helper class for storing Activity and Application Contexts.
 *
 */
public class ContextHelper {

    public ContextHelper() {
    	// intentionally empty
    }
    
	private static Context activityContext;
    private static Context applicationContext;

    public static synchronized void setActivityContext(Context ctx) {
    	activityContext = ctx;
    }
    
    /**
     * The Application is stored in activityContext; applicationContext is filled only by
     * getApplicationContext.
     */
    public static synchronized void setApplicationContext(Application app) {
    	activityContext = app;
    }

    public static Context getActivityContext() {
    	return activityContext;
    }

    /**
     * Returns null until a context has been set. The first non-null result is cached, so later
     * setter calls do not change what this returns.
     */
    public static Context getApplicationContext() {
        if ( applicationContext == null && activityContext != null) {
            applicationContext = activityContext.getApplicationContext();
        }
        return applicationContext;
    }
}
