/*
 * Pairs a button label with the JumpInfo it triggers, using buttontxt and actobj as the JSON keys.
 * Instances pass between components as a Parcelable whose second value is the nested JumpInfo.
 */
package com.brivivia.sdk.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Description: 操作按钮信息
 */
public class MsgButtonInfo implements Parcelable {
    
    // 按钮标题
    @SerializedName("buttontxt")
    public String title;

    // 跳转数据
    @SerializedName("actobj")
    public JumpInfo jumpInfo;
    
    public String getTitle() {
        return title;
    }

    public JumpInfo getJumpInfo() {
        return jumpInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        // writeParcelable records the JumpInfo's class name before its values, and a null jumpInfo
        // is written as null.
        dest.writeParcelable(this.jumpInfo, flags);
    }

    public MsgButtonInfo() {
    }

    public MsgButtonInfo(Parcel in) {
        this.title = in.readString();
        // The label is read first because it was written first. JumpInfo's class loader lets
        // readParcelable load the class named in the parcel.
        this.jumpInfo = in.readParcelable(JumpInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<MsgButtonInfo> CREATOR = new Parcelable.Creator<MsgButtonInfo>() {
        @Override
        public MsgButtonInfo createFromParcel(Parcel source) {
            return new MsgButtonInfo(source);
        }

        @Override
        public MsgButtonInfo[] newArray(int size) {
            return new MsgButtonInfo[size];
        }
    };
}
