/*
 * Describes one VIP option as read from a JSON array element: prices kept as strings, a level
 * number, two flags and an icon. VipInfo parcels lists of these through writeTypedList and
 * rebuilds them with this CREATOR, so writeToParcel and the Parcel constructor must stay in step
 * field by field.
 */
package com.brivivia.sdk.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * vip选项
 */
public class VipOptionInfo implements Parcelable {

    /**
     * The field name differs from its JSON key "monthdesc"; getTitle is the getter that exposes
     * it.
     */
    @SerializedName("monthdesc")
    public String title;
    /**
     * Prices and the money amount stay as the strings received; nothing here parses them into
     * numbers.
     */
    @SerializedName("price")
    public String price;
    @SerializedName("originalprice")
    public String oldPrice;
    @SerializedName("money")
    public String moneyStr;
    @SerializedName("coin")
    public String rebateCoin;
    /**
     * Int from "vip_level", 0 when the key is absent.
     */
    @SerializedName("vip_level")
    public int vipLevel;
    /**
     * 是否为推荐
     */
    @SerializedName("isrecommend")
    public boolean isRecommend;

    /**
     * 是否为优惠
     */
    @SerializedName("isdiscount")
    public boolean isDiscount;

    /**
     * 图标
     */
    @SerializedName("icon")
    public String vipGradeIcon;

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getMoneyStr() {
        return moneyStr;
    }

    public String getRebateCoin() {
        return rebateCoin;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public boolean isRecommend() {
        return isRecommend;
    }

    public boolean isDiscount() {
        return isDiscount;
    }

    public String getVipGradeIcon() {
        return vipGradeIcon;
    }

    public VipOptionInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.price);
        dest.writeString(this.oldPrice);
        dest.writeString(this.moneyStr);
        dest.writeString(this.rebateCoin);
        dest.writeInt(this.vipLevel);
        // Each boolean goes into the parcel as one byte, 1 for true and 0 for false. The reader
        // turns any non-zero byte back into true.
        dest.writeByte(this.isRecommend ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isDiscount ? (byte) 1 : (byte) 0);
        dest.writeString(this.vipGradeIcon);
    }

    public VipOptionInfo(Parcel in) {
        this.title = in.readString();
        this.price = in.readString();
        this.oldPrice = in.readString();
        this.moneyStr = in.readString();
        this.rebateCoin = in.readString();
        this.vipLevel = in.readInt();
        this.isRecommend = in.readByte() != 0;
        this.isDiscount = in.readByte() != 0;
        this.vipGradeIcon = in.readString();
    }

    public static final Creator<VipOptionInfo> CREATOR = new Creator<VipOptionInfo>() {
        @Override
        public VipOptionInfo createFromParcel(Parcel source) {
            return new VipOptionInfo(source);
        }

        @Override
        public VipOptionInfo[] newArray(int size) {
            return new VipOptionInfo[size];
        }
    };
}
