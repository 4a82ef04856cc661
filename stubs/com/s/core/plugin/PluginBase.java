// Stand-in for the aggregating host's core (com.s.core, not available): the base of a plug-in the host
// loads; the host calls init2 with the game's activity and forwards the activity's lifecycle.
package com.s.core.plugin;

import android.app.Activity;
import android.content.Intent;

public abstract class PluginBase {

    private Activity activity;

    public abstract int getTag();

    public void init2(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    protected void release() {
        activity = null;
    }

    protected void onStart() {
    }

    protected void onRestart() {
    }

    protected void onResume() {
    }

    protected void onPause() {
    }

    protected void onStop() {
    }

    protected void onDestroy() {
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void onNewIntent(Intent intent) {
    }

    public void onBackPressed() {
    }
}
