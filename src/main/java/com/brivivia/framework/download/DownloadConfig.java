/*
 * Supplies the download notification icon, taking the application's icon resource id from the
 * context when constructed.
 */
package com.brivivia.framework.download;

import android.content.Context;

import com.brivivia.framework.download.core.IConfig;

// 默认配置：通知栏用应用图标
public class DownloadConfig implements IConfig {

    /**
     * Public, so a caller can replace the default icon id after construction.
     */
    public int notifyDrawableId;

    public DownloadConfig(Context context) {
        notifyDrawableId = context.getApplicationInfo().icon;
    }

    @Override
    public int getNotifyDrawableId() {
        return notifyDrawableId;
    }
}
