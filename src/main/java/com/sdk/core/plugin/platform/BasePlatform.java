/*
 * Base for platform plugins. Each public hook here only logs the subclass's class name, the action
 * and any argument at debug level, so subclasses override these hooks and call super to keep that
 * trace. The abstract members are the platform-specific data a concrete plugin must supply: the
 * current user, the platform id, the SDK version, whether a user center exists, and extra
 * parameters.
 */
package com.sdk.core.plugin.platform;

import com.s.core.common.Logger;
import com.s.core.plugin.PluginBase;

import java.util.Map;

/**
 * 显示各个回调的信息
 */
public abstract class BasePlatform extends PluginBase {

    public abstract Map<String, String> getUser();

    @Override
    public int getTag() {
        return 0;
    }

    public void doLogin() {
        String message = this.getClass().getName() + "->doLogin";
        Logger.debug(message);
    }

    public void doAccountSwitch() {
        String message = this.getClass().getName() + "->doAccountSwitch";
        Logger.debug(message);
    }

    public void onRoleLevelUpgrade(int newLevel) {
        String message = this.getClass().getName() + "->onRoleLevelUpgrade";
        message += " newLevel:" + newLevel;
        Logger.debug(message);
    }

    public void onRoleNameUpdate(String newName) {
        String message = this.getClass().getName() + "->onRoleNameUpdate";
        message += " newName:" + newName;
        Logger.debug(message);
    }

    /**
     * info must not be null, because its toString is appended to the log text.
     */
    public void doPay(Map<String, String> info) {
        String message = this.getClass().getName() + "->doPay";
        message += " info:" + info.toString();
        Logger.debug(message);
    }

    public void doExit() {
        String message = this.getClass().getName() + "->doExit";
        Logger.debug(message);
    }

    public void doAntiAddictionQuery() {
        String message = this.getClass().getName() +
                "->doAntiAddictionQuery";
        Logger.debug(message);
    }

    public void doEnterPlatform() {
        String message = this.getClass().getName() + "->doEnterPlatform";
        Logger.debug(message);
    }

    /**
     * As in doPay, a null info fails at the toString call before any subclass logic after super
     * runs.
     */
    public void setRoleInfo(Map<String, String> info) {
        String message = this.getClass().getName() + "->setRoleInfo";
        message += " info:" + info.toString();
        Logger.debug(message);
    }

    public void setHoverButtonLocation(int location) {
        String message = this.getClass().getName() + "->setHoverButtonLocation";
        message += " location:" + location;
        Logger.debug(message);
    }

    /**
     * Takes a Boolean, so null is accepted and logged as null.
     */
    public void setHoverButtonHidden(Boolean isHidden) {
        String message = this.getClass().getName() + "->setHoverButtonHidden";
        message += " isHidden:" + isHidden;
        Logger.debug(message);
    }

    public abstract String getPlatformId();

    public abstract String getPlatformSDKVersion();

    public abstract boolean hasPlatformUserCenter();

    public abstract Map<String, String> getExtraParams();

}
