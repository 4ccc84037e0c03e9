/*
 * Parcelable model for one Soundcloud track plus a nested User record. It lets song lists travel
 * inside intents, such as the list carried by the data broadcast. Setters fill the fields,
 * writeToParcel flattens them, and the Parcel constructor rebuilds them in the same order. The
 * progress value is kept in memory only.
 */
package com.bridania.master.soundcloud;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class SoundcloudSong implements Parcelable{
    
    private static boolean playing = false;
    
    private long mSongId;
    private String mSongTitle;
    private String mSongUrl;
    private String mSongImageUrl;
    private int mSongLength;
    private long mSongPlayPoint = 0;
    private int mSongPopularity;
    private Date mSongDate;
    public User mUser;
    /**
     * Not written to the parcel, so a song rebuilt from a parcel always starts at 0 progress.
     */
    private int mProgress = 0;
    
    /**
     * Its three strings are written and read in the order username, uri, avatar_url; any new field
     * must be added at the same position on both sides.
     */
    public static class User implements Parcelable{
        
        public String username;
        public String uri;
        public String avatar_url;
        
        public User(){
            
        }
        
        public User(Parcel in) {
            this.username = in.readString();
            this.uri = in.readString();
            this.avatar_url = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(username);
            dest.writeString(uri);
            dest.writeString(avatar_url);
        }
        
        public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
            public User createFromParcel(Parcel in) {
                return new User(in);
            }

            public User[] newArray(int size) {
                return new User[size];
            }
        };
    }
    
    public SoundcloudSong() {
        mUser = new User();
    }

    /**
     * Reads must follow writeToParcel exactly: id, length, play point, popularity, title, URL,
     * image URL, date millis, then user. readParcelable with a class loader is deprecated from API
     * 33, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    public SoundcloudSong(Parcel parcelIn) {
        mSongId = parcelIn.readLong();
        mSongLength = parcelIn.readInt();
        mSongPlayPoint = parcelIn.readLong();
        mSongPopularity = parcelIn.readInt();
        mSongTitle = parcelIn.readString();
        mSongUrl = parcelIn.readString();
        mSongImageUrl = parcelIn.readString();
        // The date comes back from its millisecond value, so it equals the written date but is a
        // new object.
        mSongDate = new Date(parcelIn.readLong());
        mUser = parcelIn.readParcelable(User.class.getClassLoader());
    }
    
    public void setSongId(long id) {
        this.mSongId = id;
    }
    
    public void setSongDate(Date date) {
        this.mSongDate = date;
    }
    
    public void setSongPopularity(int popularity) {
        this.mSongPopularity = popularity;
    }
    
    public void setSongLength(int length) {
        this.mSongLength = length;
    }
    
    public void setSongTitle(String title) {
        this.mSongTitle = title;
    }
    
    public void setSongUrl(String songUrl) {
        this.mSongUrl = songUrl;
    }
    
    public void setSongImageUrl(String imageUrl) {
        this.mSongImageUrl = imageUrl;
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }

    public int getProgress() {
        return mProgress;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        out.writeLong(mSongId);
        out.writeInt(mSongLength);
        out.writeLong(mSongPlayPoint);
        out.writeInt(mSongPopularity);
        out.writeString(mSongTitle);
        out.writeString(mSongUrl);
        out.writeString(mSongImageUrl);
        // mSongDate must be set before parcelling, since getTime() is called on it
        // unconditionally.
        out.writeLong(mSongDate.getTime());
        out.writeParcelable(mUser, flag);
    }

    public static final Parcelable.Creator<SoundcloudSong> CREATOR = new Parcelable.Creator<SoundcloudSong>() {
        @Override
        public SoundcloudSong createFromParcel(Parcel in) {
            return new SoundcloudSong(in);
        }

        @Override
        public SoundcloudSong[] newArray(int size) {
            return new SoundcloudSong[size];
        }
    };
    
    public long getSongId() {
        return mSongId;
    }
    
    public int getSongLengthSecs() {
        return mSongLength;
    }
    
    public String getSongTitle() {
        return mSongTitle;
    }
    
    public String getSongUrl() {
        return mSongUrl;
    }
    
    /**
     * Replaces every occurrence of "large" in the image URL, so "abc-large.jpg" becomes
     * "abc-t500x500.jpg". The image URL must be non-null.
     */
    public String getSongLargeImageUrl() {
        return mSongImageUrl.replace("large", "t500x500");
    }
}
