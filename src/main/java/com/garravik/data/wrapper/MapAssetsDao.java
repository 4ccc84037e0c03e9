/*
 * Queues a map asset for saving and carries over local state from the stored copy of the same
 * asset.
 */
package com.garravik.data.wrapper;

import com.garravik.data.ModelQueueManager;
import com.garravik.data.model.MapAssets;
import com.orm.query.Condition;
import com.orm.query.Select;

public class MapAssetsDao {
    public void cacheObject(final MapAssets mapAssets){

        long updateTime = System.currentTimeMillis();

        // Matches the row whose id equals the asset's map-assets id. Copying that row's id at 108
        // makes the queued object overwrite it instead of adding a new row. A true downloaded flag
        // and a non-empty folder are kept from the stored copy, so incoming data never clears
        // them.
        MapAssets tmpMapAssets = getItem(mapAssets.getMapAssetsId());

        if(tmpMapAssets != null){
            mapAssets.setId(tmpMapAssets.getId());

            if(tmpMapAssets.isDownloaded()){
                mapAssets.setDownloaded(true);
            }

            if(tmpMapAssets.getFolder() != null && !tmpMapAssets.getFolder().equals("")){
                mapAssets.setFolder(tmpMapAssets.getFolder());
            }
        }

        // The stamp is set after the merge and just before the asset joins the shared queue.
        mapAssets.setUpdateCachedTime(updateTime);
        ModelQueueManager.getInstance().addModelToList(mapAssets);

    }

    public MapAssets getItem(long id){
        return Select.from(MapAssets.class).where(Condition.prop("id").eq(id)).first();
    }
}
