/*
 * Describes a downloadable app package: its size, hash, version code and name, package name and
 * short link. Gson parses it from JSON, and it passes between components as a Parcelable.
 */
package com.brivivia.sdk.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class BtgoAppInfo implements Parcelable {

  @SerializedName("apksize")
  public long apkSize;

  @SerializedName("hash")
  public String hash;

  @SerializedName("versioncode")
  public int versionCode;

  @SerializedName("version")
  public String version;

  @SerializedName("packagename")
  public String packageName;

  @SerializedName("shorturl")
  public String shortUrl;

  public static BtgoAppInfo fromJson(String json) {
    return new Gson().fromJson(json, BtgoAppInfo.class);
  }

  public String getShortUrl() {
    return shortUrl;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(this.apkSize);
    dest.writeString(this.hash);
    dest.writeInt(this.versionCode);
    dest.writeString(this.version);
    dest.writeString(this.packageName);
    dest.writeString(this.shortUrl);
  }

  public BtgoAppInfo() {
  }

  /**
   * Fields must be read in exactly the order writeToParcel writes them: a long, a string, an int,
   * then three strings.
   */
  public BtgoAppInfo(Parcel in) {
    this.apkSize = in.readLong();
    this.hash = in.readString();
    this.versionCode = in.readInt();
    this.version = in.readString();
    this.packageName = in.readString();
    this.shortUrl = in.readString();
  }

  public static final Parcelable.Creator<BtgoAppInfo> CREATOR = new Parcelable.Creator<BtgoAppInfo>() {
    @Override
    public BtgoAppInfo createFromParcel(Parcel source) {
      return new BtgoAppInfo(source);
    }

    @Override
    public BtgoAppInfo[] newArray(int size) {
      return new BtgoAppInfo[size];
    }
  };
}
