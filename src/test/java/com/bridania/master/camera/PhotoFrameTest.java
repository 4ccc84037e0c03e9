package com.bridania.master.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bridania.master.AppHost;
import com.bridania.master.HostRunner;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.OnScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** J33: a photo from the camera gets a festival frame, is saved and offered for sharing. */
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
        int sky = photo.getPixel(5, 5);
        assertNotEquals(Color.WHITE, sky);

        OnScreen.tap(filter, "Sunset Frame");
        host.settle(2000);
        Bitmap framed = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The frame's white border covers the edge; through its clear middle the photo shows.
        assertEquals(Color.WHITE, framed.getPixel(5, 5));
        assertEquals(photo.getPixel(400, 100), framed.getPixel(400, 100));

        // No Filter puts the plain photo back; then the frame again.
        OnScreen.tap(filter, "No Filter");
        host.settle(1000);
        assertSame(photo, ((BitmapDrawable) image.getDrawable()).getBitmap());
        OnScreen.tap(filter, "Sunset Frame");
        host.settle(2000);

        OnScreen.tap(filter, "Save");
        host.settle(500);
        assertEquals("Share Photo", filter.getTitle().toString());
        filter.findViewById(R.id.photo_share_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera_share_btn_socialize).performClick();
        Intent chooser = shadowOf(filter).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        Uri saved = share.getParcelableExtra(Intent.EXTRA_STREAM);
        Bitmap shared = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(800, shared.getWidth());
        assertEquals(Color.WHITE, shared.getPixel(5, 5) | 0xFF0F0F0F);
    }
}
