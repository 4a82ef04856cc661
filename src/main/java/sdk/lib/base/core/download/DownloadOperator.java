/*
 * Hands the download service the list held by DownloadQueue; the service passed in is not kept.
 */
package sdk.lib.base.core.download;

import app.stats.DownloadQueue;

import android.app.Service;

import com.brivivia.framework.download.core.DownloadFile;
import com.brivivia.framework.download.core.IOperator;

import java.util.ArrayList;

// 下载服务读取 DownloadQueue 的下载列表
public class DownloadOperator implements IOperator {

    public DownloadOperator(Service service) {
    }

    @Override
    public ArrayList<DownloadFile> getDownloadFiles() {
        // Each call asks DownloadQueue again.
        return DownloadQueue.getDownloadFiles();
    }
}
