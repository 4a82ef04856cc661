/*
 * Holds one PluginInstallChecker, created when this class initializes and returned by every
 * getInstance call.
 */
package com.bramelio.plugin.core.check;

/**
 * PluginInstallChecker 单例持有者
 */
final class PluginInstallCheckerHolder {

    private static final PluginInstallChecker INSTANCE = new PluginInstallChecker();

    static PluginInstallChecker getInstance() {
        return INSTANCE;
    }
}
