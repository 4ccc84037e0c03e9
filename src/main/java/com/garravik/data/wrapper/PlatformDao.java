/*
 * Loads platform records from a JSON payload into the local ORM store and looks up one platform's
 * id. fromJSONArray replaces the stored platforms with the parsed list and passes each entry to
 * cacheObject, which writes it at once with save() instead of queuing it for a later saveModels
 * flush. getGCMId reads back the row whose platform column is "Android".
 */
package com.garravik.data.wrapper;

import com.garravik.data.ModelQueueManager;
import com.garravik.data.model.Platform;
import com.garravik.data.utils.JsonUtils;
import com.garravik.data.wrapper.base.BasePlatformDao;
import com.orm.query.Condition;
import com.orm.query.Select;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlatformDao extends BasePlatformDao implements DataLoaderModel{

    public void fromJSONObject(JSONObject jsonObj){
    }

    public void clearData(){ /* for interface only */  }

    /**
     * Each entry is parsed in its own try, so one bad element is printed and skipped while the
     * remaining entries are still saved.
     */
    @SuppressWarnings("EmptyCatchBlock")
    public void fromJSONArray(JSONObject jsonObj){
        try {
            // Existing platforms are deleted once the list is read. A payload without "_embedded"
            // or "platforms" keeps them, and the exception is only printed.
            JSONObject embeddedObj = jsonObj.getJSONObject("_embedded");
            JSONArray platformArray = embeddedObj.getJSONArray("platforms");
            removeAll();

            for (int i = 0; i < platformArray.length(); i++) {
                try {
                    JSONObject platformObj = platformArray.getJSONObject(i);
                    Platform platform = JsonUtils.parseJson(platformObj.toString(), Platform.class);
                    cacheObject(platform);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void cacheObject(Platform platform){
        ModelQueueManager.makeRowForId(platform);
        platform.save();
    }

    public void removeAll(){ Platform.deleteAll(Platform.class); }

    public long getGCMId(){
        // Stays 0 when no row has platform equal to "Android", so callers get 0 rather than null.
        long platformId = 0;

        Platform platform = Select.from(Platform.class).where(Condition.prop("platform").eq("Android")).first();
        if (platform != null)
            platformId = platform.getPlatformId();

        return platformId;
    }
}
