/*
 * Holds two explanation texts, one for applying for a rebate and one for the trade history.
 * fromJson reads them from JSON. Instances pass between components as a Parcelable that carries
 * these two strings with apply first.
 */
package com.brivivia.sdk.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Description: 申请返利说明
 */
public class RebateIntroInfo implements Parcelable {

    @SerializedName("apply")
    public String apply;//申请返利说明

    @SerializedName("history")
    public String history;//历史交易记录说明

    /**
     * Missing apply or history keys leave those fields null. Null strings pass through the parcel
     * and come back as null.
     */
    public static RebateIntroInfo fromJson(String jsonStr) {
        return new Gson().fromJson(jsonStr, RebateIntroInfo.class);
    }

    public String getApply() {
        return apply;
    }

    public String getHistory() {
        return history;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.apply);
        dest.writeString(this.history);
    }

    public RebateIntroInfo() {
    }

    /**
     * Reads apply before history to match writeToParcel. Reversing the reads would swap the two
     * texts.
     */
    public RebateIntroInfo(Parcel in) {
        this.apply = in.readString();
        this.history = in.readString();
    }

    public static final Parcelable.Creator<RebateIntroInfo> CREATOR = new Parcelable.Creator<RebateIntroInfo>() {
        @Override
        public RebateIntroInfo createFromParcel(Parcel source) {
            return new RebateIntroInfo(source);
        }

        @Override
        public RebateIntroInfo[] newArray(int size) {
            return new RebateIntroInfo[size];
        }
    };
}
