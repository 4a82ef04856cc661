/*
 * Runs file downloads one at a time on a single worker thread and keeps a shared list of the files
 * waiting or in progress. download adds a file to the list and queues transfer; transfer writes to
 * a .tmp file, renames it into place on success and then removes the file from the list. Every
 * state and progress change is posted to the main thread for the file's own listener and the
 * global one. Each change to the list starts DownloadService again so it can show the current
 * count; start must run first because notifyService uses the stored context.
 */
package app.stats;

import app.util.ImageLoader;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.brivivia.framework.download.core.DownloadFile;
import com.brivivia.framework.download.core.IProgressListener;
import com.brivivia.framework.http.HttpClientExecutor;
import com.brivivia.framework.utils.FileUtil;
import com.brivivia.sdk.common.download.DownloadService;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载管理：文件在一个工作线程上依次下载，记录状态与进度，在主线程通知监听者，
 * 列表每次变化时唤起 DownloadService 显示下载数量。
 */
public class DownloadQueue {

    public static Context context;
    public static IProgressListener globalListener;
    /**
     * Guarded by synchronizing on itself, since the worker thread removes entries while callers
     * add entries and copy the list.
     */
    public static final ArrayList<DownloadFile> files = new ArrayList<>();
    /**
     * A single thread, so downloads run strictly in the order download was called.
     */
    public static final ExecutorService worker = Executors.newSingleThreadExecutor();
    public static final Handler handler = new Handler(Looper.getMainLooper());

    /** listener 收到所有文件的回调，可为 null */
    public static void start(Context ctx, IProgressListener listener) {
        // Keeps the application context so the static field never holds an Activity.
        context = ctx.getApplicationContext();
        globalListener = listener;
    }

    /** 等待中和下载中的文件 */
    public static ArrayList<DownloadFile> getDownloadFiles() {
        synchronized (files) {
            return new ArrayList<>(files);
        }
    }

    public static void download(String url, String path, IProgressListener listener) {
        final DownloadFile file = new DownloadFile(url, path, listener);
        synchronized (files) {
            files.add(file);
        }
        notifyService();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                transfer(file);
            }
        });
    }

    public static void transfer(final DownloadFile file) {
        file.state = DownloadFile.STATE_DOWNLOADING;
        post(file, DownloadFile.STATE_DOWNLOADING);
        notifyService();
        // Writing under a temporary name keeps a partial file from appearing at the final path.
        String temp = file.path + ".tmp";
        ImageLoader.FileDownloadListener listener = new ImageLoader.FileDownloadListener(temp) {
            long loaded;

            @Override
            public void onProgressChanged(byte[] bytes, int offset, int length, int total) {
                super.onProgressChanged(bytes, offset, length, total);
                loaded += length;
                // Whole percent of total, e.g. 3000 of 12000 bytes gives 25; loaded is a long so
                // the multiply cannot overflow, and a total of 0 or less leaves it at 0. A post
                // goes out only when the percent changes, not on every chunk.
                int progress = total > 0 ? (int) (loaded * 100 / total) : 0;
                if (progress != file.progress) {
                    file.progress = progress;
                    post(file, DownloadFile.STATE_DOWNLOADING);
                }
            }
        };
        HttpClientExecutor.downloadInCurrThread(new ImageLoader.DownloadRequest(file.url), listener);
        // Success needs both a download with no failure and a successful rename; otherwise the
        // temp file is deleted and the file ends as failed.
        boolean ok = !listener.hasFailed() && FileUtil.rename(temp, file.path);
        if (!ok) {
            FileUtil.deleteFile(temp);
        }
        file.state = ok ? DownloadFile.STATE_FINISHED : DownloadFile.STATE_FAILED;
        synchronized (files) {
            files.remove(file);
        }
        notifyService();
        post(file, file.state);
    }

    public static void post(final DownloadFile file, final int state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The file's own listener and the global one each get the event, and either may be
                // null. A failed state goes to onError; every other state goes to
                // onProgressChanged.
                for (IProgressListener listener : new IProgressListener[]{file.listener, globalListener}) {
                    if (listener == null) {
                        continue;
                    }
                    if (state == DownloadFile.STATE_FAILED) {
                        listener.onError(file, DownloadFile.ERROR_DOWNLOAD);
                    } else {
                        listener.onProgressChanged(file, state);
                    }
                }
            }
        });
    }

    public static void notifyService() {
        try {
            context.startService(new Intent(context, DownloadService.class));
        } catch (IllegalStateException e) {
            // Android 8.0 起应用在后台时不能启动服务，此时只是不显示通知
            e.printStackTrace();
        }
    }
}
