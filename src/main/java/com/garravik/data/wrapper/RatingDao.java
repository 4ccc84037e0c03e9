/*
 * Loads ratings from a JSON list into the local store and reads them back per parent object. Each
 * rating is tagged with the URL of the resource whose list it came from, and that URL later serves
 * as the lookup key. cacheObject writes each rating at once with save() instead of queuing it.
 */
package com.garravik.data.wrapper;

import com.garravik.data.ModelQueueManager;
import com.garravik.data.model.Rating;
import com.garravik.data.utils.JsonUtils;
import com.garravik.data.wrapper.base.BaseRatingDao;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RatingDao extends BaseRatingDao  implements DataLoaderModel {
    public void fromJSONObject(JSONObject jsonObj){
        try {
            String className = "";

            JSONObject embeddedObjects = jsonObj.getJSONObject("_embedded");
            for (Iterator<String> iter = embeddedObjects.keys(); iter.hasNext(); ) {
                className = iter.next();
            }

            if (className.equals("performer")) ;
            if (className.equals("place")) ;
            if (className.equals("event")) ;
            if (className.equals("product")) ;
        }

        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void clearData(){ /* for interface only */  }

    @SuppressWarnings("EmptyCatchBlock")
    public void fromJSONArray(JSONObject jsonObj){
        try {
            // Read before the loop, so a payload without _links.self.href aborts the whole load
            // and no rating is stored.
            String parentObjectUrl = jsonObj.getJSONObject("_links").getJSONObject("self").getString("href");

            JSONObject embeddedObj = jsonObj.getJSONObject("_embedded");
            JSONArray ratingArray = embeddedObj.getJSONArray("ratings");

            for (int i = 0; i < ratingArray.length(); i++) {
                try {
                    JSONObject ratingObj = ratingArray.getJSONObject(i);
                    Rating rating = JsonUtils.parseJson(ratingObj.toString(), Rating.class);
                    // Every rating in this payload gets the same parent URL, which
                    // getRatingForObject matches exactly. Nothing is deleted first, so earlier
                    // ratings for that URL stay.
                    rating.setParentObjectUrl(parentObjectUrl);
                    cacheObject(rating);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void cacheObject(Rating rating){
        ModelQueueManager.makeRowForId(rating);
        rating.save();
    }

    public List<Rating> getRatingForObject(String objectUrl)
    {
        // Newest id first: ratings stored with ids 3, 7 and 5 for one URL come back as 7, 5, 3.
        return Select.from(Rating.class).
                where(Condition.prop("parent_object_url").eq(objectUrl)).orderBy("id DESC").list();
    }

}
