/*
 * One test runs an Appetize user through the launched app against AppHost's server. The user signs
 * up, saves a card, advertises a beacon, then logs out, fails one login and succeeds on the next.
 * A second test starts WebService directly with two queued requests and checks that each
 * LocalBroadcast reply reaches the receiver registered for its request type. Answers arrive
 * asynchronously, so every step polls with settle or the main looper until a view, toast or reply
 * appears, failing after a set time.
 */
package com.bridania.master.appetize;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.bridania.master.AppHost;
import com.bridania.master.HostRunner;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.appetize.utils.WebService;
import com.bridania.master.preferences.PreferencesFactory;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An Appetize user signs up from the drawer, gives card details, checks in as a beacon; logs out and in. */
@RunWith(HostRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS for the https stand-in (it can't start on Conscrypt's EC curves)
public class AppetizeTest {

    @Test
    public void signUpCardDetailsBeaconThenLogOutAndIn() throws Exception {
        // Onboarding is marked done so the launch reaches LandingActivity.
        AppHost.server(true);
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
        // a phone with Bluetooth LE, switched on
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Bluetooth must be on for the logged-in screen to start advertising.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AppHost host = new AppHost().launch();
        // The drawer's Appetize item opens AppetizeActivity.
        host.waitFor(LandingActivity.class, 20000).findViewById(R.id.menu_item_appetize).performClick();
        host.waitFor(AppetizeActivity.class, 5000);

        waitForView(host, R.id.appetize_create_account);
        type(host, R.id.appetize_signup_name, "Ann Lee");
        type(host, R.id.appetize_signup_email, "ann@example.com");
        type(host, R.id.appetize_signup_password, "secret1");
        type(host, R.id.appetize_signup_confirm, "secret1");
        // Creating the account leads on to the card detail form.
        host.top().findViewById(R.id.appetize_create_account).performClick();

        waitForView(host, R.id.appetize_card_detail_save_btn);
        type(host, R.id.appetize_card_detail_number, "4111111111111111");
        type(host, R.id.appetize_card_detail_expiration, "12/29");
        host.top().findViewById(R.id.appetize_card_detail_save_btn).performClick();

        // logged in: the phone advertises the user's id (20001) as an iBeacon, major 2 and minor 1
        waitForView(host, R.id.appetize_logged_in_logout);
        // 0x004C is the Bluetooth company id that the iBeacon format uses for its manufacturer
        // data.
        byte[] beacon = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser())
                .getLastAdvertisingData().getManufacturerSpecificData().get(0x004C);
        // Bytes 18 to 21 follow the type byte, the length byte and the 16-byte UUID, so they hold
        // the big-endian major and minor.
        assertArrayEquals(new byte[]{0, 2, 0, 1}, java.util.Arrays.copyOfRange(beacon, 18, 22));

        host.top().findViewById(R.id.appetize_logged_in_logout).performClick();
        waitForView(host, R.id.appetize_login_button);
        type(host, R.id.appetize_login_email, "ann@example.com");
        // A wrong password must give a toast, not the logged-in screen.
        type(host, R.id.appetize_login_password, "wrong1");
        host.top().findViewById(R.id.appetize_login_button).performClick();
        // Polls up to 10 seconds for a toast to appear.
        for (long end = System.currentTimeMillis() + 10000; ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end; ) {
            host.settle(100);
        }
        assertEquals("Invalid email or password.", ShadowToast.getTextOfLatestToast());
        // The same user with the right password must reach the logged-in screen again.
        type(host, R.id.appetize_login_password, "secret1");
        host.top().findViewById(R.id.appetize_login_button).performClick();
        waitForView(host, R.id.appetize_logged_in_logout);
    }

    @Test
    public void twoRequestsBeforeTheirAnswersReachTheirOwnReceivers() throws Exception {
        AppHost.server(true);
        // Each receiver stores its reply under its own request type, so a mix-up shows as the
        // wrong value under a key.
        Map<String, String> got = new HashMap<>();
        for (String type : new String[]{"signup", "login"}) {
            LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // An error extra wins over a response.
                    got.put(type, intent.hasExtra("error") ? intent.getStringExtra("error") : intent.getStringExtra("response"));
                }
            }, new IntentFilter(type));
        }
        // Only created; each startCommand below delivers one request, with start ids 1 and 2.
        ServiceController<WebService> service = Robolectric.buildService(WebService.class).create();
        service.withIntent(request("signup", "/users", "bo@example.com")).startCommand(0, 1);
        service.withIntent(request("login", "/users/login", "cy@example.com")).startCommand(0, 2);
        // the service has handled both before either answer comes (answers come on the main looper)
        for (long end = System.currentTimeMillis() + 5000; shadowOf(service.get()).getStopSelfId() != 2 && System.currentTimeMillis() < end; ) {
            // Waits for stopSelf with id 2, which marks the second request as handled.
            Thread.sleep(20);
        }
        for (long end = System.currentTimeMillis() + 10000; got.size() < 2 && System.currentTimeMillis() < end; Thread.sleep(50)) {
            // Replies are broadcast through the main looper, so idling it on each pass delivers
            // them.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The sign-up reply must echo the email sent in its own request.
        assertTrue(got.toString(), String.valueOf(got.get("signup")).contains("\"email\":\"bo@example.com\""));
        assertEquals("Invalid email or password.", got.get("login"));
    }

    /**
     * The intent's action is the request path, and requestType also serves as the broadcast action
     * the reply is sent on.
     */
    private static Intent request(String type, String path, String email) {
        return new Intent(path).putExtra("requestType", type).putExtra("method", "post").putExtra("email", email)
                .putExtra("password", "secret1").putExtra("api_key", RuntimeEnvironment.getApplication().getString(R.string.APPETIZE_API_KEY));
    }

    /**
     * Settles 100 ms at a time for up to 10 seconds, then fails if the view is still missing.
     */
    private static void waitForView(AppHost host, int id) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; host.top().findViewById(id) == null && System.currentTimeMillis() < end; ) {
            host.settle(100);
        }
        assertEquals(true, host.top().findViewById(id) != null);
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(AppHost host, int id, String text) {
        ((EditText) host.top().findViewById(id)).setText(text);
    }
}
