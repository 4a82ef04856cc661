/*
 * Holds the state, title, id and time of a system message, parsed from JSON by parse and parcelled
 * in a fixed order. The id is parcelled but has no getter, so callers reach it through the public
 * field.
 */
package com.brivivia.sdk.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * 系统消息推送数据
 */
public class SysMsgStateInfo implements Parcelable {
    @SerializedName("state")
    public int state;
    @SerializedName("title")
    public String title;
    @SerializedName("id")
    public String id;
    /**
     * Kept as a long beside the separate text form timeStr. Both come from the JSON, and neither
     * is computed from the other here.
     */
    @SerializedName("time")
    public long time;
    @SerializedName("timestring")
    public String timeStr;

    /**
     * Uses a new Gson for each call. Absent keys leave state and time at zero and the strings
     * null.
     */
    public static SysMsgStateInfo parse(String json) {
        return new Gson().fromJson(json, SysMsgStateInfo.class);
    }

    public int getState() {
        return state;
    }

    public String getTitle() {
        return title;
    }

    public long getTime() {
        return time;
    }

    public String getTimeStr() {
        return timeStr;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order state, title, id, time, timeStr is the contract that the Parcel
        // constructor reads back.
        dest.writeInt(this.state);
        dest.writeString(this.title);
        dest.writeString(this.id);
        dest.writeLong(this.time);
        dest.writeString(this.timeStr);
    }

    public SysMsgStateInfo() {
    }

    public SysMsgStateInfo(Parcel in) {
        this.state = in.readInt();
        this.title = in.readString();
        this.id = in.readString();
        this.time = in.readLong();
        this.timeStr = in.readString();
    }

    public static final Creator<SysMsgStateInfo> CREATOR = new Creator<SysMsgStateInfo>() {
        @Override
        public SysMsgStateInfo createFromParcel(Parcel source) {
            return new SysMsgStateInfo(source);
        }

        @Override
        public SysMsgStateInfo[] newArray(int size) {
            return new SysMsgStateInfo[size];
        }
    };
}
