/*
 * Shows one list row per Place, with its name and a thumbnail. Tapping a row starts StageActivity
 * with the extras that activity reads: the place id as StageId, the lineup filter id and the place
 * link. A null list counts as empty, and getItem then returns null.
 */
package com.bridania.master.lineup.stage;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.data.DataFetcher;
import com.bridania.master.util.ImageUrlBuilder;
import com.android.volley.toolbox.NetworkImageView;
import com.garravik.data.model.Place;

import java.util.List;

public class StageAdapter extends LifeCycleAdapter {
    protected Context mContext;
    private List<Place> placeList;
    private Long lineupFilterId;

    public StageAdapter(Context context, List<Place> placeList) {
        mContext = context;
        this.placeList = placeList;
        // -3 matches the default StageActivity uses when lineup_filter_id is missing, and no code
        // in this class assigns another value.
        this.lineupFilterId = -3L;
    }

    @Override
    public int getCount() {
        return !isDataSetValid() ? 0 : placeList.size();
    }

    @Override
    public Place getItem(int position) {
        return !isDataSetValid() ? null : placeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns Place.getId, not the getPlaceId value that the click handler sends as StageId.
        return getItem(position).getId();
    }

    private boolean isDataSetValid() {
        return placeList != null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A recycled row reuses the Holder kept in its tag, so findViewById runs only when a row
        // is first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.times_and_stages_list_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final Place place = getItem(position);

        holder.name.setText(place.getName());
        // The default icon is set before the URL so it shows while the image loads and when there
        // is no URL.
        holder.stageImage.setDefaultImageResId(R.drawable.icon_venue);

        // The crop query asks for a 100 by 100 thumbnail cropped around a face, added to the image
        // URL by ImageUrlBuilder.
        if (place.getOriginalImageUrl() != null) {
            // place image if stage has one
            holder.stageImage.setImageUrl(ImageUrlBuilder.appendQuery(place.getOriginalImageUrl(), "fit=crop&crop=face&w=100&h=100"), DataFetcher.getInstance(convertView.getContext().getApplicationContext()).getImageLoader());
        } else {
            // A null URL clears any image left over from a recycled row, so the default icon shows
            // instead.
            holder.stageImage.setImageUrl(null, DataFetcher.getInstance(convertView.getContext().getApplicationContext()).getImageLoader());
        }

        // A fresh listener is bound on every call, capturing this position's place; a recycled row
        // would otherwise open the place it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, StageActivity.class);
                intent.putExtra("StageId", place.getPlaceId());
                intent.putExtra("lineup_filter_id", lineupFilterId);
                intent.putExtra("place_url", place.getLink());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    private static class Holder {
        public TextView name;
        public NetworkImageView stageImage;

        public Holder(View v) {
            stageImage = (NetworkImageView) v.findViewById(R.id.stage_list_item_image);
            name = (TextView) v.findViewById(R.id.times_and_stages_stage_name);
        }
    }
}
