/*
 * Static view helpers: mapping the screen's dpi to a DeviceDensity constant, tinting a Spinner's
 * background in a way that depends on the API level, and checking whether a view's string tag
 * marks it as removed.
 */
package com.bridania.master.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Spinner;

import com.bridania.master.R;

public class ViewUtils {

    private static final String TAG = ViewUtils.class.getSimpleName();

    public static DeviceDensity getDeviceDensity(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int densityValue = metrics.densityDpi;
        // Throws IllegalArgumentException when the device's densityDpi matches none of the enum's
        // values.
        return DeviceDensity.getDeviceDensity(densityValue);
    }

    /**
     * Subset of dpi values that are supported densities
     */
    public static enum DeviceDensity {
        LDPI(120),
        MDPI(160),
        HDPI(240),
        XHDPI(320),
        XXHDPI(480),
        XXXHDPI(640),
        DENSITY_400(400),
        DENSITY_560(560),;

        /**
         * Stored as a double but compared with an int; the int is widened, so equality is exact
         * for these whole numbers.
         */
        private double mDensity;

        DeviceDensity(int density) {
            mDensity = density;
        }

        public static DeviceDensity getDeviceDensity(int densityValue) {
            // Linear search over every constant; for example 480 returns XXHDPI, while 213 matches
            // nothing and reaches the throw.
            for (DeviceDensity density : DeviceDensity.values()) {
                if (density.mDensity == densityValue) {
                    return density;
                }
            }
            throw new IllegalArgumentException("Density value does not exist: " + densityValue);
        }
    }

    public static void setSpinnerColor(Spinner spinner, Resources resources) {
        // Lollipop and later tint the background with a color state list; older versions apply a
        // SRC_ATOP color filter to the existing background drawable.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            spinner.setBackgroundTintList(resources.getColorStateList(R.color.spinner_arrow));

        } else {
            Drawable spinnerBackground = spinner.getBackground();
            spinnerBackground.setColorFilter(resources.getColor(R.color.actionbar_color),
                    PorterDuff.Mode.SRC_ATOP);
            spinner.setBackgroundDrawable(spinnerBackground);
        }
    }

    /**
     * Checks the tag of the passed in view to decide whether the view
     * has been marked as removed from the current layout.
     *
     * @param view The view to check
     * @return If the tag equals the view_removed string
     */
    public static boolean shouldHideView(View view) {
        String viewTag = null;

        try {
            // A non-String tag throws ClassCastException, which is logged and leaves viewTag null,
            // so the result is false; a null tag also gives false.
            viewTag = (String) view.getTag();
        } catch (ClassCastException e) {
            Log.w("Tag was not a string, ViewUtils can only check for string keys", e);
        }

        return (viewTag != null) && viewTag.equals(view.getContext().getString(R.string.view_removed));
    }

}
