/*
 * Describes a link context: ID, client id, big and small icon URLs, optional colors, name and
 * active flag. The fields map to ORMLite's "LinkContext" table and can be written to and read back
 * from Android Parcels. writeObject and readObject write and read them in a fixed order. equals
 * compares ID, client id, icon URLs, colors and name but not Active, rowId or CustomData. hashCode
 * uses only ID, so equal objects always hash alike.
 */
package com.renvebex.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

@DatabaseTable(tableName = "LinkContext")
public class LinkContext implements Parcelable, Serializable
{
    /**
     * Generated by the database on insert; it is never parcelled, copied or compared.
     */
    @DatabaseField(columnName = "rowId", generatedId = true)
    private int rowId;
    /**
     * Column names differ from field names, for example ID is stored as "Id" and BGColor as
     * "ColorBack".
     */
    @DatabaseField(columnName = "Id", dataType = DataType.INTEGER, canBeNull = false)
    public int ID = 0;
    @DatabaseField(columnName = "ClientId", dataType = DataType.STRING, canBeNull = false)
    public String ClientID = "";
    @DatabaseField(columnName = "UrlBigIcon", dataType = DataType.STRING, canBeNull = false)
    public String BigIconURL = "";
    @DatabaseField(columnName = "UrlSmallIcon", dataType = DataType.STRING, canBeNull = false)
    public String SmallIconURL = "";
    @DatabaseField(columnName = "ColorBack", dataType = DataType.STRING, canBeNull = true)
    public String BGColor = null;
    @DatabaseField(columnName = "Color", dataType = DataType.STRING, canBeNull = true)
    public String TextColor = null;
    @DatabaseField(columnName = "Name", dataType = DataType.STRING, canBeNull = false)
    public String Name = "";
    @DatabaseField(columnName = "Active", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean Active = false;
    /**
     * Has no column annotation, so it is not stored in the table, and it is not parcelled or
     * copied either.
     */
    public LinkContextData CustomData = null;

    /**
     * The no-argument constructor lets ORMLite create instances when it reads rows.
     */
    public LinkContext(){}

    /**
     * Must read in writeToParcel's order; Active comes back from an int, where any non-zero value
     * is true.
     */
    protected LinkContext(Parcel in){
        this.ID = in.readInt();
        this.ClientID = in.readString();
        this.BigIconURL = in.readString();
        this.SmallIconURL = in.readString();
        this.BGColor = in.readString();
        this.TextColor = in.readString();
        this.Name = in.readString();
        this.Active = in.readInt() != 0;
    }

    /**
     * Copies every field except rowId and CustomData.
     */
    public LinkContext(LinkContext other){
        this.ID = other.ID;
        this.ClientID = other.ClientID;
        this.BigIconURL = other.BigIconURL;
        this.SmallIconURL = other.SmallIconURL;
        this.BGColor = other.BGColor;
        this.TextColor = other.TextColor;
        this.Name = other.Name;
        this.Active = other.Active;
    }

    /**
     * Hashes the decimal text of ID, for example ID 42 hashes as "42"; this agrees with equals,
     * which also requires equal IDs.
     */
    @Override
    public int hashCode() {
        StringBuilder sb = new StringBuilder();
        sb.append(ID);
        return sb.toString().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses instanceof, so unlike Link.equals a subclass instance can be equal.
        if (!(obj instanceof LinkContext))
            return false;
        LinkContext other = (LinkContext) obj;
        if (ID != other.ID)
            return false;
        // ClientID, both icon URLs and Name are compared without null checks, so this object must
        // hold non-null values there, while the two colors are null-checked.
        if (!ClientID.equals(other.ClientID))
            return false;
        if (!BigIconURL.equals(other.BigIconURL))
            return false;
        if (!SmallIconURL.equals(other.SmallIconURL))
            return false;
        if (BGColor == null) {
            if (other.BGColor != null)
                return false;
        } else if (!BGColor.equals(other.BGColor))
            return false;
        if (TextColor == null) {
            if (other.TextColor != null)
                return false;
        } else if (!TextColor.equals(other.TextColor))
            return false;
        if (!Name.equals(other.Name))
            return false;
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ID);
        dest.writeString(ClientID);
        dest.writeString(BigIconURL);
        dest.writeString(SmallIconURL);
        dest.writeString(BGColor);
        dest.writeString(TextColor);
        dest.writeString(Name);
        dest.writeInt(Active ? 1 : 0);
    }

    public static final Creator<LinkContext> CREATOR = new Creator<LinkContext>() {
        @Override
        public LinkContext createFromParcel(Parcel in) {
            return new LinkContext(in);
        }

        @Override
        public LinkContext[] newArray(int size) {
            return new LinkContext[size];
        }
    };

    public int getId() {
        return ID;
    }

    public String getClientId() {
        return ClientID;
    }

    public String getName() {
        return Name;
    }

    /**
     * Every field is preceded by the separator, so the result starts with it. Example: ", " with
     * ID 3, ClientID "c" and Name "n" gives ", Id=3, ClientId=c, Name='n'".
     */
    public String toString(String separator) {
        StringBuilder sb = new StringBuilder();
        sb.append(separator).append("Id=").append(ID);
        sb.append(separator).append("ClientId=").append(ClientID);
        sb.append(separator).append("Name='").append(Name).append("'");
        return sb.toString();
    }

    // serialization functions
    protected void writeObject(ObjectOutputStream out) throws IOException {
        // Writes in the same order readObject reads, and each side must change with the other.
        out.writeBoolean(Active);
        out.writeUTF(BigIconURL);
        out.writeUTF(SmallIconURL);
        out.writeUTF(ClientID);
        out.writeUTF(Name);
        out.writeInt(ID);
        out.writeUTF(BGColor);
        out.writeUTF(TextColor);
    }

    /**
     * Reads fields in the order writeObject wrote them.
     */
    protected void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        Active = in.readBoolean();
        BigIconURL = in.readUTF();
        SmallIconURL = in.readUTF();
        ClientID = in.readUTF();
        Name = in.readUTF();
        ID = in.readInt();
        BGColor = in.readUTF();
        TextColor = in.readUTF();
    }
}
