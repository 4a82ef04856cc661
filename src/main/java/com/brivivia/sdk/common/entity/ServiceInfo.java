/*
 * Holds customer-service contact details as plain strings, parsed from one JSON object by parse
 * and carried between components as a Parcelable. Every field is a String, and writeToParcel and
 * the Parcel constructor walk all eighteen in declaration order, so a new field has to be added at
 * the same position in both. Some fields, such as wechatTip, online and qqVip, have no getter and
 * are reached only as public fields.
 */
package com.brivivia.sdk.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * 客服信息
 */
public class ServiceInfo implements Parcelable {

	/**
	 * 微信号
	 */
	@SerializedName("wechat_number")
	public String wechat;

	/**
	 * Has no getter; it is parcelled second, directly after wechat.
	 */
	@SerializedName("wechat_field")
	public String wechatTip;

	/**
	 * qq返利
	 */
	@SerializedName("qqfanli")
	public String qqFanLi;

	@SerializedName("qqfanliurl")
	public String qqFanLiUrl;

	/**
	 * qq返利tip
	 */
	@SerializedName("qqfanlitip")
	public String qqFanLiTip;

	/**
	 * 在线客服qq号
	 */
	@SerializedName("qq")
	public String qq;

	/**
	 * 在线客服链接
	 */
	@SerializedName("qqurl")
	public String qqChatUrl;

	/**
	 * 游戏客服qq号的提示说明
	 */
	@SerializedName("qqtip")
	public String qqTip;

	/**
	 * 在线客服入口
	 */
	@SerializedName("online")
	public String online;

	/**
	 * 二级在线客服入口
	 */
	@SerializedName("online2")
	public String online2;

	/**
	 * 手机号
	 */
	@SerializedName(value = "phone")
	public String phone;

	/**
	 * 手机号提示说明
	 */
	@SerializedName("phonetip")
	public String phoneTip;

	/**
	 * 手机在线客服
	 */
	@SerializedName(value = "phoneonline")
	public String phoneOnline;

    @SerializedName(value = "qqgroup")
	public String qqGroup;

	/**
	 * qq群key
	 */
	@SerializedName("qqgroupkey")
	public String qqGroupKey;

	@SerializedName("qqgrouptip")
	public String qqGroupTip;

	/**
	 * vip客服号码
	 */
	@SerializedName("qqvip")
	public String qqVip;
	/**
	 * vip客服号码说明
	 */
	@SerializedName("qqviptip")
	public String qqVipTip;

	/**
	 * Uses a fresh Gson for each call. Keys missing from the JSON leave the matching fields null,
	 * and malformed JSON makes Gson throw JsonSyntaxException.
	 */
	public static ServiceInfo parse(String json) {
		return new Gson().fromJson(json, ServiceInfo.class);
	}

	public String getWechat() {
		return wechat;
	}

	public String getQqFanLi() {
		return qqFanLi;
	}

	public String getQqFanLiTip() {
		return qqFanLiTip;
	}

	public String getQq() {
		return qq;
	}

	public String getQqChatUrl() {
		return qqChatUrl;
	}

	/**
	 * This reads the field qqTip, whose serialized name is "qqtip".
	 */
	public String getQqTip() {
		return qqTip;
	}

	public String getPhone() {
		return phone;
	}

	public String getPhoneTip() {
		return phoneTip;
	}

    public String getQqGroup() {
        return qqGroup;
    }

	public String getQqGroupKey(){
		return qqGroupKey;
	}

	public String getQqGroupTip() {
		return qqGroupTip;
	}

	public ServiceInfo() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the wire format. Each writeString must line up with the readString at the
		// same position in the Parcel constructor, or values land in the wrong fields.
		dest.writeString(this.wechat);
		dest.writeString(this.wechatTip);
		dest.writeString(this.qqFanLi);
		dest.writeString(this.qqFanLiUrl);
		dest.writeString(this.qqFanLiTip);
		dest.writeString(this.qq);
		dest.writeString(this.qqChatUrl);
		dest.writeString(this.qqTip);
		dest.writeString(this.online);
		dest.writeString(this.online2);
		dest.writeString(this.phone);
		dest.writeString(this.phoneTip);
		dest.writeString(this.phoneOnline);
		dest.writeString(this.qqGroup);
		dest.writeString(this.qqGroupKey);
		dest.writeString(this.qqGroupTip);
		dest.writeString(this.qqVip);
		dest.writeString(this.qqVipTip);
	}

	/**
	 * Reads back the eighteen strings in exactly the order writeToParcel wrote them; a null string
	 * survives the round trip as null.
	 */
	public ServiceInfo(Parcel in) {
		this.wechat = in.readString();
		this.wechatTip = in.readString();
		this.qqFanLi = in.readString();
		this.qqFanLiUrl = in.readString();
		this.qqFanLiTip = in.readString();
		this.qq = in.readString();
		this.qqChatUrl = in.readString();
		this.qqTip = in.readString();
		this.online = in.readString();
		this.online2 = in.readString();
		this.phone = in.readString();
		this.phoneTip = in.readString();
		this.phoneOnline = in.readString();
		this.qqGroup = in.readString();
		this.qqGroupKey = in.readString();
		this.qqGroupTip = in.readString();
		this.qqVip = in.readString();
		this.qqVipTip = in.readString();
	}


	/**
	 * Android calls createFromParcel to rebuild one instance and newArray to allocate arrays of
	 * them.
	 */
	public static final Creator<ServiceInfo> CREATOR = new Creator<ServiceInfo>() {
		@Override
		public ServiceInfo createFromParcel(Parcel source) {
			return new ServiceInfo(source);
		}

		@Override
		public ServiceInfo[] newArray(int size) {
			return new ServiceInfo[size];
		}
	};
}
