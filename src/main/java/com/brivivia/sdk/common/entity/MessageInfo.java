/*
 * Gson model for one message: each @SerializedName ties a field to its JSON key. Keys absent from
 * the JSON leave the field null, or 0 for time.
 */
package com.brivivia.sdk.common.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 消息数据（cmd 501 列表项）
 */
public class MessageInfo {

    @SerializedName("title")
    public String title;

    // HTML 内容
    @SerializedName("content")
    public String content;

    /**
     * Numeric time, kept alongside timestring, which is ready-made display text.
     */
    @SerializedName("time")
    public long time;

    @SerializedName("timestring")
    public String timeStr;

    // 跳转按钮文字（HTML）
    @SerializedName("acttxt")
    public String jumpText;

    /**
     * Nested object parsed by Gson as JumpInfo.
     */
    @SerializedName("actobj")
    public JumpInfo jumpInfo;

    // 操作按钮列表
    @SerializedName("buttonlist")
    public List<MsgButtonInfo> buttons;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public String getJumpText() {
        return jumpText;
    }

    public JumpInfo getJumpInfo() {
        return jumpInfo;
    }

    public List<MsgButtonInfo> getButtons() {
        return buttons;
    }
}
