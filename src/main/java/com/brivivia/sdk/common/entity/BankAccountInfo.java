/*
 * Carries one settlement account, an id and its display text, read from the JSON keys
 * settleaccountid and accountinfo. It passes between components as a Parcelable. writeToParcel and
 * the Parcel constructor keep the same order, id first and then name.
 */
package com.brivivia.sdk.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 结算账号信息
 */
public class BankAccountInfo implements Parcelable {
  @SerializedName("settleaccountid")
  public String accountId;

  @SerializedName("accountinfo")
  public String accountName;

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.accountId);
    dest.writeString(this.accountName);
  }

  public BankAccountInfo() {
  }

  public BankAccountInfo(Parcel in) {
    this.accountId = in.readString();
    this.accountName = in.readString();
  }

  public static final Parcelable.Creator<BankAccountInfo> CREATOR = new Parcelable.Creator<BankAccountInfo>() {
    @Override
    public BankAccountInfo createFromParcel(Parcel source) {
      return new BankAccountInfo(source);
    }

    @Override
    public BankAccountInfo[] newArray(int size) {
      return new BankAccountInfo[size];
    }
  };
}
