/*
 * Holds the configuration objects fetched for the SDK in one process-wide instance and exposes
 * them through plain getters and setters. Control config feeds most derived reads: the numeric
 * control getters fall back to 0 (the fcm interval to 5) and the text ones to an empty string
 * while controlInfo is null, so callers need no null check before reading a flag. Other config
 * objects are returned as stored and may be null. Only instance creation is locked; field reads
 * and writes are not synchronized.
 */
package app.config;

import com.brivivia.sdk.common.entity.AltIntroInfo;
import com.brivivia.sdk.common.entity.BtgoAppInfo;
import com.brivivia.sdk.common.entity.ChlConfInfo;
import com.brivivia.sdk.common.entity.ControlInfo;
import com.brivivia.sdk.common.entity.GivingScoreInfo;
import com.brivivia.sdk.common.entity.OtherScatteredConfigInfo;
import com.brivivia.sdk.common.entity.RebateIntroInfo;
import com.brivivia.sdk.common.entity.ServiceInfo;
import com.brivivia.sdk.common.entity.UserWelfareConfigInfo;

/**
 * 配置数据存储中心
 */
public class ConfigStore {

    /**
     * Created lazily by getInstance; being public, it can also be set or reset directly.
     */
    public static ConfigStore instance;

    /**
     * Config fields are public and may be null; their getters return them unchanged.
     */
    public ServiceInfo serviceInfo;
    public RebateIntroInfo rebateIntroInfo;
    public ControlInfo controlInfo;
    public AltIntroInfo altIntroInfo;
    public ChlConfInfo chlConfInfo;
    public BtgoAppInfo btgoAppInfo;
    public OtherScatteredConfigInfo scatteredConfigInfo;
    public boolean showWelfareCoupon;

    /**
     * Synchronized so two threads calling at first use get the same instance; every later call
     * also takes the lock.
     */
    public static synchronized ConfigStore getInstance() {
        if (instance == null) {
            instance = new ConfigStore();
        }
        return instance;
    }

    // --- 服务配置 ---

    public ServiceInfo getServiceInfo() { return serviceInfo; }
    public void setServiceInfo(ServiceInfo info) { this.serviceInfo = info; }

    // --- 返利说明 ---

    public RebateIntroInfo getRebateIntroInfo() { return rebateIntroInfo; }
    public void setRebateIntroInfo(RebateIntroInfo info) { this.rebateIntroInfo = info; }

    // --- 控制配置 ---

    public ControlInfo getControlInfo() { return controlInfo; }
    /**
     * Replacing or nulling controlInfo changes every derived getter below at once, since none
     * caches a value.
     */
    public void setControlInfo(ControlInfo info) { this.controlInfo = info; }

    /** 未设置控制配置时返回0 */
    public int getPhoneRegState() {
        return controlInfo != null ? controlInfo.getPhoneregstate() : 0;
    }

    public int getRealNameAuthLoginAfter() {
        return controlInfo != null ? controlInfo.getRealnameauthLoginafter() : 0;
    }

    public int getRealNameAuthPay() {
        return controlInfo != null ? controlInfo.getRealnameauthPay() : 0;
    }

    public int getBindPhoneStatePay() {
        return controlInfo != null ? controlInfo.getBindphonestatePay() : 0;
    }

    public int getRealNameAuthReg() {
        return controlInfo != null ? controlInfo.getRealnameauthReg() : 0;
    }

    public int getFcmState() {
        // Read by CallbackNotifier after login, where only the value 1 lets the next check be
        // scheduled.
        return controlInfo != null ? controlInfo.getFcmstate() : 0;
    }

    /**
     * Unlike the other numeric getters, defaults to 5 without control config. The fcm state then
     * reads 0, so the login check stays off anyway.
     */
    public int getFcmInterval() {
        return controlInfo != null ? controlInfo.getFcminterval() : 5;
    }

    public String getPhoneBindTip() {
        // Text getters fall back to an empty string rather than null while controlInfo is unset;
        // otherwise whatever controlInfo returns is passed through.
        return controlInfo != null ? controlInfo.getPhonebindtip() : "";
    }

    public String getRealNameAuthLoginAfterTip() {
        return controlInfo != null ? controlInfo.getRealnameauthLoginaftertip() : "";
    }

    public String getRealNameAuthPayBeforeTip() {
        return controlInfo != null ? controlInfo.getRealnameauthPaybeforetip() : "";
    }

    public String getRealNameAuthGuide() {
        return controlInfo != null ? controlInfo.getRealnameauthGuide() : "";
    }

    public String getRealNameAuthIntroduce() {
        return controlInfo != null ? controlInfo.getRealnameauthIntroduce() : "";
    }

    public String getRealNameAuthContent() {
        return controlInfo != null ? controlInfo.getRealnameauthContent() : "";
    }

    public AltIntroInfo getAltIntroInfo() { return altIntroInfo; }
    public void setAltIntroInfo(AltIntroInfo altIntro) { this.altIntroInfo = altIntro; }

    public ChlConfInfo getChlConfInfo() { return chlConfInfo; }
    public void setChlConfInfo(ChlConfInfo info) { this.chlConfInfo = info; }

    public void applyWelfareConfig(UserWelfareConfigInfo info) {
    }

    public void clearWelfareConfig(UserWelfareConfigInfo info) {
    }

    public BtgoAppInfo getBtgoAppInfo() { return btgoAppInfo; }
    public void setBtgoAppInfo(BtgoAppInfo info) { this.btgoAppInfo = info; }

    public void applyGivingScore(GivingScoreInfo info) {
    }

    public void setShowWelfareCoupon(boolean show) {
        this.showWelfareCoupon = show;
    }

    public OtherScatteredConfigInfo getScatteredConfigInfo() { return scatteredConfigInfo; }
    public void setScatteredConfigInfo(OtherScatteredConfigInfo info) {
        this.scatteredConfigInfo = info;
    }
}
