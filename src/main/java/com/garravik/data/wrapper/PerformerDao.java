/*
 * Caches performers from a response, either a single object or the _embedded.performers array,
 * together with their events and categories. cacheObject links each performer to its events and
 * categories and passes those records to EventDao and TaxonomyDao. Everything goes onto
 * ModelQueueManager, and each loader calls saveModels after queueing. clearData removes every
 * performer and every performer-category link.
 */
package com.garravik.data.wrapper;

import com.fasterxml.jackson.core.type.TypeReference;
import com.garravik.data.ModelQueueManager;
import com.garravik.data.model.Event;
import com.garravik.data.model.Performer;
import com.garravik.data.model.PerformerCategory;
import com.garravik.data.model.PerformerEvent;
import com.garravik.data.model.Taxonomy;
import com.garravik.data.utils.JsonUtils;
import com.garravik.data.wrapper.base.BasePerformerDao;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PerformerDao extends BasePerformerDao implements DataLoaderModel {
    public List<Performer> getAll() {
        return Performer.listAll(Performer.class);
    }

    public void removeAll() {
        Performer.deleteAll(Performer.class);
    }

    @Override
    public void fromJSONObject(JSONObject jsonObject) {
        Performer performer = JsonUtils.parseJson(jsonObject.toString(), Performer.class);
        this.cacheObject(performer);
        ModelQueueManager.getInstance().saveModels(true);
    }

    @Override
    public void clearData() {
        this.removeAll();
        PerformerCategory.deleteAll(PerformerCategory.class);
    }

    @Override
    public void fromJSONArray(JSONObject jsonObject) {

        // One stamp is shared by every performer in this batch; the link records get a separate
        // stamp taken inside cacheObject.
        long updateTime = System.currentTimeMillis();

        try{

            JSONObject embeddedObj = jsonObject.getJSONObject("_embedded");
            // A missing _embedded or performers key falls to the outer catch, so saveModels is not
            // called.
            JSONArray performersArray = embeddedObj.getJSONArray("performers");

            for (int count = 0; count <performersArray.length(); count++) {
                try {
                    JSONObject performerObject = performersArray.getJSONObject(count);
                    Performer performer = JsonUtils.parseJson(performerObject.toString(),Performer.class);
                    performer.setUpdateCachedTime(updateTime);
                    this.cacheObject(performer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ModelQueueManager.getInstance().saveModels(true);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void cacheObject(Performer performer){

        // Marks every link made in this call and decides which stored category links are pruned.
        long updateTime = System.currentTimeMillis();

        if(performer.getEmbedded() != null){
            List<Event> events = null;
            List<Taxonomy> categories = null;

            // Each list is read only when its key holds a value, so a missing key leaves just
            // that list null.
            try {
                // An exception while reading events also skips the categories read, because both
                // reads share one try.
                if (performer.getEmbedded().hasNonNull("events")) {
                    events = JsonUtils.getObjectMapper().readValue(performer.getEmbedded().get("events").toString(), new TypeReference<List<Event>>() {});
                }
                if (performer.getEmbedded().hasNonNull("categories")) {
                    categories  = JsonUtils.getObjectMapper().readValue(performer.getEmbedded().get("categories").toString(), new TypeReference<List<Taxonomy>>() {});
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            if(events != null){

                // Deletes all of the performer's stored event links first. The lookup below then
                // finds no stored link, so each listed event gets a freshly queued link and the
                // list replaces the old links.
                PerformerEvent.deleteAll(PerformerEvent.class, "performer_id = ?",String.valueOf(performer.getPerformerId()));

                for (Event event: events) {

                    PerformerEvent performerEvent = new PerformerEventDao().getItem(performer.getPerformerId(),event.getEventId());
                    if(performerEvent == null){
                        performerEvent = new PerformerEvent(performer.getPerformerId(),event.getEventId());
                        performerEvent.setUpdateCachedTime(updateTime);
                        ModelQueueManager.getInstance().addModelToList(performerEvent);
                    }

                    // Each event is cached through EventDao whether or not its link existed.
                    new EventDao().cacheObject(event);
                }
            }

            if(categories != null) {
                // Every stored link for this performer with another stamp is deleted first, so
                // each listed category gets a fresh queued link and the list replaces the old links.
                (new PerformerCategoryDao()).removePerformerCategoryByPerformer(performer.getPerformerId(),updateTime);

                for (Taxonomy taxonomy : categories) {
                    PerformerCategory performerCategory = new PerformerCategoryDao().getItem(performer.getPerformerId(),taxonomy.getTaxonomyId());
                    if(performerCategory == null){
                        performerCategory= new PerformerCategory(performer.getPerformerId(),taxonomy.getTaxonomyId());
                        performerCategory.setUpdateCachedTime(updateTime);
                        ModelQueueManager.getInstance().addModelToList(performerCategory);
                    }

                    // Each category is cached through TaxonomyDao whether or not its link existed.
                    new TaxonomyDao().cacheObject(taxonomy);
                }
            }
        }

        // The performer is queued even when _embedded is null, so its own fields are always
        // refreshed.
        ModelQueueManager.getInstance().addModelToList(performer);
    }

    public Performer getItem(long id){
        return Select.from(Performer.class).where(Condition.prop("id").eq(id)).first();
    }


}
