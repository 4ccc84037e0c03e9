/*
 * Reads PerformerEvent rows, which link a performer to an event, from either side.
 * getEventsOfPerformer resolves a performer's links into Event records through EventDao.
 * getPerformerId goes the other way, from an event to one performer.
 */
package com.garravik.data.wrapper;

import com.garravik.data.model.Event;
import com.garravik.data.model.PerformerEvent;
import com.garravik.data.wrapper.base.BasePerformerEventDao;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.ArrayList;
import java.util.List;

public class PerformerEventDao extends BasePerformerEventDao{

    public PerformerEvent getItem(long performerId,long eventId){
        return Select.from(PerformerEvent.class).where(Condition.prop("event_id").eq(eventId)).and(Condition.prop("performer_id").eq(performerId)).first();
    }

    /**
     * Uses the first link found for the event, and returns 0 when the event has no link.
     */
    public long getPerformerId(long eventId){
        PerformerEvent performerEvent = Select.from(PerformerEvent.class).where(Condition.prop("event_id").eq(eventId)).first();
        if(performerEvent != null) return  performerEvent.getPerformerId();

        return 0;
    }

    public List<PerformerEvent> getPerformerEventsForPerformer(long performerId){
        return Select.from(PerformerEvent.class).where(Condition.prop("performer_id").eq(performerId)).list();
    }

    /**
     * Follows the order of the link query and skips links whose event is not stored, so the result
     * can be shorter than the link list.
     */
    public List<Event> getEventsOfPerformer(long performerId){

        List<Event> eventList = new ArrayList<>();

        List<PerformerEvent> performerEventList = getPerformerEventsForPerformer(performerId);

        for (PerformerEvent performerEvent:performerEventList) {
            Event event = new EventDao().getItem(performerEvent.getEventId());
            if(event != null) eventList.add(event);
        }

        return  eventList;
    }
}
