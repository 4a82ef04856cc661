/*
 * Subclasses supply the operator that lists download files, the config that gives the notification
 * icon, and the log-file settings. operator and config are built in onCreate, before any
 * onStartCommand, and each start recounts the list and passes the counts on.
 */
package com.brivivia.framework.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.brivivia.framework.debug.LogUtil;
import com.brivivia.framework.download.core.DownloadFile;
import com.brivivia.framework.download.core.IConfig;
import com.brivivia.framework.download.core.IOperator;
import com.brivivia.framework.utils.FileUtil;

import java.io.FileWriter;
import java.io.IOException;

/**
 * 下载服务：下载列表每次变化时被 startService 唤起，统计下载中与等待中的数量交给
 * onDownloadingCountChange，数量为 0 时停止自己。
 */
public abstract class BaseDownloadService extends Service {

    public IOperator operator;
    public IConfig config;

    public abstract IOperator createOperator();

    public abstract IConfig createConfig();

    public abstract String getLogFilePath();

    public abstract boolean needSaveLog();

    @Override
    public void onCreate() {
        super.onCreate();
        operator = createOperator();
        config = createConfig();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int downloading = 0;
        int waiting = 0;
        // Any state other than STATE_DOWNLOADING counts as waiting.
        for (DownloadFile file : operator.getDownloadFiles()) {
            if (file.state == DownloadFile.STATE_DOWNLOADING) {
                downloading++;
            } else {
                waiting++;
            }
        }
        onDownloadingCountChange(downloading, waiting, config.getNotifyDrawableId());
        if (downloading + waiting == 0) {
            // stopSelf(startId) stops the service only if no later start has arrived, so a newer
            // request keeps it alive to count again.
            stopSelf(startId);
        }
        // The system does not restart the service after killing it; the next startService brings
        // it back.
        return START_NOT_STICKY;
    }

    public void onDownloadingCountChange(int downloadingCount, int waitingCount, int notifyDrawableId) {
        String line = "downloading=" + downloadingCount + " waiting=" + waitingCount;
        LogUtil.d(line);
        if (needSaveLog()) {
            try {
                FileUtil.createFolder(getLogFilePath());
                // Opened in append mode, so each call adds one line such as '<millis>
                // downloading=1 waiting=2' to the file.
                FileWriter writer = new FileWriter(getLogFilePath(), true);
                writer.write(System.currentTimeMillis() + " " + line + "\n");
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the service is only started, never bound.
        return null;
    }
}
