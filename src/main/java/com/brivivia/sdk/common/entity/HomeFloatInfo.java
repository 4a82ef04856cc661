/*
 * Describes the home floating window: its icon, a guide image and a JumpInfo target. The
 * SerializedName keys give the JSON names for Gson, and the class defines no parse method of its
 * own. Instances pass between components as a Parcelable holding two strings followed by the
 * nested JumpInfo, and the Parcel constructor reads them back in that order.
 */
package com.brivivia.sdk.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Description: 首页浮窗信息
 */
public class HomeFloatInfo implements Parcelable {

    // 浮窗图标
    @SerializedName("icon")
    public String icon;

    // 引导图
    @SerializedName("guide_img")
    public String guideImg;

    // 跳转对象
    @SerializedName("actobj")
    public JumpInfo jumpData;

    public HomeFloatInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.icon);
        dest.writeString(this.guideImg);
        // The nested JumpInfo goes third, preceded by its class name. A null value is written as
        // null.
        dest.writeParcelable(this.jumpData, flags);
    }

    public HomeFloatInfo(Parcel in) {
        this.icon = in.readString();
        this.guideImg = in.readString();
        this.jumpData = in.readParcelable(JumpInfo.class.getClassLoader());
    }

    public static final Creator<HomeFloatInfo> CREATOR = new Creator<HomeFloatInfo>() {
        @Override
        public HomeFloatInfo createFromParcel(Parcel source) {
            return new HomeFloatInfo(source);
        }

        @Override
        public HomeFloatInfo[] newArray(int size) {
            return new HomeFloatInfo[size];
        }
    };

    @Override
    public String toString() {
        // jumpData is printed through JumpInfo's toString, which JumpInfo does not override, so it
        // shows only the class name and hash code. A null value prints as null.
        return "HomeFloatInfo{" +
                "icon='" + icon + '\'' +
                ", guideImg='" + guideImg + '\'' +
                ", jumpData=" + jumpData +
                '}';
    }
}
