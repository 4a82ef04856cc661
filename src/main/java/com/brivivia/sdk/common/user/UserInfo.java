/*
 * Holds a user's account, profile, wallet and identity fields and converts them between three
 * forms. Gson reads server JSON through the @SerializedName keys, with fromJson as the entry.
 * toString and parseJson form a separate pair that write and read camelCase keys and cover only
 * part of the fields. The Parcel constructor and writeToParcel carry every instance field across
 * Android parcels in one fixed order. The fields are public and can be set directly or through
 * setters that only assign, with no validation on the way in.
 */
package com.brivivia.sdk.common.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivivia.sdk.common.entity.BankAccountInfo;
import com.brivivia.sdk.common.entity.MedalInfo;
import com.brivivia.sdk.common.entity.SubAccountInfo;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.json.JSONObject;

/**
 * 用户信息
 */
public class UserInfo implements Parcelable {

  /**
   * Values stored in loginType, which Gson fills from the "type" key.
   */
  public static final int LOGIN_TYPE_ACCOUNT = 0; // 账号登录
  public static final int LOGIN_TYPE_PHONE   = 1; // 手机登录

  /**
   * Values for sex; the field starts at SEX_MEN, but parseJson sets 0 when "sex" is absent.
   */
  public static final int SEX_WOMEN = 1; // 女
  public static final int SEX_MEN   = 2; // 男

  /**
   * Starts as "0" and keeps it under Gson when "userid" is missing, because Gson builds the object
   * through the no-argument constructor; parseJson instead sets "" for a missing key.
   */
  @SerializedName("userid")
  public String userId = "0";

  /**
   * Either "username" or "showname" in the incoming JSON fills this one field.
   */
  @SerializedName(value = "username", alternate = {"showname"})
  public String userName = "";

  @SerializedName("nickname")
  public String nickName = "";

  @SerializedName("token")
  public String token = "";

  @SerializedName("sex")
  public int sex = SEX_MEN;

  @SerializedName("phone")
  public String bindPhoneNum = "";

  @SerializedName("headurl")
  public String userHeadUrl = "";

  /**
   * parseJson narrows a double to this float, so large or very precise values lose digits.
   */
  @SerializedName("coin")
  public float coin;

  @SerializedName("vip")
  public int isVip;

  @SerializedName("vipname")
  public String vipName;

  @SerializedName("isreg")
  public int isIdentityReg;  // 是否已经实名认证

  @SerializedName("name")
  public String cardName;

  @SerializedName("idcard")
  public String cardNumber;


  @SerializedName("birth")
  public String birthdate;   // 实名认证后的出生日期

  @SerializedName("apptoken")
  public String appToken;

  @SerializedName("type")
  public int loginType;

  @SerializedName("province")
  public String province;

  @SerializedName("city")
  public String city;

  /**
   * money, coinShare, isShowWelfareTips, isGivingScore, score and the three lists travel only
   * through Gson and parcels; toString skips them, so after a toString then parseJson round trip
   * they are back at their defaults.
   */
  @SerializedName("money")
  public String money;

  @SerializedName("coinshare")
  public float coinShare;

  @SerializedName("official")
  public int official;

  @SerializedName("agents")
  public int isAgents;

  @SerializedName("userchannelid")
  public String userChannelId;

  @SerializedName("isgivingcoupon")
  public int isShowWelfareTips;

  @SerializedName("isgivingscore")
  public int isGivingScore;

  @SerializedName("score")
  public int score;

  /**
   * Null when Gson sees no "altlist"; a null list stays null through a parcel round trip, since
   * writeTypedList marks it absent and createTypedArrayList then returns null.
   */
  @SerializedName("altlist")
  public List<SubAccountInfo> subAccountInfos;

  @SerializedName("settleaccount")
  public List<BankAccountInfo> bankAccountInfoList;


  @SerializedName("medallist")
  public List<MedalInfo> medalList;//勋章列表

  @SerializedName("isnewuser")
  public int isNewUser;


  @Override
  public String toString() {
    // Seeded with Object's default string so the method still returns something if building the
    // JSON throws.
    String str = super.toString();
    try {
      JSONObject jsonObj = new JSONObject();
      // userId through userHeadUrl are written as "" when null; later string fields such as
      // vipName are passed as they are, and put with a null value removes the key, so a null
      // vipName leaves no "vipName" entry at all.
      jsonObj.put("userId", userId == null ? "" : userId);
      jsonObj.put("userName", userName == null ? "" : userName);
      jsonObj.put("nickName", nickName == null ? "" : nickName);
      jsonObj.put("token", token == null ? "" : token);
      jsonObj.put("sex", sex);
      jsonObj.put("bindPhoneNum", bindPhoneNum == null ? "" : bindPhoneNum);
      jsonObj.put("userHeadUrl", userHeadUrl == null ? "" : userHeadUrl);
      // A NaN or infinite coin makes put throw. The catch then keeps Object's default string.
      jsonObj.put("coin", coin);
      jsonObj.put("isVip", isVip);
      jsonObj.put("vipName", vipName);
      jsonObj.put("isIdentityReg", isIdentityReg);
      jsonObj.put("cardName", cardName);
      jsonObj.put("cardNumber", cardNumber);
      jsonObj.put("birthdate", birthdate);
      jsonObj.put("appToken", appToken);
      jsonObj.put("loginType", loginType);
      jsonObj.put("province", province);
      jsonObj.put("city", city);
      jsonObj.put("official", official);
      jsonObj.put("isAgents", isAgents);
      jsonObj.put("userChannelId", userChannelId);
      jsonObj.put("isNewUser", isNewUser);
      str = jsonObj.toString();
    } catch (Exception e) {
    }
    return str;
  }

  /**
   * Reads the camelCase keys that toString writes, not the server keys Gson uses. A missing string
   * key becomes "" and a missing int becomes 0, so parseJson("{}") gives userId "" and sex 0
   * rather than the initializers "0" and SEX_MEN. Any exception, such as from text that is not a
   * JSON object, returns null instead of a partly filled object.
   */
  public static UserInfo parseJson(String jsonInfo) {
    UserInfo userInfo = null;
    try {
      JSONObject jsonObj = new JSONObject(jsonInfo);
      userInfo = new UserInfo();
      userInfo.setUserId(jsonObj.optString("userId"));
      userInfo.setUserName(jsonObj.optString("userName"));
      userInfo.setNickName(jsonObj.optString("nickName"));
      userInfo.setToken(jsonObj.optString("token"));
      userInfo.setSex(jsonObj.optInt("sex"));
      userInfo.setBindPhoneNum(jsonObj.optString("bindPhoneNum"));
      userInfo.setUserHeadUrl(jsonObj.optString("userHeadUrl"));
      // A missing or non-numeric "coin" gives 0.
      userInfo.setCoin((float) jsonObj.optDouble("coin", 0));
      userInfo.setIsVip(jsonObj.optInt("isVip"));
      userInfo.setVipName(jsonObj.optString("vipName"));
      userInfo.setIsIdentityReg(jsonObj.optInt("isIdentityReg"));
      userInfo.setCardName(jsonObj.optString("cardName"));
      userInfo.setCardNumber(jsonObj.optString("cardNumber"));
      userInfo.setBirthdate(jsonObj.optString("birthdate"));
      userInfo.setAppToken(jsonObj.optString("appToken"));
      userInfo.setLoginType(jsonObj.optInt("loginType"));
      userInfo.setProvince(jsonObj.optString("province"));
      userInfo.setCity(jsonObj.optString("city"));
      userInfo.setOfficial(jsonObj.optInt("official"));
      userInfo.setIsAgents(jsonObj.optInt("isAgents"));
      userInfo.setUserChannelId(jsonObj.optString("userChannelId"));
      userInfo.setIsNewUser(jsonObj.optInt("isNewUser"));
    } catch (Exception e) {
      // Drops an instance that may already have been created before the failure.
      userInfo = null;
    }
    return userInfo;
  }

  /**
   * Used by Gson and parseJson; every field starts at its declared initializer.
   */
  public UserInfo() {
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them. A parcel has no keys, so one
   * swapped or missing read shifts every later value; reading coin before userHeadUrl, for
   * example, would take a string slot as a float.
   */
  public UserInfo(Parcel source) {
    userId = source.readString();
    userName = source.readString();
    nickName = source.readString();
    token = source.readString();
    sex = source.readInt();
    bindPhoneNum = source.readString();
    userHeadUrl = source.readString();
    coin = source.readFloat();
    isVip = source.readInt();
    vipName = source.readString();
    isIdentityReg = source.readInt();
    cardName = source.readString();
    cardNumber = source.readString();
    birthdate = source.readString();
    appToken = source.readString();
    loginType = source.readInt();
    province = source.readString();
    city = source.readString();
    money = source.readString();
    coinShare = source.readFloat();
    official = source.readInt();
    isAgents = source.readInt();
    userChannelId = source.readString();
    isShowWelfareTips = source.readInt();
    isGivingScore = source.readInt();
    score = source.readInt();
    // Each list is rebuilt with its element type's CREATOR, matching writeTypedList on the write
    // side.
    subAccountInfos = source.createTypedArrayList(SubAccountInfo.CREATOR);
    bankAccountInfoList = source.createTypedArrayList(BankAccountInfo.CREATOR);
    medalList = source.createTypedArrayList(MedalInfo.CREATOR);
    isNewUser = source.readInt();
  }

  public static UserInfo fromJson(String jsonInfo) {
    return new Gson().fromJson(jsonInfo, UserInfo.class);
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getNickName() {
    return nickName;
  }

  public void setNickName(String nickName) {
    this.nickName = nickName;
  }

  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public void setSex(int sex) {
    this.sex = sex;
  }

  public String getBindPhoneNum() {
    return bindPhoneNum;
  }

  public void setBindPhoneNum(String phoneNum) {
    this.bindPhoneNum = phoneNum;
  }

  public String getUserHeadUrl() {
    return userHeadUrl;
  }

  public void setUserHeadUrl(String userHeadUrl) {
    this.userHeadUrl = userHeadUrl;
  }

  public float getCoin() {
    return coin;
  }

  public void setCoin(float coin) {
    this.coin = coin;
  }

  public int getIsVip() {
    return isVip;
  }

  public void setIsVip(int isVip) {
    this.isVip = isVip;
  }

  public void setVipName(String vipName) {
    this.vipName = vipName;
  }

  public int getIsIdentityReg() {
    return isIdentityReg;
  }

  public void setIsIdentityReg(int isIdentityReg) {
    this.isIdentityReg = isIdentityReg;
  }

  public void setCardName(String cardName) {
    this.cardName = cardName;
  }

  public void setCardNumber(String cardNumber) {
    this.cardNumber = cardNumber;
  }

  public void setBirthdate(String birthdate) {
    this.birthdate = birthdate;
  }

  public void setAppToken(String apptoken) {this.appToken = apptoken;}

  public void setLoginType(int type) {
    this.loginType = type;
  }

  public void setProvince(String province) {
    this.province = province;
  }

  public void setCity(String city) {
    this.city = city;
  }

  public int getLoginType() {
    return loginType;
  }

  public int getOfficial() {
    return official;
  }

  public void setOfficial(int official) {
    this.official = official;
  }

  public int getIsAgents() {
    return isAgents;
  }

  public void setIsAgents(int isAgents) {
    this.isAgents = isAgents;
  }

  public String getUserChannelId() {
    return userChannelId;
  }

  public void setUserChannelId(String userChannelId) {
    this.userChannelId = userChannelId;
  }

  public List<SubAccountInfo> getSubAccountInfos() { return subAccountInfos; }

  public void setIsNewUser(int isNewUser) {
    this.isNewUser = isNewUser;
  }

  /**
   * No file descriptors are written, so no content flags are reported.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(userId);
    dest.writeString(userName);
    dest.writeString(nickName);
    dest.writeString(token);
    dest.writeInt(sex);
    dest.writeString(bindPhoneNum);
    dest.writeString(userHeadUrl);
    dest.writeFloat(coin);
    dest.writeInt(isVip);
    dest.writeString(vipName);
    dest.writeInt(isIdentityReg);
    dest.writeString(cardName);
    dest.writeString(cardNumber);
    dest.writeString(birthdate);
    dest.writeString(appToken);
    dest.writeInt(loginType);
    dest.writeString(province);
    dest.writeString(city);
    dest.writeString(money);
    dest.writeFloat(coinShare);
    dest.writeInt(official);
    dest.writeInt(isAgents);
    dest.writeString(userChannelId);
    dest.writeInt(isShowWelfareTips);
    dest.writeInt(isGivingScore);
    dest.writeInt(score);
    // Each element writes itself through its own writeToParcel, so element types must be
    // Parcelable.
    dest.writeTypedList(subAccountInfos);
    dest.writeTypedList(bankAccountInfoList);
    dest.writeTypedList(medalList);
    dest.writeInt(isNewUser);
  }

  /**
   * Parcel readers look up this static field to rebuild UserInfo objects; newArray lets them size
   * typed arrays.
   */
  public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
    @Override
    public UserInfo createFromParcel(Parcel source) {
      return new UserInfo(source);
    }

    @Override
    public UserInfo[] newArray(int size) {
      return new UserInfo[size];
    }
  };
}
