/*
 * Starts the placeholder screen directly with a title extra and checks that both the title and the
 * header string resource appear.
 */
package com.bridania.master.general;

import android.content.Intent;

import com.bridania.master.AppHost;
import com.bridania.master.HostRunner;
import com.bridania.master.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The placeholder screen shows its message under the title it is given. */
@RunWith(HostRunner.class)
public class NothingHereYetTest {

    @Test
    public void showsPlaceholderUnderGivenTitle() throws Exception {
        AppHost host = new AppHost().start(NothingHereYetActivity.class, new Intent().putExtra("nothing_title", "Merch"));
        host.settle(200);

        assertEquals("Merch", host.top().getTitle().toString());
        // A dialog may or may not be showing; it is dismissed when present before the screen text
        // is read.
        if (org.robolectric.shadows.ShadowDialog.getLatestDialog() != null) {
            org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        }
        assertTrue(host.texts().contains(host.top().getString(R.string.lineup_nothing_here_header)));
    }
}
