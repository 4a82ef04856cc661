/*
 * Carries two tips, each an image address paired with a JumpInfo jump target. The tips are read
 * from JSON by fromJson and passed between components as a Parcelable. The nested JumpInfo objects
 * are written with writeParcelable and read back with JumpInfo's class loader. The four writes and
 * four reads must therefore stay in the same sequence.
 */
package com.brivivia.sdk.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Description:赠送平台币结构体
 */
public class GivingScoreInfo implements Parcelable {

    @SerializedName("tip1_img")//提示1图片地址
    public String tip1Img;

    @SerializedName("tip1_actobj")//提示1图片跳转
    public JumpInfo tip1Actobj;

    @SerializedName("tip2_img")//提示2图片地址
    public String tip2Img;

    @SerializedName("tip2_actobj")//提示2图片跳转
    public JumpInfo tip2Actobj;

    /**
     * A tip1_actobj or tip2_actobj object in the JSON becomes a JumpInfo through that class's own
     * SerializedName keys. A missing key leaves the field null.
     */
    public static GivingScoreInfo fromJson(String jsonStr) {
        return new Gson().fromJson(jsonStr, GivingScoreInfo.class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.tip1Img);
        // writeParcelable stores the JumpInfo's class name before its values. A null JumpInfo is
        // written as null and comes back as null.
        dest.writeParcelable(this.tip1Actobj, flags);
        dest.writeString(this.tip2Img);
        dest.writeParcelable(this.tip2Actobj, flags);
    }

    public GivingScoreInfo() {
    }

    public GivingScoreInfo(Parcel in) {
        this.tip1Img = in.readString();
        // JumpInfo's class loader is passed so that readParcelable can load the class named in the
        // parcel and find its CREATOR.
        this.tip1Actobj = in.readParcelable(JumpInfo.class.getClassLoader());
        this.tip2Img = in.readString();
        this.tip2Actobj = in.readParcelable(JumpInfo.class.getClassLoader());
    }

    public static final Creator<GivingScoreInfo> CREATOR = new Creator<GivingScoreInfo>() {
        @Override
        public GivingScoreInfo createFromParcel(Parcel source) {
            return new GivingScoreInfo(source);
        }

        @Override
        public GivingScoreInfo[] newArray(int size) {
            return new GivingScoreInfo[size];
        }
    };
}
