// Stand-in for the aggregating host's core (com.s.core, not available): holds the host's config JSON
// (app_id, appkey, game_direction, debug, server_url), which the host sets before it loads the plug-in.
package com.s.core.common;

import android.content.Context;

import com.s.core.model.AppConfig;

import org.json.JSONObject;

public class SdkCore {

    private static final SdkCore INSTANCE = new SdkCore();
    private JSONObject config = new JSONObject();

    public static SdkCore getInstance() {
        return INSTANCE;
    }

    public void setConfigJson(JSONObject config) {
        this.config = config;
    }

    public JSONObject getConfigJson(Context context) {
        return config;
    }

    public boolean isDebug() {
        return config.optBoolean("debug");
    }

    public String getServerUrl() {
        return config.optString("server_url");
    }

    public AppConfig getAppConfig() {
        AppConfig appConfig = new AppConfig();
        appConfig.appId = config.optString("app_id");
        return appConfig;
    }
}
