/*
 * Holds three boolean flags that Gson maps from the JSON keys "auth", "ios-internal" and
 * "android-internal". It writes them to a Parcel as one byte each and reads them back in the same
 * order.
 */
package com.renvebex.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LinkCustomData implements Parcelable
{
    @SerializedName("auth")
    public boolean auth = false;
    @SerializedName("ios-internal")
    public boolean iosInternal = false;
    @SerializedName("android-internal")
    public boolean androidInternal = false;

    /**
     * Reads in writeToParcel's order; any non-zero byte counts as true.
     */
    public LinkCustomData(Parcel in)
    {
        auth = in.readByte() != 0;
        iosInternal = in.readByte() != 0;
        androidInternal = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag is stored as byte 1 for true and 0 for false.
        dest.writeByte((byte) (auth ? 1 : 0));
        dest.writeByte((byte) (iosInternal ? 1 : 0));
        dest.writeByte((byte) (androidInternal ? 1 : 0));
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public LinkCustomData createFromParcel(Parcel in) {
            return new LinkCustomData(in);
        }

        public LinkCustomData[] newArray(int size) {
            return new LinkCustomData[size];
        }
    };
}
