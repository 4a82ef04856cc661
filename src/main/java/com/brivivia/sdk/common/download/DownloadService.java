/*
 * Runs the download queue as an Android service on top of the framework's base download service,
 * supplying its operator, config and log path. It turns changes in queue size into a foreground
 * notification. Whenever the downloading or waiting count changes, it lists the display names of
 * the queued files in that one notification. Once both counts reach zero, it leaves the foreground
 * state and removes the notification.
 */
package com.brivivia.sdk.common.download;

import sdk.lib.base.core.download.DownloadOperator;
import app.stats.DownloadQueue;
import app.util.ResIds;
import app.util.StoragePaths;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.brivivia.framework.download.BaseDownloadService;
import com.brivivia.framework.download.DownloadConfig;
import com.brivivia.framework.download.core.DownloadFile;
import com.brivivia.framework.download.core.IConfig;
import com.brivivia.framework.download.core.IOperator;

import java.util.ArrayList;

public class DownloadService extends BaseDownloadService {

  @Override
  public IOperator createOperator() {
    return new DownloadOperator(this);
  }

  @Override
  public IConfig createConfig() {
    return new DownloadConfig(this);
  }

  @Override
  public String getLogFilePath() {
    return StoragePaths.logFile;
  }

  @Override
  public boolean needSaveLog() {
    return false;
  }

  @Override
  public void onDownloadingCountChange(int downloadingCount, int waitingCount, int notifyDrawableId) {
    super.onDownloadingCountChange(downloadingCount, waitingCount, notifyDrawableId);
    if (downloadingCount + waitingCount > 0) {// 有下载任务
      StringBuilder info = new StringBuilder();
      // 通知栏通知
      ArrayList<DownloadFile> files = DownloadQueue.getDownloadFiles();
      if (files != null) {
        int size = files.size();
        // Joins display names with a full-width comma and no trailing separator, so files A, B and
        // C give "A，B，C". A null or empty queue leaves the text empty while the title still shows.
        for (int i = 0; i < size; i++) {
          info.append(files.get(i).getDisplayName());
          if (i + 1 < size) {
            info.append("，");
          }
        }
      }
      showForegroundNotification("正在下载", info.toString(), notifyDrawableId);
    } else {
      // Passing true removes the notification as the service leaves the foreground.
      stopForeground(true);
    }
  }

  /** 前台Service */
  public final void showForegroundNotification(String title, String content, int notifyDrawableId) {
    Notification.Builder builder = new Notification.Builder(this);
    // A zero or negative id means no icon was supplied, so the default notify drawable is used
    // instead.
    builder.setSmallIcon(notifyDrawableId <= 0 ? ResIds.DrawableRes.notifyIcon : notifyDrawableId); //设置图标
    builder.setContentTitle(title); //设置标题
    builder.setContentText(content); //设置内容
    // From Android 8.0 a notification must name a channel. Creating a channel that already exists
    // does not add another one, so this block can run on every call.
    if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.O) { //Android 8.0+ 设置通道ID(必须)
      String CHANNEL_ID= "btgo_chl_01";
      String CHANNEL_NAME= "btgo_chl_download";
      builder.setChannelId(CHANNEL_ID);
      //创建通道
      NotificationChannel notificationChannel=new NotificationChannel(CHANNEL_ID,CHANNEL_NAME,NotificationManager.IMPORTANCE_DEFAULT);
      notificationChannel.enableLights(false);
      notificationChannel.enableVibration(false);
      notificationChannel.setShowBadge(false);
      notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
      NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
      notificationManager.createNotificationChannel(notificationChannel);
    }
    //创建Notification
    Notification notification = builder.build(); //Android 4.1+
    // The fixed id 1 means each call replaces the same notification rather than adding a new one.
    startForeground(1, notification);
  }
}
