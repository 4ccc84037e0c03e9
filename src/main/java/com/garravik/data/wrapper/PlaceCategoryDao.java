/*
 * Reads and prunes PlaceCategory rows, which link a place to a category. PlaceDao uses getItem and
 * removePlaceCategoryByPlace while caching. getPlacesByCategory resolves a category's links into
 * Place records.
 */
package com.garravik.data.wrapper;

import com.garravik.data.model.Place;
import com.garravik.data.model.PlaceCategory;
import com.garravik.data.wrapper.base.BasePlaceCategoryDao;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.ArrayList;
import java.util.List;

public class PlaceCategoryDao extends BasePlaceCategoryDao {
    public PlaceCategory getItem(long id, long categoryId){
        return  Select.from(PlaceCategory.class).where(Condition.prop("category_id").eq(categoryId)).and(Condition.prop("place_id").eq(id)).first();
    }

    /**
     * Does one PlaceDao lookup per link and skips links whose place is not stored.
     */
    public List<Place> getPlacesByCategory(long categoryId){
        List<PlaceCategory> placeCategories = Select.from(PlaceCategory.class).where(Condition.prop("category_id").eq(categoryId)).list();
        List<Place> places = new ArrayList<Place>();
        for (PlaceCategory placeCategory:placeCategories) {
            Place place = new PlaceDao().getItem(placeCategory.getPlaceId());
            if(place != null) places.add(place);
        }
        return places;
    }

    public boolean isRatable(Place place){
        return true;
    }

    /**
     * Deletes the place's links whose update_cached_time is not the given stamp. With 1000, a link
     * stamped 900 goes and one stamped 1000 stays.
     */
    public void removePlaceCategoryByPlace(long id, long notUpdateCachedTime){
        PlaceCategory.deleteAll(PlaceCategory.class,"update_cached_time != ? AND place_id = ?",String.valueOf(notUpdateCachedTime),String.valueOf(id));
    }




}
