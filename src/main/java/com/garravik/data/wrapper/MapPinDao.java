/*
 * Finds the link between a map and a pin; MapDao.cacheObject uses it to avoid queuing a link that
 * is already stored.
 */
package com.garravik.data.wrapper;

import com.garravik.data.model.MapPin;
import com.garravik.data.wrapper.base.BaseMapPinDao;
import com.orm.query.Condition;
import com.orm.query.Select;

public class MapPinDao extends BaseMapPinDao {
    /**
     * Returns the first row matching both ids, or null.
     */
    public MapPin getItem(long mapId,long pinId){
        return Select.from(MapPin.class).where(Condition.prop("pin_id").eq(pinId)).and(Condition.prop("map_id").eq(mapId)).first();
    }
}
