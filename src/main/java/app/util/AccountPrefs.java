/*
 * Keeps one value, the file name of the last saved account, in its own preferences file apart from
 * AccountManager's. Unlike AccountManager it does not check the context, so the framework context
 * must be set before either method is called.
 */
package app.util;

import android.content.Context;

import com.brivivia.framework.FwManager;

// Remembers the file name of the last saved account (see UserStore).
public class AccountPrefs {

    public static AccountPrefs instance;

    public static synchronized AccountPrefs getInstance() {
        if (instance == null) {
            instance = new AccountPrefs();
        }
        return instance;
    }

    public void saveLatestUserFileName(String fileName) {
        FwManager.getContext().getSharedPreferences("btgo_user", Context.MODE_PRIVATE).edit()
                .putString("latest_user_file", fileName).commit();
    }

    public String getLatestUserFileName() {
        return FwManager.getContext().getSharedPreferences("btgo_user", Context.MODE_PRIVATE)
                .getString("latest_user_file", "");
    }
}
