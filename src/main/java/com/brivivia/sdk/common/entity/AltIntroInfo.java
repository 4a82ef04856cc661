/*
 * Holds three values that Gson parses from the JSON keys brief, note and upperlimit, and lets them
 * travel between components as a Parcelable. writeToParcel and the Parcel constructor must handle
 * the fields in the same order: brief, note, then upperLimit. Reordering only one side would mix
 * up the two strings and read the int from the wrong place.
 */
package com.brivivia.sdk.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class AltIntroInfo implements Parcelable {
  @SerializedName("brief")
  public String brief;

  @SerializedName("note")
  public String note;

  @SerializedName("upperlimit")
  public int upperLimit;

  public String getBrief() {
    return brief;
  }

  public String getNote() {
    return note;
  }

  public int getUpperLimit() {
    return upperLimit;
  }

  public static AltIntroInfo fromJson(String json) {
    // Builds a new Gson instance on each call. A null or empty input returns null, and a missing
    // upperlimit key leaves the field at 0.
    return new Gson().fromJson(json, AltIntroInfo.class);
  }

  public AltIntroInfo() {}

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.brief);
    dest.writeString(this.note);
    dest.writeInt(this.upperLimit);
  }

  public AltIntroInfo(Parcel in) {
    this.brief = in.readString();
    this.note = in.readString();
    this.upperLimit = in.readInt();
  }

  public static final Parcelable.Creator<AltIntroInfo> CREATOR = new Parcelable.Creator<AltIntroInfo>() {
    @Override
    public AltIntroInfo createFromParcel(Parcel source) {
      return new AltIntroInfo(source);
    }

    @Override
    public AltIntroInfo[] newArray(int size) {
      return new AltIntroInfo[size];
    }
  };
}
