/*
 * A single hook, showProgress, through which running work hands a progress text to its host.
 */
package com.bramelio.plugin.core.task;

/**
 * 任务宿主：任务执行时显示进度
 */
public interface TaskCallback {

    void showProgress(String message);
}
