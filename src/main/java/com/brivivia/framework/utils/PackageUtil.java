/*
 * Installs an APK in one of two ways: through the system installer screen, or by running pm
 * install in a child process and checking its output.
 */
package com.brivivia.framework.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class PackageUtil {

    /** 调起系统安装界面 */
    public static void installNormal(Context context, String apkPath) {
        File file = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the context passed in may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /** pm 静默安装（需要系统权限），成功返回 1，失败返回 -1 */
    public static int installSilent(Context context, String apkPath) {
        try {
            // stderr is merged into stdout so failure messages are read too, and the output is
            // drained before waitFor so the process cannot block on a full pipe.
            Process process = new ProcessBuilder("pm", "install", "-r", apkPath).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuilder out = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line);
            }
            reader.close();
            process.waitFor();
            // Lines are joined without separators, and success means the text contains "Success"
            // anywhere.
            return out.toString().contains("Success") ? 1 : -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
