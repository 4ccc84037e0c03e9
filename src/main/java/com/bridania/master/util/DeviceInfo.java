/*
 * Builds a snapshot of app and device identity and formats it as an HTTP User-Agent header value.
 */
package com.bridania.master.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bridania.master.preferences.PreferencesFactory;

public class DeviceInfo {

	public long appId;
	public String appVersion;
    public String androidDevice;
    public String androidVersion;
    public String packageName;

	public DeviceInfo() {

	}

	/**
	 * Needs ContextHelper to hold a context. If the package info lookup fails, appVersion becomes
	 * an empty string instead of failing the call.
	 */
	public static DeviceInfo getDeviceInfo() {
		Context context = ContextHelper.getApplicationContext();
		DeviceInfo deviceInfo = new DeviceInfo();

		deviceInfo.appId = PreferencesFactory.getActiveAppPreferences().getAppId();
        deviceInfo.packageName = ContextHelper.getApplicationContext().getPackageName();
        try {
            deviceInfo.appVersion = context.getPackageManager().getPackageInfo(deviceInfo.packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            deviceInfo.appVersion = "";
        }
		deviceInfo.androidDevice = Build.MODEL;
        deviceInfo.androidVersion = Build.VERSION.RELEASE;
		
		
		return deviceInfo;
	}

    /**
     * For package com.bridania.master, version 2.1, model M1 and Android 9, this yields
     * "com.bridania.master/2.1 (M1; 9)". Each call rebuilds the DeviceInfo from scratch.
     */
    public static String getUserAgentValueString() {
        DeviceInfo d = DeviceInfo.getDeviceInfo();
        return d.packageName + "/" + d.appVersion + "" +
                " (" + d.androidDevice + "; " + d.androidVersion + ")";
    }

    public static String getUserAgentKeyString() {
        return "User-Agent";
    }

}
