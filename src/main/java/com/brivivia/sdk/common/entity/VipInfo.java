/*
 * Gathers the data for a VIP page from one JSON object: contact strings, intro and level texts,
 * lists of nested VipOptionInfo and VipPrivilegeInfo records, two string arrays and an int. parse
 * fills it through Gson, which builds the nested lists and arrays from JSON arrays. The Parcel
 * constructor and writeToParcel must walk the same twenty-five fields in the same order with
 * matching calls: typed lists use writeTypedList and createTypedArrayList, and arrays use
 * writeStringArray and createStringArray.
 */
package com.brivivia.sdk.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * vip相关
 */
public class VipInfo implements Parcelable {

	/**
	 * vip客服
	 */
	@SerializedName("qqtitle")
	public String qqTitle;

	/**
	 * vip客服qq号
	 */
	@SerializedName("qqvip")
	public String qqVip;

	/**
	 * 这个是vip客服的链接
	 */
	@SerializedName("qqvipurl")
	public String qqVipChatUrl;

	/**
	 * vip客服的tip
	 */
	@SerializedName("qqviptip")
	public String qqVipTip;

	/**
	 * Starts as an empty string, so when the JSON lacks "qqviptip2" Gson leaves that value instead
	 * of null. A parcelled copy carries whatever value was written.
	 */
	@SerializedName("qqviptip2")
	public String qqVipTip2 = "";

	/**
	 * vip特权
	 */
	@SerializedName("introtitle")
	public String introTitle;

	/**
	 * vip特权介绍
	 */
	@SerializedName("introcontent")
	public String introContent;

	/**
	 * 移动端的vip特权介绍
	 */
	@SerializedName("leveldescription")
	public String levelDescription = "";

	/**
	 * Like levelDescription and welfareTitle, this starts as an empty string, which Gson keeps
	 * when the key is missing.
	 */
	@SerializedName("leveltitle")
	public String levelTitle = "";

	@SerializedName("levelcontent")
	public String levelContent = "";

	/**
	 * vip用户福利
	 */
	@SerializedName("viplist")
	public List<VipOptionInfo> vipOptionInfos;

	/**
	 * vip用户福利title
	 */
	@SerializedName("welfaretitle")
	public String welfareTitle = "";

	/**
	 * 新图标
	 */
	@SerializedName("coinicon")
	public String coinIcon;

	@SerializedName("signinicon")
	public String signinIcon;

	/**
	 * 返利
	 */
	@SerializedName("coincontent")
	public String[] coinContent;

	/**
	 * 签到
	 */
	@SerializedName("signincontent")
	public String[] signInContent;

	/**
	 * vip列表标题
	 */
	@SerializedName("viplisttitle")
	public String vipListTitle;

	/**
	 * vip到期提醒
	 */
	@SerializedName("vip_expire_warn")
	public String vipExpireWarn;


	/**
	 * 额外积分总和
	 */
	@SerializedName("additionscoretotal")
	public String additionScoreTotal;

	/**
	 * 原价价格
	 */
	@SerializedName("price")
	public String price;

	/**
	 * Int from "opentype", 0 when the key is absent; this class does not interpret its values.
	 */
	@SerializedName("opentype")
	public int openType;

	/**
	 * vip礼包
	 */
	@SerializedName("vippackage")
	public String vipPackage;

	/**
	 * vip返利
	 */
	@SerializedName("vipreturn")
	public String vipReturn;

	/**
	 * vip图标
	 */
	@SerializedName("vipicon")
	public String vipIcon;

	/**
	 * vip特权列表，包含特权图标、标题、明细
	 */
	@SerializedName("vipprivilege")
	public List<VipPrivilegeInfo> vipPrivilegeInfos;

	/**
	 * Gson calls this no-argument constructor, which is why the empty-string initializers on some
	 * fields take effect for JSON that omits their keys.
	 */
	public VipInfo() {
	}

	/**
	 * Reads the fields in writeToParcel's exact order. Both lists are rebuilt through their
	 * element type's CREATOR, and a list or array that was written as null comes back as null.
	 */
	public VipInfo(Parcel in) {
		this.qqTitle = in.readString();
		this.qqVip = in.readString();
		this.qqVipChatUrl = in.readString();
		this.qqVipTip = in.readString();
		this.qqVipTip2 = in.readString();
		this.introTitle = in.readString();
		this.introContent = in.readString();
		this.levelDescription = in.readString();
		this.levelTitle = in.readString();
		this.levelContent = in.readString();
		this.vipOptionInfos = in.createTypedArrayList(VipOptionInfo.CREATOR);
		this.welfareTitle = in.readString();
		this.coinIcon = in.readString();
		this.signinIcon = in.readString();
		// coinContent and signInContent are read in the order they were written; swapping these
		// two lines would silently exchange the arrays.
		this.coinContent = in.createStringArray();
		this.signInContent = in.createStringArray();
		this.vipListTitle = in.readString();
		this.vipExpireWarn = in.readString();
		this.additionScoreTotal = in.readString();
		this.price = in.readString();
		this.openType = in.readInt();
		this.vipPackage = in.readString();
		this.vipReturn = in.readString();
		this.vipIcon = in.readString();
		this.vipPrivilegeInfos = in.createTypedArrayList(VipPrivilegeInfo.CREATOR);
	}


	/**
	 * Parses with a new Gson each time. The "viplist" and "vipprivilege" arrays become ArrayLists
	 * of their element classes, taken from the fields' declared List generic types.
	 */
	public static VipInfo parse(String json) {
		return new Gson().fromJson(json, VipInfo.class);
	}


	public String getQqTitle() {
		return qqTitle;
	}

	public String getQqVip() {
		return qqVip;
	}

	public String getQqVipChatUrl() {
		return qqVipChatUrl;
	}

	public String getQqVipTip2() {
		return qqVipTip2;
	}

	public String getQqVipTip() {
		return qqVipTip;
	}

	public String getIntroContent() {
		return introContent;
	}

	public String getLevelContent() {
		return levelContent;
	}


	public String getIntroTitle() {
		return introTitle;
	}

	public String getLevelDescription() {
		return levelDescription;
	}

	/**
	 * Returns the field itself, not a copy, so changes made by the caller show up in this object.
	 */
	public List<VipOptionInfo> getVipOptionInfos() {
		return vipOptionInfos;
	}

	public String getWelfareTitle() {
		return welfareTitle;
	}

	public String getVipExpireWarn() {
		return vipExpireWarn;
	}

	public String getAdditionScoreTotal() {
		return additionScoreTotal;
	}

	public String getPrice() {
		return price;
	}

	public int getOpenType() {
		return openType;
	}

	public String getVipPackage() {
		return vipPackage;
	}

	public String getVipReturn() {
		return vipReturn;
	}

	public String getVipIcon() {
		return vipIcon;
	}

	public List<VipPrivilegeInfo> getVipPrivilegeInfos() {
		return vipPrivilegeInfos;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.qqTitle);
		dest.writeString(this.qqVip);
		dest.writeString(this.qqVipChatUrl);
		dest.writeString(this.qqVipTip);
		dest.writeString(this.qqVipTip2);
		dest.writeString(this.introTitle);
		dest.writeString(this.introContent);
		dest.writeString(this.levelDescription);
		dest.writeString(this.levelTitle);
		dest.writeString(this.levelContent);
		// writeTypedList writes a count and then each element without its class name, which is why
		// the reader must name VipOptionInfo.CREATOR directly.
		dest.writeTypedList(this.vipOptionInfos);
		dest.writeString(this.welfareTitle);
		dest.writeString(this.coinIcon);
		dest.writeString(this.signinIcon);
		dest.writeStringArray(this.coinContent);
		dest.writeStringArray(this.signInContent);
		dest.writeString(this.vipListTitle);
		dest.writeString(this.vipExpireWarn);
		dest.writeString(this.additionScoreTotal);
		dest.writeString(this.price);
		dest.writeInt(this.openType);
		dest.writeString(this.vipPackage);
		dest.writeString(this.vipReturn);
		dest.writeString(this.vipIcon);
		dest.writeTypedList(this.vipPrivilegeInfos);
	}

	/**
	 * Android uses createFromParcel to rebuild a VipInfo and newArray to allocate arrays of it.
	 */
	public static final Creator<VipInfo> CREATOR = new Creator<VipInfo>() {
		@Override
		public VipInfo createFromParcel(Parcel source) {
			return new VipInfo(source);
		}

		@Override
		public VipInfo[] newArray(int size) {
			return new VipInfo[size];
		}
	};
}
