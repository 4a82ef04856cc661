/*
 * Describes one sub-account record built by Gson from JSON, either on its own through parse or
 * nested under "alt" in RebateRecordInfo. It is parcelled as four strings and one int, in an order
 * that writeToParcel and the Parcel constructor share.
 */
package com.brivivia.sdk.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * 小号账户信息
 */
public class SubAccountInfo implements Parcelable {

    @SerializedName("altid")
    public String altId;

    @SerializedName("cpuid")
    public String cpUid;

    @SerializedName("nickname")
    public String nickName;

    /**
     * Int read from "status"; when the key is missing Gson leaves the primitive at 0.
     */
    @SerializedName("status")
    public int status;

    @SerializedName("apptoken")
    public String appToken;

    public String getAltId() {
        return altId;
    }

    public String getCpUid() {
        return cpUid;
    }

    public String getNickName() {
        return nickName;
    }

    public int getStatus() {
		return status;
	}

    public String getAppToken() {
        return appToken;
    }

    public SubAccountInfo() {
    }

	/**
	 * Parses a single JSON object with a new Gson; a null input gives null.
	 */
	public static SubAccountInfo parse(String json) {
		return new Gson().fromJson(json, SubAccountInfo.class);
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.altId);
        dest.writeString(this.cpUid);
        dest.writeString(this.nickName);
        // The int sits between nickName and appToken, and the reader must take it at that same
        // slot, or appToken and every later value shift.
        dest.writeInt(this.status);
        dest.writeString(this.appToken);
    }

    public SubAccountInfo(Parcel in) {
        this.altId = in.readString();
        this.cpUid = in.readString();
        this.nickName = in.readString();
        this.status = in.readInt();
        this.appToken = in.readString();
    }

    public static final Creator<SubAccountInfo> CREATOR = new Creator<SubAccountInfo>() {
        @Override
        public SubAccountInfo createFromParcel(Parcel source) {
            return new SubAccountInfo(source);
        }

        @Override
        public SubAccountInfo[] newArray(int size) {
            return new SubAccountInfo[size];
        }
    };
}
