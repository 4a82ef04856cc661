/*
 * Holds one gift pack read from a JSON object by fromJson and moves it between Android components
 * as a Parcelable. The SerializedName keys give the JSON names, and several differ from the field
 * names. writeToParcel and the Parcel constructor must list the fields in the same order. That
 * order is not the declaration order, because desc travels after type. The STATE_ constants name
 * the values of state that its own comment lists.
 */
package com.brivivia.sdk.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Description: 礼包信息
 */
public class GiftInfo implements Parcelable {

    /**
     * 可以领取
     */
    public static final int STATE_AVAILABLE = 1;

    /**
     * 已领取
     */
    public static final int STATE_GOT = 2;

    /**
     * 礼包已发放完毕
     */
    public static final int STATE_FINISH = 3;

    /**
     * 充值礼包
     */
    public static final int TYPE_CHARGE_GIFT = 3;

    @SerializedName("id")
    public String id;

    @SerializedName("appid")
    public String appId;

    @SerializedName("giftname")
    public String giftName;

    @SerializedName("giftcontent")
    public String giftContent;

    // 礼包描述
    @SerializedName("desc")
    public String desc;

    /**
     * 总数量
     */
    @SerializedName("totalnumber")
    public int count;

    /**
     * 剩余数量
     */
    @SerializedName("leftnumber")
    public int remain;

    /**
     * Gson puts 1, 2 or 3 here, matching STATE_AVAILABLE, STATE_GOT and STATE_FINISH. A missing
     * key leaves 0, which matches none of them.
     */
    @SerializedName("state")
    // 1 可以领取   2  已领取   3 已发放完毕
    public int state;

    @SerializedName("type")
    public int type;

    /**
     * The JSON key card fills giftCode, so the name in the JSON and the name in code differ.
     */
    @SerializedName("card")
    public String giftCode;

    @SerializedName("method")
    public String method;

    @SerializedName("icon")
    public String iconUrl;

    @SerializedName("expiretime")
    public String expireTime;

    /**
     * Creates a new Gson on each call. Keys missing from the JSON leave their fields at null or 0,
     * unknown keys are ignored, and malformed text throws JsonSyntaxException.
     */
    public static GiftInfo fromJson(String jsonStr) {
        return new Gson().fromJson(jsonStr, GiftInfo.class);
    }

    public String getId() {
        return id;
    }

    public String getGiftName() {
        return giftName;
    }

    public String getGiftContent() {
        return giftContent;
    }

    public int getCount() {
        return count;
    }

    public int getRemain() {
        return remain;
    }

    public int getState() {
        return state;
    }

    public String getGiftCode() {
        return giftCode;
    }

    public String getMethod() {
        return method;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public GiftInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Values go in one after another with no field tags, so the Parcel constructor must read
        // the same types in the same order. A null string is written as null and read back as
        // null.
        dest.writeString(this.id);
        dest.writeString(this.appId);
        dest.writeString(this.giftName);
        dest.writeString(this.giftContent);
        dest.writeInt(this.count);
        dest.writeInt(this.remain);
        dest.writeInt(this.state);
        dest.writeInt(this.type);
        // desc is written here, after type, rather than in its declared position, and the reading
        // constructor follows this order.
        dest.writeString(this.desc);
        dest.writeString(this.giftCode);
        dest.writeString(this.method);
        dest.writeString(this.iconUrl);
        dest.writeString(this.expireTime);
    }

    /**
     * Reads the values in exactly the order writeToParcel wrote them. Any other order would shift
     * values into the wrong fields or read an int where a string was written.
     */
    public GiftInfo(Parcel in) {
        this.id = in.readString();
        this.appId = in.readString();
        this.giftName = in.readString();
        this.giftContent = in.readString();
        this.count = in.readInt();
        this.remain = in.readInt();
        this.state = in.readInt();
        this.type = in.readInt();
        this.desc = in.readString();
        this.giftCode = in.readString();
        this.method = in.readString();
        this.iconUrl = in.readString();
        this.expireTime = in.readString();
    }

    /**
     * Parcel uses this to rebuild instances. newArray returns an array of nulls sized for reading
     * a typed array.
     */
    public static final Creator<GiftInfo> CREATOR = new Creator<GiftInfo>() {
        @Override
        public GiftInfo createFromParcel(Parcel source) {
            return new GiftInfo(source);
        }

        @Override
        public GiftInfo[] newArray(int size) {
            return new GiftInfo[size];
        }
    };
}
