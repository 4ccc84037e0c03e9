/*
 * Reads and prunes the rows linking events to categories, matched on event and category ids.
 */
package com.garravik.data.wrapper;

import com.garravik.data.model.EventCategory;
import com.garravik.data.wrapper.base.BaseEventCategoryDao;
import com.orm.query.Condition;
import com.orm.query.Select;

public class EventCategoryDao extends BaseEventCategoryDao {
	
	/**
	 * Both ids must match; returns the first such row or null.
	 */
	public EventCategory getItem(long eventId, long categoryId) {
		return Select.from(EventCategory.class)
				.where(Condition.prop("category_id")
						.eq(categoryId))
				.and(Condition.prop("event_id").eq(eventId)).first();
	}
	
	/**
	 * Gives the first row for the event, whichever category it names.
	 */
	public EventCategory getEventCategory(long eventId) {
		return Select.from(EventCategory.class)
				.where(Condition.prop("event_id").eq(eventId)).first();
	}

	/**
	 * Removes the event's links not restamped in the latest load; e.g. with updateTime 500, a link
	 * for the event stamped 400 goes, one stamped 500 stays.
	 */
	public void removeEventCategoryByEvent(long eventId,
			long updateTime) {
		EventCategory.deleteAll(EventCategory.class, "update_cached_time != ? AND event_id = ?",
				String.valueOf(updateTime),
				String.valueOf(eventId));
	}
}
