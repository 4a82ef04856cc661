/*
 * Holds what a download prompt needs: a package name, the nested app details, a channel flag, a
 * service contact, the button label and the tip text. Gson parses it from JSON, filling appInfo
 * from the download_url object. It travels between components as a Parcelable, with the nested
 * BtgoAppInfo written and read as its own parcelable.
 */
package com.brivivia.sdk.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class DownloadAppTipInfo implements Parcelable {
  @SerializedName("android_btgo_pkgname")
  public String packageName;

  /**
   * The JSON key download_url holds an object here, not a plain link, and Gson maps it into
   * BtgoAppInfo. A string value under that key would make parsing throw.
   */
  @SerializedName("download_url")
  public BtgoAppInfo appInfo;

  @SerializedName("is_mailiang_channel")
  public int isMailingChannel;

  @SerializedName("service_qq")
  public String serviceQq;

  @SerializedName("button_label")
  public String downloadBtnTxt; // 下载按钮文本

  @SerializedName("tips")
  public String tips; // 下载提示

  public static DownloadAppTipInfo fromJson(String json) {
    return new Gson().fromJson(json, DownloadAppTipInfo.class);
  }

  public String getPackageName() {
    return packageName;
  }

  public BtgoAppInfo getAppInfo() {
    return appInfo;
  }

  public int getIsMailingChannel() {
    return isMailingChannel;
  }

  public String getServiceQq() {
    return serviceQq;
  }

  public String getDownloadBtnTxt() {
    return downloadBtnTxt;
  }

  public String getTips() {
    return tips;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.packageName);
    dest.writeParcelable(this.appInfo, flags);
    dest.writeInt(this.isMailingChannel);
    dest.writeString(this.serviceQq);
    dest.writeString(this.downloadBtnTxt);
    dest.writeString(this.tips);
  }

  public DownloadAppTipInfo() {
  }

  public DownloadAppTipInfo(Parcel in) {
    this.packageName = in.readString();
    // BtgoAppInfo's class loader lets the nested object be rebuilt, and a null appInfo comes back
    // as null.
    this.appInfo = in.readParcelable(BtgoAppInfo.class.getClassLoader());
    this.isMailingChannel = in.readInt();
    this.serviceQq = in.readString();
    this.downloadBtnTxt = in.readString();
    this.tips = in.readString();
  }

  public static final Parcelable.Creator<DownloadAppTipInfo> CREATOR = new Parcelable.Creator<DownloadAppTipInfo>() {
    @Override
    public DownloadAppTipInfo createFromParcel(Parcel source) {
      return new DownloadAppTipInfo(source);
    }

    @Override
    public DownloadAppTipInfo[] newArray(int size) {
      return new DownloadAppTipInfo[size];
    }
  };
}
