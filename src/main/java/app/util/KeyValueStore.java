package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

// Key/value pairs kept in one properties file; every put writes the file again.
public class KeyValueStore {

    public final File file;
    public final Properties values = new Properties();

    public KeyValueStore(File file) {
        this.file = file;
    }

    public static KeyValueStore load(File file) throws IOException {
        KeyValueStore store = new KeyValueStore(file);
        if (file.isFile()) {
            InputStream in = new FileInputStream(file);
            try {
                store.values.load(in);
            } finally {
                in.close();
            }
        }
        return store;
    }

    public synchronized String get(String key) {
        return values.getProperty(key);
    }

    public synchronized void put(String key, String value) {
        values.setProperty(key, value);
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                values.store(out, null);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
