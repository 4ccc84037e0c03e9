/*
 * Plays photo bingo from the landing menu. It first checks the prizes list, then loads the
 * official card and checks its nine squares. Finally it photographs the first square through the
 * camera screen and checks that the square now shows the stored picture. TILES gives the nine
 * square buttons in order, and the test reads their labels before and after the photo.
 */
package com.bridania.master.photobingo;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.AppHost;
import com.bridania.master.HostRunner;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.camera.CameraActivity;
import com.bridania.master.preferences.PreferencesFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The prizes list; an official card from the server fills as photos are taken. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoBingoTest {

    /**
     * Square buttons 1 to 9. The test expects btn_pos5 to hold the centre card.
     */
    private static final int[] TILES = {R.id.btn_pos1, R.id.btn_pos2, R.id.btn_pos3, R.id.btn_pos4, R.id.btn_pos5,
            R.id.btn_pos6, R.id.btn_pos7, R.id.btn_pos8, R.id.btn_pos9};

    @Test
    public void aBingoCardFillsAsPhotosAreTaken() throws Exception {
        AppHost.server(true);
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
        AppHost host = new AppHost().launch();
        host.waitFor(LandingActivity.class, 20000).findViewById(R.id.menu_item_photo_bingo).performClick();
        PhotoBingoActivity bingo = host.waitFor(PhotoBingoActivity.class, 5000);
        host.settle(1000);

        bingo.findViewById(R.id.btn_photobingo_prizes).performClick();
        PhotoBingoPrizesActivity prizes = host.waitFor(PhotoBingoPrizesActivity.class, 5000);
        host.settle(300);
        ListView list = (ListView) prizes.findViewById(android.R.id.list);
        // getCount counts the adapter's rows, 3 here. The first row, however, is read as a
        // laid-out child view, which relies on the list having been laid out during the settle.
        assertEquals(3, list.getCount());
        assertEquals("Grand prize: two VIP passes for next year",
                ((TextView) list.getChildAt(0).findViewById(R.id.photo_bingo_prizes_item_prize)).getText().toString());
        // Finishing the prizes screen returns to the bingo screen held in bingo, whose views are
        // used from here on.
        prizes.finish();
        host.waitFor(PhotoBingoActivity.class, 5000);

        bingo.findViewById(R.id.btn_photobingo_use_offical_card).performClick();
        host.settle(300);
        // Nine different squares from the official card, its centre card in the middle.
        Set<String> squares = new HashSet<>();
        for (int id : TILES) {
            squares.add(((Button) bingo.findViewById(id)).getText().toString());
        }
        // Nine distinct labels in a set means no square repeats. The next check passes if either
        // of the two named squares is on the card.
        assertEquals(9, squares.size());
        assertTrue(squares.toString(), squares.contains("Main stage crowd") || squares.contains("Best costume"));
        assertEquals("Selfie at the gate", ((Button) bingo.findViewById(R.id.btn_pos5)).getText().toString());

        Button first = (Button) bingo.findViewById(R.id.btn_pos1);
        String task = first.getText().toString();
        // Clicking a square opens a dialog whose prompt repeats the square's text. Its yes button
        // leads on to the camera.
        first.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(task, ((TextView) ask.findViewById(R.id.photo_bingo_prompt)).getText().toString());
        ask.findViewById(R.id.photo_bingo_retake_btn_yes).performClick();
        host.waitFor(CameraActivity.class, 5000);
        host.settle(300);
        // host.photo() is called only once the camera screen is up. Up to 10 seconds are allowed
        // for the return to the bingo screen.
        host.photo();
        host.waitFor(PhotoBingoActivity.class, 10000);
        host.settle(1500);

        // The square shows the photo, kept where the card stores it.
        assertEquals("", first.getText().toString());
        assertTrue(first.getBackground() instanceof BitmapDrawable);
        // The photo's path is read from the BINGO_11 key of the photo bingo preferences. If the
        // key is missing, the null default makes new File(null) throw NullPointerException rather
        // than fail the assertion.
        assertTrue(new File(PreferencesFactory.getActivePhotoBingoPreferences().getBingoString("BINGO_11", null)).isFile());
        // Square 2 still shows one of the card's original labels, so photographing square 1 did
        // not relabel it.
        assertTrue(squares.contains(((Button) bingo.findViewById(R.id.btn_pos2)).getText().toString()));
    }
}
