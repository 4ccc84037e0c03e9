/*
 * Lists ApplicationConfiguration entries as rows that show the uppercased display name and the
 * details, with a background drawable named by each entry. The drawable is found by name among the
 * app's own resources and wrapped in a state list that darkens it with a translucent black layer
 * while pressed. Any failure in that lookup leaves the row with no background.
 */
package com.bridania.master.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.database.model.ApplicationConfiguration;
import com.bridania.master.util.Utils;

import java.util.List;
import java.util.Locale;

public class AppListAdapter extends LifeCycleAdapter {
    private List<ApplicationConfiguration> mAppConfigList;

    public AppListAdapter(List<ApplicationConfiguration> appConfigList) {
        mAppConfigList = appConfigList;
    }

    @Override
    public int getCount() {
        return mAppConfigList.size();
    }

    @Override
    public ApplicationConfiguration getItem(int position) {
        return mAppConfigList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they follow the list order rather than the entries.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ApplicationConfiguration info = getItem(position);
        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            v = inflater.inflate(R.layout.app_list_view, parent, false);
        }

        TextView titleText = (TextView) v.findViewById(android.R.id.text1);
        if (titleText != null) {
            // Locale.ENGLISH keeps the uppercasing the same whatever the device locale is.
            titleText.setText(info.getDisplayName().toUpperCase(Locale.ENGLISH));
        }

        TextView detailsText = (TextView) v.findViewById(android.R.id.text2);
        if (detailsText != null) {
            detailsText.setText(info.getDetails());
        }

        try {
            StateListDrawable backgroundState = new StateListDrawable();

            // The entry's image name is resolved against drawable resources in the app's own
            // package, so it must match a resource file name without its extension.
            int backgroundResId = parent.getContext().getResources().getIdentifier(info.getAppListImageName(),
                    "drawable", parent.getContext().getApplicationInfo().packageName);

            // An id of 0 makes getDrawable throw, and the catch below then clears the row's
            // background.
            Drawable nonselected = parent.getContext().getResources().getDrawable(backgroundResId);

            // A negative state id matches only when the view is not pressed, so the plain image
            // shows at rest and the pressed entry below takes over on touch.
            backgroundState.addState(new int[]{-android.R.attr.state_pressed}, nonselected);

            // The pressed look stacks #50000000 (ARGB: black at alpha 0x50, about 31% opaque) over
            // the same image.
            LayerDrawable selectedDrawable = new LayerDrawable(new Drawable[]{nonselected,
                    new ColorDrawable(Color.parseColor("#50000000"))});

            backgroundState.addState(new int[]{android.R.attr.state_pressed}, selectedDrawable);

            if (backgroundResId != 0) {
                Utils.setBackground(v, backgroundState);
            }
        } catch (Exception e) {
            // This clears any background a recycled row kept from its previous entry.
            v.setBackgroundResource(0);
            e.printStackTrace();
        }
        v.invalidate();
        return v;
    }
}
