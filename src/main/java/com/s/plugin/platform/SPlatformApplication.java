/*
 * Runs when the app process starts: it reads the app's config JSON, copies the app id, key and
 * orientation into SDK parameters, and initialises the platform SDK with them.
 */
package com.s.plugin.platform;

import android.app.Application;

import com.brivivia.sdk.api.BTGoSDK;
import com.brivivia.sdk.api.SdkParams;
import com.s.core.common.SdkCore;

import org.json.JSONException;

public class SPlatformApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SdkParams params = new SdkParams();
        // If a key is missing or app_id is not an integer, the remaining setters are skipped, but
        // the SDK is still initialised below.
        try {
            params.setAppId(Integer.parseInt(SdkCore.getInstance().getConfigJson(getApplicationContext()).getString("app_id")));
            params.setAppKey(SdkCore.getInstance().getConfigJson(getApplicationContext()).getString("appkey"));
            // A game_direction of 0 maps to orientation 0, and any other value maps to 1.
            params.setOrientation(SdkCore.getInstance().getConfigJson(getApplicationContext()).getInt("game_direction") == 0 ? 0 : 1);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BTGoSDK.init(this, params);
    }

}
