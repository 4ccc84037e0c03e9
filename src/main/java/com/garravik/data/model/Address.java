/*
 * A stored address record whose fields have getters only, so nothing in this class changes them.
 * getLogTag labels it with its row id, for example "Address id=12" for row 12.
 */
package com.garravik.data.model;

import com.orm.SugarRecord;

/**
 * A postal address with coordinates, embedded as "address" in expositions, maps and places.
 * Latitude and longitude are 0 when unknown.
 */
public class Address extends SugarRecord<Address> implements GarravikModel {

    private String street;
    private String locality;
    private String region;
    private String postcode;
    private double latitude;
    private double longitude;

    /**
     * The no-argument constructor lets Sugar ORM create instances when it reads rows.
     */
    public Address() {
    }

    public String getStreet() {
        return street;
    }

    public String getLocality() {
        return locality;
    }

    public String getRegion() {
        return region;
    }

    public String getPostcode() {
        return postcode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public GarravikModel doesExists() {
        return null;
    }

    @Override
    public String getLogTag() {
        return Address.class.getSimpleName() + " id=" + id;
    }
}
