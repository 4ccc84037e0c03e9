/*
 * Feeds a list of discover models to a RecyclerView as a header, the items, then a footer.
 * Position 0 is the header, the last position is the footer, and data item i sits at position i +
 * 1. Binding an item sizes its image from the screen width and the grid flag, requests a scaled
 * image URL, and pads the cell to form gutters. It shows likes for performers and places when the
 * active app's preferences allow, and attaches a click handler that opens a detail screen for the
 * model's type. The header and footer views come from the caller and are wrapped as they are.
 */
package com.bridania.master.discover;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.data.DataFetcher;
import com.bridania.master.lineup.event.EventDetailActivity;
import com.bridania.master.lineup.performer.PerformerDetailActivity;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.util.ImageUrlBuilder;
import com.bridania.master.view.FestTextView;
import com.android.volley.toolbox.NetworkImageView;
import com.garravik.data.model.Event;
import com.garravik.data.model.GarravikDiscoverModel;
import com.garravik.data.model.Performer;
import com.garravik.data.model.Place;
import com.garravik.data.wrapper.EventDao;

import java.util.List;

/**
 * Base Adapter for displaying discover category items in a grid-like view
 */
public class BaseDiscoverAdapter extends RecyclerView.Adapter<BaseDiscoverAdapter.ViewHolder> {

    /**
     * Codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    public static int VIEW_TYPE_HEADER = 0;
    public static int VIEW_TYPE_ITEM = 1;
    public static int VIEW_TYPE_FOOTER = 2;

    private List<GarravikDiscoverModel> mDataset;
    /**
     * When true, items pair two per row with half-width images; when false, each item is sized to
     * the full width.
     */
    private boolean mGridEnabled = true;
    /**
     * The caller's header view, placed at position 0.
     */
    private final View mHeader;
    /**
     * The caller's footer view, placed at the last position.
     */
    private View mFooter;

    /**
     * Base adapter constructor
     * @param data The data to load
     */
    public BaseDiscoverAdapter(View header, List<GarravikDiscoverModel> data, boolean gridEnabled, View footer) {
        mDataset = data;
        mHeader = header;
        mFooter = footer;
        mGridEnabled = gridEnabled;
    }

    /**
     * Returns true if position is a header view
     * @param position The position to check
     * @return True if item at path is a header item
     */
    public boolean isHeader(int position) {
        // The header always occupies position 0.
        return position == 0;
    }

    /**
     * Returns true if position is a footer view
     * @param position The position to check
     * @return True id item at path is also footer item
     */
    public boolean isFooter(int position) {
        // With an empty dataset the count is 2, so position 1 is the footer.
        return position == getItemCount() - 1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ViewHolder viewHolder;

        if (viewType == VIEW_TYPE_HEADER) {
            viewHolder = new ViewHolder(mHeader);
        } else if (viewType == VIEW_TYPE_FOOTER) {
            viewHolder = new ViewHolder(mFooter);
        } else {
            // Inflating with a null parent drops the root's XML layout params, so RecyclerView
            // asks the layout manager's generateDefaultLayoutParams for them instead.
            final View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.discover_item_view, null, false);
            viewHolder = new ViewHolder(v);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        // Only item positions are bound. Header and footer holders never touch the item child
        // views, which findViewById may not have found in those views.
        if (!isHeader(position) && !isFooter(position) && mDataset != null && mDataset.size() != 0) {

            // Subtracting 1 skips the header slot.
            final GarravikDiscoverModel model = mDataset.get(position - 1);

            if (model != null) {

                final String modelName = model.getName();
                viewHolder.mName.setText(modelName);

                float deviceWidth = viewHolder.mImage.getContext().getResources().getDisplayMetrics().widthPixels;
                float desiredImageWidth;
                float desiredImageHeight;

                //Scale images based on screen width and grid state
                if (mGridEnabled) {
                    // An odd item count means an odd number of data items, so the first item spans
                    // the full width and the rest pair up. On a 1080-pixel screen the first image
                    // is requested 1080 wide by 540 high, and every other one 540 by 540.
                    if (getItemCount() % 2 == 1 && position == 1) {
                        desiredImageWidth = deviceWidth;
                        desiredImageHeight = desiredImageWidth / 2;
                    } else {
                        desiredImageWidth = deviceWidth / 2;
                        desiredImageHeight = desiredImageWidth;
                    }
                } else {
                    // Single column: every image is requested with the full device width as width
                    // and half of it as height.
                    desiredImageWidth = deviceWidth;
                    desiredImageHeight = desiredImageWidth / 2;
                }

                //Request image scaled by heights and widths
                String url = ImageUrlBuilder.getImageUrl(model.getOriginalImageUrl(),
                        (int)desiredImageWidth, (int)desiredImageHeight);
                // The URL carries the requested size truncated to int. The image loader comes from
                // DataFetcher, which is obtained through the application context.
                viewHolder.mImage.setImageUrl(url,
                        DataFetcher.getInstance(viewHolder.mImage.getContext().getApplicationContext()).getImageLoader());
                // The placeholder is shown until the network image arrives.
                viewHolder.mImage.setDefaultImageResId(R.drawable.discover_placeholder);

                //Apply padding if necessary
                if (mGridEnabled) {
                    // Outer edges get 10 and each inner edge gets 5, so the gap between the two
                    // columns is also 10. Only the first row gets top padding, and the bottom 10
                    // separates rows. With an odd count the full-width item at position 1 shifts
                    // the pairs, so even positions form the left column; with an even count, odd
                    // positions do.
                    if (getItemCount() % 2 == 1) {
                        if (position == 1) {
                            //Full width padding
                            viewHolder.mItemView.setPadding(10, 10, 10, 10);
                        } else if (position % 2 == 0) {
                            viewHolder.mItemView.setPadding(10, position == 1 ? 10 : 0, 5, 10);
                        } else {
                            viewHolder.mItemView.setPadding(5, position == 2 ? 10 : 0, 10, 10);
                        }
                    } else {
                        if (position % 2 == 1) {
                            viewHolder.mItemView.setPadding(10, position == 1 ? 10 : 0, 5, 10);
                        } else {
                            viewHolder.mItemView.setPadding(5, position == 2 ? 10 : 0, 10, 10);
                        }
                    }
                } else {
                    // Single column: 10 on both sides, and top padding only on the first item.
                    viewHolder.mItemView.setPadding(10, position == 1 ? 10 : 0, 10, 10);
                }

                //Setup likes view if applicable
                if (model.getModelType() == GarravikDiscoverModel.ModelType.PERFORMER && PreferencesFactory.getActiveAppPreferences().shouldDiscoverShowLikes()) {
                    viewHolder.mLikes.setText(String.valueOf(((Performer) model).getLikesCount()));
                    viewHolder.mLikesHolder.setVisibility(View.VISIBLE);
                } else if (model.getModelType() == GarravikDiscoverModel.ModelType.PLACE && PreferencesFactory.getActiveAppPreferences().shouldDiscoverShowLikes()) {
                    viewHolder.mLikes.setText(String.valueOf(((Place)model).getLikesCount()));
                    viewHolder.mLikesHolder.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.mLikesHolder.setVisibility(View.GONE);
                }


                //Setup selection listener
                viewHolder.mSelectView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each bind sets a new listener that captures the current model, replacing
                        // the one a recycled holder had. A model type not listed here starts
                        // nothing.
                        switch (model.getModelType()) {
                            case PERFORMER:
                                Performer performer = (Performer) model;
                                Intent intent = PerformerDetailActivity.createPerformerIntent(v.getContext(), performer.getPerformerId(), performer.getLink());
                                v.getContext().startActivity(intent);
                                break;
                            case EVENT:
                                Event event = (Event) model;
                                intent = EventDetailActivity.createEventIntent(v.getContext(), event.getEventId(), event.getLink());
                                v.getContext().startActivity(intent);
                                break;
                            case PLACE:
                                Place place = (Place)model;
                                // Events are queried at click time. A place with any event opens
                                // the stage screen, which receives the place id under "StageId"; a
                                // place without events opens the point-of-interest detail screen.
                                List<Event> events = new EventDao().getEventsByPlace(place);

                                if (events.size() > 0) {
                                    intent = new Intent(v.getContext(), StageActivity.class);
                                    intent.putExtra("StageId", place.getPlaceId());
                                    intent.putExtra("place_url", place.getLink());
                                } else {
                                    intent = new Intent(v.getContext(), POIDetailActivity.class);
                                    intent.putExtra("poi_id", place.getPlaceId());
                                    intent.putExtra("poi_url", place.getLink());
                                }

                                v.getContext().startActivity(intent);
                                break;
                        }
                    }
                });
            }
        }
    }

    /**
     * The two extra positions make the total odd exactly when the item count is odd. The grid
     * sizing and padding here, and the fragment's span lookup, test getItemCount() % 2 on that
     * basis.
     */
    @Override
    public int getItemCount() {
        //Include header and footer views
        return mDataset.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The header test runs first, so with an empty list position 0 is the header and position
        // 1 is the footer.
        return isHeader(position) ? VIEW_TYPE_HEADER : isFooter(position) ? VIEW_TYPE_FOOTER : VIEW_TYPE_ITEM;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public FestTextView mName;
        public NetworkImageView mImage;
        public View mGradient;
        public View mItemView;
        public TextView mLikes;
        public View mSelectView;
        public View mLikesHolder;

        /**
         * Looks up the item layout's child views once per holder. In header and footer views these
         * lookups may give null, but those holders are never bound.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            mItemView = itemView;
            mName = (FestTextView)itemView.findViewById(R.id.discover_item_FestTextView);
            mImage = (NetworkImageView)itemView.findViewById(R.id.discover_item_ImageView);
            mGradient = itemView.findViewById(R.id.discover_gradient);
            mLikes = (TextView)itemView.findViewById(R.id.discover_item_likes_count);
            mSelectView = itemView.findViewById(R.id.discover_item_btn);
            mLikesHolder = itemView.findViewById(R.id.discover_item_likes_holder);
        }
    }
}
