/*
 * Tests wristband registration and activation. The first test launches the app, goes from the
 * splash screen through the info, form and confirm steps, and then calls
 * WristbandUtil.activateWristband for a known id and an unknown id. The callback records each
 * outcome in a one-element array. The second test builds WristbandActivity directly and checks
 * that recreating it keeps the form step, and that back then returns to the info step.
 */
package com.bridania.master.wristband;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bridania.master.AppHost;
import com.bridania.master.HostRunner;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A wristband is registered from the splash through the form and its confirm step, then activated; a turned device keeps the step. */
@RunWith(HostRunner.class)
public class WristbandTest {

    @Test
    public void registerFromSplashThenActivate() throws Exception {
        AppHost.server(true);
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
        AppHost host = new AppHost().launch();
        host.waitFor(LandingActivity.class, 20000);

        // start returns the host, so settle can be chained onto it.
        host.start(WristbandSplashActivity.class, new Intent()).settle(300);
        // The basic option on the splash screen opens WristbandActivity.
        host.top().findViewById(R.id.wristband_basic_btn).performClick();
        Activity a = host.waitFor(WristbandActivity.class, 5000);
        host.settle(300);
        // Moves from the info step to the form step.
        a.findViewById(R.id.wristband_registration_info_continue_btn).performClick();
        host.settle(300);
        set(a, R.id.wristband_registration_form_fname_input, "Ann");
        set(a, R.id.wristband_registration_form_lname_input, "Lee");
        set(a, R.id.wristband_registration_form_email_input, "ann@example.com");
        set(a, R.id.wristband_registration_form_confirm_email_input, "ann@example.com");
        set(a, R.id.wristband_registration_form_phone_input, "5551234");
        set(a, R.id.wristband_registration_form_wristband_id_input, "4711");
        // Gives the registration request time to answer. Its success text must then be among the
        // host's visible texts.
        a.findViewById(R.id.wristband_registration_form_continue_btn).performClick();
        host.settle(2000);
        assertTrue(host.texts(), host.texts().contains("Wristband registered successfully."));

        // Dismissing the success dialog shows the confirm step.
        ShadowDialog.getLatestDialog().dismiss();
        host.settle(300);
        // the confirm step shows the form's details and registers them
        assertTrue(host.texts(), host.texts().contains("Ann Lee\nann@example.com\n5551234\n4711\n"));
        // Completing the confirm step registers the details and shows a message with the wristband
        // id and first name.
        a.findViewById(R.id.wristband_registration_confirm_complete_btn).performClick();
        host.settle(1500);
        assertTrue(host.texts(), host.texts().contains("Wristband 4711 registered to Ann"));
        ShadowDialog.getLatestDialog().dismiss();
        // The anonymous callback cannot assign to a local variable, so it writes into this
        // one-element array instead.
        final String[] result = new String[1];
        WristbandUtil.activateWristband(4711, null, callback(result));
        host.settle(1500);
        assertEquals("ok Wristband 4711 is active", result[0]);
        // a wristband the server doesn't know fails
        WristbandUtil.activateWristband(99, null, callback(result));
        host.settle(1500);
        assertEquals("fail Unknown error occurred", result[0]);
    }

    @Test
    public void aTurnedDeviceKeepsTheRegistrationStep() throws Exception {
        // An AppHost is constructed but not launched. The activity is built directly with
        // Robolectric's ActivityController.
        new AppHost();
        ActivityController<WristbandActivity> screen = Robolectric.buildActivity(WristbandActivity.class, new Intent()).setup();
        screen.get().findViewById(R.id.wristband_registration_info_continue_btn).performClick();
        // Runs the main looper's pending work, so the switch to the form step is done before
        // recreate.
        shadowOf(Looper.getMainLooper()).idle();
        // Destroys and recreates the activity, as a device rotation does.
        screen.recreate();
        ViewGroup frame = (ViewGroup) screen.get().findViewById(R.id.content_frame);
        // Exactly one child: the restored step is not stacked on top of a second copy.
        assertEquals(1, frame.getChildCount());
        assertNotNull(frame.findViewById(R.id.wristband_registration_form_continue_btn));
        // back goes to the info step, not out of the flow
        screen.get().onBackPressed();
        // Runs the pending back navigation before checking the result.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.get().isFinishing());
        assertNotNull(screen.get().findViewById(R.id.wristband_registration_info_continue_btn));
    }

    /**
     * Wraps the callback so that success writes "ok " plus the message and failure writes "fail "
     * plus the error into result[0].
     */
    private static WristbandUtil.ActivateWristbandCallack callback(final String[] result) {
        return new WristbandUtil.ActivateWristbandCallack() {
            @Override
            public void onSuccess(String message) {
                result[0] = "ok " + message;
            }

            @Override
            public void onFailure(String errorMessage) {
                result[0] = "fail " + errorMessage;
            }
        };
    }

    private static void set(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }
}
