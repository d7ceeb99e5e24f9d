/*
 * Describes a link made of an address, a name, a data type string and a nested LinkData object;
 * Gson fills it from JSON and Android passes it between components as a Parcel. The nested data
 * travels inside the same parcel, so a Link and its LinkData are rebuilt together.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Link extends BaseNetworkingModel implements Parcelable {

    public static class Fields {
        public static final String HREF = "Href";
        public static final String NAME = "Name";
        public static final String DATA_TYPE = "DataType";
        public static final String DATA = "Data";
    }

    @SerializedName(Fields.HREF)
    protected String href;

    @SerializedName(Fields.NAME)
    protected String name;

    @SerializedName(Fields.DATA_TYPE)
    protected String dataType;

    @SerializedName(Fields.DATA)
    protected LinkData data;

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public LinkData getData() {
        return data;
    }

    public void setData(LinkData data) {
        this.data = data;
    }

    public Link() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.href);
        dest.writeString(this.name);
        dest.writeString(this.dataType);
        // writeParcelable stores the class name of data before its contents, or a null marker when
        // data is null, so the reader can recreate the right type or give back null.
        dest.writeParcelable(this.data, flags);
    }

    protected Link(Parcel in) {
        this.href = in.readString();
        this.name = in.readString();
        this.dataType = in.readString();
        // The LinkData class loader lets readParcelable find the class named in the parcel. The
        // three strings above are read in the same href, name, dataType order in which they were
        // written.
        this.data = in.readParcelable(LinkData.class.getClassLoader());
    }

    public static final Creator<Link> CREATOR = new Creator<Link>() {
        @Override
        public Link createFromParcel(Parcel source) {
            return new Link(source);
        }

        @Override
        public Link[] newArray(int size) {
            return new Link[size];
        }
    };
}
