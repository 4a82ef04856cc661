/*
 * Keeps the SDK's small settings in one private preferences file: server host type, message ids
 * and times, red-point versions and a few flags. Each typed getter or setter goes through put or a
 * get helper. These helpers fetch the preferences again on every call from the framework context,
 * so nothing is cached and each read reflects the last committed write. The class is a lazily
 * created singleton.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivivia.framework.FwManager;

/**
 * SDK settings kept in SharedPreferences. Until the SDK has a context (ApiHost reads the host type
 * in its static initializer, possibly before init), reads give the defaults and writes are dropped.
 */
public class AccountManager {

    /**
     * Shared with AppUtils.setSpeedLevel, which writes its speed_level key into this same file.
     */
    public static final String PREFS_NAME = "btgo_settings";

    public static AccountManager instance;

    /**
     * Synchronized so that two threads calling it first at the same moment still end up with one
     * instance.
     */
    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    /**
     * Looked up on every call rather than stored, so the file becomes usable as soon as the
     * framework has a context.
     */
    private SharedPreferences prefs() {
        Context context = FwManager.getContext();
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The editor method is chosen from the runtime type of value, so value must be an Integer,
     * Long, Boolean or String; a null value falls through to the String branch.
     */
    private void put(String key, Object value) {
        SharedPreferences sp = prefs();
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, (String) value);
        }
        // commit: several callers kill the process right after saving.
        editor.commit();
    }

    private int getInt(String key, int def) {
        SharedPreferences sp = prefs();
        return sp == null ? def : sp.getInt(key, def);
    }

    private long getLong(String key, long def) {
        SharedPreferences sp = prefs();
        return sp == null ? def : sp.getLong(key, def);
    }

    private String getString(String key, String def) {
        SharedPreferences sp = prefs();
        return sp == null ? def : sp.getString(key, def);
    }

    private boolean getBoolean(String key, boolean def) {
        SharedPreferences sp = prefs();
        return sp == null ? def : sp.getBoolean(key, def);
    }

    // 0 production, 1 online test, 2 LAN test
    public int getServerHostType() {
        return getInt("server_host_type", 0);
    }

    public void setServerHostType(int type) {
        put("server_host_type", type);
    }

    public void saveRebatePayTime(String payTime) {
        put("rebate_pay_time", payTime);
    }

    public String getRebatePayTime() {
        return getString("rebate_pay_time", "0");
    }

    public void saveSysMsgTime(long time) {
        put("sys_msg_time", time);
    }

    public long getSysMsgTime() {
        return getLong("sys_msg_time", 0);
    }

    public void saveMessageTime(long time) {
        put("message_time", time);
    }

    public long getMessageTime() {
        return getLong("message_time", 0);
    }

    public boolean isDownloadTipEnabled() {
        // The download tip stays on until it is explicitly turned off.
        return getBoolean("download_tip_enabled", true);
    }

    public void setDownloadTipEnabled(boolean enabled) {
        put("download_tip_enabled", enabled);
    }

    public String getPersonalRedPointVersion() {
        return getString("personal_red_point_version", "");
    }

    public void setPersonalRedPointVersion(String version) {
        put("personal_red_point_version", version);
    }

    public String getServiceCenterRedPointVersion() {
        return getString("service_red_point_version", "");
    }

    public void setServiceCenterRedPointVersion(String version) {
        put("service_red_point_version", version);
    }

    public int getSystemMsgId() {
        // -1 means no id has been saved yet; the other message ids below use the same default.
        return getInt("system_msg_id", -1);
    }

    public void saveSystemMsgId(int msgId) {
        put("system_msg_id", msgId);
    }

    public int getNoticeMsgId() {
        return getInt("notice_msg_id", -1);
    }

    public void saveNoticeMsgId(int msgId) {
        put("notice_msg_id", msgId);
    }

    public int getOtherMsgId() {
        return getInt("other_msg_id", -1);
    }

    public void saveOtherMsgId(int msgId) {
        put("other_msg_id", msgId);
    }

    public boolean isLogout() {
        return getBoolean("logout", false);
    }

    public void setLogout(boolean logout) {
        put("logout", logout);
    }

    public int getLastUpdateMsgId() {
        return getInt("last_update_msg_id", -1);
    }

    public void setLastUpdateMsgId(int msgId) {
        put("last_update_msg_id", msgId);
    }

    public long getUpdateDownloadId() {
        // -1 means no download id has been stored.
        return getLong("update_download_id", -1);
    }

    public void setUpdateDownloadId(long downloadId) {
        put("update_download_id", downloadId);
    }
}
