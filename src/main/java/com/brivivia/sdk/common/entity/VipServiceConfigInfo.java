/*
 * Holds the VIP customer service settings read from JSON through Gson's serialized names: tips
 * text, nickname, gender, avatar, QQ and WeChat contact. The class is passed between Android
 * components as a Parcelable. Gson fills the public fields directly, and the getters only read
 * them. The parcel constructor rebuilds an instance by reading the values back in the exact order
 * writeToParcel wrote them.
 */
package com.brivivia.sdk.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 【VIP客服配置】
 */
public class VipServiceConfigInfo implements Parcelable {

    /**
     * 客服提示文案
     */
    @SerializedName("service_tips")
    public String serviceTips;
    /**
     * 客服昵称
     */
    @SerializedName("service_nickname")
    public String serviceNickname;
    /**
     * 客服性别
     */
    @SerializedName("service_gender")
    public int serviceGender;
    /**
     * 客服头像
     */
    @SerializedName("service_avatar")
    public String serviceAvatar;
    /**
     * qq
     */
    @SerializedName("service_qq")
    public String serviceQq;
    /**
     * 微信
     */
    @SerializedName("service_wx")
    public String serviceWx;

    public String getServiceTips() {
        return serviceTips;
    }

    public String getServiceNickname() {
        return serviceNickname;
    }

    public int getServiceGender() {
        return serviceGender;
    }

    public String getServiceAvatar() {
        return serviceAvatar;
    }

    public String getServiceQq() {
        return serviceQq;
    }

    public String getServiceWx() {
        return serviceWx;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Five strings and one int are written in a fixed sequence, and the Parcel constructor
        // reads them in that same sequence, so adding or reordering a field means changing both
        // places together or every later value shifts.
        dest.writeString(this.serviceTips);
        dest.writeString(this.serviceNickname);
        dest.writeInt(this.serviceGender);
        dest.writeString(this.serviceAvatar);
        dest.writeString(this.serviceQq);
        dest.writeString(this.serviceWx);
    }

    public VipServiceConfigInfo() {
    }

    /**
     * Reads the fields back in writeToParcel's order; serviceGender is the only int and is read
     * third.
     */
    public VipServiceConfigInfo(Parcel in) {
        this.serviceTips = in.readString();
        this.serviceNickname = in.readString();
        this.serviceGender = in.readInt();
        this.serviceAvatar = in.readString();
        this.serviceQq = in.readString();
        this.serviceWx = in.readString();
    }

    /**
     * The platform uses this Creator to rebuild instances from a parcel and to size arrays of them
     * when a list is unparceled.
     */
    public static final Parcelable.Creator<VipServiceConfigInfo> CREATOR = new Parcelable.Creator<VipServiceConfigInfo>() {
        @Override
        public VipServiceConfigInfo createFromParcel(Parcel source) {
            return new VipServiceConfigInfo(source);
        }

        @Override
        public VipServiceConfigInfo[] newArray(int size) {
            return new VipServiceConfigInfo[size];
        }
    };
}
