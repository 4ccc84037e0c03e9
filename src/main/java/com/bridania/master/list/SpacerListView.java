/*
 * ListView that starts with a non-selectable header whose height is half the display's pixel
 * height, leaving blank space above the first row. Every constructor reaches the two-argument one,
 * which computes that height and then adds the header.
 */
package com.bridania.master.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bridania.master.R;

public class SpacerListView extends ListView {
    @SuppressWarnings("unused")
    private static final String TAG = SpacerListView.class.getSimpleName();

    /**
     * Half the display height in pixels, e.g. 960 on a 1920-pixel-tall screen; it must be set
     * before setupView reads it.
     */
    private int headerHeight;

    public SpacerListView(Context context) {
        this(context, null);
    }

    /**
     * defStyle is not passed on, so this behaves exactly like the two-argument constructor.
     */
    public SpacerListView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    public SpacerListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        headerHeight = (int) (getContext().getResources().getDisplayMetrics().heightPixels * .5f);

        setupView(context, R.layout.app_list_header_view);
    }

    private void setupView(Context context, int headerLayoutId) {
        View header = LayoutInflater.from(context).inflate(headerLayoutId, this, false);
        ViewGroup.LayoutParams params = header.getLayoutParams();
        params.height = headerHeight;
        header.setLayoutParams(params);
        // Null data and a false selectable flag stop the spacer from being clicked, though it
        // still takes list position 0.
        addHeaderView(header, null, false);
    }
}
