/*
 * Backs the parking list. Each row reads a Parking from the data set's list by position, and the
 * item id is the lot's own id. setData swaps the list that the adapter reads; notifyDataSetChanged
 * has to follow so the rows redraw, as ParkingListFragment does.
 */
package com.bridania.master.map.pro.parking.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.model.Parking;
import com.bridania.master.util.BitmapCache;
import com.bridania.master.util.MyTypefaces;

public class ParkingListAdapter extends LifeCycleAdapter {
    private ParkingListFragment.ParkingDataSet mData;
    /**
     * Follows the adapter's onPause and onResume, which the owning fragment calls.
     */
    private final BitmapCache mCache = new BitmapCache();

    public ParkingListAdapter(ParkingListFragment.ParkingDataSet data) {
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.parkingList.size();
    }

    @Override
    public Parking getItem(int position) {
        return mData.parkingList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the lot's model id rather than the position.
        return mData.parkingList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;

        // Rows are recycled. A new row is inflated only when none is supplied, and its Holder is
        // kept as the tag so the view lookups happen once per row.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.parking_list_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        Parking model = mData.parkingList.get(position);
        holder.name.setText(model.getName());
        holder.name.setTypeface(MyTypefaces.getNameFont(parent.getContext()));
        // Every row shows the same parking icon, whatever the lot.
        holder.image.setImageResource(R.drawable.parking_detail_icon);
        holder.subtext.setText(model.getLocation());
        holder.subtext.setTypeface(MyTypefaces.getLikesFont(parent.getContext()));

        return convertView;
    }

    @Override
    public void onPause() {
        mCache.onPause();
    }

    @Override
    public void onResume() {
        mCache.onResume();
    }

    public void setData(ParkingListFragment.ParkingDataSet data) {
        mData = data;
    }

    private static class Holder {
        public final ImageView image;
        public final TextView name;
        public final TextView subtext;

        public Holder(View v) {
            image = (ImageView) v.findViewById(R.id.parking_list_item_image);
            name = (TextView) v.findViewById(R.id.parking_list_item_name);
            subtext = (TextView) v.findViewById(R.id.parking_list_item_subtext);
        }
    }
}
