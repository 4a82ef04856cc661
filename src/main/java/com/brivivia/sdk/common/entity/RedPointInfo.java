/*
 * Carries a module id, a state and a version string for each entry, parsed by Gson from a JSON
 * array and parcelled as three fields in a fixed order that the Parcel constructor reads back the
 * same way.
 */
package com.brivivia.sdk.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RedPointInfo implements Parcelable {

	@SerializedName("modid")
	public int moduleId;
	@SerializedName("state")
	public int state;
	@SerializedName("version")
	public String version;

	public int getModuleId() {
		return moduleId;
	}

	public int getState() {
		return state;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * The anonymous TypeToken subclass keeps the ArrayList<RedPointInfo> element type that erasure
	 * would drop, so Gson builds RedPointInfo objects rather than generic maps. A null input
	 * string gives null back from Gson.
	 */
	public static List<RedPointInfo> parseList(String json) {
		Type type = new TypeToken<ArrayList<RedPointInfo>>() {
		}.getType();
		return new Gson().fromJson(json, type);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.moduleId);
		dest.writeInt(this.state);
		dest.writeString(this.version);
	}

	public RedPointInfo() {
	}

	public RedPointInfo(Parcel in) {
		this.moduleId = in.readInt();
		this.state = in.readInt();
		this.version = in.readString();
	}

	public static final Creator<RedPointInfo> CREATOR = new Creator<RedPointInfo>() {
		@Override
		public RedPointInfo createFromParcel(Parcel source) {
			return new RedPointInfo(source);
		}

		@Override
		public RedPointInfo[] newArray(int size) {
			return new RedPointInfo[size];
		}
	};
}
