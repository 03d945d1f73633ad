package com.melvevik.privshot.utils;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Simple wrapper class for capturing Image parameters
 *
 */
public class MediaRef implements Parcelable{
    /** URI to this path */
    public Uri uri;
    /** Album name / directory name */
    public String album;
    /** Is selected media */
    public boolean isSelected = false;
    /** Is video who should display video thumbnail */
    public boolean isVideo = false;
    /** Id of media */
    public int id;


    public MediaRef() {
    }

    /**
     * Reads in the order writeToParcel writes: uri, isVideo, id. album and isSelected are not
     * parceled and come back as null and false.
     */
    public MediaRef(Parcel in){
        this();
        uri = Uri.parse(in.readString());
        isVideo = (in.readInt() == 0) ? false : true;
        id = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // uri must be set before parceling, and the write order must match the Parcel constructor.
        dest.writeString(uri.toString());
        dest.writeInt(isVideo ? 1 : 0);
        dest.writeInt(id);
    }

    public static final Creator<MediaRef> CREATOR = new Creator<MediaRef>() {
        @Override
        public MediaRef createFromParcel(Parcel in) {
            return new MediaRef(in);
        }

        @Override
        public MediaRef[] newArray(int size) {
            return new MediaRef[size];
        }
    };

}
