/*
 * Holds one rebate record: order, user, payment time, amount, game and role details, a needrole
 * int and a nested SubAccountInfo. fromJson reads the record from JSON, and instances pass between
 * components as a Parcelable. The amount is kept as an int and shown only through
 * getFormattedMoney, which hands it to DeviceInfo.formatMoney. Setters let callers overwrite the
 * order id, user name, time string, amount and app name after parsing. The parcel holds fourteen
 * values, and the Parcel constructor reads them back in the same order.
 */
package com.brivivia.sdk.common.entity;

import app.util.DeviceInfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Description: 返利记录基础数据
 */
public class RebateInfo implements Parcelable {

    @SerializedName("icon")
    public String icon;

    //订单编号
    @SerializedName("orderid")
    public String orderId;

    //用户名
    @SerializedName("username")
    public String userName;

    //交易时间
    @SerializedName("paytime")
    public long payTime;

    //交易时间（字符串）
    @SerializedName("timestring")
    public String timeStr;

    //交易金额
    @SerializedName("money")
    public int money;

    @SerializedName("appid")
    public String appId;

    //游戏名称
    @SerializedName("appname")
    public String appName;

    //描述
    @SerializedName("content")
    public String content;

    //游戏内角色名
    @SerializedName("rolename")
    public String roleName;

    //游戏内角色Id
    @SerializedName("role")
    public String roleId;

    //游戏区服
    @SerializedName("servername")
    public String serverName;

    /**
     * Read as an int from needrole and returned by getNeedRole. A missing key leaves 0.
     */
    @SerializedName("needrole")
    public int needRole;

    /**
     * The JSON key alt holds a nested object that is read into SubAccountInfo. A missing key
     * leaves null, which the parcel carries as null.
     */
    @SerializedName("alt")
    public SubAccountInfo subAccountInfo;

    /**
     * Creates a new Gson on each call. Missing keys leave fields at null or 0, and malformed text
     * throws JsonSyntaxException.
     */
    public static RebateInfo fromJson(String jsonStr) {
        return new Gson().fromJson(jsonStr, RebateInfo.class);
    }

    public String getIcon() {
        return icon;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getPayTime() {
        return payTime;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public void setTimeStr(String timeStr) {
        this.timeStr = timeStr;
    }

    /**
     * Passes the raw int amount to DeviceInfo.formatMoney and returns its text. The int itself has
     * no getter, so every displayed amount goes through that formatter.
     */
    public String getFormattedMoney() {
        return DeviceInfo.formatMoney(money);
    }

    /**
     * The new value is what later getFormattedMoney calls return and what writeToParcel writes.
     */
    public void setMoney(int money) {
        this.money = money;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getContent() {
        return content;
    }

    public String getAppId() {
        return appId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getServerName() {
        return serverName;
    }

    public int getNeedRole() {
        return needRole;
    }

    public SubAccountInfo getSubAccountInfo() {
        return subAccountInfo;
    }

    public RebateInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.icon);
        dest.writeString(this.orderId);
        dest.writeString(this.userName);
        // payTime is a long and money is an int, so the constructor must use readLong and readInt
        // at these same positions.
        dest.writeLong(this.payTime);
        dest.writeString(this.timeStr);
        dest.writeInt(this.money);
        dest.writeString(this.appId);
        dest.writeString(this.appName);
        dest.writeString(this.content);
        dest.writeString(this.roleName);
        dest.writeString(this.roleId);
        dest.writeString(this.serverName);
        dest.writeInt(this.needRole);
        // The nested sub-account is written last together with its class name. The constructor
        // reads it last with SubAccountInfo's class loader.
        dest.writeParcelable(this.subAccountInfo, flags);
    }

    public RebateInfo(Parcel in) {
        this.icon = in.readString();
        this.orderId = in.readString();
        this.userName = in.readString();
        this.payTime = in.readLong();
        this.timeStr = in.readString();
        this.money = in.readInt();
        this.appId = in.readString();
        this.appName = in.readString();
        this.content = in.readString();
        this.roleName = in.readString();
        this.roleId = in.readString();
        this.serverName = in.readString();
        this.needRole = in.readInt();
        this.subAccountInfo = in.readParcelable(SubAccountInfo.class.getClassLoader());
    }

    /**
     * Parcel uses this to rebuild records. newArray returns an array of nulls sized for reading a
     * typed array.
     */
    public static final Parcelable.Creator<RebateInfo> CREATOR = new Parcelable.Creator<RebateInfo>() {
        @Override
        public RebateInfo createFromParcel(Parcel source) {
            return new RebateInfo(source);
        }

        @Override
        public RebateInfo[] newArray(int size) {
            return new RebateInfo[size];
        }
    };
}
