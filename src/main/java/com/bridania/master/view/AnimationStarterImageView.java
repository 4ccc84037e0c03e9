package com.bridania.master.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * FestImageView whose background is tinted and, if it is an AnimationDrawable, started
 * automatically. Only the constructors that take attributes do this; the one-argument constructor
 * skips it.
 */
public class AnimationStarterImageView extends FestImageView{

    public AnimationStarterImageView(Context context) {
        super(context);

    }

    public AnimationStarterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        adjustImageView();

    }

    public AnimationStarterImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        adjustImageView();

    }

    /**
     * The background is multiplied by the tint color only when that color is nonzero. The
     * animation start is posted to the view's message queue rather than called directly, so it
     * runs on the UI thread after construction has finished.
     */
    private void adjustImageView(){
        final Drawable drawable = getBackground();

        if(drawable != null && getTintColor() != 0){
            drawable.setColorFilter(getTintColor(), PorterDuff.Mode.MULTIPLY);
        }

        if(drawable instanceof AnimationDrawable){
            final AnimationDrawable backgroundAnimation = (AnimationDrawable) drawable;

            post(new Runnable() {
                @Override
                public void run() {
                    if(backgroundAnimation != null){
                        backgroundAnimation.start();
                    }
                }
            });
        }
    }
}
