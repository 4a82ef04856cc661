/*
 * Static helpers over java.io.File and streams; each reports failure through its boolean result, a
 * null or an IOException.
 */
package com.brivivia.framework.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileUtil {

    public static boolean isExist(String path) {
        return new File(path).exists();
    }

    public static boolean isFileExist(String path) {
        return isExist(path);
    }

    public static boolean isSDCardAvailable() {
        return SDCardUtil.hasSDCard();
    }

    public static void createFile(String path, int type) throws IOException {
        // The parent folder is created first so that createNewFile does not fail on a missing
        // directory; an existing file is left as it is.
        createFolder(path);
        new File(path).createNewFile();
    }

    /** 建立文件所在的目录 */
    public static void createFolder(String filePath) {
        createFolder(filePath, true);
    }

    public static void createFolder(String path, boolean isFilePath) {
        // With isFilePath, the folder made is the path's parent, so "a/b/c.txt" creates "a/b".
        // mkdirs also makes any missing ancestors.
        File dir = isFilePath ? new File(path).getParentFile() : new File(path);
        dir.mkdirs();
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    public static boolean rename(String from, String to) {
        return new File(from).renameTo(new File(to));
    }

    /**
     * Reads the whole file into memory and returns null on any IOException, including a missing
     * file.
     */
    public static byte[] getFileData(String path) {
        try {
            InputStream in = new FileInputStream(path);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(in, out);
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** 目录下的文件，最近修改的在前 */
    public static List<File> getFileSort(String dir) {
        List<File> list = new ArrayList<>();
        File[] files = new File(dir).listFiles();
        // listFiles gives null for a missing folder, which leaves an empty list; sub-folders are
        // skipped.
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    list.add(file);
                }
            }
        }
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                long diff = b.lastModified() - a.lastModified();
                // Compares by sign instead of casting the long difference to int, which could
                // overflow. For example, a at 1000 and b at 3000 give 1, which puts b first.
                return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
            }
        });
        return list;
    }

    public static void rewriteData(String path, byte[] data) throws IOException {
        // Without append mode, the existing content is replaced by data.
        FileOutputStream out = new FileOutputStream(path);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    public static void writeFile(String path, InputStream in) throws IOException {
        createFolder(path);
        FileOutputStream out = new FileOutputStream(path);
        try {
            copy(in, out);
        } finally {
            out.close();
            // Both streams are closed here, so the caller gives up ownership of in.
            in.close();
        }
    }

    /**
     * Copies until end of stream and closes neither stream.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    /** 下载地址中的文件名 */
    public static String getFileName(String url) {
        // Takes the part after the last slash and cuts it at the first '?', so "a/b.apk?v=1" gives
        // "b.apk". A string without a slash is used whole.
        String name = url.substring(url.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        return query >= 0 ? name.substring(0, query) : name;
    }
}
