/*
 * Parcelable seat-row record with an id and a name, which can be passed in an Intent or Bundle;
 * equality and hashing both use the two fields together.
 */
package com.bridania.master.appetize.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable seat row record of a SectionNew, holding an id and a name.
 */
public class RowNew implements Parcelable {
    private long row_id;
    private String row_name;

    public RowNew() {
        //Default Constructor
    }

    public RowNew(Parcel in) {
        // Same field order as writeToParcel.
        this.row_id = in.readLong();
        this.row_name = in.readString();
    }

    @Override
    public int describeContents() {
        // The parcel holds only a long and a string, with no file descriptors, so no content flags
        // are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(row_id);
        dest.writeString(row_name);
    }

    public static final Parcelable.Creator<RowNew> CREATOR = new Parcelable.Creator<RowNew>() {
        public RowNew createFromParcel(Parcel source) {
            return new RowNew(source);
        }

        public RowNew[] newArray(int size) {
            return new RowNew[size];
        }
    };

    public String toString() {
        return "RowNew [row_id=" + row_id + ", row_name=" + row_name + "]";
    }

    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit id into an int by XORing its high and low halves; for example, an id of
        // (1L << 32) | 5 gives 1 ^ 5 = 4.
        result = prime * result + (int) (row_id ^ (row_id >>> 32));
        result = prime * result + ((row_name != null) ? row_name.hashCode() : 0);
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Comparing exact classes means a subclass instance is never equal to a plain RowNew,
        // which keeps equals symmetric.
        if (obj == null || getClass() != obj.getClass()) return false;
        RowNew other = (RowNew) obj;
        // Two null names count as equal, which matches hashCode giving 0 for a null name.
        return row_id == other.row_id
            && (row_name == null ? other.row_name == null : row_name.equals(other.row_name));
    }
}
