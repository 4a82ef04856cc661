/*
 * Installs apk and xapk files through the platform installer. install picks the path by file
 * suffix. installXapk unpacks data entries and the apk on a worker thread, then passes the apk to
 * installApk. installApk reads the package name and version from the archive, rejects a package
 * that is already queued, marks it pending and posts message 32 to a handler on its own
 * HandlerThread. That handler calls startInstall, which hands the file to the installer, clears
 * the pending mark, records the path and notifies the listener. All state except the listener is
 * static and is created by init, which must run before any install call.
 */
package app.floatview;

import app.config.SdkContext;
import app.util.ResIds;
import app.util.StoragePaths;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.brivivia.framework.utils.FileUtil;
import com.brivivia.framework.utils.PackageUtil;
import com.brivivia.framework.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 应用安装帮助类
 */
@SuppressLint("HandlerLeak")
public class InstallHelper
{
    /**
     * Bound to handlerThread's looper, so startInstall runs on that thread in the order the
     * messages were posted.
     */
    public static InstallHandler handler;
    public static HandlerThread handlerThread;
    /**
     * Package names posted to the handler whose startInstall has not yet run; installApk uses it
     * to drop duplicate requests.
     */
    public static HashSet<String> pendingPackages;
    /**
     * Package name to the apk path last handed to the installer; a later install of the same
     * package overwrites the entry.
     */
    public static Hashtable<String, String> installedFilePaths;
    /**
     * Package name to the source .xapk path, filled by installXapk once the extracted apk has been
     * parsed.
     */
    public static Hashtable<String, String> xapkPaths;
    public static Context context;
    public static InstallHelper instance;
    public static PackageManager packageManager;
    /**
     * Optional; every callback site checks for null, so leaving it unset just skips notifications.
     */
    public InstallListener listener;

    /**
     * Creates the shared instance on first use; init must still be called on it before installing.
     */
    public static InstallHelper getInstance()
    {
        if (instance == null)
        {
            instance = new InstallHelper();
        }
        return instance;
    }

    /**
     * Each call replaces the maps and the handler and starts another HandlerThread, so anything
     * queued or recorded before is no longer tracked.
     */
    public void init(Context cxt)
    {
        context = cxt;
        packageManager = context.getPackageManager();
        pendingPackages = new HashSet<String>();
        installedFilePaths = new Hashtable<String, String>();
        xapkPaths = new Hashtable<String, String>();
        handlerThread = new HandlerThread("InstallHelper " + getClass().getSimpleName());
        handlerThread.start();
        handler = new InstallHandler(handlerThread.getLooper());
    }

    public final class InstallHandler extends Handler
    {

        public InstallHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // 32: 安装消息
            if (msg.what == 32)
            {
                Bundle msgBundle = msg.getData();
                String path = msgBundle.getString("filePath");
                String packageName = msgBundle.getString("packageName");
                int versionCode = msgBundle.getInt("versionCode");
                // A missing package name becomes "" because Hashtable rejects null keys in the put
                // calls in startInstall; a missing versionCode reads as 0.
                startInstall(path, null == packageName ? "" : packageName,
                        versionCode);
            }
        }

    }

    /**
     * A null or empty path, or a file that does not exist, only shows the fileNotExist toast. The
     * suffix test is case-sensitive, so "game.XAPK" goes to installApk.
     */
    public void install(String filePath)
    {
        if (!TextUtils.isEmpty(filePath) && FileUtil.isFileExist(filePath))
        {
            if (filePath.endsWith(".xapk"))
            {
                installXapk(filePath);
            }
            else
            {
                installApk(filePath);
            }
        }
        else
        {
            ToastUtil.show(ResIds.string.fileNotExist);
        }
    }

    /**
     * 处理带数据的xapk文件或安装包
     */
    public void installXapk(final String xApkFilePath)
    {
        ToastUtil.show("正在复制数据文件，请稍候...");
        // Unzipping and copying run on a plain new thread, so this method returns right after the
        // toast.
        new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                String apkFilePath = "";
                ZipFile zf = null;

                try
                {
                    zf = new ZipFile(xApkFilePath);
                    Enumeration<? extends ZipEntry> zes = zf.entries();
                    while (zes.hasMoreElements())
                    {
                        ZipEntry ze = zes.nextElement();
                        // Non-directory entries whose names start with "Android", for example
                        // "Android/obb/pkg/main.obb", are copied under rootDir with the same
                        // relative path.
                        if (ze.getName().startsWith("Android") && !ze.isDirectory())
                        {
                            // Entries that resolve outside rootDir, such as "Android/../../x", are
                            // skipped without a message.
                            if (!isInsideDir(StoragePaths.rootDir,
                                    StoragePaths.rootDir + "/" + ze.getName()))
                            {
                                continue;
                            }
                            FileUtil.createFolder(StoragePaths.rootDir + "/" + ze.getName());
                            FileUtil.writeFile(StoragePaths.rootDir + "/" + ze.getName(),
                                    zf.getInputStream(ze));
                        }
                        else if (ze.getName().endsWith(".apk"))
                        {
                            // The entry name is appended to apkDir with no separator added. If the
                            // archive holds several apk entries, each is written, but only the
                            // last one in zip order is installed.
                            if (!isInsideDir(StoragePaths.apkDir,
                                    StoragePaths.apkDir + ze.getName()))
                            {
                                continue;
                            }
                            apkFilePath = StoragePaths.apkDir + ze.getName();
                            FileUtil.writeFile(apkFilePath, zf.getInputStream(ze));
                        }
                    }
                    // The package name is read from the extracted apk so the xapk can later be
                    // looked up by package. Any exception here or during extraction (no apk entry
                    // included) shows the parse-error toast and queues nothing.
                    PackageInfo info = packageManager.getPackageArchiveInfo(apkFilePath,
                            0);
                    String packageName = info.packageName;
                    xapkPaths.put(packageName, xApkFilePath);
                    // installApk runs on this worker thread and only posts a message, so the
                    // actual install still happens on the handler thread.
                    installApk(apkFilePath);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    ToastUtil.show(ResIds.string.apkParseError);
                }
                finally
                {
                    // The zip is closed whether extraction succeeded or failed; a close error is
                    // only logged.
                    try
                    {
                        if (zf != null)
                        {
                            zf.close();
                        }
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 处理不带数据的apk文件
     */
    public void installApk(String apkFilePath)
    {
        // Unlike install, an empty or missing path returns with no toast.
        if (!TextUtils.isEmpty(apkFilePath) && FileUtil.isFileExist(apkFilePath))
        {
            PackageInfo info = packageManager.getPackageArchiveInfo(apkFilePath, 0);
            if (null == info)
            {
                ToastUtil.show(ResIds.string.apkParseError);
                return;
            }
            String packageName = info.packageName;
            int versionCode = info.versionCode;
            // A second request for a package that is still queued is dropped with the
            // apkInstalling toast, even if it names another file or version.
            if (isPending(packageName))
            {
                ToastUtil.show(ResIds.string.apkInstalling);
            }
            else
            {
                // The package is marked pending before the message is sent, so a request that
                // arrives before the handler runs is already rejected.
                pendingPackages.add(packageName);
                // The bundle keys and the value 32 must match what handleMessage reads, or the
                // message is ignored.
                Message msg = handler.obtainMessage();
                msg.what = 32;
                Bundle msgBundle = new Bundle();
                msgBundle.putString("filePath", apkFilePath);
                msgBundle.putString("packageName", packageName);
                msgBundle.putInt("versionCode", versionCode);
                msg.setData(msgBundle);
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Both paths are canonicalised, which resolves "..", and the base gets a trailing separator
     * before the prefix test. For base "/data/apps", "/data/apps/a.apk" passes, but
     * "/data/apps2/a.apk" fails even though it shares the text prefix. An IOException from
     * canonicalisation reaches installXapk's catch and stops the whole extraction.
     */
    private static boolean isInsideDir(String baseDir, String path) throws IOException
    {
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    public boolean isPending(String packageName)
    {
        return pendingPackages.contains(packageName);
    }

    /**
     * Normally reached from handleMessage on the handler thread; listener callbacks run on
     * whichever thread calls it.
     */
    public final void startInstall(final String filePath, final String packageName, final int versionCode)
    {
        // 宿主应用自身的安装包只走普通安装
        if (SdkContext.getAppContext().getPackageName().equals(packageName))
        {
            PackageUtil.installNormal(context, filePath);
            pendingPackages.remove(packageName);
            installedFilePaths.put(packageName, filePath);
            if (null != listener)
            {
                listener.onInstallFinished(filePath, packageName, versionCode);
            }
            return;
        }

        boolean canSilentInstall = false;
        if (canSilentInstall)
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (null != listener)
                    {
                        listener.onInstallStart(filePath, packageName, versionCode);
                    }
                    int result = PackageUtil.installSilent(context, filePath);
                    pendingPackages.remove(packageName);
                    // 1 表示静默安装成功
                    if (result == 1)
                    {
                        if (null != listener)
                        {
                            if (result == 1)
                            {
                                listener.onInstallSuccess(filePath, packageName, versionCode);
                            }
                            else
                            {
                                listener.onInstallFailed(filePath, packageName, versionCode,
                                        result);
                            }
                        }
                    }
                    else
                    {
                        PackageUtil.installNormal(context, filePath);
                        installedFilePaths.put(packageName, filePath);
                        if (null != listener)
                        {
                            listener.onInstallFinished(filePath, packageName, versionCode);
                        }
                    }
                }

            }).start();
        }
        else
        {
            // The pending mark is cleared and the path recorded as soon as installNormal returns,
            // so a new request for the same package is accepted from then on.
            PackageUtil.installNormal(context, filePath);
            pendingPackages.remove(packageName);
            installedFilePaths.put(packageName, filePath);
            if (null != listener)
            {
                listener.onInstallFinished(filePath, packageName, versionCode);
            }
        }
    }

    /**
     * Callbacks are not posted to the main thread, so implementations that touch views must switch
     * threads themselves.
     */
    public interface InstallListener
    {

        void onInstallStart(String filePath, String packageName, int versionCode);

        void onInstallSuccess(String filePath, String packageName, int versionCode);

        void onInstallFailed(String filePath, String packageName, int versionCode, int result);

        void onInstallFinished(String filePath, String packageName, int versionCode);

    }

}
