// Stand-in for the Bramelio payment plug-in SDK (vendor library, not available): the plug-in's run-time flags.
package com.bramelio.plugin.manager.cache;

public class MessageCache {

    private static final MessageCache INSTANCE = new MessageCache();
    private boolean alipayPluginInstalled;
    private boolean baiduPayPluginInstalled;
    private boolean qqPayPluginInstalled;
    private boolean upmpPayPluginInstalled;

    public static MessageCache getInstance() {
        return INSTANCE;
    }

    public void setAlipayPluginInstalledFlag(boolean flag) {
        alipayPluginInstalled = flag;
    }

    public void setBaiduPayPluginInstalledFlag(boolean flag) {
        baiduPayPluginInstalled = flag;
    }

    public void setQqPayPluginInstalledFlag(boolean flag) {
        qqPayPluginInstalled = flag;
    }

    public void setUpmpPayPluginInstalledFlag(boolean flag) {
        upmpPayPluginInstalled = flag;
    }
}
