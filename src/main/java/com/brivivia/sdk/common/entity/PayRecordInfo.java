/*
 * Holds one recharge record: an order id, an int amount, payment and target descriptions, a tip,
 * and the time both as a long and as a display string. SerializedName gives Gson the JSON names.
 * Instances pass between components as a Parcelable written in the order string, int, three
 * strings, long, string. The Parcel constructor must read back that same sequence.
 */
package com.brivivia.sdk.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Description: 充值明细实体数据
 */
public class PayRecordInfo implements Parcelable {

    @SerializedName("orderid")
    public String orderId;

    @SerializedName("money")
    public int money;

    @SerializedName("paytypedesc")
    public String payTypeDesc;

    @SerializedName("targetdesc")
    public String targetDesc;

    @SerializedName("tip")
    public String tip;

    /**
     * time and timestring come from separate keys, so nothing here keeps them consistent. No
     * getter exposes the long, and getTimeStr returns only the string form.
     */
    @SerializedName("time")
    public long time;

    @SerializedName("timestring")
    public String timeStr;

    public String getOrderId() {
        return orderId;
    }

    public int getMoney() {
        return money;
    }

    public String getPayTypeDesc() {
        return payTypeDesc;
    }

    public String getTargetDesc() {
        return targetDesc;
    }

    public String getTip() {
        return tip;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public PayRecordInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.orderId);
        dest.writeInt(this.money);
        dest.writeString(this.payTypeDesc);
        dest.writeString(this.targetDesc);
        dest.writeString(this.tip);
        // writeLong takes eight bytes where writeInt takes four. The constructor therefore uses
        // readLong here, and readInt would misread the final string.
        dest.writeLong(this.time);
        dest.writeString(this.timeStr);
    }

    public PayRecordInfo(Parcel in) {
        this.orderId = in.readString();
        this.money = in.readInt();
        this.payTypeDesc = in.readString();
        this.targetDesc = in.readString();
        this.tip = in.readString();
        this.time = in.readLong();
        this.timeStr = in.readString();
    }

    /**
     * Parcel uses this to rebuild records. newArray returns an array of nulls sized for reading a
     * typed array.
     */
    public static final Parcelable.Creator<PayRecordInfo> CREATOR = new Parcelable.Creator<PayRecordInfo>() {
        @Override
        public PayRecordInfo createFromParcel(Parcel source) {
            return new PayRecordInfo(source);
        }

        @Override
        public PayRecordInfo[] newArray(int size) {
            return new PayRecordInfo[size];
        }
    };
}
