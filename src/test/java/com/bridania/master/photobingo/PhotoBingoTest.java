package com.bridania.master.photobingo;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import com.bridania.master.AppHost;
import com.bridania.master.HostRunner;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.camera.CameraActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.OnScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J34: the prizes list; an official card from the server fills as photos are taken, and is saved. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoBingoTest {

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
        String shown = OnScreen.texts(prizes.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Grand prize: two VIP passes for next year"));
        prizes.finish();
        host.waitFor(PhotoBingoActivity.class, 5000);

        bingo.findViewById(R.id.btn_photobingo_use_offical_card).performClick();
        host.settle(300);
        // Nine different squares from the official card list, its centre card in the middle.
        String card = OnScreen.get("/photobingo/card.json");
        Set<String> squares = new HashSet<>();
        for (int id : TILES) {
            String square = ((Button) bingo.findViewById(id)).getText().toString();
            assertTrue(square, card.contains("\"" + square + "\""));
            squares.add(square);
        }
        assertEquals(9, squares.size());
        assertEquals("Selfie at the gate", ((Button) bingo.findViewById(R.id.btn_pos5)).getText().toString());

        Button first = (Button) bingo.findViewById(R.id.btn_pos1);
        String task = first.getText().toString();
        first.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(task, ((TextView) ask.findViewById(R.id.photo_bingo_prompt)).getText().toString());
        ask.findViewById(R.id.photo_bingo_retake_btn_yes).performClick();
        host.waitFor(CameraActivity.class, 5000);
        host.settle(300);
        host.photo();
        host.waitFor(PhotoBingoActivity.class, 10000);
        host.settle(1500);

        assertEquals("", first.getText().toString());
        assertTrue(first.getBackground() instanceof BitmapDrawable);
        assertTrue(new File(PreferencesFactory.getActivePhotoBingoPreferences().getBingoString("BINGO_11", null)).isFile());
        // A square with a photo offers to retake or keep it.
        first.performClick();
        ask = ShadowDialog.getLatestDialog();
        assertEquals("Retake", ((Button) ask.findViewById(R.id.photo_bingo_retake_btn_yes)).getText().toString());
        ask.findViewById(R.id.photo_bingo_retake_btn_no).performClick();

        bingo.findViewById(R.id.complete_btn).performClick();
        host.settle(2000);
        Dialog saved = ShadowDialog.getLatestDialog();
        assertEquals("Your card is saved. Share it on Instagram!",
                ((TextView) saved.findViewById(R.id.photo_bingo_saved_msg)).getText().toString());
        saved.findViewById(R.id.photo_bingo_saved_btn_share).performClick();
        Intent share = shadowOf(bingo).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Bitmap cardImage = BitmapFactory.decodeFile(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(960, cardImage.getWidth());
        // The first square holds the photo (sky), the second still the card's placeholder.
        int photo = cardImage.getPixel(171, 100);
        int placeholder = cardImage.getPixel(480, 100);
        assertTrue(Integer.toHexString(photo), Color.blue(photo) > 180 && Color.red(photo) < 140);
        assertTrue(Integer.toHexString(placeholder), Color.red(placeholder) > 230 && Color.blue(placeholder) < 200);
    }
}
