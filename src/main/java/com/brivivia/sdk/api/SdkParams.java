/*
 * Mutable holder for SDK start-up values, with a getter and setter for each; appId and channelId
 * are longs.
 */
package com.brivivia.sdk.api;

/**
 * 初始化参数：appId、appKey、屏幕方向（0横屏 1竖屏）、渠道号
 */
public class SdkParams {

    public long appId;
    public String appKey;
    /**
     * No check is made that the value is 0 or 1.
     */
    public int orientation;
    public long channelId;

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    @Override
    public String toString() {
        // Prints all four fields, with appKey as it is.
        return "SdkParams{appId=" + appId + ", appKey=" + appKey + ", orientation=" + orientation
                + ", channelId=" + channelId + "}";
    }
}
