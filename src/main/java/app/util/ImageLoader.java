/*
 * Shows remote images in ImageView widgets using three layers: a memory cache of soft references
 * keyed by url, a file under the save path, and a network download run on a thread pool. loadImage
 * answers from memory at once; otherwise it records the url in loadingInfos and submits a
 * LoadTask, or adds the request to waitingLists when that url is already loading. The task decodes
 * the saved file or downloads it, caches the bitmap and calls sendResult, whose message reaches
 * the handler, which shows the bitmap or error image for the requester and every waiter. Tasks the
 * pool rejects are parked in queuedTasks and resubmitted one at a time as tasks finish.
 * downloadFile is a separate blocking download that reports through DownloadCallback.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import app.ui.common.ApiRequest;

import com.brivivia.framework.debug.LogUtil;
import com.brivivia.framework.http.HttpClientExecutor;
import com.brivivia.framework.utils.FileUtil;
import com.brivivia.framework.utils.MD5Util;
import com.brivivia.framework.utils.SDCardUtil;
import com.brivivia.framework.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageLoader {
	public static final String TAG = ImageLoader.class.getSimpleName();

	// 内存缓存对象
	public final HashMap<String, SoftReference<Bitmap>> memoryCache = new LinkedHashMap<>(
			20, 0.75f, true);

	// 图片下载中在等待的列表
	public LinkedHashMap<String, List<LoaderInfo>> waitingLists = new LinkedHashMap<>(0);

	// 任务池中在等待的列表
	public ConcurrentHashMap<String, LoadTask> queuedTasks = new ConcurrentHashMap<String, LoadTask>(0);

	// 正在下载的图片
	public ConcurrentHashMap<String, LoaderInfo> loadingInfos = new ConcurrentHashMap<String, LoaderInfo>(0);

	/**
	 * Set after the first no-SD-card toast so later loads fail without repeating it; nothing
	 * resets it.
	 */
	public boolean toastShown = false;
	/**
	 * With 3 core threads, 5 at most and a 40-slot queue, a call to execute goes to
	 * rejectedHandler once 5 tasks are running and 40 are waiting.
	 */
	public ThreadPoolExecutor executor;
	// 被拒绝的任务现在加入等待列表
	public RejectedExecutionHandler rejectedHandler = new RejectedExecutionHandler() {
		@Override
		public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
			// A rejected task is parked under its info key, which submitTask has already filled
			// in. A later rejected task whose key is already parked is not stored.
			if (!executor.isShutdown()) {
				if (r instanceof LoadTask) {
					LoaderInfo imageLoaderInfo = ((LoadTask) r).info;
					if (queuedTasks != null && !queuedTasks.containsKey(imageLoaderInfo.key)) {
						queuedTasks.put(imageLoaderInfo.key, (LoadTask) r);
					}
				}
			}
		}
	};

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs ImageLoader, so
	 * handleMessage and every view update run on that thread.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LoaderInfo imageLoaderInfo = (LoaderInfo) msg.obj;
			if (imageLoaderInfo != null) {
				if (imageLoaderInfo.bitmap != null
						&& !imageLoaderInfo.bitmap.isRecycled()) {// 有结果
					showBitmapImage(imageLoaderInfo.imageView, imageLoaderInfo.bitmap, imageLoaderInfo.key, imageLoaderInfo.callback);

					// 显示其它的等待显示的
					List<LoaderInfo> infos = waitingLists.remove(imageLoaderInfo.url);
					// Waiters are keyed by url. Each gets the shared bitmap in its own view with
					// its own callback, but with the first request's key.
					if (infos != null && infos.size() > 0) {
						for (LoaderInfo info : infos) {
							showBitmapImage(info.imageView, imageLoaderInfo.bitmap, imageLoaderInfo.key, info.callback);
						}
					}
				}else {
					// A null or recycled bitmap lands here. The first request and each waiter get
					// their own error image id, key and onFailure call.
					showErrorImage(imageLoaderInfo.imageView, imageLoaderInfo.errorImgId, imageLoaderInfo.key, imageLoaderInfo.callback);
					List<LoaderInfo> infos = waitingLists.remove(imageLoaderInfo.url);
					if (infos != null && infos.size() > 0) {
						for (LoaderInfo info : infos) {
							showErrorImage(info.imageView, info.errorImgId, info.key, info.callback);
						}
					}
				}
			}
		}
	};

	public ImageLoader() {
		// Idle threads above the 3 core threads end after 2 seconds.
		executor = new ThreadPoolExecutor(3, 5,
				2, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(
						40), rejectedHandler);
	}

	/**
	 * Passes -1 for width and height, so the file is decoded at full size because scaling needs
	 * both values positive. A null view does nothing.
	 */
	public void displayImage(ImageView imageView, int defaultImgId,
							 int errorImgId, String imageurl) {
		if (imageView != null) {
			loadImage(imageView.getContext(), imageView, defaultImgId,
					errorImgId, null, imageurl, null, null, -1, -1);
		}

	}

	public void displaySized(ImageView imageView, int defaultImgId, int errorImgId, String imageurl, int width, int height) {
		if (imageView != null) {
			loadImage(imageView.getContext(), imageView, defaultImgId,
					errorImgId, null, imageurl, null, null, width, height);
		}

	}

	/**
	 * 加载图片的方法，采用内存硬盘结合的缓存策略：
	 *
	 * 若存在内存中,先读取内存,否则尝试读取文件,若文件不存在,则从网络获取加入内存并加入文件缓存;
	 *
	 */
	public void loadImage(Context context, ImageView imageView,
						  int defaultImgId, int errorImgId, String key, String imageurl,
						  String savePath, ImageCallback imageCallback, int width, int height) {
		// An empty url fails at once, before the cache or storage is checked.
		if (TextUtils.isEmpty(imageurl)) {
			showErrorImage(imageView, errorImgId, key, imageCallback);
			return;
		}

		// 从内存中获取
		Bitmap bitmap = getFromCache(imageurl);
		// 不为空，并且没被回收
		if (bitmap != null && !bitmap.isRecycled()) {
			// A memory hit is shown on the calling thread, and the default image is never set.
			showBitmapImage(imageView, bitmap, key, imageCallback);
		} else {
			// Without a save path, the file name is taken from the url under the image cache
			// directory.
			if (TextUtils.isEmpty(savePath)) {
				savePath = StoragePaths.CACHE_IMAGE_PATH + AppUtils.getFileName(imageurl);
			}
			if (!SDCardUtil.hasSDCard()) {
				if (!toastShown) {
					ToastUtil.show(ResIds.StringIds.noSdCard);
					toastShown = true;
				}

				showErrorImage(imageView, errorImgId, key, imageCallback);
			} else if (!SDCardUtil.hasEnoughSpace(1 * 1024 * 1024)) {
				// Space below 1 * 1024 * 1024 = 1048576 bytes fails the load and shows this toast
				// on every call.
				ToastUtil.show(ResIds.StringIds.insufficientSpace);
				showErrorImage(imageView, errorImgId, key, imageCallback);
			} else {

				// This info object travels to the worker, carries the bitmap back, and is what the
				// handler reads.
				LoaderInfo imageLoaderInfo = new LoaderInfo(context, imageView,
						width, height, key, imageurl, savePath, imageCallback);
				imageLoaderInfo.errorImgId = errorImgId;

				// The placeholder is set only for a positive id. The view keeps it until the
				// handler delivers a result.
				if (imageView != null && defaultImgId > 0) {
					imageView.setImageResource(defaultImgId);
				}
				// 判断此条下载任务是否已存在，防止重复下载
				if (loadingInfos.containsKey(imageurl)) {
					// A second request for a url already downloading starts no new task. The
					// handler serves it from waitingLists when the first result arrives.
					LogUtil.d(TAG, "loading:"+key);
					// 添加到等待队列里面
					List<LoaderInfo> infos = waitingLists.get(imageurl);
					if (infos == null) {
						infos = new ArrayList<>();
					}
					infos.add(imageLoaderInfo);
					waitingLists.put(imageurl, infos);
				} else {
					// Registered before submission so that later requests for the same url wait
					// instead of downloading again. The entry stays until sendResult removes it.
					loadingInfos.put(imageurl, imageLoaderInfo);
					submitTask(imageLoaderInfo);
				}
			}
		}
	}

	public final void showErrorImage(ImageView imageView, int errorImgId,
								String key, ImageCallback imageCallback) {
		// An id of zero or less leaves the view as it is, but onFailure is still called, even with
		// a null view.
		if (imageView != null && errorImgId > 0) {
			imageView.setImageResource(errorImgId);
		}
		if (imageCallback != null) {
			imageCallback.onFailure(imageView, key);
		}
	}

	public final void showBitmapImage(ImageView imageView, Bitmap bitmap,
								 String key, ImageCallback imageCallback) {
		// A null or recycled bitmap does nothing at all, not even a callback.
		if (bitmap != null && !bitmap.isRecycled()) {
			if (imageView != null) {
				imageView.setImageBitmap(bitmap);
			}
			if (imageCallback != null) {
				imageCallback.onSuccess(imageView, bitmap, key);
			}
		}
	}

	/**
	 * 线程池提交任务
	 *
	 */
	public final synchronized void submitTask(LoaderInfo imageLoaderInfo) {
		if (TextUtils.isEmpty(imageLoaderInfo.savePath)) {
			imageLoaderInfo.savePath = StoragePaths.CACHE_IMAGE_PATH + AppUtils.getFileName(imageLoaderInfo.savePath);
		}
		// An empty key becomes the MD5 of the url. That key names the parked task in queuedTasks
		// and is passed to the callbacks.
		if (TextUtils.isEmpty(imageLoaderInfo.key)) {
			imageLoaderInfo.key = MD5Util.getMd5(imageLoaderInfo.url);
		}
		// When the pool is full, execute hands the task to rejectedHandler instead of throwing.
		executor.execute(new LoadTask(imageLoaderInfo));
	}

	/**
	 * 返回结果
	 *
	 */
	public final void sendResult(LoaderInfo imageLoaderInfo) {
		// Also called from the retry path with a null bitmap, which makes the handler show the
		// error image.
		Message msg = handler.obtainMessage();
		msg.obj = imageLoaderInfo;
		handler.sendMessage(msg);
		// 从正在下载列表中删除
		loadingInfos.remove(imageLoaderInfo.url);
	}

	/**
	 * 从缓存中取内容
	 */
	public final Bitmap getFromCache(String imageurl) {
		// Promotes a live entry to the most-recent end of the access-ordered map and drops cleared
		// or recycled ones.
		Bitmap bitmap;
		synchronized (memoryCache) {
			SoftReference<Bitmap> softBitmap = memoryCache.get(imageurl);// 从缓存中取出对应的key值
			if (softBitmap != null) {
				bitmap = softBitmap.get();// 取出保存的内容
				if (bitmap != null && !bitmap.isRecycled()) {
					memoryCache.remove(imageurl);
					memoryCache.put(imageurl, softBitmap);
					return bitmap;
				} else {
					// The reference was cleared by the collector or its bitmap was recycled, so
					// the dead entry is removed.
					memoryCache.remove(imageurl);
				}
			}
		}
		return null;
	}

	/**
	 * 将bmp加入内存缓存:
	 *
	 */
	public final void putToCache(String imageurl, Bitmap bitmap) {
		synchronized (memoryCache) {
			// This replaces any entry for the url. In this class, entries leave the map only
			// through getFromCache's cleanup.
			memoryCache.put(imageurl, new SoftReference<>(bitmap));
		}
	}

	/**
	 * 从网络获得图片 由于是在线程池中调用，因此是在子线程运行
	 */
	public Bitmap downloadBitmap(LoaderInfo info) {

		// Any failure along the way leaves the result null, which LoadTask treats as a failed
		// attempt.
		Bitmap bitmap = null;// 走网络获取失败，则置为null
		if (!TextUtils.isEmpty(info.url)
				&& !TextUtils.isEmpty(info.savePath)) {

			// The download is written under a .tmp name and renamed only after success, so
			// savePath never holds a partial file that LoadTask could decode as a disk hit.
			String savePathTemp = info.savePath + ".tmp";
			// The task reaches this point when the saved file was missing, empty or failed to
			// decode, so the stale copy is deleted first.
			FileUtil.deleteFile(info.savePath);
			DownloadRequest req = new DownloadRequest(info.url);
			FileDownloadListener listener = new FileDownloadListener(
					savePathTemp);

			try {
				// Blocks the worker thread until the transfer ends.
				HttpClientExecutor.downloadInCurrThread(req, listener);
			} catch (Exception e) {
				FileUtil.deleteFile(savePathTemp);
				return bitmap;
			}

			// The listener sets its flag when the file cannot be opened, a write fails, the
			// transfer errors or the stream fails to close.
			if (listener.hasFailed()) {
				FileUtil.deleteFile(savePathTemp);
				return bitmap;
			}

			boolean isSuccess = FileUtil.rename(savePathTemp,
					info.savePath);
			if (isSuccess) {
				// Scaled decoding needs both sizes positive. For example, displaySized with 200
				// and 150 scales, while displayImage's -1 and -1 does not.
				if (info.width > 0
						&& info.height > 0) {
					bitmap = BitmapDecoder.decodeFile(
							info.savePath,
							info.width, info.height);
				} else {
					bitmap = BitmapDecoder.decodeFile(info.savePath);
				}
			}
		}

		return bitmap;
	}

	// 网络下载请求对象
	public static class DownloadRequest extends ApiRequest {
		public String url;

		public DownloadRequest(String url) {
			this.url = url;
		}

		@Override
		public String getGetRequestParams() {
			return "";
		}

		@Override
		public String getBaseUrl() {
			return url;
		}

		@Override
		public int getRequestType() {
			return 1;
		}
	}

	public class LoadTask implements Runnable {

		public LoaderInfo info;

		public LoadTask(LoaderInfo imageLoaderInfo) {
			info = imageLoaderInfo;
		}

		@Override
		public void run() {
			boolean needDownload = true; // 是否需要下载

			File file = new File(
					info.savePath);
			// An empty file fails this check and triggers a new download.
			if (file.exists() && file.length() > 0) {
				Bitmap bitmap;
				if (info.width > 0
						&& info.height > 0) {
					bitmap = BitmapDecoder.decodeFile(
							info.savePath, info.width, info.height);
				} else {
					bitmap = BitmapDecoder.decodeFile(info.savePath);
				}
				if (bitmap != null && !bitmap.isRecycled()) {
					needDownload = false;
					// The bitmap is cached under the url, so the next loadImage for that url is
					// served from memory.
					putToCache(info.url, bitmap);
					info.bitmap = bitmap;
					// 给UI线程返回结果
					sendResult(info);
				}
			}

			if (needDownload) {
				Bitmap bitmap = downloadBitmap(info);
				if (bitmap != null && !bitmap.isRecycled()) {
					putToCache(info.url, bitmap);
					info.bitmap = bitmap;
					// 给UI线程返回结果
					sendResult(info);
				} else {
					// The retry count changes on the handler's thread. Failures 1 to 3 submit
					// this task again because canRetry allows retryCount <= 3, so there are at most
					// four attempts. The fourth failure delivers a null bitmap, which shows the error
					// image. This post may run after this task's own drain step below, so the retry
					// goes to the executor itself, which parks it only if it is full.
					handler.post(new Runnable() {
						public void run() {
							info.incrementRetry();

							if (info.canRetry()) {
								executor.execute(LoadTask.this);
							} else {
								sendResult(info);
							}
						}
					});
				}
			}

			// Each finishing task resubmits at most one parked task, and only when the pool queue
			// is empty. ConcurrentHashMap iteration does not follow the order in which tasks were
			// parked.
			if (!executor.isShutdown()
					&& executor.getQueue().size() == 0 && queuedTasks.size() > 0) {
				Iterator<Map.Entry<String, LoadTask>> iter = queuedTasks.entrySet()
						.iterator();
				LoadTask task = iter.next().getValue();
				iter.remove();
				// If the pool is full again, this task is rejected and parked once more.
				executor.execute(task);
			}
		}

	}

	public static class LoaderInfo {
		/**
		 * Set by the worker thread before sendResult, then read on the handler thread.
		 */
		public Bitmap bitmap;
		public ImageView imageView;
		public String key;
		public String url;
		public String savePath;
		public int width;
		public int height;
		public int errorImgId;
		/**
		 * Starts at 0 and is raised only on the handler thread after a failed attempt.
		 */
		public int retryCount;
		public ImageCallback callback;

		public LoaderInfo(Context context, ImageView imageView, int width, int height, String key, String url, String savePath, ImageCallback callback) {
			this.imageView = imageView;
			this.width = width;
			this.height = height;
			this.key = key;
			this.url = url;
			this.savePath = savePath;
			this.callback = callback;

		}

		public void incrementRetry() {
			this.retryCount++;
		}

		public boolean canRetry() {
			// For example, a count raised to 3 still allows a retry, and 4 stops it.
			return this.retryCount <= 3;
		}
	}

	/**
	 * Called on the handler thread for downloaded results, but directly on the caller's thread for
	 * memory hits and early failures in loadImage.
	 */
	public interface ImageCallback {
		void onSuccess(ImageView imageView, Bitmap bitmap, String key);

		void onFailure(ImageView imageView, String key);
	}

	public static class FileDownloadListener implements HttpClientExecutor.IDownloadListener {

		public FileOutputStream output;
		public boolean failed;

		/**
		 * If the file cannot be created or opened, failed is set here and output stays null. A
		 * later write then throws, is caught, and sets failed again.
		 */
		public FileDownloadListener(String savePath) {
			try {
				File file = new File(savePath);
				if (!file.exists()) {
					File parent = file
							.getParentFile();
					if (!parent.exists()) {
						//noinspection ResultOfMethodCallIgnored
						parent.mkdirs();
					}
					//noinspection ResultOfMethodCallIgnored
					file.createNewFile();
				}
				// Opening the stream truncates any leftover content in the file.
				output = new FileOutputStream(file);
			} catch (Exception e) {
				failed = true;
				e.printStackTrace();
			}
		}

		@Override
		public void onProgressChanged(byte[] bytes, int offset, int length,
									  int total) {
			try {
				// Each chunk is written as it arrives, so failed may be set partway through a
				// transfer that otherwise completes.
				output.write(bytes, offset, length);
			} catch (Exception e) {
				failed = true;
				e.printStackTrace();
			}
		}

		@Override
		public void onError(Exception e) {
			failed = true;
			e.printStackTrace();
			try {
				if (null != output) {
					output.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		@Override
		public void onFinished() {
			try {
				if (null != output) {
					output.close();
				}
			} catch (IOException e) {
				// A failed close also counts as a failed download, so the caller discards the temp
				// file.
				failed = true;
				e.printStackTrace();
			}
		}

		public boolean hasFailed() {
			return failed;
		}
	}
	
	public interface DownloadCallback {
		void onSuccess(String filePath);
		void onFailure(String reason);
	}
	
    /**
     * Runs entirely on the calling thread, which blocks during the download, and the callback
     * fires on that same thread.
     */
    public void downloadFile(String fileUrl, String savePath, DownloadCallback downloadFileCallBack) {
        if (TextUtils.isEmpty(fileUrl)) {
            if (null != downloadFileCallBack) {
            	downloadFileCallBack.onFailure("下载链接不存在");
            }
            return;
        }
        if (TextUtils.isEmpty(savePath)) {
            // Defaults to imageCacheDir, not the CACHE_IMAGE_PATH that loadImage uses.
            savePath = StoragePaths.imageCacheDir + AppUtils.getFileName(fileUrl);
        }
        // Any file already at savePath counts as done, with no size check and no download.
        if (FileUtil.isExist(savePath)) {
            if (null != downloadFileCallBack) {
            	downloadFileCallBack.onSuccess(savePath);
            }
        } else if (!SDCardUtil.hasSDCard()) {
            if (null != downloadFileCallBack) {
            	downloadFileCallBack.onFailure("没有挂载SD卡");
            }
        } else if (!SDCardUtil.hasEnoughSpace(1 * 1024 * 1024)) {
            if (null != downloadFileCallBack) {
            	downloadFileCallBack.onFailure("SD卡空间不足");
            }
        } else {
            // 下载临时文件路径
            final String savePathTemp = savePath + ".tmp";
            // Leftover temp data from an earlier attempt is removed before the new download writes
            // to that path.
            FileUtil.deleteFile(savePathTemp);

            // 网络下载请求对象
            DownloadRequest req = new DownloadRequest(fileUrl);
            //定义一个Listener监听器看看下载有没有成功
            final FileDownloadListener listener = new FileDownloadListener(
            		savePathTemp);

            try {
                HttpClientExecutor.downloadInCurrThread(req, listener);
            } catch (Exception e) {
                FileUtil.deleteFile(savePathTemp);
                if (null != downloadFileCallBack) {
                	downloadFileCallBack.onFailure("下载失败");
                }
                return;
            }

            // On failure the temp file is deleted and the final path is never touched.
            if (listener.hasFailed()) {
                FileUtil.deleteFile(savePathTemp);
                
                if (null != downloadFileCallBack) {
                	downloadFileCallBack.onFailure("下载失败");
                }
            } else {
                FileUtil.rename(savePathTemp, savePath);
                
                if (null != downloadFileCallBack) {
                	downloadFileCallBack.onSuccess(savePath);
                }
            }
        }
    }
    
}
