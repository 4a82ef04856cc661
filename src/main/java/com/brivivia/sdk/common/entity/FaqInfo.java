/*
 * Carries one title and its content text, read by Gson through the keys title and content, and
 * passes them between components as a Parcelable.
 */
package com.brivivia.sdk.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 常见问题数据对象
 */
public class FaqInfo implements Parcelable {

  @SerializedName("title")
  public String title;

  @SerializedName("content")
  public String content;

  public String getTitle() {
    return title;
  }

  public String getContent() {
    return content;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.title);
    dest.writeString(this.content);
  }

  public FaqInfo() {
  }

  /**
   * Reads title before content, the same order writeToParcel writes them. Reversing either side
   * would swap the two texts.
   */
  public FaqInfo(Parcel in) {
    this.title = in.readString();
    this.content = in.readString();
  }

  public static final Parcelable.Creator<FaqInfo> CREATOR = new Parcelable.Creator<FaqInfo>() {
    @Override
    public FaqInfo createFromParcel(Parcel source) {
      return new FaqInfo(source);
    }

    @Override
    public FaqInfo[] newArray(int size) {
      return new FaqInfo[size];
    }
  };
}
