/*
 * Stores each string value as UTF-8 bytes in a file named after its key under dir; get reads the
 * file back and put replaces its whole content.
 */
package app.util;

import com.brivivia.framework.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

// Key/value pairs kept in one folder, a file per key, so that other apps on the device can read them too.
public class KeyValueStore {

    public final File dir;

    public KeyValueStore(File dir) {
        this.dir = dir;
    }

    public static KeyValueStore load(File dir) {
        return new KeyValueStore(dir);
    }

    /**
     * Both methods lock this instance, so get and put on one store never interleave; two stores on
     * the same folder do not share that lock.
     */
    public synchronized String get(String key) {
        byte[] data = FileUtil.getFileData(new File(dir, key).getPath());
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public synchronized void put(String key, String value) {
        try {
            // The folder is created first so a put into a folder that does not exist yet can
            // succeed; write failures are only printed and the caller is not told.
            dir.mkdirs();
            FileUtil.rewriteData(new File(dir, key).getPath(), value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
