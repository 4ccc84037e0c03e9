/*
 * Caches places from a response, either a single object or the _embedded.places array, along with
 * each place's address, product group, categories and pins. cacheObject stamps every link with one
 * time so that stored links missing from the new lists can be pruned. Existing links and new pin
 * links are saved at once, while most other records are queued on ModelQueueManager.
 * getProductsForPlace walks a place's product group through its orderings to list products in
 * position order.
 */
package com.garravik.data.wrapper;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.garravik.data.ModelQueueManager;
import com.garravik.data.model.Address;
import com.garravik.data.model.Groups;
import com.garravik.data.model.Orderings;
import com.garravik.data.model.Pin;
import com.garravik.data.model.Place;
import com.garravik.data.model.PlaceCategory;
import com.garravik.data.model.PlacePin;
import com.garravik.data.model.Product;
import com.garravik.data.model.Taxonomy;
import com.garravik.data.utils.JsonUtils;
import com.garravik.data.wrapper.base.BasePlaceDao;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaceDao extends BasePlaceDao implements DataLoaderModel {
    public List<Place> getAll() {
        return Place.listAll(Place.class);
    }

    public void removeAll() {
        Place.deleteAll(Place.class);
    }

    @Override
    public void clearData() {
        // Removes every place and every place-category link.
        this.removeAll();
        PlaceCategory.deleteAll(PlaceCategory.class);
    }

    /**
     * One stamp for the whole batch. A place that fails to parse is printed and skipped.
     */
    @Override
    public void fromJSONArray(JSONObject jsonObject) {
        try{

            long updateTime = System.currentTimeMillis();

            // A missing _embedded or places key falls to the outer catch, so saveModels is not
            // called.
            JSONObject embeddedObj = jsonObject.getJSONObject("_embedded");
            JSONArray placesArray = embeddedObj.getJSONArray("places");

            for (int count = 0; count <placesArray.length(); count++) {
                try {
                    JSONObject placeObject = placesArray.getJSONObject(count);
                    Place place = JsonUtils.parseJson(placeObject.toString(),Place.class);
                    place.setUpdateCachedTime(updateTime);
                    this.cacheObject(place);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ModelQueueManager.getInstance().saveModels(true);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void fromJSONObject(JSONObject jsonObject) {
        // Parses and caches one place, then saves the queue in the same call.
        Place place = JsonUtils.parseJson(jsonObject.toString(), Place.class);
        this.cacheObject(place);
        ModelQueueManager.getInstance().saveModels(true);
    }

    public void cacheObject(Place place){

        // Shared by every link written in this call; the prune queries delete this place's links
        // stamped with any other time.
        long updateTime = System.currentTimeMillis();

        JsonNode embeddedObj = place.getEmbedded();
        if(embeddedObj != null){

            List<Taxonomy> categories = null;
            List<Pin> pins = null;

            try {
                // Categories are read first in the shared try, so an exception there leaves pins
                // null as well.
                if(embeddedObj.hasNonNull("categories")) {
                    categories = JsonUtils.getObjectMapper().readValue(embeddedObj.get("categories").toString(), new TypeReference<List<Taxonomy>>() {
                    });
                }

                if(embeddedObj.hasNonNull("pins")) {
                    pins = JsonUtils.getObjectMapper().readValue(embeddedObj.get("pins").toString(), new TypeReference<List<Pin>>() {
                    });
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            Address address = place.getAddress();
            if(address != null){
                ModelQueueManager.getInstance().addModelToList(address);
            }

            Groups productGroup = place.getProductGroup();
            if(productGroup != null){
                // The product group goes through GroupsDao instead of straight onto the queue.
                new GroupsDao().cacheObject(productGroup);
            }

            if(categories != null) {
                for (Taxonomy taxonomy : categories) {
                    PlaceCategory placeCategory = new PlaceCategoryDao().getItem(place.getPlaceId(),taxonomy.getTaxonomyId());
                    // A new link is queued with this call's stamp, and then the place's stored
                    // links with any other stamp are deleted. A known link is re-stamped and saved
                    // at once, so it survives the prune. Example: A and B are stored with stamp
                    // 900 and the list is [A, C] at 1000. A is re-stamped, C is queued, and the
                    // prune deletes B. With [C, A], the prune also deletes A, whose lookup then
                    // misses and queues a new link, so A and C remain either way. The prune runs
                    // only when a listed category is new.
                    if(placeCategory == null){
                        placeCategory= new PlaceCategory(place.getPlaceId(),taxonomy.getTaxonomyId());
                        placeCategory.setUpdateCachedTime(updateTime);
                        ModelQueueManager.getInstance().addModelToList(placeCategory);

                        (new PlaceCategoryDao()).removePlaceCategoryByPlace(place.getPlaceId(),updateTime);
                    } else {
                        placeCategory.setUpdateCachedTime(updateTime);
                        placeCategory.save();
                    }

                    // Each category is cached through TaxonomyDao on every pass.
                    new TaxonomyDao().cacheObject(taxonomy);

                }
            }

            if(pins != null){
                for (Pin pin:pins ) {

                    PlacePin placePin = new PlacePinDao().getItem(place.getPlaceId(),pin.getPinId());
                    // A new pin link is saved at once rather than queued, so it is already stored
                    // with this stamp when the prune runs. The same A, B, C pruning as for
                    // categories then applies.
                    if(placePin == null){
                        placePin = new PlacePin(place.getPlaceId(),pin.getPinId());
                        placePin.setUpdateCachedTime(updateTime);
                        placePin.save();

                        (new PlacePinDao()).removePlacePinByPlace(place.getPlaceId(),updateTime);
                    } else {
                        placePin.setUpdateCachedTime(updateTime);
                        placePin.save();
                    }

                    // The Pin is queued every time, so its fields are refreshed.
                    ModelQueueManager.getInstance().addModelToList(pin);
                }

            }
        }

        // The place is queued last, even when it has no _embedded data.
        ModelQueueManager.getInstance().addModelToList(place);

    }

    public Place getItem(long id){
        return Select.from(Place.class).where(Condition.prop("id").eq(id)).first();
    }


    /**
     * The place must be stored, because its product group is read without a null check. Products
     * are added in the position order of the group's orderings, with one ProductDao lookup per
     * ordering.
     */
    public List<Product> getProductsForPlace(long placeId){
        List<Product> productList = new ArrayList<Product>();

        Place place = this.getItem(placeId);

        Groups productGroup = place.getProductGroup();

        if(productGroup != null) {

            List<Orderings> orderedProducts = new OrderingsDao().getOrderingsByParentGroup(productGroup.getGroupsId(), true);
            for (Orderings order : orderedProducts) {
                Product product = new ProductDao().getItem(order.getOrderableId());
                productList.add(product);
            }
        }

        return  productList;
    }
}
