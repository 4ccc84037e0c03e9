package com.bridania.master.facebook;

import android.os.Parcel;
import android.os.Parcelable;

import com.bridania.master.preferences.PreferencesFactory;

/**
 * A Facebook user as read from the Graph API (see FacebookUtil). Parcelable so it can travel in
 * intent extras.
 */
public class FacebookAccount implements Parcelable {

    public String id;
    public String name;
    public String firstname;
    public String lastname;
    public String email;

    public FacebookAccount() {
    }

    protected FacebookAccount(Parcel in) {
        id = in.readString();
        name = in.readString();
        firstname = in.readString();
        lastname = in.readString();
        email = in.readString();
    }

    /**
     * The Graph picture of this user at the given size in pixels.
     */
    public String getProfileImageUrl(int width, int height) {
        return PreferencesFactory.getActiveSocialPreferences().getFacebookGraphUrl() + id + "/picture" + "?width=" + width + "&height=" + height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(firstname);
        dest.writeString(lastname);
        dest.writeString(email);
    }

    public static final Parcelable.Creator<FacebookAccount> CREATOR = new Parcelable.Creator<FacebookAccount>() {
        public FacebookAccount createFromParcel(Parcel in) {
            return new FacebookAccount(in);
        }

        public FacebookAccount[] newArray(int size) {
            return new FacebookAccount[size];
        }
    };
}
