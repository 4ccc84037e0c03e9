/*
 * Parses maps from the _embedded.maps array of a response and caches each one together with its
 * related records. cacheObject puts the map's address, pins, pin links, assets and category group
 * on ModelQueueManager. fromJSONArray calls saveModels once, after every map in the array has been
 * queued. Assets go through MapAssetsDao so their local download state survives, and getAssets
 * reads them back by parent map id.
 */
package com.garravik.data.wrapper;

import com.fasterxml.jackson.core.type.TypeReference;
import com.garravik.data.ModelQueueManager;
import com.garravik.data.model.Address;
import com.garravik.data.model.Groups;
import com.garravik.data.model.Map;
import com.garravik.data.model.MapAssets;
import com.garravik.data.model.MapPin;
import com.garravik.data.model.Pin;
import com.garravik.data.utils.JsonUtils;
import com.garravik.data.wrapper.base.BaseMapDao;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapDao extends BaseMapDao implements DataLoaderModel {
    @Override
    public void fromJSONObject(JSONObject jsonObject) {

    }

    @Override
    public void clearData() {
        this.removeAll();
    }

    /**
     * Expects _embedded.maps. A map that fails to parse is printed and skipped; the rest are
     * still saved.
     */
    @Override
    public void fromJSONArray(JSONObject jsonObject) {
        try{

            // A missing _embedded or maps key lands in the outer catch, so nothing is queued and
            // saveModels is not called.
            JSONObject embeddedObject = jsonObject.getJSONObject("_embedded");
            JSONArray mapsArray = embeddedObject.getJSONArray("maps");

            for (int count = 0; count <mapsArray.length(); count++) {
                try {
                    JSONObject mapObject = mapsArray.getJSONObject(count);
                    Map map = JsonUtils.parseJson(mapObject.toString(),Map.class);
                    this.cacheObject(map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Runs once for the whole batch, after every map has been queued.
            ModelQueueManager.getInstance().saveModels(true);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public List<Map> getAll() {
        return Map.listAll(Map.class);
    }

    public void removeAll() {
        Map.deleteAll(Map.class);
    }

    public void cacheObject(final Map map){

        long updateTime = System.currentTimeMillis();

        if(map.getAddress() != null) {
            Address address = map.getAddress();
            ModelQueueManager.getInstance().addModelToList(address);
        }

        // Each list stays null unless _embedded holds a non-null value under its key.
        List<Pin> pins = null;
        List<MapAssets> mapAssets = null;

        if(map.getEmbedded() != null){
            try {
                if(map.getEmbedded().hasNonNull("pins")) {

                    // Pins are read first in the shared try, so an exception here leaves mapAssets
                    // null as well.
                    pins = JsonUtils.getObjectMapper().readValue(map.getEmbedded().get("pins").toString(), new TypeReference<List<Pin>>() {
                    });
                }

                if(map.getEmbedded().hasNonNull("map_assets")) {

                    mapAssets = JsonUtils.getObjectMapper().readValue(map.getEmbedded().get("map_assets").toString(), new TypeReference<List<MapAssets>>() {
                    });
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            if(pins != null) {
                for (Pin pin : pins) {
                    // A link is queued only when no stored MapPin already joins this map and pin.
                    // The Pin itself is queued every time, so its fields are refreshed.
                    MapPin mapPin = new MapPinDao().getItem(map.getMapId(), pin.getPinId());

                    if(mapPin == null){
                        mapPin = new MapPin(map.getMapId(),pin.getPinId());
                        mapPin.setUpdateCachedTime(updateTime);
                        ModelQueueManager.getInstance().addModelToList(mapPin);
                    }
                    ModelQueueManager.getInstance().addModelToList(pin);
                }
            }

            if(mapAssets != null) {
                for (MapAssets mapAsset : mapAssets) {
                    // Sets the parent map id that getAssets filters on, then hands the asset to
                    // MapAssetsDao to merge with any stored copy.
                    mapAsset.setParentMapId(map.getMapId());
                    new MapAssetsDao().cacheObject(mapAsset);
                }
            }

        }

        Groups categoryGroup = map.getCategoryGroup();
        if(categoryGroup != null){
            ModelQueueManager.getInstance().addModelToList(categoryGroup);
        }

        // The map itself is queued last, after its related records, and even when it has no
        // _embedded data.
        ModelQueueManager.getInstance().addModelToList(map);
    }

    public Map getItem(long id){
        return Select.from(Map.class).where(Condition.prop("id").eq(id)).first();
    }


    public List<MapAssets> getAssets(long mapId){

        // Returns the assets whose parent_map_id was set during cacheObject.
        List<MapAssets> mapAssets = Select.from(MapAssets.class).where(Condition.prop("parent_map_id").eq(mapId)).list();

        return  mapAssets;
    }

}
