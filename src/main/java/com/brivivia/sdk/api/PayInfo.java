/*
 * Carries one payment request between components as a Parcelable: money, purchase count, order,
 * role, server and extra fields. Some fields have only a setter or only a getter, so the rest are
 * set through the public fields or come in from a parcel. writeToParcel and the Parcel constructor
 * must keep the same field order.
 */
package com.brivivia.sdk.api;

import app.util.DeviceInfo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 支付参数，金额单位为分
 */
public class PayInfo implements Parcelable {

    /**
     * Whole fen; getMoneyYuan and getCoinOfMoney both derive from it.
     */
    public int money;
    public int buyNum;
    public String orderId;
    public String roleId;
    public String roleName;
    public String roleLevel;
    public String serverId;
    public String serverName;
    public String ext;
    public String coupon;
    public String serverPayData;
    public String goodsId;
    public String altId;
    public String altAppId;

    public PayInfo() {
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    /**
     * 金额（元），如 650 分得到 "6.5"
     */
    public String getMoneyYuan() {
        // Formatting is delegated to DeviceInfo.formatMoney with the raw fen value.
        return DeviceInfo.formatMoney(money);
    }

    /**
     * 1元兑1平台币
     */
    public float getCoinOfMoney() {
        // Dividing by the float 100f keeps the fraction: 650 gives 6.5, where int division would
        // give 6.
        return money / 100f;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public void setServerPayData(String serverPayData) {
        this.serverPayData = serverPayData;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getAltId() {
        return altId;
    }

    public String getAltAppId() {
        return altAppId;
    }

    /**
     * 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Two ints, then twelve strings. The Parcel constructor reads them back in exactly this
        // order, so a new field must go in the same place in both.
        dest.writeInt(this.money);
        dest.writeInt(this.buyNum);
        dest.writeString(this.orderId);
        dest.writeString(this.roleId);
        dest.writeString(this.roleName);
        dest.writeString(this.roleLevel);
        dest.writeString(this.serverId);
        dest.writeString(this.serverName);
        dest.writeString(this.ext);
        dest.writeString(this.coupon);
        dest.writeString(this.serverPayData);
        dest.writeString(this.goodsId);
        dest.writeString(this.altId);
        dest.writeString(this.altAppId);
    }

    /**
     * Reads the fields in writeToParcel's order; a mismatch would shift every later value into the
     * wrong field.
     */
    public PayInfo(Parcel in) {
        this.money = in.readInt();
        this.buyNum = in.readInt();
        this.orderId = in.readString();
        this.roleId = in.readString();
        this.roleName = in.readString();
        this.roleLevel = in.readString();
        this.serverId = in.readString();
        this.serverName = in.readString();
        this.ext = in.readString();
        this.coupon = in.readString();
        this.serverPayData = in.readString();
        this.goodsId = in.readString();
        this.altId = in.readString();
        this.altAppId = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild PayInfo objects and arrays from a Parcel, such as when one
     * is passed in an Intent.
     */
    public static final Creator<PayInfo> CREATOR = new Creator<PayInfo>() {
        @Override
        public PayInfo createFromParcel(Parcel source) {
            return new PayInfo(source);
        }

        @Override
        public PayInfo[] newArray(int size) {
            return new PayInfo[size];
        }
    };
}
