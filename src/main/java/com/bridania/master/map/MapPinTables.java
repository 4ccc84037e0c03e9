package com.bridania.master.map;

import android.content.ContentValues;

import com.bridania.master.database.Database;
import com.garravik.data.model.Address;
import com.garravik.data.model.Place;
import com.garravik.data.model.PlaceCategory;
import com.garravik.data.model.Taxonomy;
import com.garravik.data.wrapper.PlaceDao;
import com.garravik.data.wrapper.TaxonomyDao;
import com.orm.query.Condition;
import com.orm.query.Select;

/**
 * Fills the older map tables that the pin search and the parking screens read, and that no data
 * package fills any more, from the places the app loads: POI and MapPinTypes get every place under
 * its first category, Parking and ParkingTypes get the places of the "parking" category. A fill
 * updates the rows it finds and adds the others, so readers never see the tables emptied.
 */
public class MapPinTables {

    private static final String PARKING_CATEGORY_CODE = "parking";

    public static synchronized void fill(Database db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS POI(MapPinId INTEGER PRIMARY KEY, MapPinName TEXT, MapPinTypeId INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS MapPinTypes(MapPinTypeId INTEGER PRIMARY KEY, MapPinTypeDisplayName TEXT)");

        TaxonomyDao taxonomyDao = new TaxonomyDao();
        for (Place place : new PlaceDao().getAll()) {
            PlaceCategory link = Select.from(PlaceCategory.class)
                    .where(Condition.prop("place_id").eq(place.getPlaceId())).first();
            Taxonomy category = link != null ? taxonomyDao.getItem(link.getCategoryId()) : null;
            if (category == null) {
                continue;
            }

            ContentValues poi = new ContentValues();
            poi.put("MapPinId", place.getPlaceId());
            poi.put("MapPinName", place.getName());
            poi.put("MapPinTypeId", category.getTaxonomyId());
            put(db, "POI", "MapPinId", poi);
            ContentValues type = new ContentValues();
            type.put("MapPinTypeId", category.getTaxonomyId());
            type.put("MapPinTypeDisplayName", category.getName());
            put(db, "MapPinTypes", "MapPinTypeId", type);

            if (PARKING_CATEGORY_CODE.equals(category.getCode())) {
                Address address = place.getAddress();
                ContentValues parking = new ContentValues();
                parking.put("ParkingId", place.getPlaceId());
                parking.put("ParkingName", place.getName());
                parking.put("ParkingDescription", place.getDescription());
                parking.put("GeneralLocation", place.getLocation());
                parking.put("Lat", address != null ? address.getLatitude() : 0d);
                parking.put("Long", address != null ? address.getLongitude() : 0d);
                parking.put("IsActive", 1);
                parking.put("ParkingTypeId", category.getTaxonomyId());
                put(db, "Parking", "ParkingId", parking);
                ContentValues parkingType = new ContentValues();
                parkingType.put("ParkingTypeId", category.getTaxonomyId());
                parkingType.put("ParkingTypeName", category.getName());
                parkingType.put("ParkingTypeColor", taxonomyDao.getCategoryColor(category.getTaxonomyId()));
                put(db, "ParkingTypes", "ParkingTypeId", parkingType);
            }
        }
    }

    private static void put(Database db, String table, String idColumn, ContentValues values) {
        if (db.update(table, values, idColumn + "=?", new String[]{values.getAsString(idColumn)}) == 0) {
            db.insert(table, values);
        }
    }
}
