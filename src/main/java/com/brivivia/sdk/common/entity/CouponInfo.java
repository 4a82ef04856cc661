/*
 * Represents one coupon parsed from JSON by Gson: its amount and threshold, several texts, a
 * nested ShareInfo and a received flag. It passes between components as a Parcelable. The amount
 * and threshold are stored as ints and formatted for display through DeviceInfo.formatMoney. The
 * nested ShareInfo is written as its own parcelable and read back with ShareInfo's class loader.
 */
package com.brivivia.sdk.common.entity;

import app.util.DeviceInfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 优惠券实体类
 */
public class CouponInfo implements Parcelable {
  @SerializedName("coupon")
  public String couponId;

  /**
   * Filled from the JSON key quota, and getValueText formats it for display.
   */
  @SerializedName("quota")
  public int value;

  /**
   * Threshold filled from quotalevel. It has no plain getter, only getLimitValueText.
   */
  @SerializedName("quotalevel")
  public int limitValue;

  @SerializedName("use_cond")
  public String useCond;

  @SerializedName("content")
  public String content;

  @SerializedName("timestring")
  public String time;

  @SerializedName("range")
  public String range;

  @SerializedName("shareinfo")
  public ShareInfo shareInfo;

  @SerializedName("sharetag")
  public String shareTag;

  @SerializedName("coupontitle")
  public String couponTitle;

  @SerializedName("couponicon")
  public String couponIcon;

  @SerializedName("type")
  public String type;

  /**
   * An int rather than a boolean, so it keeps whatever number arrives in the JSON; a missing key
   * leaves 0.
   */
  @SerializedName("is_received")
  public int isReceived;

  public String getCouponId() {
    return couponId;
  }

  public int getValue() {
    return value;
  }

  public String getContent() {
    return content;
  }

  public String getTime() {
    return time;
  }

  public String getRange() {
    return range;
  }

  public ShareInfo getShareInfo() {
    return shareInfo;
  }

  public String getShareTag() {
    return shareTag;
  }

  public String getCouponTitle() {
    return couponTitle;
  }

  public CouponInfo() {
  }

  public String getValueText() {
    return DeviceInfo.formatMoney(value);
  }

  public String getLimitValueText() {
    return DeviceInfo.formatMoney(limitValue);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.couponId);
    dest.writeInt(this.value);
    dest.writeInt(this.limitValue);
    dest.writeString(this.useCond);
    dest.writeString(this.content);
    dest.writeString(this.time);
    dest.writeString(this.range);
    // writeParcelable records the nested object's class name, so a null shareInfo is written as
    // null and read back as null.
    dest.writeParcelable(this.shareInfo, flags);
    dest.writeString(this.shareTag);
    dest.writeString(this.couponTitle);
    dest.writeString(this.couponIcon);
    dest.writeString(this.type);
    dest.writeInt(this.isReceived);
  }

  public CouponInfo(Parcel in) {
    this.couponId = in.readString();
    this.value = in.readInt();
    this.limitValue = in.readInt();
    this.useCond = in.readString();
    this.content = in.readString();
    this.time = in.readString();
    this.range = in.readString();
    // ShareInfo's class loader lets the nested object's class be found when the parcel is read.
    this.shareInfo = in.readParcelable(ShareInfo.class.getClassLoader());
    this.shareTag = in.readString();
    this.couponTitle = in.readString();
    this.couponIcon = in.readString();
    this.type = in.readString();
    this.isReceived = in.readInt();
  }

  public static final Parcelable.Creator<CouponInfo> CREATOR = new Parcelable.Creator<CouponInfo>() {
    @Override
    public CouponInfo createFromParcel(Parcel source) {
      return new CouponInfo(source);
    }

    @Override
    public CouponInfo[] newArray(int size) {
      return new CouponInfo[size];
    }
  };
}
