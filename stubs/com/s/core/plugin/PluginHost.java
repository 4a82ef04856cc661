// Stand-in for the aggregating host's core (com.s.core, not available): the host's part around a platform plug-in.
// It loads the plug-in by class name, receives the plug-in's callbacks as the SIPlatformFinal service (kept in
// order) and forwards the game activity's lifecycle to the plug-in.
package com.s.core.plugin;

import android.content.Intent;

import com.s.core.service.ServiceManager;
import com.sdk.core.plugin.platform.SIPlatformFinal;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PluginHost implements SIPlatformFinal {

    /** A callback the plug-in sent: its code and map. */
    public static class Callback {
        public final int code;
        public final Map<String, String> info;

        Callback(int code, Map<String, String> info) {
            this.code = code;
            this.info = info;
        }

        @Override
        public String toString() {
            return code + " " + info;
        }
    }

    public final List<Callback> callbacks = new CopyOnWriteArrayList<Callback>();
    public final PluginBase plugin;

    public PluginHost(String pluginClass) throws Exception {
        ServiceManager.getInstance().addService(SIPlatformFinal.class, this);
        plugin = (PluginBase) Class.forName(pluginClass).newInstance();
    }

    @Override
    public void _callback(int status, Map<String, String> info) {
        callbacks.add(new Callback(status, info));
    }

    public void onStart() {
        plugin.onStart();
    }

    public void onRestart() {
        plugin.onRestart();
    }

    public void onResume() {
        plugin.onResume();
    }

    public void onPause() {
        plugin.onPause();
    }

    public void onStop() {
        plugin.onStop();
    }

    public void onDestroy() {
        plugin.onDestroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        plugin.onActivityResult(requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        plugin.onNewIntent(intent);
    }

    public void onBackPressed() {
        plugin.onBackPressed();
    }
}
