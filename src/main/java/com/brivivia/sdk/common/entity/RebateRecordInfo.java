/*
 * Holds one rebate record, filled by Gson from JSON through the @SerializedName keys and passed
 * between Android components as a Parcelable. Gson also builds the nested SubAccountInfo from the
 * "alt" object. A Parcel carries no field names, so writeToParcel and the Parcel constructor must
 * handle the same fields in the same order with the same types. CREATOR is the entry Android uses
 * to rebuild an instance from that stream.
 */
package com.brivivia.sdk.common.entity;

import app.util.DeviceInfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 返利记录
 */
public class RebateRecordInfo implements Parcelable {
	@SerializedName("id")
	public String id;

	@SerializedName("username")
	public String userName;

	@SerializedName("appname")
	public String appName;

	@SerializedName("servername")
	public String server;

	@SerializedName("role")
	public String role;
	@SerializedName("rolename")
	public String roleName;

	@SerializedName("remark")
	public String remark;

	/**
	 * Kept as an int; text for display comes only through getMoneyText, not from this field
	 * directly.
	 */
	@SerializedName("money")
	public int money;

	/**
	 * Numeric time from "paytime"; the text form payTimeStr has its own key and is not derived
	 * from this value here.
	 */
	@SerializedName("paytime")
	public long payTime;

	@SerializedName("paytimestring")
	public String payTimeStr;

	@SerializedName("time")
	public long time;

	@SerializedName("timestring")
	public String timeStr;

	/**
	 * Nested object under the JSON key "alt"; it stays null when that key is absent, and the
	 * parcel code carries that null through.
	 */
	@SerializedName("alt")
	public SubAccountInfo subAccountInfo;

	public String getUserName() {
		return userName;
	}

	public String getAppName() {
		return appName;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Leaves all formatting of the int amount to DeviceInfo.formatMoney, so the resulting text
	 * depends wholly on that helper.
	 */
	public String getMoneyText() {
		return DeviceInfo.formatMoney(money);
	}

	public String getPayTimeStr() {
		return payTimeStr;
	}

	public String getTimeStr() {
		return timeStr;
	}

	public SubAccountInfo getSubAccountInfo() {
		return subAccountInfo;
	}

	public void setSubAccountInfo(SubAccountInfo subAccountInfo) {
		this.subAccountInfo = subAccountInfo;
	}

	public RebateRecordInfo() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// First of thirteen writes, each paired with a read at the same position in the Parcel
		// constructor. Strings, the int and the two longs must keep their types here, or every
		// later field is misread.
		dest.writeString(this.id);
		dest.writeString(this.userName);
		dest.writeString(this.appName);
		dest.writeString(this.server);
		dest.writeString(this.role);
		dest.writeString(this.roleName);
		dest.writeString(this.remark);
		dest.writeInt(this.money);
		dest.writeLong(this.payTime);
		dest.writeString(this.payTimeStr);
		dest.writeLong(this.time);
		dest.writeString(this.timeStr);
		// writeParcelable records the concrete class so the reader can find its CREATOR. A null
		// reference is written as a marker and comes back as null.
		dest.writeParcelable(this.subAccountInfo, flags);
	}

	public RebateRecordInfo(Parcel in) {
		this.id = in.readString();
		this.userName = in.readString();
		this.appName = in.readString();
		this.server = in.readString();
		this.role = in.readString();
		this.roleName = in.readString();
		this.remark = in.readString();
		this.money = in.readInt();
		this.payTime = in.readLong();
		this.payTimeStr = in.readString();
		this.time = in.readLong();
		this.timeStr = in.readString();
		// SubAccountInfo's class loader is passed so the nested class can be resolved when the
		// parcel is read.
		this.subAccountInfo = in.readParcelable(SubAccountInfo.class.getClassLoader());
	}

	public static final Creator<RebateRecordInfo> CREATOR = new Creator<RebateRecordInfo>() {
		@Override
		public RebateRecordInfo createFromParcel(Parcel source) {
			return new RebateRecordInfo(source);
		}

		@Override
		public RebateRecordInfo[] newArray(int size) {
			return new RebateRecordInfo[size];
		}
	};
}
