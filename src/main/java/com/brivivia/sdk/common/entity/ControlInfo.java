/*
 * Holds int switches and string texts read from JSON keys such as phoneregstate, the realnameauth_
 * group, bindphonestate_pay, fcmstate and fcminterval. Gson parses them, and the object passes
 * between components as a Parcelable. Ints and strings are interleaved in the parcel, so
 * writeToParcel and the Parcel constructor must keep exactly the same sequence of types and
 * fields.
 */
package com.brivivia.sdk.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class ControlInfo implements Parcelable {

  @SerializedName("phoneregstate")
  public int phoneregstate;

  @SerializedName("realnameauth_loginafter")
  public int realnameauth_loginafter;

  @SerializedName("realnameauth_pay")
  public int realnameauth_pay;

  @SerializedName("bindphonestate_pay")
  public int bindphonestate_pay; // 是否开启支付绑定手机


  @SerializedName("realnameauth_loginaftertip")
  public String realnameauth_loginaftertip;

  @SerializedName("realnameauth_paybeforetip")
  public String realnameauth_paybeforetip;

  @SerializedName("phonebindtip")
  public String phonebindtip;

  @SerializedName("realnameauth_reg")
  public int realnameauth_reg;

  @SerializedName("fcmstate")
  public int fcmstate;

  /**
   * Read as a plain int with no unit or range checked here. A missing key leaves 0.
   */
  @SerializedName("fcminterval")
  public int fcminterval;

  @SerializedName("realnameauth_guide")
  public String realnameauth_guide;

  @SerializedName("realnameauth_introduce")
  public String realnameauth_introduce;

  @SerializedName("realnameauth_introduce_reg")
  public String realnameauth_introduce_reg;

  @SerializedName("realnameauth_content")
  public String realnameauth_content;

  @SerializedName("realnameauth_regtips")
  public String realnameauth_regtips;

  @SerializedName("realnameauth_title")
  public String realnameauth_title;

  @SerializedName("realnameauth_header")
  public String realnameauth_header;


  public static ControlInfo fromJson(String json) {
    // Any int key missing from the JSON stays 0 and any missing string stays null, so callers see
    // 0 when a switch is omitted. A null or empty input returns null rather than an object.
    return new Gson().fromJson(json, ControlInfo.class);
  }

  public int getPhoneregstate() {
    return phoneregstate;
  }

  public int getRealnameauthLoginafter() {
    return realnameauth_loginafter;
  }

  public int getRealnameauthPay() {
    return realnameauth_pay;
  }

  public int getBindphonestatePay() {
    return bindphonestate_pay;
  }

  public int getRealnameauthReg() {
    return realnameauth_reg;
  }

  public int getFcmstate() {
    return fcmstate;
  }

  public int getFcminterval() {
    return fcminterval;
  }

  public String getPhonebindtip() {
    return phonebindtip;
  }

  public String getRealnameauthLoginaftertip() {
    return realnameauth_loginaftertip;
  }

  public String getRealnameauthPaybeforetip() {
    return realnameauth_paybeforetip;
  }

  public String getRealnameauthGuide() {
    return realnameauth_guide;
  }

  public String getRealnameauthIntroduce() {
    return realnameauth_introduce;
  }

  public String getRealnameauthIntroduceReg() {
    return realnameauth_introduce_reg;
  }

  public String getRealnameauthContent() {
    return realnameauth_content;
  }

  public String getRealnameauthRegtips() {
    return realnameauth_regtips;
  }

  public String getRealnameauthTitle() {
    return realnameauth_title;
  }

  public String getRealnameauthHeader() {
    return realnameauth_header;
  }

  /**
   * Lets code build an empty object alongside the Parcel constructor. Gson also uses a no-argument
   * constructor when one exists.
   */
  public ControlInfo() {
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The write order is four ints, three strings, three ints, then seven strings, and the Parcel
    // constructor mirrors it.
    dest.writeInt(this.phoneregstate);
    dest.writeInt(this.realnameauth_loginafter);
    dest.writeInt(this.realnameauth_pay);
    dest.writeInt(this.bindphonestate_pay);
    dest.writeString(this.realnameauth_loginaftertip);
    dest.writeString(this.realnameauth_paybeforetip);
    dest.writeString(this.phonebindtip);
    // realnameauth_reg is written here in declaration order, after the three tips, rather than
    // grouped with the four ints above.
    dest.writeInt(this.realnameauth_reg);
    dest.writeInt(this.fcmstate);
    dest.writeInt(this.fcminterval);
    dest.writeString(this.realnameauth_guide);
    dest.writeString(this.realnameauth_introduce);
    dest.writeString(this.realnameauth_introduce_reg);
    dest.writeString(this.realnameauth_content);
    dest.writeString(this.realnameauth_regtips);
    dest.writeString(this.realnameauth_title);
    dest.writeString(this.realnameauth_header);
  }

  public ControlInfo(Parcel in) {
    // Reads must follow the write order field by field. Any mismatch between readInt and
    // readString positions corrupts every later field.
    this.phoneregstate = in.readInt();
    this.realnameauth_loginafter = in.readInt();
    this.realnameauth_pay = in.readInt();
    this.bindphonestate_pay = in.readInt();
    this.realnameauth_loginaftertip = in.readString();
    this.realnameauth_paybeforetip = in.readString();
    this.phonebindtip = in.readString();
    this.realnameauth_reg = in.readInt();
    this.fcmstate = in.readInt();
    this.fcminterval = in.readInt();
    this.realnameauth_guide = in.readString();
    this.realnameauth_introduce = in.readString();
    this.realnameauth_introduce_reg = in.readString();
    this.realnameauth_content = in.readString();
    this.realnameauth_regtips = in.readString();
    this.realnameauth_title = in.readString();
    this.realnameauth_header = in.readString();
  }

  /**
   * Android uses this to rebuild instances from a parcel, and newArray serves arrays of them.
   */
  public static final Parcelable.Creator<ControlInfo> CREATOR = new Parcelable.Creator<ControlInfo>() {
    @Override
    public ControlInfo createFromParcel(Parcel source) {
      return new ControlInfo(source);
    }

    @Override
    public ControlInfo[] newArray(int size) {
      return new ControlInfo[size];
    }
  };
}
