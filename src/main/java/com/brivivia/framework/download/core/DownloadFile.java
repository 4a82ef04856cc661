/*
 * Describes one download as mutable public fields. Every task starts in STATE_WAITING, and its
 * listener is stored with it for progress callbacks.
 */
package com.brivivia.framework.download.core;

import java.io.File;

// 一个下载任务：地址、保存路径、状态与进度(百分比)
public class DownloadFile {

    public static final int STATE_WAITING = 2;
    public static final int STATE_DOWNLOADING = 3;
    public static final int STATE_FAILED = 4;
    public static final int STATE_FINISHED = 5;

    public static final int ERROR_DOWNLOAD = 1;

    public String url;
    public String path;
    public int state = STATE_WAITING;
    public int progress;
    public IProgressListener listener;

    public DownloadFile(String url, String path, IProgressListener listener) {
        this.url = url;
        this.path = path;
        this.listener = listener;
    }

    /**
     * Last path segment only, so "dl/b.apk" gives "b.apk".
     */
    public String getDisplayName() {
        return new File(path).getName();
    }
}
