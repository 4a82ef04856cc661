/*
 * Holds a medal's level, title and two icon addresses, with SerializedName giving Gson the JSON
 * names. The class defines no parse method. Instances pass between components as a Parcelable made
 * of one int followed by three strings.
 */
package com.brivivia.sdk.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Description: 勋章数据信息
 */
public class MedalInfo implements Parcelable {
    @SerializedName("level")
    public int level;

    @SerializedName("title")
    public String title;

    @SerializedName("icon")
    public String icon;

    @SerializedName("smallicon")
    public String smallIcon;

    public MedalInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null title or icon is written as a null string and read back as null, while level is
        // always written as an int.
        dest.writeInt(this.level);
        dest.writeString(this.title);
        dest.writeString(this.icon);
        dest.writeString(this.smallIcon);
    }

    /**
     * level, title, icon and smallIcon must be read in the order writeToParcel wrote them.
     */
    public MedalInfo(Parcel in) {
        this.level = in.readInt();
        this.title = in.readString();
        this.icon = in.readString();
        this.smallIcon = in.readString();
    }

    /**
     * newArray returns an array of nulls that Parcel fills when it reads a typed array of medals.
     */
    public static final Creator<MedalInfo> CREATOR = new Creator<MedalInfo>() {
        @Override
        public MedalInfo createFromParcel(Parcel source) {
            return new MedalInfo(source);
        }

        @Override
        public MedalInfo[] newArray(int size) {
            return new MedalInfo[size];
        }
    };
}
