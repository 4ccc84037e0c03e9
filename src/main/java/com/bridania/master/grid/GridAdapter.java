/*
 * Lays out a list of events as a timeline grid, with time running across and one row per place.
 * Each event becomes a cell whose left offset comes from its start time relative to the whole hour
 * before the earliest event, whose width comes from its duration, and whose top offset comes from
 * the row of its place. The constructor loads the dimensions, collects every place id, keeps the
 * ones that have events as ordered rows, and finds the earliest start. setEvents must run before
 * setDividers, because it computes the content width that the dividers stretch to; setStages adds
 * one clickable label per row and setTimes labels the hour columns.
 */
package com.bridania.master.grid;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.data.DataFetcher;
import com.bridania.master.data.ExpositionManager;
import com.bridania.master.lineup.event.EventsAdapter;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.theme.ThemeManager;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.util.Utils;
import com.bridania.master.util.ImageUrlBuilder;
import com.android.volley.toolbox.NetworkImageView;
import com.garravik.data.model.Event;
import com.garravik.data.model.Place;
import com.garravik.data.wrapper.AttendingDao;
import com.garravik.data.wrapper.PlaceDao;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GridAdapter extends EventsAdapter implements android.view.View.OnClickListener {
	
	private static final String TAG = GridAdapter.class.getSimpleName();
	
	/**
	 * Pixel sizes from resources; one row takes CELL_HEIGHT plus CELL_MARGIN vertically.
	 */
	private final float CELL_HEIGHT;
	private final float CELL_MARGIN;
	private final int TEXT_SIZE;
	private final int TEXT_WIDTH = -1;
	/**
	 * Multiplier that turns a duration in minutes into layout pixels, applied by
	 * getMillisecondScale.
	 */
	private final int MINUTE_SCALE;
	
	private final long dayStart, dayEnd;
	
	private final Context mContext;
	private final List<Event> data;
	private final View.OnClickListener mClickListener;
	private int mode = 0;
	/**
	 * stageList holds every stored place id; activePlaceIdList holds only places that have events,
	 * in order of first appearance, and an id's index is its row.
	 */
	public ArrayList<Long> stageList = null, activePlaceIdList;
	 private ArrayList<TextView> stageTvs;
	/**
	 * Right edge of the farthest cell, set by setEvents and read by setDividers.
	 */
	private int calculatedWidth;
	
	/**
	 * firstViewTime is the earliest start rounded down to the hour; it is the zero point for X
	 * offsets and the first time label.
	 */
	private long firstEventTime, firstViewTime;
	private final String timezone;
	
	public GridAdapter(Context con, List<Event> eventList, long start, long end, int mode, View.OnClickListener eventClickListener) {
		super(eventList);
		timezone = ExpositionManager.getCurrentExposition().getTimezone();
		mContext = con;
		data = eventList;
		CELL_HEIGHT = mContext.getResources().getDimension(R.dimen.grid_view_cell_height);
		CELL_MARGIN = mContext.getResources().getDimension(R.dimen.grid_view_cell_margin_btm);
		TEXT_SIZE = mContext.getResources().getDimensionPixelSize(R.dimen.grid_view_text_size);
		MINUTE_SCALE = mContext.getResources().getInteger(R.integer.grid_view_minute_scale);
		this.mode = mode;
		dayStart = start;
		dayEnd = end;
		
		stageTvs = new ArrayList<TextView>();
		
		activePlaceIdList = new ArrayList<Long>();
		
		// setActiveStages filters against stageList, so stageList must be filled first.
		updateStages();
		
		setActiveStages();
	
		// Finds the minimum start time; with no events, firstEventTime stays 0.
		for (int j = 0; j < getCount(); j++) {
			Event e = getItem(j);
			if (j == 0) {
				firstEventTime = e.getStartsAtInMillis();
			} else {
				if (Utils.getTimeInMillis(getItem(j).getStartsAt()) < firstEventTime) {
					firstEventTime = e.getStartsAtInMillis();
				}
			}
		}
		
		// round the first event time down to the full hour
		if (firstEventTime % DateUtils.HOUR_IN_MILLIS != 0) {
			// For example, 5,400,000 ms (1.5 hours) minus its 1,800,000 ms remainder gives
			// 3,600,000 ms.
			firstViewTime = firstEventTime - (firstEventTime % DateUtils.HOUR_IN_MILLIS);
		} else {
			firstViewTime = firstEventTime;
		}
		mClickListener = eventClickListener;
	}

	/**
	 * Converts the duration to minutes through TimeUtils and then scales it; for example, 90
	 * minutes at a scale of 2 gives 180 pixels.
	 */
	public long getMillisecondScale(long milli) {
		long minutes = TimeUtils.getTimeFromTime(milli, TimeUnit.MILLISECONDS, TimeUnit.MINUTES);
		return MINUTE_SCALE * minutes;
	}
	
	public void updateStages() {
		stageList = new ArrayList<>();
		
		List<Place> places = new PlaceDao().getAll();
		for (Place place : places) {
			stageList.add(place.getPlaceId());
		}
	}
	
	/**
	 * Rebuilds the row list from the events, skipping duplicates and places missing from
	 * stageList; a NullPointerException stops the scan and keeps the rows found so far.
	 */
	public void setActiveStages() {

		activePlaceIdList = new ArrayList<Long>();

		for (int j = 0; j < getCount(); j++) {
			try {
				Event e = getItem(j);
				Long placeId = e.getPlace().getPlaceId();
				if (stageList.contains(placeId)) {
					if (!activePlaceIdList.contains(placeId)) {
						activePlaceIdList.add(placeId);
					}
				}
			} catch (NullPointerException e ) {
				e.printStackTrace();
				break;
			}
		}
	}
	
	public int getActiveStageCount() {
		return activePlaceIdList.size();
	}
	
	public long getLength(Event event) {
		long start = event.getStartsAtInMillis();
		long end = event.getEndsAtInMillis();

		long milli = end - start;
		
		return getMillisecondScale(milli);
	}
	
	/**
	 * An event at 10:30 with firstViewTime 10:00 is 30 minutes in, so it sits 30 × MINUTE_SCALE
	 * pixels from the left.
	 */
	public long getX(Event e) {
		return getMillisecondScale(e.getStartsAtInMillis() - firstViewTime); // X value from Left
	}
	
	/**
	 * Searches for the row index of the event's place; if the place is not found, i ends at the
	 * row count. The offset is i*(H+M)+M, so row 2 starts at 2H+3M.
	 */
	public long getY(Event e) {
		int i = 0;
		while (i < activePlaceIdList.size() && (e.getPlace().getPlaceId() != activePlaceIdList.get(i))) {
			i++;
		}
		return (long) (((i * CELL_HEIGHT) + (i * CELL_MARGIN) + CELL_MARGIN)); // Y value from top
	}
	
	/**
	 * Clears the holder, then inflates a new cell for every event, positions it with margins from
	 * the top-left, and tracks the largest right edge in calculatedWidth.
	 */
	public void setEvents(RelativeLayout eventHolder) {
		if (eventHolder != null) { 
			eventHolder.removeAllViews();
			View eventCell;
			calculatedWidth = 0;
			for (int j = 0; j < getCount(); j++) {
				eventCell = getView(j, null, eventHolder);
				Event e = getItem(j);
				eventCell.setBackgroundResource(R.drawable.grid_activity_event_background);
				LayoutParams lp = new LayoutParams((int) getLength(e), (int) CELL_HEIGHT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				lp.leftMargin = (int) getX(e);
				lp.topMargin = (int) getY(e);
				if (lp.leftMargin + lp.width > calculatedWidth) {
					calculatedWidth = lp.leftMargin + lp.width;
				}
				eventHolder.addView(eventCell, lp);

			}
		}

	}
	
	/**
	 * Adds a 2-pixel line under each row, at (j+1)*(H+M). Its width is the larger of the screen
	 * width and calculatedWidth, so lines span scrolled content. The holder is not cleared first.
	 */
	public void setDividers(RelativeLayout dividerHolder) {
		
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		for (int j = 0; j < getActiveStageCount(); j++) {
			View divider = new View(mContext);
			
			divider.setBackgroundColor(mContext.getResources().getColor(R.color.divider_bg));
			
			LayoutParams lp = new LayoutParams(display.getWidth() > calculatedWidth ? display.getWidth() : calculatedWidth, 2);
			lp.topMargin = (int) ((j + 1) * (CELL_HEIGHT + CELL_MARGIN));
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			dividerHolder.addView(divider, lp);
		}
		
	}
	
	public void setStages(RelativeLayout stageHolder) {
		if (stageHolder != null) {
			stageHolder.removeAllViews();
			
			List<Place> activePlaceList = new ArrayList<Place>();
			
			// In these modes, places are looked up once ahead of the loop and skipped on failure.
			// Mode 10 looks up each place inside the loop instead, and any other mode leaves place
			// null, so no labels are added.
			if (mode == 20 || mode == -1 
					|| mode == 30) {
				for (int i = 0; i < getActiveStageCount(); i++) {
					try {
						Place place = new PlaceDao().getItem(activePlaceIdList.get(i));
						activePlaceList.add(place);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			for (int j = 0; j < getActiveStageCount(); j++) {
				LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, (int) CELL_HEIGHT);
				// j*H+(j+1)*M matches getY for row j, so each label lines up with its row of
				// cells.
				lp.topMargin = (int) ((j * CELL_HEIGHT) + ((j + 1) * CELL_MARGIN));
				lp.leftMargin = 8;
				lp.rightMargin = 12;
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				TextView stageTv = new TextView(mContext);
				Place place = null;
				if (mode == 10) {
					try {
						place = new PlaceDao().getItem(activePlaceIdList.get(j));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (activePlaceList.size() > 0) {
						place = activePlaceList.get(j);
					}
				}
			if(place != null) {
					final long stageId = place.getPlaceId();

					stageTv.setText(place.getName());
					stageTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
					stageTv.setTextColor(mContext.getResources().getColor(R.color.grid_stage_text_selector));
					stageTv.setGravity(Gravity.CENTER);
					stageTv.setTypeface(null, Typeface.BOLD);
					stageTv.setVisibility(View.VISIBLE);
					// Names without a space are kept to one line; names with spaces may wrap to
					// three.
					if (!stageTv.getText().toString().contains(" ")) { // TODO currently the maximum number of lines is set to three
						stageTv.setMaxLines(1);
					} else {
						stageTv.setMaxLines(3);
					}

					stageTv.setClickable(true);
					// Opens StageActivity with the place id and its link; the link is fetched
					// again from PlaceDao when the label is clicked.
					stageTv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, StageActivity.class);
							intent.putExtra("StageId", stageId);
							intent.putExtra("place_url", new PlaceDao().getItem(stageId).getLink());
							mContext.startActivity(intent);

						}
					});

					stageHolder.addView(stageTv, lp);
					stageTvs.add(stageTv);
				}
			}
		}
	}
	
	/**
	 * Label j shows firstViewTime plus j hours, formatted in the exposition's timezone.
	 */
	public void setTimes(List<TextView> timeTvs) {
		for (int j = 0; j < timeTvs.size(); j++) {
			TextView timeTv = timeTvs.get(j);
			if (j == 0) {
				timeTv.setText(" " + Utils.getHhXM(firstViewTime,timezone));
			} else { //TODO Test the hour transition (AM/PM) 
				timeTv.setText(" " + Utils.getHhXM(firstViewTime + (j * DateUtils.HOUR_IN_MILLIS),timezone));
			}
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_view_item, parent, false);
		}

		final GridHolder holder = new GridHolder(convertView);
		Event event = data.get(position);

		// Loads a 100×100 face-cropped image only when the event has a URL; otherwise the default
		// resource shown below is used.
		if (event.getOriginalImageUrl() != null) {
			holder.image.setImageUrl(ImageUrlBuilder.appendQuery(event.getOriginalImageUrl(), "fit=crop&crop=face&w=100&h=100"), DataFetcher.getInstance(convertView.getContext().getApplicationContext())
					.getImageLoader());
		}
		holder.image.setDefaultImageResId(R.drawable.list_view_default_ic);

		holder.name.setText(event.getName());

		long eventId = event.getEventId();
		// Events the user is attending get the theme's scheduled color, and all others get black.
		boolean isScheduled = new AttendingDao().isScheduled(eventId);
		if(isScheduled){
			holder.name.setTextColor(ThemeManager.getScheduledTextColor(mContext));
		}else{
			holder.name.setTextColor(mContext.getResources().getColor(R.color.black));
		}

		long like = event.getLikesCount();
		if (like > 0) {
			holder.likes.setVisibility(View.GONE);
		} else {
			holder.likes.setVisibility(View.GONE);
		}
		
		holder.startTime.setText(Utils.getHhMmXM(event.getStartsAtInMillis(), timezone));

		// The shared click listener reads the event id from this tag to tell which cell was
		// clicked.
		convertView.setTag(event.getEventId());
		convertView.setClickable(true);
		convertView.setFocusable(false);
		convertView.setOnClickListener(mClickListener);

		return convertView;
	}

	/**
	 * Looks up the four child views of one inflated grid cell each time it is constructed.
	 */
	protected static class GridHolder {
		public final NetworkImageView image;
		public final TextView name;
		public final TextView likes;
		public final TextView startTime;

		public GridHolder(View v) {
			image = (NetworkImageView) v.findViewById(R.id.grid_view_item_image);
			name = (TextView) v.findViewById(R.id.grid_view_item_name);
			likes = (TextView) v.findViewById(R.id.grid_view_item_likes);
			startTime = (TextView) v.findViewById(R.id.grid_view_item_start_time);
		}
	}

	@Override
	public void onClick(View v) {
	}
}
