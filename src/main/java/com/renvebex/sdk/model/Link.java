/*
 * Represents one link record: description, URL, type code, date, IDs, share count, coordinates,
 * content type, scan id, and optional context and custom data. It can be written to and rebuilt
 * from Android Parcels. equals and hashCode use only ID and ImageID, and the links manager relies
 * on them for de-duplication. defineType sets the type from ContentType, the URL host, or the
 * Content-Type header fetched over the network.
 */
package com.renvebex.sdk.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.renvebex.sdk.utils.DateUtils;

import java.net.URL;
import java.net.URLConnection;

public class Link implements Parcelable
{
    /**
     * Type codes set by defineType; type stays 0 until something assigns it.
     */
    public static final int WEB_URL = 1;
    public static final int VIDEO_URL = 2;
    public static final int PICTURE_URL = 3;

    public String date;
    public int type;
    public String Description;
    public String Link;
    public int ID;
    public int timesShared;
    public int ImageID;
    public int XCoordinate;
    public int YCoordinate;
    public String ContentType = "";
    public String ScanID = "";
    public LinkContext linkContext = null;
    public LinkCustomData CustomData = null;

    public Link()
    {
        // A new link is stamped with the current date; the Parcel and copy constructors overwrite
        // it.
        this.date = DateUtils.getCurrentDate();
    }

    /**
     * Reads must follow exactly the order writeToParcel writes; moving one field shifts every
     * value after it.
     */
    public Link(Parcel in){
        this.date = in.readString();
        this.type = in.readInt();
        this.Description = in.readString();
        this.Link = in.readString();
        this.ID = in.readInt();
        this.timesShared = in.readInt();
        this.ImageID = in.readInt();
        this.XCoordinate = in.readInt();
        this.YCoordinate = in.readInt();
        this.linkContext = in.readParcelable(LinkContext.class.getClassLoader());
        this.ContentType = in.readString();
        this.ScanID = in.readString();
        this.CustomData = in.readParcelable(LinkCustomData.class.getClassLoader());
    }

    /**
     * Copies every field except CustomData, which stays null; linkContext is shared by reference.
     */
    public Link(Link link){
        this.date = link.date;
        this.type = link.type;
        this.Description = link.Description;
        this.Link = link.Link;
        this.ID = link.ID;
        this.timesShared = link.timesShared;
        this.ImageID = link.ImageID;
        this.XCoordinate = link.XCoordinate;
        this.YCoordinate = link.YCoordinate;
        this.linkContext = link.linkContext;
        this.ContentType = link.ContentType;
        this.ScanID = link.ScanID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel out, int flags ){
        out.writeString(this.date);
        out.writeInt(this.type);
        out.writeString(this.Description);
        out.writeString(this.Link);
        out.writeInt(this.ID);
        out.writeInt(this.timesShared);
        out.writeInt(this.ImageID);
        out.writeInt(this.XCoordinate);
        out.writeInt(this.YCoordinate);
        // A null context or custom data is written as a null marker, so readParcelable gives back
        // null.
        out.writeParcelable(this.linkContext, 0);
        out.writeString(this.ContentType);
        out.writeString(this.ScanID);
        out.writeParcelable(this.CustomData, 0);
    }

    /**
     * Lets Parcel readers rebuild a Link through the Parcel constructor.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Link createFromParcel(Parcel in) {
            return new Link(in);
        }

        @Override
        public Link[] newArray(int size) {
            return new Link[size];
        }
    };

    /**
     * Leaves type unchanged when Link is null or ContentType is empty; a null ContentType would
     * throw here. "html" gives WEB_URL. Otherwise a host containing "youtube.com" gives VIDEO_URL,
     * an image/ Content-Type header gives PICTURE_URL, and anything else gives WEB_URL. Any
     * exception is printed and type is left as it was.
     */
    public void defineType()
    {
        // check if link provided
        if (Link == null || ContentType.isEmpty())
            return;
        // analyze link type
        switch (ContentType)
        {
            case "html":
                type = WEB_URL;
                break;
            default: // analyze link source
            {
                try {
                    Uri uri = Uri.parse(Link);
                    // if youtube video link
                    String host = uri.getHost();
                    if (host.contains("youtube.com")) {
                        type = VIDEO_URL;
                        return;
                    }
                    // if image link
                    URL url = new URL(Link);
                    // Fetching the header makes a network request; a missing header returns null,
                    // and startsWith then throws into the catch.
                    URLConnection connection = url.openConnection();
                    String contentType = connection.getHeaderField("Content-Type");
                    boolean image = contentType.startsWith("image/");
                    if (image) {
                        type = PICTURE_URL;
                        return;
                    }
                    // all other links is web urls
                    type = WEB_URL;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
                break;
        }
    }

    @Override
    public int hashCode() {
        // Combines the two identity fields with prime 31. Example: ID 5, ImageID 7 gives
        // 31*(31+5)+7 = 1123.
        final int prime = 31;
        int result = 1;
        result = prime * result + ID;
        result = prime * result + ImageID;

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The exact class check means an instance of a subclass never equals a plain Link.
        if (getClass() != obj.getClass())
            return false;
        Link other = (Link) obj;
        return ID == other.ID && ImageID == other.ImageID;

    }

    @Override
    public String toString() {
        // toString(", ") starts with its own separator, so context fields follow YCoordinate with
        // a comma.
        String linkContext = this.linkContext != null ? this.linkContext.toString(", ") : "";

        return "Link{" +
                "date='" + date + '\'' +
                ", type=" + type +
                ", Description='" + Description + '\'' +
                ", Link='" + Link + '\'' +
                ", ID=" + ID +
                ", timesShared=" + timesShared +
                ", ImageID=" + ImageID +
                ", XCoordinate=" + XCoordinate +
                ", YCoordinate=" + YCoordinate +
                linkContext +
                ", ContentType=" + ContentType +
                ", ScanID=" + ScanID +
                '}';
    }

    public String getDate() {
        return date;
    }

    public int getType() {
        return type;
    }

    public String getDescription() {
        return Description;
    }

    public String getLink() {
        return Link;
    }

    public int getID() {
        return ID;
    }

    public int getTimesShared() {
        return timesShared;
    }

    public int getImageID() {
        return ImageID;
    }

    public int getXCoordinate() {
        return XCoordinate;
    }

    public int getYCoordinate() {
        return YCoordinate;
    }

    public LinkContext getLinkContext() {
        return linkContext;
    }

    public LinkCustomData getCustomData() {
        return CustomData;
    }

    public static Parcelable.Creator getCreator() {
        return CREATOR;
    }
}
