/*
 * Registers this device for push with the backend and loads push topics through DataLoader.
 * postPushDeviceIfNeeded looks up a stored device for a registration ID. When none exists, it
 * finds the stored GCM push configuration, first fetching platforms and their push configurations
 * from the server if that configuration is missing. Once a configuration is known, a device with
 * the stored registration token is posted to that configuration's devices endpoint, and success
 * triggers a push topic subscription sync. Outcomes of the server loads reach callers through the
 * two callback interfaces.
 */
package com.bridania.master.push.api;

import android.util.Log;

import com.bridania.master.data.DataLoader;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.push.gcm.GCMUtils;
import com.bridania.master.util.ContextHelper;
import com.garravik.data.model.PushConfiguration;
import com.garravik.data.model.PushDevice;
import com.garravik.data.wrapper.PlatformDao;
import com.garravik.data.wrapper.PushConfigurationDao;
import com.garravik.data.wrapper.PushDeviceDao;
import com.garravik.data.wrapper.PushTopicDao;

public class PushApiUtils {
    public interface PushConfigurationCallback {
        void onPushConfigurationLoaded(PushConfiguration pushConfiguration);
        void onPushConfigurationError();
    }

    public interface PushTopicsCallback {
        void onPushTopicsLoaded();
        void onError();
    }

    /**
     * Returns the stored device for registrationId, or a newly built device when a GCM
     * configuration is already stored. When the configuration must first be fetched, the device is
     * created inside the callback and this method returns null; it also returns null when that
     * fetch fails.
     */
    public static PushDevice postPushDeviceIfNeeded(String registrationId) {
        final PushDeviceDao deviceDao = new PushDeviceDao();
        PushDevice existingDevice = deviceDao.getDeviceFromRegistrationId(registrationId);

        if (existingDevice == null) {
            Log.d("PushApi", "No PushDevice has been initialized yet");
            final PushConfiguration pushConfiguration = new PushConfigurationDao().getPlatformPushConfiguration("GCM");

            if (pushConfiguration != null) {
                existingDevice = createAndPostPushDevice(deviceDao, pushConfiguration);
            } else {
                Log.d("PushApi", "No PushConfiguration has been created for GCM");
                retrieveAllPushConfigurationsAndPostIfNeeded(new PushConfigurationCallback() {
                    @Override
                    public void onPushConfigurationLoaded(PushConfiguration pushConfiguration) {
                        Log.d("PushApi", "Loaded the platform's PushConfiguration. Id = " + pushConfiguration.getPushConfigId());
                        createAndPostPushDevice(deviceDao, pushConfiguration);
                    }

                    @Override
                    public void onPushConfigurationError() {
                        Log.d("PushApi", "No PushConfiguration exists on the server for platform");
                    }
                });
            }
        }

        return existingDevice;
    }

    /**
     * Builds an enabled device whose token is the registration ID read back from preferences via
     * GCMUtils, not a passed-in value, and posts its JSON form to the configuration's devices
     * endpoint. The returned object is the locally built device; the listener only logs the
     * outcome and, on success, syncs push topic subscriptions.
     */
    private static PushDevice createAndPostPushDevice(final PushDeviceDao dao, final PushConfiguration pushConfiguration) {
        PushDevice pushDevice = new PushDevice();
        pushDevice.setToken(GCMUtils.getRegistrationId(ContextHelper.getApplicationContext()));
        pushDevice.setEnabled(true);
        String endpoint = getDevicesEndpoint(pushConfiguration);
        DataLoader.postResult(ContextHelper.getApplicationContext(),
                endpoint,
                dao.toJSONObject(pushDevice),
                dao, new DataLoader.OnPostDataLoaderListener() {
            @Override
            public void onFinished() {
                // Success
                Log.d("PushApi", "Push device creation success");
                DataLoader.syncPushTopicSubscriptions();
            }

            @Override
            public void onError() {
                Log.e("PushApi", "Push device creation failure");
            }
        });

        return pushDevice;
    }

    private static String getDevicesEndpoint(PushConfiguration configuration) {
        // For example, a configuration whose id is 5 yields BASE_URL followed by
        // /push_configurations/5/push_devices.
        return DataLoader.BASE_URL + "/push_configurations/" + configuration.getPushConfigId() + "/push_devices";
    }

    public static void retrieveAllPushTopics(final PushTopicsCallback callback) {
        final PushTopicDao dao = new PushTopicDao();

        // Topics are force-reloaded from the server once onboarding is complete; before that,
        // forceReload is passed as false.
        boolean forceReload = PreferencesFactory.getGlobalPreferences().isOnboardingComplete();

        DataLoader.loadList(ContextHelper.getApplicationContext(),
                DataLoader.PUSH_TOPICS,
                dao,
                forceReload,
                new DataLoader.OnDataLoaderListener() {
                    @Override
                    public void onFinished() {
                        callback.onPushTopicsLoaded();
                    }

                    @Override
                    public void onError() {
                        callback.onError();
                    }
                });
    }

    /**
     * Runs two loads in sequence. The platform list is force-reloaded, then the GCM platform's id
     * builds the URL of its push configurations. After that second load, the stored GCM
     * configuration is handed to postPushConfigurationIfNeeded.
     */
    public static void retrieveAllPushConfigurationsAndPostIfNeeded(final PushConfigurationCallback callback) {
        final PushConfigurationDao dao = new PushConfigurationDao();

        DataLoader.loadList(ContextHelper.getApplicationContext(),
                DataLoader.PLATFORMS_URL,
                new PlatformDao(),
                true,
                new DataLoader.OnDataLoaderListener() {
                    @Override
                    public void onFinished() {
                        // The id is read only after the platform load has finished; for example, a
                        // GCM id of 2 gives PLATFORMS_URL followed by /2/push_configurations.
                        long gcmId = new PlatformDao().getGCMId();

                        DataLoader.loadList(ContextHelper.getApplicationContext(),
                                DataLoader.PLATFORMS_URL + "/" + gcmId + "/push_configurations",
                                dao,
                                new DataLoader.OnDataLoaderListener() {
                                    @Override
                                    public void onFinished() {
                                        postPushConfigurationIfNeeded(dao, callback);
                                    }

                                    // If either load fails, onPushConfigurationError is called.
                                    @Override
                                    public void onError() {
                                        callback.onPushConfigurationError();
                                    }
                                });
                    }

                    @Override
                    public void onError() {
                        callback.onPushConfigurationError();
                    }
                });
    }

    /**
     * Reads the GCM configuration from the given dao; a null result is reported through
     * onPushConfigurationError instead of passing null to onPushConfigurationLoaded.
     */
    public static void postPushConfigurationIfNeeded(PushConfigurationDao dao, PushConfigurationCallback callback) {
        PushConfiguration configuration = dao.getPlatformPushConfiguration("GCM");

        if (configuration == null) {
            callback.onPushConfigurationError();
        } else {
            callback.onPushConfigurationLoaded(configuration);
        }
    }
}
