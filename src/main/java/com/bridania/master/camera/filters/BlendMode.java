/*
 * Maps integer blend ids to enum constants. Each constant stores its id, and getBlendMode compares
 * the given id against every constant in turn, returning the match or logging a warning and
 * returning null.
 */
package com.bridania.master.camera.filters;

import android.util.Log;

public enum BlendMode {

    /**
     * Divide carries -999, outside the 1 to 15 range of the other ids; ids such as 8 or 14 have no
     * constant and resolve to null.
     */
    Divide (-999),
    Normal (1),
    Multiply (2),
    Screen (3),
    Overlay (4),
    Darken (5),
    Lighten (6),
    ColorDodge (7),
    Hue (13),
    Color (15);

    private static final String TAG = BlendMode.class.getSimpleName();
    private int mBlendId;

    private BlendMode(int blendId) {
        mBlendId = blendId;
    }

    private int getBlendId() {
        return mBlendId;
    }

    public static BlendMode getBlendMode(int blendId) {
        BlendMode mode = null;
        if (blendId == Divide.getBlendId()) mode = Divide;
        else if (blendId == Normal.getBlendId()) mode = Normal;
        else if (blendId == Multiply.getBlendId()) mode = Multiply;
        else if (blendId == Screen.getBlendId()) mode = Screen;
        else if (blendId == Overlay.getBlendId()) mode = Overlay;
        else if (blendId == Darken.getBlendId()) mode = Darken;
        else if (blendId == Lighten.getBlendId()) mode = Lighten;
        else if (blendId == ColorDodge.getBlendId()) mode = ColorDodge;
        else if (blendId == Hue.getBlendId()) mode = Hue;
        else if (blendId == Color.getBlendId()) mode = Color;
        else
            Log.w(TAG, "Illegal BlendMode requested " + blendId + ". Returning NULL");

        return mode;
    }


}
