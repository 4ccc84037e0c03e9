/*
 * Holds a section as an id, a name and a list of RowNew rows, and carries it between Android
 * components in a Parcel: writeToParcel writes the three values and CREATOR rebuilds an instance
 * by reading them back in the same order. equals and hashCode both use all three fields, so two
 * sections match only when their ids, names and row lists all match.
 */
package com.bridania.master.appetize.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SectionNew implements Parcelable {
    private long section_id;
    private String section_name;
    private ArrayList<RowNew> rows;

    public SectionNew() {
        //Default Contsructor
    }

    public SectionNew(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A Parcel has no field names, so the reads must follow writeToParcel's order exactly (long,
     * string, list). rows gets a fresh list before readList fills it, so it is never null after
     * unparceling, and RowNew's class loader lets readList rebuild the elements.
     */
    private void readFromParcel(Parcel in) {
        this.section_id = in.readLong();
        this.section_name = in.readString();
        this.rows = new ArrayList<RowNew>();
        in.readList(this.rows, RowNew.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(section_id);
        dest.writeString(section_name);
        dest.writeList(rows);
    }

    public static final Parcelable.Creator<SectionNew> CREATOR = new Parcelable.Creator<SectionNew>() {
        public SectionNew createFromParcel(Parcel source) {
            return new SectionNew(source);
        }

        public SectionNew[] newArray(int size) {
            return new SectionNew[size];
        }
    };

    public String toString() {
        return "SectionNew [section_id=" + section_id + ", section_name=" + section_name
            + ", rows=" + rows + "]";
    }

    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((rows == null) ? 0 : rows.hashCode());
        // Folds the 64-bit id into 32 bits by XORing its halves: for id 4294967297 (2^32 + 1) both
        // halves are 1, so this term adds 0.
        result = prime * result + (int) (section_id ^ (section_id >>> 32));
        result = prime * result + ((section_name != null) ? section_name.hashCode() : 0);
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        SectionNew other = (SectionNew) obj;
        if (rows == null) {
            if (other.rows != null) return false;
        } else if (!rows.equals(other.rows)) return false;
        if (section_id != other.section_id) return false;
        if (section_name == null) {
            if (other.section_name != null) return false;
        } else if (!section_name.equals(other.section_name)) return false;
        return true;
    }
}
