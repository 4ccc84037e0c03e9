/*
 * RecyclerView adapter that shows a thumbnail and title for each camera frame. A tap on a row goes
 * to the OnItemClickListener with that row's position. Row 0 is always drawn as the no-filter
 * entry from local resources, whatever frame is at index 0. Other rows load their preview through
 * an ImageBinder cached by name.
 */
package com.bridania.master.camera;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.util.ImageBinder;
import com.garravik.data.model.CameraFrame;

import java.util.HashMap;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.CameraFrameHolder> {
    private static final String TAG = FilterAdapter.class.getSimpleName();

    private List<CameraFrame> mFilters;
    private Context mContext;
    private HashMap<String, ImageBinder> mImageBinderMap = new HashMap<>();
    /**
     * Must be set before any row is tapped, because onClick calls it directly.
     */
    OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        public void onItemClick(View view , int position);
    }

    public FilterAdapter(List<CameraFrame> filters, Context context) {
        mFilters = filters;
        mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public CameraFrameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.filter_view, parent, false);

        return new CameraFrameHolder(view);
    }

    @Override
    public void onBindViewHolder(CameraFrameHolder holder, int position) {
        CameraFrame filter = mFilters.get(position);
        if (position == 0) {
            holder.textView.setText(mContext.getString(R.string.camera_no_filter));
            holder.imageView.setImageResource(R.drawable.camera_sample_thumb);
        } else {
            holder.textView.setText(filter.getTitle());

            // Cleared first so a recycled holder doesn't keep showing the previous row's bitmap
            // while the new one loads.
            holder.imageView.setImageBitmap(null);

            ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
            Resources r = mContext.getResources();

            // Layout size times screen density. For example, a 60 by 40 layout at density 2.0 asks
            // for a 120 by 80 image.
            float dpHeight = params.height * r.getDisplayMetrics().density;
            float dpWidth = params.width * r.getDisplayMetrics().density;

            // Every row uses the key TAG, so the size passed for the first bound non-zero row is
            // the one the cached binder keeps.
            getImageBinder(mContext, TAG, (int) dpWidth, (int) dpHeight).bindImage(holder.imageView, filter.getPreview());
        }
    }

    @Override
    public int getItemCount() {
        return mFilters.size();
    }

    /**
     * Creates a binder only on the first request for a name. Later calls with that name return the
     * cached binder and ignore the new width and height.
     */
    public ImageBinder getImageBinder(Context context, String name, int width, int height) {
        if (!mImageBinderMap.containsKey(name)) {
            mImageBinderMap.put(name, new ImageBinder(context, width, height));
        }

        return mImageBinderMap.get(name);
    }

    public class CameraFrameHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView textView;
        protected ImageView imageView;
        public CameraFrameHolder(View view) {
            super(view);

            textView = (TextView) view.findViewById(R.id.filter_text);
            imageView = (ImageView) view.findViewById(R.id.filter_image);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the holder's position at tap time, which can differ from the position it was
            // bound at.
            mOnItemClickListener.onItemClick(v, getPosition());
        }
    }
}
