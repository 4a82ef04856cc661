/*
 * Receives state changes and error codes for one DownloadFile, using DownloadFile's constants.
 */
package com.brivivia.framework.download.core;

// 下载状态与进度回调，在主线程调用
public interface IProgressListener {

    void onProgressChanged(DownloadFile file, int state);

    void onError(DownloadFile file, int errorId);
}
