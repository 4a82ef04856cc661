/*
 * Holds channel display settings: a title, the coin name, and image references for the float icon,
 * the coin payment icon and the message header. Gson parses them from JSON, and the object passes
 * between components as a Parcelable. All five fields are strings, so writeToParcel and the Parcel
 * constructor must keep one shared order. Swapping two lines on only one side would silently
 * exchange values instead of failing.
 */
package com.brivivia.sdk.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * 渠道配置信息
 */
public class ChlConfInfo implements Parcelable {

  @SerializedName("title")
  public String title;

  @SerializedName("coinname")
  public String coinName;

  /**
   * Filled from the JSON key sdkicon, not from a key matching the field name. Parsing depends on
   * the annotation, not on the field name.
   */
  @SerializedName("sdkicon")
  public String floatIcon;

  @SerializedName("coin_pay_able_icon")
  public String coinPayIcon;

  @SerializedName("msg_header")
  public String msgHeaderIcon;

  public String getTitle() {
    return title;
  }

  public String getCoinName() {
    return coinName;
  }

  public String getFloatIcon() {
    return floatIcon;
  }

  public String getCoinPayIcon() {
    return coinPayIcon;
  }

  public String getMsgHeaderIcon() {
    return msgHeaderIcon;
  }

  public static ChlConfInfo fromJson(String json) {
    // Returns null when json is null or empty.
    return new Gson().fromJson(json, ChlConfInfo.class);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.title);
    dest.writeString(this.coinName);
    dest.writeString(this.floatIcon);
    dest.writeString(this.coinPayIcon);
    dest.writeString(this.msgHeaderIcon);
  }

  public ChlConfInfo() {
  }

  public ChlConfInfo(Parcel in) {
    this.title = in.readString();
    this.coinName = in.readString();
    this.floatIcon = in.readString();
    this.coinPayIcon = in.readString();
    this.msgHeaderIcon = in.readString();
  }

  public static final Parcelable.Creator<ChlConfInfo> CREATOR = new Parcelable.Creator<ChlConfInfo>() {
    @Override
    public ChlConfInfo createFromParcel(Parcel source) {
      return new ChlConfInfo(source);
    }

    @Override
    public ChlConfInfo[] newArray(int size) {
      return new ChlConfInfo[size];
    }
  };
}
