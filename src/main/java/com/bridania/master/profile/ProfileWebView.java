/*
 * WebView that, after each draw, reports its current width and height to an optional listener set
 * through setCallback.
 */
package com.bridania.master.profile;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

public class ProfileWebView extends WebView {

    /**
     * Callback that gives us an easy hook to hand off size reporting on each draw.
     */
    public interface Callback {
        public void reportSizeOnDraw(View v, int width, int height);
    }

    /**
     * Null until setCallback is called; it is checked on every draw.
     */
    private Callback callback;

    public ProfileWebView(Context context) {
        super(context);
    }

    public ProfileWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The size is reported after the content has been drawn; passing null to setCallback stops
        // the reports.
        super.onDraw(canvas);
        if (callback != null) { callback.reportSizeOnDraw(this, getWidth(), getHeight()); }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
