/*
 * Holds one VIP privilege entry made of description, title and icon strings. Gson builds it as an
 * element of VipInfo's privilege list, and it is parcelled as those three strings in that order.
 */
package com.brivivia.sdk.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * vip特权列表
 */
public class VipPrivilegeInfo implements Parcelable{

    @SerializedName("description")
    public String description;
    @SerializedName("title")
    public String title;
    @SerializedName("icon")
    public String icon;

    public VipPrivilegeInfo() {
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order description, title, icon must match the Parcel constructor. VipInfo rebuilds
        // lists of these through CREATOR, and the stream carries no field names to correct a
        // mismatch.
        dest.writeString(this.description);
        dest.writeString(this.title);
        dest.writeString(this.icon);
    }

    public VipPrivilegeInfo(Parcel in) {
        this.description = in.readString();
        this.title = in.readString();
        this.icon = in.readString();
    }

    public static final Creator<VipPrivilegeInfo> CREATOR = new Creator<VipPrivilegeInfo>() {
        @Override
        public VipPrivilegeInfo createFromParcel(Parcel source) {
            return new VipPrivilegeInfo(source);
        }

        @Override
        public VipPrivilegeInfo[] newArray(int size) {
            return new VipPrivilegeInfo[size];
        }
    };
}
