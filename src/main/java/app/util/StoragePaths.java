/*
 * Computes fixed paths under external storage and under the app's private cache and files
 * directories once, when the class loads, and creates the external folders on request.
 */
package app.util;

import android.os.Environment;

import com.brivivia.framework.FwManager;
import com.brivivia.framework.utils.FileUtil;

public class StoragePaths {
	// 外存目录根目录
	public final static String rootDir = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	// 应用存放外存的文件夹
	public final static String baseDir = rootDir + "/Android/BTGoDir/";
	// 日志文件路径
	public final static String logFile = baseDir + "Log/log.txt";
	// apk文件存放目录
	public final static String apkDir = baseDir + "Apk/";
	// 外存图片缓存目录
	public final static String imageCacheDir = baseDir + ".image/";
	// 外存配置文件目录
	public final static String configDir = baseDir + "config/";
	// 外存用户缓存目录
	public final static String internalDir = baseDir + "internal/";
	public final static String ucacheDir = internalDir + "ucache/";

	// android内存应用目录
	public final static String appCacheDir = FwManager.getContext().getCacheDir().getAbsolutePath();
	/**
	 * Like appCacheDir, this runs during class initialization, so FwManager.getContext() must
	 * already return a context before any member of this class is first used.
	 */
	public final static String appFilesDir = FwManager.getContext().getFilesDir().getAbsolutePath();

	// 内存文件存储目录
	public final static String filesUcacheDir = appFilesDir + "/ucache/";
	// 内存文件缓存目录
	public final static String CACHE_IMAGE_PATH = appCacheDir + "/image/";

	/**
	 * Skips everything unless external storage is mounted; parents come before children, baseDir
	 * before internalDir before ucacheDir.
	 */
	public static void ensureDirectories() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 建立sd卡文件夹
			ensureFolder(baseDir);
			ensureFolder(apkDir);
			ensureFolder(imageCacheDir);
			ensureFolder(configDir);
			ensureFolder(internalDir);
			ensureFolder(ucacheDir);
		}
	}

	/**
	 * Checks existence first, so an existing folder is left untouched.
	 */
	public static void ensureFolder(String folder) {
		if (!FileUtil.isFileExist(folder)) {
			FileUtil.createFolder(folder, false);
		}
	}
}
