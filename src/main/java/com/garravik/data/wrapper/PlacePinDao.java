/*
 * Reads and prunes PlacePin rows, which link a place to a pin. PlaceDao.cacheObject uses them to
 * avoid duplicate links and to drop links that are absent from a newer pin list.
 */
package com.garravik.data.wrapper;

import com.garravik.data.model.PlacePin;
import com.garravik.data.wrapper.base.BasePlacePinDao;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.List;

public class PlacePinDao extends BasePlacePinDao {
    public PlacePin getItem(long placeId,long pinId){
        // Returns the first link matching both ids, or null.
        return Select.from(PlacePin.class).where(Condition.prop("pin_id").eq(pinId)).and(Condition.prop("place_id").eq(placeId)).first();
    }

    public List<PlacePin> getPinsOfPlace(long placeId){
       return Select.from(PlacePin.class).where(Condition.prop("place_id").eq(placeId)).list();
    }

    /**
     * Deletes the place's links stamped with any time other than the given one. With 1000, a row
     * stamped 900 goes and one stamped 1000 stays.
     */
    public void removePlacePinByPlace(long id, long notUpdateCachedTime){
        PlacePin.deleteAll(PlacePin.class,"update_cached_time != ? AND place_id = ?",String.valueOf(notUpdateCachedTime),String.valueOf(id));
    }
}
