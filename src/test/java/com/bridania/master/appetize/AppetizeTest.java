package com.bridania.master.appetize;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.bridania.master.AppHost;
import com.bridania.master.HostRunner;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** An Appetize user signs up from the drawer, gives card details, checks in as a beacon; logs out and in. */
@RunWith(HostRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS for the https stand-in (it can't start on Conscrypt's EC curves)
public class AppetizeTest {

    @Test
    public void signUpCardDetailsBeaconThenLogOutAndIn() throws Exception {
        AppHost.server(true);
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
        // a phone with Bluetooth LE, switched on
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AppHost host = new AppHost().launch();
        host.waitFor(LandingActivity.class, 20000).findViewById(R.id.menu_item_appetize).performClick();
        host.waitFor(AppetizeActivity.class, 5000);

        waitForView(host, R.id.appetize_create_account);
        type(host, R.id.appetize_signup_name, "Ann Lee");
        type(host, R.id.appetize_signup_email, "ann@example.com");
        type(host, R.id.appetize_signup_password, "secret1");
        type(host, R.id.appetize_signup_confirm, "secret1");
        host.top().findViewById(R.id.appetize_create_account).performClick();

        waitForView(host, R.id.appetize_card_detail_save_btn);
        type(host, R.id.appetize_card_detail_number, "4111111111111111");
        type(host, R.id.appetize_card_detail_expiration, "12/29");
        host.top().findViewById(R.id.appetize_card_detail_save_btn).performClick();

        // logged in: the phone advertises the user's id (20001) as an iBeacon, major 2 and minor 1
        waitForView(host, R.id.appetize_logged_in_logout);
        byte[] beacon = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser())
                .getLastAdvertisingData().getManufacturerSpecificData().get(0x004C);
        assertArrayEquals(new byte[]{0, 2, 0, 1}, java.util.Arrays.copyOfRange(beacon, 18, 22));

        host.top().findViewById(R.id.appetize_logged_in_logout).performClick();
        waitForView(host, R.id.appetize_login_button);
        type(host, R.id.appetize_login_email, "ann@example.com");
        type(host, R.id.appetize_login_password, "wrong1");
        host.top().findViewById(R.id.appetize_login_button).performClick();
        for (long end = System.currentTimeMillis() + 10000; ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end; ) {
            host.settle(100);
        }
        assertEquals("Invalid email or password.", ShadowToast.getTextOfLatestToast());
        type(host, R.id.appetize_login_password, "secret1");
        host.top().findViewById(R.id.appetize_login_button).performClick();
        waitForView(host, R.id.appetize_logged_in_logout);
    }

    private static void waitForView(AppHost host, int id) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; host.top().findViewById(id) == null && System.currentTimeMillis() < end; ) {
            host.settle(100);
        }
        assertEquals(true, host.top().findViewById(id) != null);
    }

    private static void type(AppHost host, int id, String text) {
        ((EditText) host.top().findViewById(id)).setText(text);
    }
}
