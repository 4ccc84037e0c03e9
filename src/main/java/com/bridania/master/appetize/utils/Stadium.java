/*
 * Holds one stadium record of ids, texts, counters, flags, two doubles and a Date, and moves it
 * between Android components through a Parcel. writeToParcel writes 44 values in a fixed order,
 * and CREATOR feeds the Parcel to the Parcel constructor, whose readFromParcel reads them back in
 * that same order. equals compares every field, hashCode mixes all but one of them, and compareTo
 * orders stadiums by name for sorting. The fields are only reached through these methods, so a new
 * field must be added to the write, the read, equals and usually hashCode in matching positions.
 */
package com.bridania.master.appetize.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Stadium implements Parcelable, Comparable<Stadium> {

    private long id;
    private long admin_id;
    private String text_number;
    private String tweet;
    private String twitter_rss;
    private String event;
    private String links;
    private String ticket_url;
    private String info;
    private String name;
    private String welcome_text;
    private String call_number;
    private String drink_limit;
    private int is_open;
    private int fee;
    private int fee_in_percent;
    private double tax_percentage;
    private double convince_fee;
    private String tip_status;
    private int status;
    private String receipt_text;
    private String fee_text;
    /**
     * The defaults here, 0 for promo_enabled and 1 for alcohol_enabled last only in instances made
     * with the no-argument constructor. The Parcel constructor runs these initializers first, and
     * then readFromParcel overwrites every field with the parcelled value.
     */
    private int seat_required = 1;
    private String first_screen;
    private String pickup_text;
    private String pickup_location;
    private String seat_geek;
    private int counter_count;
    private long default_vendor_id;
    private int food_count;
    private int drink_count;
    private int mixer_count;
    private int merch_count;
    private String status_description;
    /**
     * Parcelled with writeSerializable instead of a primitive slot, and compared with Date.equals,
     * so two stadiums match here only when both dates hold the same millisecond value or both are
     * null.
     */
    private Date created_on;
    private String image_url;
    private String tel;
    private String notification_check_interval;
    /**
     * latitude, longitude and distance are kept as text, so equals compares strings: "1.0" and
     * "1.00" make two stadiums unequal even though the numbers are the same.
     */
    private String latitude;
    private String longitude;
    private String distance;
    private int promo_enabled = 0;
    private int alcohol_enabled = 1;
    /**
     * Has no initializer, so it is 0 after the no-argument constructor. It is parcelled and
     * checked by equals, but hashCode and toString leave it out.
     */
    private int is_drink_limit_per_event;
    
    public Stadium() {}
    
    /**
     * Expects the Parcel to be positioned at the start of data written by writeToParcel; in the
     * code shown here only CREATOR calls it.
     */
    public Stadium(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int hashCode() {
        // Uses the common 31-multiplier chain, in which each field's hash is added after
        // multiplying the running total by 31, so the order of the lines changes the result. Null
        // strings and a null date add 0, longs and doubles are folded to 32 bits, and
        // is_drink_limit_per_event is left out. Two stadiums that differ only in that flag get the
        // same hash yet are not equal, which the hashCode contract allows, because equal objects
        // still always hash alike.
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (admin_id ^ (admin_id >>> 32));
        result = prime * result + ((call_number == null) ? 0 : call_number.hashCode());
        long temp;
        // Hashes the double by its IEEE bit pattern so the result agrees with equals: for 1.0 the
        // bits are 0x3FF0000000000000, and XORing the halves gives 0x3FF00000, which is
        // 1072693248.
        temp = Double.doubleToLongBits(convince_fee);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + counter_count;
        result = prime * result + ((created_on == null) ? 0 : created_on.hashCode());
        result = prime * result + (int) (default_vendor_id ^ (default_vendor_id >>> 32));
        result = prime * result + ((distance == null) ? 0 : distance.hashCode());
        result = prime * result + drink_count;
        result = prime * result + ((drink_limit == null) ? 0 : drink_limit.hashCode());
        result = prime * result + ((event == null) ? 0 : event.hashCode());
        result = prime * result + fee;
        result = prime * result + fee_in_percent;
        result = prime * result + ((fee_text == null) ? 0 : fee_text.hashCode());
        result = prime * result + ((first_screen == null) ? 0 : first_screen.hashCode());
        result = prime * result + food_count;
        result = prime * result + (int) (id ^ (id >>> 32));
        result = prime * result + ((image_url == null) ? 0 : image_url.hashCode());
        result = prime * result + ((info == null) ? 0 : info.hashCode());
        result = prime * result + is_open;
        result = prime * result + ((latitude == null) ? 0 : latitude.hashCode());
        result = prime * result + ((links == null) ? 0 : links.hashCode());
        result = prime * result + ((longitude == null) ? 0 : longitude.hashCode());
        result = prime * result + merch_count;
        result = prime * result + mixer_count;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((notification_check_interval == null) ? 0 : notification_check_interval.hashCode());
        result = prime * result + ((pickup_location == null) ? 0 : pickup_location.hashCode());
        result = prime * result + ((pickup_text == null) ? 0 : pickup_text.hashCode());
        result = prime * result + ((receipt_text == null) ? 0 : receipt_text.hashCode());
        result = prime * result + ((seat_geek == null) ? 0 : seat_geek.hashCode());
        result = prime * result + (seat_required);
        result = prime * result + status;
        result = prime * result + ((status_description == null) ? 0 : status_description.hashCode());
        temp = Double.doubleToLongBits(tax_percentage);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + ((tel == null) ? 0 : tel.hashCode());
        result = prime * result + ((text_number == null) ? 0 : text_number.hashCode());
        result = prime * result + ((ticket_url == null) ? 0 : ticket_url.hashCode());
        result = prime * result + ((tip_status == null) ? 0 : tip_status.hashCode());
        result = prime * result + ((tweet == null) ? 0 : tweet.hashCode());
        result = prime * result + ((twitter_rss == null) ? 0 : twitter_rss.hashCode());
        result = prime * result + ((welcome_text == null) ? 0 : welcome_text.hashCode());
        result = prime * result + promo_enabled;
        result = prime * result + alcohol_enabled;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Stadium other = (Stadium) obj;
        if (admin_id != other.admin_id)
            return false;
        if (call_number == null) {
            if (other.call_number != null)
                return false;
        } else if (!call_number.equals(other.call_number))
            return false;
        // Comparing bit patterns rather than values means NaN equals NaN while 0.0 and -0.0
        // differ, the same rule the hash uses, which keeps equal objects' hashes equal.
        if (Double.doubleToLongBits(convince_fee) != Double.doubleToLongBits(other.convince_fee))
            return false;
        if (counter_count != other.counter_count)
            return false;
        if (created_on == null) {
            if (other.created_on != null)
                return false;
        } else if (!created_on.equals(other.created_on))
            return false;
        if (default_vendor_id != other.default_vendor_id)
            return false;
        if (distance == null) {
            if (other.distance != null)
                return false;
        } else if (!distance.equals(other.distance))
            return false;
        if (drink_count != other.drink_count)
            return false;
        if (drink_limit == null) {
            if (other.drink_limit != null)
                return false;
        } else if (!drink_limit.equals(other.drink_limit))
            return false;
        if (event == null) {
            if (other.event != null)
                return false;
        } else if (!event.equals(other.event))
            return false;
        if (fee != other.fee)
            return false;
        if (fee_in_percent != other.fee_in_percent)
            return false;
        if (fee_text == null) {
            if (other.fee_text != null)
                return false;
        } else if (!fee_text.equals(other.fee_text))
            return false;
        if (first_screen == null) {
            if (other.first_screen != null)
                return false;
        } else if (!first_screen.equals(other.first_screen))
            return false;
        if (food_count != other.food_count)
            return false;
        if (id != other.id)
            return false;
        if (image_url == null) {
            if (other.image_url != null)
                return false;
        } else if (!image_url.equals(other.image_url))
            return false;
        if (info == null) {
            if (other.info != null)
                return false;
        } else if (!info.equals(other.info))
            return false;
        if (is_open != other.is_open)
            return false;
        if (latitude == null) {
            if (other.latitude != null)
                return false;
        } else if (!latitude.equals(other.latitude))
            return false;
        if (links == null) {
            if (other.links != null)
                return false;
        } else if (!links.equals(other.links))
            return false;
        if (longitude == null) {
            if (other.longitude != null)
                return false;
        } else if (!longitude.equals(other.longitude))
            return false;
        if (merch_count != other.merch_count)
            return false;
        if (mixer_count != other.mixer_count)
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (notification_check_interval == null) {
            if (other.notification_check_interval != null)
                return false;
        } else if (!notification_check_interval.equals(other.notification_check_interval))
            return false;
        if (pickup_location == null) {
            if (other.pickup_location != null)
                return false;
        } else if (!pickup_location.equals(other.pickup_location))
            return false;
        if (pickup_text == null) {
            if (other.pickup_text != null)
                return false;
        } else if (!pickup_text.equals(other.pickup_text))
            return false;
        if (receipt_text == null) {
            if (other.receipt_text != null)
                return false;
        } else if (!receipt_text.equals(other.receipt_text))
            return false;
        if (seat_geek == null) {
            if (other.seat_geek != null)
                return false;
        } else if (!seat_geek.equals(other.seat_geek))
            return false;
        if (seat_required != other.seat_required)
            return false;
        if (status != other.status)
            return false;
        if (status_description == null) {
            if (other.status_description != null)
                return false;
        } else if (!status_description.equals(other.status_description))
            return false;
        if (Double.doubleToLongBits(tax_percentage) != Double.doubleToLongBits(other.tax_percentage))
            return false;
        if (tel == null) {
            if (other.tel != null)
                return false;
        } else if (!tel.equals(other.tel))
            return false;
        if (text_number == null) {
            if (other.text_number != null)
                return false;
        } else if (!text_number.equals(other.text_number))
            return false;
        if (ticket_url == null) {
            if (other.ticket_url != null)
                return false;
        } else if (!ticket_url.equals(other.ticket_url))
            return false;
        if (tip_status == null) {
            if (other.tip_status != null)
                return false;
        } else if (!tip_status.equals(other.tip_status))
            return false;
        if (tweet == null) {
            if (other.tweet != null)
                return false;
        } else if (!tweet.equals(other.tweet))
            return false;
        if (twitter_rss == null) {
            if (other.twitter_rss != null)
                return false;
        } else if (!twitter_rss.equals(other.twitter_rss))
            return false;
        if (welcome_text == null) {
            if (other.welcome_text != null)
                return false;
        } else if (!welcome_text.equals(other.welcome_text))
            return false;
        if(promo_enabled != other.promo_enabled)
            return false;
        if(alcohol_enabled != other.alcohol_enabled)
            return false;
        if(is_drink_limit_per_event != other.is_drink_limit_per_event)
        	return false;

        return true;
    }

    @Override
    public String toString() {
        // Lists every field except is_drink_limit_per_event; a null string or date prints as
        // "null".
        return "Stadium [id=" + id + ", admin_id=" + admin_id + ", text_number=" + text_number
            + ", tweet=" + tweet + ", twitter_rss=" + twitter_rss + ", event=" + event
            + ", links=" + links + ", ticket_url=" + ticket_url + ", info=" + info + ", name="
            + name + ", welcome_text=" + welcome_text + ", call_number=" + call_number
            + ", drink_limit=" + drink_limit + ", is_open=" + is_open + ", fee=" + fee
            + ", fee_in_percent=" + fee_in_percent + ", tax_percentage=" + tax_percentage
            + ", convince_fee=" + convince_fee + ", tip_status=" + tip_status + ", status="
            + status + ", receipt_text=" + receipt_text + ", fee_text=" + fee_text
            + ", seat_required=" + seat_required + ", first_screen=" + first_screen
            + ", pickup_text=" + pickup_text + ", pickup_location=" + pickup_location
            + ", seat_geek=" + seat_geek + ", counter_count=" + counter_count
            + ", default_vendor_id=" + default_vendor_id + ", food_count=" + food_count
            + ", drink_count=" + drink_count + ", mixer_count=" + mixer_count + ", merch_count="
            + merch_count + ", status_description=" + status_description + ", created_on="
            + created_on + ", image_url=" + image_url + ", tel=" + tel
            + ", notification_check_interval=" + notification_check_interval + ", latitude="
            + latitude + ", longitude=" + longitude + ", distance=" + distance 
            + ", promo enabled=" + promo_enabled + ", alcohol_enabled" + alcohol_enabled +"]";
    }

    /**
     * Reads the 44 values with the exact types and order that writeToParcel uses. A single
     * mismatch, such as reading an int where a long was written, shifts every later read onto the
     * wrong bytes, so both methods must change together.
     */
    private void readFromParcel(Parcel in) {
        this.id = in.readLong();
        this.admin_id = in.readLong();
        this.text_number = in.readString();
        this.tweet = in.readString();
        this.twitter_rss = in.readString();
        this.event = in.readString();
        this.links = in.readString();
        this.ticket_url = in.readString();
        this.info = in.readString();
        this.name = in.readString();
        this.welcome_text = in.readString();
        this.call_number = in.readString();
        this.drink_limit = in.readString();
        this.is_open = in.readInt();
        this.fee = in.readInt();
        this.fee_in_percent = in.readInt();
        this.tax_percentage = in.readDouble();
        this.convince_fee = in.readDouble();
        this.tip_status = in.readString();
        this.status = in.readInt();
        this.receipt_text = in.readString();
        this.fee_text = in.readString();
        this.seat_required = in.readInt();
        this.first_screen = in.readString();
        this.pickup_text = in.readString();
        this.pickup_location = in.readString();
        this.seat_geek = in.readString();
        this.counter_count = in.readInt();
        this.default_vendor_id = in.readLong();
        this.food_count = in.readInt();
        this.drink_count = in.readInt();
        this.mixer_count = in.readInt();
        this.merch_count = in.readInt();
        this.status_description = in.readString();
        // readSerializable returns an Object, hence the cast; a null date written by writeToParcel
        // comes back as null.
        this.created_on = (Date) in.readSerializable();
        this.image_url = in.readString();
        this.tel = in.readString();
        this.notification_check_interval = in.readString();
        this.latitude = in.readString();
        this.longitude = in.readString();
        this.distance = in.readString();
        this.promo_enabled = in.readInt();
        this.alcohol_enabled = in.readInt();
        this.is_drink_limit_per_event = in.readInt();
    }

    /**
     * Android finds this static field by its name CREATOR when it unparcels a Stadium;
     * createFromParcel rebuilds one instance and newArray supplies arrays of the requested size.
     */
    public static final Parcelable.Creator<Stadium> CREATOR =
        new Parcelable.Creator<Stadium>() {
            public Stadium createFromParcel(Parcel source) {
                return new Stadium(source);
            }

            public Stadium[] newArray(int size) {
                return new Stadium[size];
            }
        };

    @Override
    public int describeContents() {
        // Returns 0 because nothing written to the Parcel is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the fields in the order readFromParcel reads them; flags is not used.
        dest.writeLong(id);
        dest.writeLong(admin_id);
        dest.writeString(text_number);
        dest.writeString(tweet);
        dest.writeString(twitter_rss);
        dest.writeString(event);
        dest.writeString(links);
        dest.writeString(ticket_url);
        dest.writeString(info);
        dest.writeString(name);
        dest.writeString(welcome_text);
        dest.writeString(call_number);
        dest.writeString(drink_limit);
        dest.writeInt(is_open);
        dest.writeInt(fee);
        dest.writeInt(fee_in_percent);
        dest.writeDouble(tax_percentage);
        dest.writeDouble(convince_fee);
        dest.writeString(tip_status);
        dest.writeInt(status);
        dest.writeString(receipt_text);
        dest.writeString(fee_text);
        dest.writeInt(seat_required);
        dest.writeString(first_screen);
        dest.writeString(pickup_text);
        dest.writeString(pickup_location);
        dest.writeString(seat_geek);
        dest.writeInt(counter_count);
        dest.writeLong(default_vendor_id);
        dest.writeInt(food_count);
        dest.writeInt(drink_count);
        dest.writeInt(mixer_count);
        dest.writeInt(merch_count);
        dest.writeString(status_description);
        // Writes the Date through Java serialization, matching readSerializable on the read side.
        dest.writeSerializable(created_on);
        dest.writeString(image_url);
        dest.writeString(tel);
        dest.writeString(notification_check_interval);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(distance);
        dest.writeInt(promo_enabled);
        dest.writeInt(alcohol_enabled);
        dest.writeInt(is_drink_limit_per_event);
    }

    @Override
    public int compareTo(Stadium another) {
        // Compares the other stadium's name against this one's, so sorting runs in descending name
        // order: with this named "Arena" and another named "Bowl", "Bowl".compareTo("Arena") is
        // positive, so Arena sorts after Bowl. A null argument returns 1, so it counts as smaller
        // than any stadium.
        return another == null ? 1 : another.name.compareTo(name);
    }
}
