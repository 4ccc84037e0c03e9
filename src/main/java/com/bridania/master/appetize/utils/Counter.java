/*
 * Holds one service counter's settings (ids, printer address, staff, capacity, wait time, screen
 * texts, tipping and fee options) as a value object that Android can pass between components.
 * Instances are filled either by setters elsewhere or by rebuilding from a Parcel through CREATOR,
 * which calls the Parcel constructor and then readFromParcel. readFromParcel and writeToParcel
 * must handle the fields in exactly the same order and with the same types, since a Parcel carries
 * no field names. equals, hashCode and compareTo define identity and sort order for collections of
 * counters.
 */
package com.bridania.master.appetize.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Counter implements Parcelable, Comparable<Counter> {
    private long id;
    private String username,
                   printer_ip;
    private long stadium_id;
    private String name,
                   staff_members;
    private int order_capacity,
                fast_pass_lane,
                status;
    private String status_description;
    private Date created_on;
    private int wait_h,
                wait_m,
                wait_s;
    private String  welcome_text,
                    first_screen;
    private int login_required;
    private String image_url;	
    /**
     * vendor_type starts at -1 and promo_enabled at 0 only for objects made with the no-argument
     * constructor; readFromParcel overwrites both.
     */
    private int     tip_enabled,
                    vendor_type = -1;
    private String receipt_text;
    private String pickup_location;
    private int promo_enabled = 0;
	private String additional_info = "";
	private String drink_limit;
	private String fee;
	private String fee_in_percent;
	private double convince_fee;
	private String fee_text;
	private String is_drink_limit_per_event;
    
    /**
     * Leaves every field at its declared default, so the strings are null except additional_info,
     * which is "".
     */
    public Counter() {
        
    }
    
    /**
     * Used by CREATOR; all state comes from the Parcel, read in writeToParcel's order.
     */
    public Counter (Parcel in) {
        readFromParcel(in);
    }
    
    /**
     * Combines a subset of the fields equals compares, so two equal counters always get the same
     * hash; a field added here must also be compared in equals. fee_text,
     * is_drink_limit_per_event, pickup_location, promo_enabled and the fee fields do not affect
     * the hash.
     */
    @Override
    public int hashCode() {
        int prime = 31;
        int result = 1;
        result = prime * result + ((created_on == null) ? 0 : created_on.hashCode());
        result = prime * result + fast_pass_lane;
        result = prime * result + ((first_screen == null) ? 0 : first_screen.hashCode());
        // Folds the 64-bit id into 32 bits by XORing its high half into its low half; for id = 1L
        // << 32 the XOR is (1L << 32) | 1, which casts to 1.
        result = prime * result + (int) (id ^ (id >>> 32));
        result = prime * result + login_required;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + order_capacity;
        result = prime * result + ((printer_ip == null) ? 0 : printer_ip.hashCode());
        result = prime * result + (int) (stadium_id ^ (stadium_id >>> 32));
        result = prime * result + ((staff_members == null) ? 0 : staff_members.hashCode());
        result = prime * result + status;
        result = prime * result + ((status_description == null) ? 0 : status_description.hashCode());
        result = prime * result + ((username == null) ? 0 : username.hashCode());
        result = prime * result + wait_h;
        result = prime * result + wait_m;
        result = prime * result + wait_s;
        result = prime * result + ((welcome_text == null) ? 0 : welcome_text.hashCode());
        result = prime * result + ((image_url == null) ? 0 : image_url.hashCode());
        result = prime * result + tip_enabled;
        result = prime * result + vendor_type;
        result = prime * result + ((receipt_text == null) ? 0 : receipt_text.hashCode());
        result = prime * result + ((additional_info != null) ? additional_info.hashCode() : 0);
        return result;
    }

    /**
     * Compares each field that hashCode uses, plus fee_text and is_drink_limit_per_event, treating
     * two nulls as equal. pickup_location, promo_enabled, drink_limit, fee, fee_in_percent and
     * convince_fee are ignored, so counters that differ only there are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires the exact same runtime class, so an instance of a subclass is never equal to a
        // plain Counter even if every field matches.
        if (getClass() != obj.getClass()) {
            return false;
        }
        Counter other = (Counter) obj;
        if (created_on == null) {
            if (other.created_on != null) {
                return false;
            }
        } else if (!created_on.equals(other.created_on)) {
            return false;
        }
        if (fast_pass_lane != other.fast_pass_lane) {
            return false;
        }
        if (first_screen == null) {
            if (other.first_screen != null) {
                return false;
            }
        } else if (!first_screen.equals(other.first_screen)) {
            return false;
        }
        if (id != other.id) {
            return false;
        }
        if (login_required != other.login_required) {
            return false;
        }
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!name.equals(other.name)) {
            return false;
        }
        if (order_capacity != other.order_capacity) {
            return false;
        }
        if (printer_ip == null) {
            if (other.printer_ip != null) {
                return false;
            }
        } else if (!printer_ip.equals(other.printer_ip)) {
            return false;
        }
        if (stadium_id != other.stadium_id) {
            return false;
        }
        if (staff_members == null) {
            if (other.staff_members != null) {
                return false;
            }
        } else if (!staff_members.equals(other.staff_members)) {
            return false;
        }
        if (status != other.status) {
            return false;
        }
        if (status_description == null) {
            if (other.status_description != null) {
                return false;
            }
        } else if (!status_description.equals(other.status_description)) {
            return false;
        }
        if (username == null) {
            if (other.username != null) {
                return false;
            }
        } else if (!username.equals(other.username)) {
            return false;
        }
        if (wait_h != other.wait_h) {
            return false;
        }
        if (wait_m != other.wait_m) {
            return false;
        }
        if (wait_s != other.wait_s) {
            return false;
        }
        if (welcome_text == null) {
            if (other.welcome_text != null) {
                return false;
            }
        } else if (!welcome_text.equals(other.welcome_text)) {
            return false;
        }
        if (image_url == null ? other.image_url != null : !image_url.equals(other.image_url)) {
            return false;
        }
        if (tip_enabled != other.tip_enabled) {
            return false;
        }
        if (vendor_type != other.vendor_type) {
            return false;
        }
        if (receipt_text == null) {
            if (other.receipt_text != null) {
                return false;
            }
        } else if (!receipt_text.equals(other.receipt_text)) {
            return false;
        }
        // Same null-safe rule as the other strings, written out case by case: a null
        // additional_info equals only a null one.
        if(additional_info != null && other.additional_info == null) {
        	return false;
        }else if( (additional_info == null) && (other.additional_info != null) ) {
        	return false;
        } else if( additional_info != null && !additional_info.equals(other.additional_info) ) {
        	return false;
        }
        if (fee_text == null) {
            if (other.fee_text != null) {
                return false;
            }
        } else if (!fee_text.equals(other.fee_text)) {
            return false;
        }
        if (is_drink_limit_per_event == null) {
            if (other.is_drink_limit_per_event != null) {
                return false;
            }
        } else if (!is_drink_limit_per_event.equals(other.is_drink_limit_per_event)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text includes promo_enabled but omits pickup_location, additional_info and the fee,
        // drink-limit and fee-text fields.
        return "Counter [id=" + id + ", username=" + username + ", printer_ip="
        + printer_ip + ", stadium_id=" + stadium_id + ", name=" + name
        + ", staff_members=" + staff_members + ", order_capacity="
        + order_capacity + ", fast_pass_lane=" + fast_pass_lane + ", status="
        + status + ", status_description=" + status_description
        + ", created_on=" + created_on + ", wait_h=" + wait_h + ", wait_m="
        + wait_m + ", wait_s=" + wait_s + ", welcome_text=" + welcome_text
        + ", first_screen=" + first_screen + ", login_required="
        + login_required + ", image_url=" + image_url + ", tip_enabled= " + tip_enabled + ", vendor_type=" + vendor_type + " receipt_text:" + receipt_text + ", promo enabled=" + promo_enabled + "]";
    }

    /**
     * Order and types here are the read side of writeToParcel; adding, removing or reordering a
     * field on one side only shifts every later read onto the wrong bytes.
     */
    private void readFromParcel(Parcel in) {
        id = in.readLong();
        username = in.readString();
        printer_ip = in.readString();
        stadium_id = in.readLong();
        name = in.readString();
        staff_members = in.readString();
        order_capacity = in.readInt();
        fast_pass_lane = in.readInt();
        status = in.readInt();
        status_description = in.readString();
        // created_on travels as a Serializable, so a null date comes back as null and any Date
        // value is restored through Java serialization.
        created_on = (Date) in.readSerializable();
        wait_h = in.readInt();
        wait_m = in.readInt();
        wait_s = in.readInt();
        welcome_text = in.readString();
        first_screen = in.readString();
        login_required = in.readInt();
        image_url = in.readString();
        tip_enabled = in.readInt();
        vendor_type = in.readInt();
        receipt_text = in.readString();
        pickup_location = in.readString();
        promo_enabled = in.readInt();
        additional_info = in.readString();
        drink_limit = in.readString();
        fee = in.readString();
        fee_in_percent = in.readString();
        convince_fee = in.readDouble();
        fee_text = in.readString();
        is_drink_limit_per_event = in.readString();
    }

    /**
     * Zero means the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must stay identical to readFromParcel, including the long, double and
     * Serializable slots.
     */
    @Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(username);
		dest.writeString(printer_ip);
		dest.writeLong(stadium_id);
		dest.writeString(name);
		dest.writeString(staff_members);
		dest.writeInt(order_capacity);
		dest.writeInt(fast_pass_lane);
		dest.writeInt(status);
		dest.writeString(status_description);
		dest.writeSerializable(created_on);
		dest.writeInt(wait_h);
		dest.writeInt(wait_m);
		dest.writeInt(wait_s);
		dest.writeString(welcome_text);
		dest.writeString(first_screen);
		dest.writeInt(login_required);
		dest.writeString(image_url);
		dest.writeInt(tip_enabled);
		dest.writeInt(vendor_type);
		dest.writeString(receipt_text);
		dest.writeString(pickup_location);
		dest.writeInt(promo_enabled);
		dest.writeString(additional_info);
		dest.writeString(drink_limit);
		dest.writeString(fee);
		dest.writeString(fee_in_percent);
		dest.writeDouble(convince_fee);
		dest.writeString(fee_text);
		dest.writeString(is_drink_limit_per_event);
	}

    /**
     * Android looks up this public static field by the exact name CREATOR to rebuild counters from
     * a Parcel or to allocate typed arrays of them.
     */
    public static final Parcelable.Creator<Counter> CREATOR = new Parcelable.Creator<Counter>()
    {
        public Counter createFromParcel(Parcel in) {
            return new Counter(in);
        }

        public Counter[] newArray(int size)
        {
            return new Counter[size];
        }
    };

    /**
     * Orders counters by name in reverse lexicographic order: with this named "B" and another
     * named "A", "A".compareTo("B") is negative, so "B" sorts before "A". A null argument counts
     * as smaller than this.
     */
    @Override
    public int compareTo(Counter another) {
        if (another == null) {
            return 1;
        }
        return another.name.compareTo(this.name);
    }
    
    
}
