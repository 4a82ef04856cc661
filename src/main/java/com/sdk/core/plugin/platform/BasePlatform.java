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

    /**
     * Each default here only logs the runtime class name, an arrow and the method name, plus any
     * argument. Overriders call super first to keep that trace.
     */
    public void doLogin() {
        String classname = this.getClass().getName() + "->doLogin";
        Logger.debug(classname);
    }

    public void doAccountSwitch() {
        String classname = this.getClass().getName() + "->doAccountSwitch";
        Logger.debug(classname);
    }

    public void onRoleLevelUpgrade(int newLevel) {
        String classname = this.getClass().getName() + "->onRoleLevelUpgrade";
        classname += " newLevel:" + newLevel;
        Logger.debug(classname);
    }

    public void onRoleNameUpdate(String newName) {
        String classname = this.getClass().getName() + "->onRoleNameUpdate";
        classname += " newName:" + newName;
        Logger.debug(classname);
    }

    /**
     * info must not be null, because toString() is called on it to build the log line.
     */
    public void doPay(Map<String, String> info) {
        String classname = this.getClass().getName() + "->doPay";
        classname += " info:" + info.toString();
        Logger.debug(classname);
    }

    public void doExit() {
        String classname = this.getClass().getName() + "->doExit";
        Logger.debug(classname);
    }

    public void doAntiAddictionQuery() {
        String classname = this.getClass().getName() +
                "->doAntiAddictionQuery";
        Logger.debug(classname);
    }

    public void doEnterPlatform() {
        String classname = this.getClass().getName() + "->doEnterPlatform";
        Logger.debug(classname);
    }

    /**
     * As in doPay, info is dereferenced for the log text, so a null info throws
     * NullPointerException here.
     */
    public void setRoleInfo(Map<String, String> info) {
        String classname = this.getClass().getName() + "->setRoleInfo";
        classname += " info:" + info.toString();
        Logger.debug(classname);
    }

    public void setHoverButtonLocation(int location) {
        String classname = this.getClass().getName() + "->setHoverButtonLocation";
        classname += " location:" + location;
        Logger.debug(classname);
    }

    public void setHoverButtonHidden(Boolean isHidden) {
        String classname = this.getClass().getName() + "->setHoverButtonHidden";
        classname += " isHidden:" + isHidden;
        Logger.debug(classname);
    }

    public abstract String getPlatformId();

    public abstract String getPlatformSDKVersion();

    public abstract boolean hasPlatformUserCenter();

    public abstract Map<String, String> getExtraParams();

}
