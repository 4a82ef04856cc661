/*
 * Gathers assorted configuration values from one JSON object: a package name, an in-SDK rebate
 * flag, four tip texts and a nested VipServiceConfigInfo. fromJson reads these values, and
 * instances pass between components as a Parcelable. The parcel holds a string, an int, four
 * strings and then the nested object, and the Parcel constructor reads them back in that same
 * order. The getters only read fields, and no method here changes them after parsing.
 */
package com.brivivia.sdk.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Description: 其它散落的数据配置
 */
public class OtherScatteredConfigInfo implements Parcelable {

    @SerializedName("android_btgo_pkgname")
    public String appPackageName;

    /**
     * Gson fills this int from apply_fanli_insdk. A missing key leaves 0, and a JSON true or false
     * cannot be read into an int field.
     */
    @SerializedName("apply_fanli_insdk")//是否在SDK内申请返利
    public int isRebateInSdk;

    @SerializedName("apply_fanli_tips")//申请返利，浮窗提示
    public String floatViewRebateTips;

    @SerializedName("apply_fanli_downloadtips")//申请返利，下载提示
    public String floatViewRebateDownloadTips;

    @SerializedName("warning_tip")//提示语
    public String warningTip;

    @SerializedName("recharge_tips")//充值提示语
    public String rechargeTips;

    /**
     * The nested vip_service_conf object is read into VipServiceConfigInfo through that class's
     * own field mapping. A missing key leaves null.
     */
    @SerializedName("vip_service_conf")//VIP特权信息
    public VipServiceConfigInfo vipServiceConfigInfo;

    /**
     * Creates a new Gson on each call. Missing keys leave fields at null or 0, and malformed text
     * throws JsonSyntaxException.
     */
    public static OtherScatteredConfigInfo fromJson(String jsonStr) {
        return new Gson().fromJson(jsonStr, OtherScatteredConfigInfo.class);
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public int getIsRebateInSdk() {
        return isRebateInSdk;
    }

    public String getFloatViewRebateTips() {
        return floatViewRebateTips;
    }

    public String getFloatViewRebateDownloadTips() {
        return floatViewRebateDownloadTips;
    }

    public String getWarningTip() {
        return warningTip;
    }

    public String getRechargeTips() {
        return rechargeTips;
    }

    public VipServiceConfigInfo getVipServiceConfigInfo() {
        return vipServiceConfigInfo;
    }

    public OtherScatteredConfigInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appPackageName);
        dest.writeInt(this.isRebateInSdk);
        dest.writeString(this.floatViewRebateTips);
        dest.writeString(this.floatViewRebateDownloadTips);
        dest.writeString(this.warningTip);
        dest.writeString(this.rechargeTips);
        // The nested config is written last with its class name. The constructor reads it last
        // using VipServiceConfigInfo's class loader, and a null value comes back as null.
        dest.writeParcelable(this.vipServiceConfigInfo, flags);
    }

    public OtherScatteredConfigInfo(Parcel in) {
        this.appPackageName = in.readString();
        this.isRebateInSdk = in.readInt();
        this.floatViewRebateTips = in.readString();
        this.floatViewRebateDownloadTips = in.readString();
        this.warningTip = in.readString();
        this.rechargeTips = in.readString();
        this.vipServiceConfigInfo = in.readParcelable(VipServiceConfigInfo.class.getClassLoader());
    }

    public static final Creator<OtherScatteredConfigInfo> CREATOR = new Creator<OtherScatteredConfigInfo>() {
        @Override
        public OtherScatteredConfigInfo createFromParcel(Parcel source) {
            return new OtherScatteredConfigInfo(source);
        }

        @Override
        public OtherScatteredConfigInfo[] newArray(int size) {
            return new OtherScatteredConfigInfo[size];
        }
    };
}
