package com.brivivia.framework.download.core;

// 下载服务的配置
public interface IConfig {

    /** 通知栏图标，0 表示用默认图标 */
    int getNotifyDrawableId();
}
