package com.bridania.master.view;

import android.view.animation.AlphaAnimation;

/**
 * Builds AlphaAnimations with a duration and start delay, both in milliseconds. The fade-in
 * variants run from alpha 0 to 1, with a delay of 0 by default.
 */
public class AnimationHelper {
    public static AlphaAnimation createFadeInAnimation(int length) {
        return createFadeInAnimation(length, 0);
    }

    public static AlphaAnimation createFadeInAnimation(int length, int startOffset) {
        return createAlphaAnimation(0.0f, 1.0f, length, startOffset);
    }

    public static AlphaAnimation createAlphaAnimation(float startAlpha, float endAlpha, int length, int startOffset){
        AlphaAnimation fadeInAnimation = new AlphaAnimation(startAlpha, endAlpha);
        fadeInAnimation.setDuration(length);
        fadeInAnimation.setStartOffset(startOffset);
        // Keeps the end alpha after the animation finishes, so a faded-in view stays visible
        // instead of snapping back.
        fadeInAnimation.setFillAfter(true);

        return fadeInAnimation;
    }
}
