/*
 * Drives the app from the landing screen into the camera and takes a photo. It then checks the
 * bitmap the filter screen shows before and after a frame is applied, and finally the JPEG handed
 * to the share intent. The same ImageView is read twice, so the second read sees the drawable the
 * frame put in its place. tapFilter picks a frame by the label shown in the filter strip.
 */
package com.bridania.master.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.AppHost;
import com.bridania.master.HostRunner;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** A photo from the camera gets a festival frame, is saved and offered for sharing. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoFrameTest {

    @Test
    public void aFramedPhotoIsMadeAndOfferedForSharing() throws Exception {
        AppHost.server(true);
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
        AppHost host = new AppHost().launch();
        host.waitFor(LandingActivity.class, 20000).findViewById(R.id.menu_item_camera).performClick();
        host.waitFor(CameraActivity.class, 5000);
        host.settle(300);

        host.photo();
        FilterActivity filter = host.waitFor(FilterActivity.class, 5000);
        host.settle(2000);
        ImageView image = (ImageView) filter.findViewById(R.id.image);
        Bitmap photo = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The 640x480 photo is cropped square and scaled to 800 pixels.
        assertEquals(800, photo.getWidth());
        assertEquals(800, photo.getHeight());
        // A non-white corner here is what lets the white corner after framing show that the frame
        // drew it.
        assertNotEquals(Color.WHITE, photo.getPixel(5, 5));

        tapFilter(filter, "Sunset Frame");
        host.settle(2000);
        Bitmap framed = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The frame's white border covers the edge; through its clear middle the photo shows.
        assertEquals(Color.WHITE, framed.getPixel(5, 5));
        // (400, 100) lies in the top middle of the 800-pixel square, inside the frame's clear
        // area, so it must equal the unframed pixel exactly.
        assertEquals(photo.getPixel(400, 100), framed.getPixel(400, 100));

        shadowOf(filter).clickMenuItem(R.id.menu_save_photo);
        host.settle(500);
        assertEquals("Share Photo", filter.getTitle().toString());
        filter.findViewById(R.id.photo_share_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera_share_btn_socialize).performClick();
        // The started intent wraps the send intent under EXTRA_INTENT, as a chooser intent does.
        Intent share = shadowOf(filter).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        Bitmap shared = BitmapFactory.decodeFile(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(800, shared.getWidth());
        // JPEG compression shifts the border's white slightly, so the low four bits of each
        // channel are forced on: a pixel such as 0xFFF4F8FB becomes 0xFFFFFFFF and counts as
        // white, while any channel below 0xF0 fails.
        assertEquals(Color.WHITE, shared.getPixel(5, 5) | 0xFF0F0F0F);
    }

    /**
     * Scans only the strip's attached child views, not its adapter, so a filter scrolled out of
     * view is not found and ends in the AssertionError; the first label equal to title is clicked.
     */
    private static void tapFilter(FilterActivity filter, String title) {
        RecyclerView strip = (RecyclerView) filter.findViewById(R.id.filter_twoWayView);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View item = strip.getChildAt(i);
            if (title.equals(((TextView) item.findViewById(R.id.filter_text)).getText().toString())) {
                item.performClick();
                return;
            }
        }
        throw new AssertionError("no filter " + title);
    }
}
