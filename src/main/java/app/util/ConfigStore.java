/*
 * Holds the device UUID and per-package user data paths in a KeyValueStore loaded from
 * StoragePaths.configDir, behind one lazily created shared instance.
 */
package app.util;

import java.io.File;

public class ConfigStore {

	public static ConfigStore instance;
	public static KeyValueStore store;
	/**
	 * Loads the store once, on the first call; a failed load is swallowed and leaves store null,
	 * so reads then give "" and writes are dropped.
	 */
	public static synchronized ConfigStore getInstance() {
		if (instance == null) {
			try {
				store = KeyValueStore.load(new File(StoragePaths.configDir));
			} catch (Exception e) {

			}
			instance = new ConfigStore();
		}
		return instance;
	}
	
	public String getUuid() {
		String uuid = "";
		if (store != null) {
			uuid = store.get("key_uuid");
			uuid = (uuid == null ? "" : uuid);
		}
		return uuid;
	}
	
	public void saveUuid(String uuid) {
		if (store != null) {
			store.put("key_uuid", uuid);
		}
	}
	
	/**
	 * A missing entry is returned exactly as store.get gives it, not mapped to "" as getUuid does.
	 */
	public String getUserDataPath(String packageName) {
		String path = "";
		if (store != null) {
			path = store.get(packageName);
		}
		return path;
	}
	
	public void setUserDataPath(String packageName, String latestUserDataFilePath) {
		if (store != null) {
			store.put(packageName, latestUserDataFilePath);
		}
	}
}
