/*
 * Tracks which events the user has scheduled, one Attending row per event id holding a scheduled
 * flag, a failed flag and the server's attending id. Rows are found by event_id, not by row id;
 * toggling and the server loaders reuse an existing row for the event and create one only when
 * none exists, and toggling off clears the flag instead of deleting the row. fromJSONArray marks
 * events scheduled from the server's list, and fromJSONObject first caches the embedded event
 * through EventDao, then links its row to the server id.
 */
package com.garravik.data.wrapper;

import com.garravik.data.model.Attending;
import com.garravik.data.model.Event;
import com.garravik.data.utils.JsonUtils;
import com.garravik.data.wrapper.base.BaseScheduledEvent;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttendingDao extends BaseScheduledEvent implements DataLoaderModel {
	
	public List<Attending> getAll() {
		return Attending.listAll(Attending.class);
	}
	
	public void removeAll() {
		Attending.deleteAll(Attending.class);
	}
	
	@Override
	public void clearData() {
		this.removeAll();
	}
	
	/**
	 * Booleans are stored as 1 and 0, so the query matches rows for this event whose flag is set.
	 */
	public boolean isScheduled(long eventId) {
		return Attending.count(Attending.class, "event_id = ? AND is_scheduled = 1",
				new String[]{String.valueOf(eventId)}) != 0 ? true : false;
	}
	
	/**
	 * Returns true as soon as any of the performer's events has an Attending row flagged
	 * is_scheduled.
	 */
	public boolean isPerformerScheduled(long performerId) {
		boolean result = false;
		
		// Fetches the performer's events, then checks each one's Attending row with the same query
		// as isScheduled.
		List<Event> events = new PerformerEventDao().getEventsOfPerformer(performerId);
		for (Event event : events) {
			if (Attending.count(Attending.class, "event_id = ? AND is_scheduled = 1",
					new String[]{String.valueOf(event.getEventId())}) != 0) {
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Keyed on event_id, returning the first row for that event or null when none exists.
	 */
	public Attending getItem(long eventId) {
		return Select.from(Attending.class)
			    .where(Condition.prop("event_id")
			    .eq(eventId)).first();
	}
	
	/**
	 * Expects a row for the event to exist already; with none, getItem returns null and the next
	 * call throws.
	 */
	public void setAttendingId(long eventId, long attendingId) {
		Attending existingAttending = getItem(eventId);
		
		existingAttending.setAttendingId(attendingId);
		existingAttending.save();
	}
	
	/**
	 * Same precondition as setAttendingId: the event must already have a row.
	 */
	public void markAsFailed(long eventId, boolean isFailed) {
		Attending attending = this.getItem(eventId);
		attending.setIsFailed(isFailed);
		attending.save();
	}
	
	public List<Attending> getFailedAttendings() {
		return Select.from(Attending.class)
				.where(Condition.prop("is_failed").eq(1)).list();
	}

	/**
	 * Turning off clears the flag but keeps the row and its attending id; turning on reuses any
	 * such row or makes a new one.
	 */
	public void toggleScheduledEvent(long eventId) {
		if (isScheduled(eventId)) {
			Attending attending = getItem(eventId);
			attending.setIsScheduled(false);
			attending.save();
		} else {
			Attending attending = getItem(eventId);
			if (attending == null) {
				attending = new Attending(eventId);
			}
			
			attending.setIsScheduled(true);
			attending.save();
		}
	}
	
	/**
	 * Lists the event id of every row, scheduled or not.
	 */
	public List<Long> getEventIds() {
		List<Long> eventList = new ArrayList<Long>();
		List<Attending> attendingList = getAll();
		for (Attending attending : attendingList) {
			eventList.add(attending.getEventId());
		}
		return eventList;
	}
	
	/**
	 * Keeps only scheduled rows whose event is also cached locally, each looked up through
	 * EventDao.
	 */
	public List<Event> getEvents() {
		List<Event> eventList = new ArrayList<Event>();

		List<Attending> attendings = getAll();
		for (Attending attending : attendings) {
			if (attending.isScheduled()) {
				Event event = new EventDao().getItem(attending.getEventId());
				if (event != null) {
					eventList.add(event);
				}
			}
		}
		
		return eventList;
	}
	
	/**
	 * Caches the embedded event first so that its id is known, then links its Attending row (the one
	 * made when it was scheduled, else a fresh one) to the server's id. An exception is only printed.
	 */
	@Override
	public void fromJSONObject(JSONObject json) {
		try {
			JSONObject embedded = json.getJSONObject("_embedded");
			long attendingId = embedded.getLong("id");
			JSONObject eventJSON = embedded.getJSONObject("event");
			Event event = JsonUtils.parseJson(eventJSON.toString(), Event.class);
			new EventDao().cacheObject(event);
			// The id comes from the parsed event, so the row is keyed the same way as rows made by
			// toggling.
			long eventId = event.getEventId();
			
			Attending attending = getItem(eventId);
			if (attending == null) {
				attending = new Attending(eventId);
			}
			// The scheduled flag is left untouched, so a new row keeps whatever default Attending
			// gives it.
			attending.setAttendingId(attendingId);
			attending.save();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void fromJSONArray(JSONObject json) {
		try {
			JSONObject embedded = json.getJSONObject("_embedded");
			JSONArray attendings = embedded.getJSONArray("attendings");
			for (int i = 0; i < attendings.length(); i++) {
				JSONObject attendingJSON = attendings.getJSONObject(i);
				long attendingId = attendingJSON.getLong("id");
				// Only the event id is read here; the event itself is not cached, unlike
				// fromJSONObject.
				long eventId = attendingJSON.getJSONObject("_embedded")
						.getJSONObject("event").getLong("id");
				
				// Rows already scheduled are skipped, so they keep their stored attending id; any
				// other row for the event, or a new one, is flagged and linked.
				if (!isScheduled(eventId)) {
					Attending attending = getItem(eventId);
					if (attending == null) {
						attending = new Attending(eventId);
					}
					attending.setIsScheduled(true);
					attending.setAttendingId(attendingId);
					attending.save();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes rows whose id column equals the given value, which here is the row id and not
	 * event_id.
	 */
	public void removedUnpublishedEvents(long attendingId) {
		Attending.deleteAll(Attending.class, "id = ?", 
				String.valueOf(attendingId));
	}
}
