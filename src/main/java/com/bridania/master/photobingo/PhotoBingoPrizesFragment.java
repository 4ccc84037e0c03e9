/*
 * Lists the photo bingo prizes from a string array resource, one text row per entry, on a colored
 * background. onCreate titles the screen and builds the adapter. The private adapter inflates a
 * row view or reuses a recycled one, then fills its text through a small holder.
 */
package com.bridania.master.photobingo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseListFragment;

public class PhotoBingoPrizesFragment extends BaseListFragment {

    private PhotoBingoPrizesAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.photo_bingo_prizes_title));

        // The array is read once at creation, so changing the prizes means editing the resource.
        mAdapter = new PhotoBingoPrizesAdapter(getActivity(), getResources().getStringArray(R.array.photo_bingo_prizes));
        setListAdapter(mAdapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.setBackgroundColor(getResources().getColor(R.color.photo_bingo_prizes_bg));
    }

    private static class PhotoBingoPrizesAdapter extends BaseAdapter {

        private Context mContext;
        private String[] mPrizes;

        /**
         * A null array is tolerated: getCount reports zero rows.
         */
        private PhotoBingoPrizesAdapter(Context context, String[] prizes){
            mContext = context;
            mPrizes = prizes;
        }

        @Override
        public int getCount() {
            if(mPrizes!=null){
                return mPrizes.length;
            } else {
                return 0;
            }

        }

        @Override
        public String getItem(int position) {
            // Positions past the end return null instead of throwing, and setText then receives
            // null.
            if(null!=mPrizes && position<mPrizes.length) {
                return mPrizes[position];
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated, without a parent, only when the list has no view to recycle.
            if(null==convertView){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.photo_bingo_prizes_item,null);
            }

            // A new holder is made on every call rather than stored on the view, so each bind runs
            // findViewById.
            Holder holder = new Holder(convertView);

            String prize = getItem(position);

            holder.prize.setText(prize);

            return convertView;
        }
    }

    /**
     * Holds the row's root view and its prize TextView.
     */
    private static class Holder{
        public final View root;
        public final TextView prize;

        public Holder(View v){
            root = v;
            prize = (TextView) v.findViewById(R.id.photo_bingo_prizes_item_prize);
        }
    }
}
