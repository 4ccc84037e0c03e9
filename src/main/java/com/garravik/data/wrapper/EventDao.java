/*
 * Turns event JSON into Event models and queues each event on the shared ModelQueueManager,
 * together with its place, schedule day, performers, performer links, category links and
 * taxonomies. fromJSONArray and fromJSONObject only parse; cacheObject does the queuing;
 * saveModels(true) then flushes the queue. GroupsDao also calls cacheObject for event children,
 * and in that case the group's own save writes them. When an event arrives without embedded data,
 * the stored copy's place and schedule day are carried over, so a partial record keeps them. The
 * query methods read events back by id, place, schedule day, category or time window.
 */
package com.garravik.data.wrapper;

import com.fasterxml.jackson.core.type.TypeReference;
import com.garravik.data.ModelQueueManager;
import com.garravik.data.model.Event;
import com.garravik.data.model.EventCategory;
import com.garravik.data.model.Performer;
import com.garravik.data.model.PerformerEvent;
import com.garravik.data.model.Place;
import com.garravik.data.model.ScheduleDay;
import com.garravik.data.model.Taxonomy;
import com.garravik.data.utils.JsonUtils;
import com.garravik.data.wrapper.base.BaseEventDao;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventDao extends BaseEventDao implements DataLoaderModel {
    public List<Event> getAll() {
        return Event.listAll(Event.class);
    }
    /**
     * The ids come back in the same order that listAll returns the rows.
     */
    public List<Long> getAllEventIds() {
        List<Long> ids = new ArrayList<>();
        List<Event> events = getAll();
        for(Event event: events) {
            ids.add(event.getEventId());
        }
        return ids;
    }
    public void removeAll() {
        Event.deleteAll(Event.class);
    }

    @Override
    public void clearData() {
        // Clearing removes every event and every event-category link, but leaves performers,
        // performer links, places and taxonomies in place.
        removeAll();
        EventCategory.deleteAll(EventCategory.class);
    }

    @Override
    public void fromJSONArray(JSONObject json) {
        try {
            // Events are read from "_embedded" then "events". An event that fails to parse is
            // printed and skipped; the rest are still saved.
            JSONArray eventsArray = json.getJSONObject("_embedded").getJSONArray("events");

            for (int i = 0; i < eventsArray.length(); i++) {
                try {
                    Event object = JsonUtils.parseJson(eventsArray.getJSONObject(i).toString(), Event.class);
                    cacheObject(object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The queue is flushed once, after the whole array is queued, so a single save writes
            // every event that parsed and all of its related models.
            ModelQueueManager.getInstance().saveModels(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fromJSONObject(JSONObject json) {
        Event object = JsonUtils.parseJson(json.toString(), Event.class);
        cacheObject(object);
        ModelQueueManager.getInstance().saveModels(true);
    }

    /**
     * Only queues models and does not save them, so a caller must call saveModels afterwards.
     * Everything stamped in one pass shares currentTime as its cached time.
     */
    public void cacheObject(Event object) {
        long currentTime = System.currentTimeMillis();

        // The start and end strings become epoch milliseconds, which getNowAndNextEvents then
        // compares as numbers.
        long startsAtTimeInMillis = getTimeInMillis(object.getStartsAt());
        object.setStartsAtInMillis(startsAtTimeInMillis);
        object.setEndsAtInMillis(getTimeInMillis(object.getEndsAt()));

        // If current json contains a place item then it should be added to the database queue
        Place place = object.getPlace();
        if (place != null) {
            ModelQueueManager.getInstance().addModelToList(place);
        }

        // If current json contains a schedule day item then it should be added to the database queue
        ScheduleDay scheduleDay = object.getScheduleDay();
        if (scheduleDay != null) {
            ModelQueueManager.getInstance().addModelToList(scheduleDay);
        }


        if (object.getEmbedded() != null) {
            List<Performer> performers = null;
            List<Taxonomy> categories = null;

            try {
                // Categories are read only when a performers key is present, so an event that has
                // categories but no performers links no categories here. A parse error leaves one
                // or both lists null, and the matching block below is then skipped.
                if (object.getEmbedded().hasNonNull("performers")) {
                    performers = JsonUtils.getObjectMapper().readValue(object.getEmbedded().get("performers").toString(), new TypeReference<List<Performer>>() {
                    });

                    categories = JsonUtils.getObjectMapper().readValue(object.getEmbedded().get("categories").toString(), new TypeReference<List<com.garravik.data.model.Taxonomy>>() {
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (performers != null) {
                // This event's existing performer links are deleted before the new list is
                // handled, so a performer missing from the JSON loses its link.
                PerformerEvent.deleteAll(PerformerEvent.class, "event_id = ?", String.valueOf(object.getEventId()));

                for (Performer performer : performers) {
                    PerformerEvent item = new PerformerEventDao().getItem(performer.getPerformerId(), object.getEventId());
                    if (item == null) {
                        PerformerEvent performerEvent = new PerformerEvent(performer.getPerformerId(), object.getEventId());
                        ModelQueueManager.getInstance().addModelToList(performerEvent);
                    }

                    // The performer itself is queued every time, while a link is queued only when
                    // getItem finds none.
                    ModelQueueManager.getInstance().addModelToList(performer);
                }
            }

            if (categories != null) {

                for (Taxonomy category : categories) {
                    // An existing link is stamped again and queued once more. A missing one is
                    // created, stamped and queued.
                    EventCategory item = new EventCategoryDao().getItem(object.getEventId(), category.getTaxonomyId());
                    if (item != null) {
                        item.setUpdateCachedTime(currentTime);
                        ModelQueueManager.getInstance().addModelToList(item);
                    } else {
                        EventCategory eventCategory = new EventCategory(object.getEventId(), category.getTaxonomyId());
                        // New and existing links carry this pass's stamp, which is also passed to
                        // removeEventCategoryByEvent.
                        eventCategory.setUpdateCachedTime(currentTime);
                        ModelQueueManager.getInstance().addModelToList(eventCategory);
                        new EventCategoryDao().removeEventCategoryByEvent(object.getEventId(), currentTime);
                    }

                    // Each category is also cached as a Taxonomy through TaxonomyDao.
                    new TaxonomyDao().cacheObject(category);
                }
            }

        } else {
            //finding temp cached item if current item don't contain embedded info
            Event tmpEvent = getItem(object.getEventId());

            // If current json does not contain specific field then if corresponding field currently exists item should
            // be updated with that data
            if (tmpEvent != null) {
                ScheduleDay day = tmpEvent.getScheduleDay();
                if (day != null) {
                    object.setScheduleDay(day);
                }

                Place placeTmp = tmpEvent.getPlace();
                if (placeTmp != null) {
                    object.setPlace(placeTmp);
                }
            }


        }
        // The event is stamped and queued last, after all of its related models.
        object.setUpdateCachedTime(currentTime);
        ModelQueueManager.getInstance().addModelToList(object);
    }

    /**
     * Matches the id column. Select.first() gives null when no row matches.
     */
    public Event getItem(long eventId) {
        return Select.from(Event.class)
                .where(Condition.prop("id").eq(eventId))
                .first();
    }

    public List<Event> getEventsByPlace(Place place) {
        return Event.find(Event.class, "place = ?", String.valueOf(place.getId()));
    }

    public List<Event> getEventsByScheduleDay(ScheduleDay scheduleDay) {
        return Event.find(Event.class, "schedule_day = ?", String.valueOf(scheduleDay.getId()));
    }

    /**
     * Matches three windows: events that start inside (timeNow, timeEndNext), events that end
     * inside it, and events that started before timeNow and end after it. The results are sorted
     * by start time and then by name.
     */
    public List<Event> getNowAndNextEvents(long timeNow, long timeEndNext) {
        return Select.from(Event.class).where(Condition.prop("starts_at_in_millis").gt(timeNow))
                        .and(Condition.prop("starts_at_in_millis").lt(timeEndNext))
                        .or(Condition.prop("ends_at_in_millis").gt(timeNow))
                        .and(Condition.prop("ends_at_in_millis").lt(timeEndNext))
                        .or(Condition.prop("ends_at_in_millis").gt(timeNow))
                        .and(Condition.prop("starts_at_in_millis").lt(timeNow))
                        .orderBy("starts_at_in_millis, name")
                        .list();
    }

    /**
     * The result has one entry per id, in the same order, with null where getItem finds no event.
     */
    public List<Event> getEventsFromIds(List<Long> ids) {
        List<Event> eventList = new ArrayList<>();
        for (Long id : ids) {
            Event event = getItem(id);
            eventList.add(event);
        }

        return eventList;
    }

    /**
     * Finds links by category_id and loads each linked event by its id. A link to a missing event
     * adds null.
     */
    public List<Event> getAllEventsForCategory(long categoryId) {
        List<EventCategory> eventCategories =
                Select.from(EventCategory.class)
                        .where(Condition.prop("category_id").eq(categoryId))
                        .list();
        List<Event> events = new ArrayList<>();
        for (EventCategory eventCategory : eventCategories) {
            Event event = getItem(eventCategory.getEventId());
            events.add(event);
        }


        return events;
    }


}
