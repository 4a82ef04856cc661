/*
 * Holds a small config read from JSON: an int flag, tip and title strings, a share tag and a
 * nested ShareInfo. Gson fills it through parse, and the parcel code writes and reads the same
 * five fields in one order, with the nested object last.
 */
package com.brivivia.sdk.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * 新人有礼单个
 */
public class UserWelfareConfigInfo implements Parcelable {

    /**
     * The JSON key "isgivingcoupon" lands in a field called state; Gson leaves it at 0 when the
     * key is absent.
     */
    @SerializedName("isgivingcoupon")
    public int state;

    @SerializedName("givingcoupontip")
    public String tip;

    @SerializedName("coupontitle")
    public String title;

    @SerializedName("sharetag")
    public String shareTag;

    @SerializedName("shareinfo")
    public ShareInfo shareInfo;

    public static UserWelfareConfigInfo parse(String json) {
        return new Gson().fromJson(json, UserWelfareConfigInfo.class);
    }

    public UserWelfareConfigInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.state);
        dest.writeString(this.tip);
        dest.writeString(this.title);
        dest.writeString(this.shareTag);
        dest.writeParcelable(this.shareInfo, flags);
    }

    public UserWelfareConfigInfo(Parcel in) {
        this.state = in.readInt();
        this.tip = in.readString();
        this.title = in.readString();
        this.shareTag = in.readString();
        // Uses ShareInfo's class loader so the nested Parcelable can be resolved. A null written
        // by writeParcelable is read back as null.
        this.shareInfo = in.readParcelable(ShareInfo.class.getClassLoader());
    }

    public static final Creator<UserWelfareConfigInfo> CREATOR = new Creator<UserWelfareConfigInfo>() {
        @Override
        public UserWelfareConfigInfo createFromParcel(Parcel source) {
            return new UserWelfareConfigInfo(source);
        }

        @Override
        public UserWelfareConfigInfo[] newArray(int size) {
            return new UserWelfareConfigInfo[size];
        }
    };
}
