/*
 * A parcelable value object for one additional item, holding ids, name, image references, cost,
 * status and a selection flag. equals and hashCode compare the same eleven fields and leave out
 * the images list. writeToParcel and readFromParcel must handle the fields in the same order, and
 * CREATOR rebuilds an item through the Parcel constructor.
 */
package com.bridania.master.appetize.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Map;

public class AdditionalItem implements Parcelable {

    private long id;
    private long fnd_id;
    private String name;
    private String image;
    private boolean need_icon;
    private Double cost;
    private int status;
    private String status_description;
    private String image_url;
    private boolean selected;
    private long fnd_key_id;
    /**
     * The list of string maps is carried through the parcel but plays no part in equals, hashCode
     * or toString, so two items that differ only in images compare equal.
     */
    private ArrayList<Map<String, String>> images;

    public AdditionalItem() {

    }

    /**
     * Fills every field by reading the parcel in the order writeToParcel wrote it, and is used by
     * CREATOR.
     */
    public AdditionalItem(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Folds each long field into an int by XOR-ing its high and low 32 bits, and maps each boolean
     * to 1231 or 1237. A null reference field contributes 0, and images is skipped, so the hash
     * agrees with equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((cost == null) ? 0 : cost.hashCode());
        result = prime * result + (int) (fnd_id ^ (fnd_id >>> 32));
        result = prime * result + (int) (fnd_key_id ^ (fnd_key_id >>> 32));
        result = prime * result + (int) (id ^ (id >>> 32));
        result = prime * result + ((image == null) ? 0 : image.hashCode());
        result = prime * result + ((image_url == null) ? 0 : image_url.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + (need_icon ? 1231 : 1237);
        result = prime * result + (selected ? 1231 : 1237);
        result = prime * result + status;
        result = prime * result
                + ((status_description == null) ? 0 : status_description.hashCode());
        return result;
    }

    /**
     * The getClass comparison means a subclass instance is never equal to an AdditionalItem. The
     * null-safe checks treat two null fields as equal, and cost is compared with Double.equals
     * rather than by numeric value.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (getClass() != o.getClass())
            return false;
        AdditionalItem other = (AdditionalItem) o;
        if (cost == null) {
            if (other.cost != null)
                return false;
        } else if (!cost.equals(other.cost))
            return false;
        if (fnd_id != other.fnd_id)
            return false;
        if (fnd_key_id != other.fnd_key_id)
            return false;
        if (id != other.id)
            return false;
        if (image == null) {
            if (other.image != null)
                return false;
        } else if (!image.equals(other.image))
            return false;
        if (image_url == null) {
            if (other.image_url != null)
                return false;
        } else if (!image_url.equals(other.image_url))
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (need_icon != other.need_icon)
            return false;
        if (selected != other.selected)
            return false;
        if (status != other.status)
            return false;
        if (status_description == null) {
            if (other.status_description != null)
                return false;
        } else if (!status_description.equals(other.status_description))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "AdditionalItem [cost=" + cost + ", fnd_id=" + fnd_id + ", fnd_key_id=" + fnd_key_id
                + ", id=" + id + ", image=" + image + ", image_url=" + image_url + ", name=" + name
                + ", need_icon=" + need_icon + ", selected=" + selected + ", status=" + status
                + ", status_description=" + status_description + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each field is written in a fixed order that readFromParcel must mirror exactly. Adding,
     * removing or reordering a write without the matching read shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeLong(fnd_id);
        parcel.writeString(name);
        parcel.writeString(image);
        // Booleans are stored as 1 or 0 ints, since the read side tests for exactly 1.
        parcel.writeInt(need_icon ? 1 : 0);
        // cost is written as a value rather than unboxed, so a null cost is written as null.
        parcel.writeValue(cost);
        parcel.writeInt(status);
        parcel.writeString(status_description);
        parcel.writeString(image_url);
        parcel.writeInt(selected ? 1 : 0);
        parcel.writeLong(fnd_key_id);
        // The list is written as a single Serializable, so the maps it holds must be serializable
        // for the write to succeed.
        parcel.writeSerializable(images);
    }

    private void readFromParcel(Parcel parcel) {
        id = parcel.readLong();
        fnd_id = parcel.readLong();
        name = parcel.readString();
        image = parcel.readString();
        // Any stored int other than 1 reads back as false.
        need_icon = parcel.readInt() == 1;
        // cost is read back as a value, so it is null after reading if it was null when written.
        cost = (Double) parcel.readValue(Double.class.getClassLoader());
        status = parcel.readInt();
        status_description = parcel.readString();
        image_url = parcel.readString();
        selected = parcel.readInt() == 1;
        fnd_key_id = parcel.readLong();
        // This is an unchecked cast. The element types are not verified at runtime, and a null
        // written list reads back as null.
        images = (ArrayList<Map<String, String>>) parcel.readSerializable();
    }

    /**
     * Used by the Android parcel machinery to rebuild single items and to size arrays of items.
     */
    public static final Parcelable.Creator<AdditionalItem> CREATOR = new Parcelable.Creator<AdditionalItem>() {

        @Override
        public AdditionalItem createFromParcel(Parcel source) {
            return new AdditionalItem(source);
        }

        @Override
        public AdditionalItem[] newArray(int size) {
            return new AdditionalItem[size];
        }
    };
}
