/*
 * Describes a jump target: an action id, a data id, a title, a url and an extra data string.
 * fromJson reads it from JSON, and other entities nest it in their parcels through
 * writeParcelable. Its writeToParcel and Parcel constructor must keep the same five-value order,
 * one int followed by four strings.
 */
package com.brivivia.sdk.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Description: 跳转数据信息
 */
public class JumpInfo implements Parcelable {

    // 操作类型
    @SerializedName("actid")
    public int type;

    // 跳转数据ID
    @SerializedName("dataid")
    public String id;

    // 标题
    @SerializedName("title")
    public String title;

    @SerializedName("url")
    public String url;

    /**
     * actdata is held as a plain string, and nothing in this class interprets it further.
     */
    @SerializedName("actdata")
    public String data;

    public static JumpInfo fromJson(String jsonStr) {
        return new Gson().fromJson(jsonStr, JumpInfo.class);
    }

    public int getType() {
        return type;
    }

    /**
     * This is the only setter, so the action id is the only value here that a method can change
     * after parsing.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public JumpInfo() {
    }

    public String getId() {
        return id;
    }

    public String getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // type is written first as an int. If the constructor did not read an int first, every
        // later string would be read out of place.
        dest.writeInt(this.type);
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeString(this.data);
    }

    public JumpInfo(Parcel in) {
        this.type = in.readInt();
        this.id = in.readString();
        this.title = in.readString();
        this.url = in.readString();
        this.data = in.readString();
    }

    /**
     * Parent entities reach this through readParcelable, which finds CREATOR by the class name
     * stored in the parcel.
     */
    public static final Creator<JumpInfo> CREATOR = new Creator<JumpInfo>() {
        @Override
        public JumpInfo createFromParcel(Parcel source) {
            return new JumpInfo(source);
        }

        @Override
        public JumpInfo[] newArray(int size) {
            return new JumpInfo[size];
        }
    };
}
