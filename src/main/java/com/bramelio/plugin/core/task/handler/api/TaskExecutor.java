/*
 * One method that takes any number of string arguments and returns its outcome as a TaskMessage.
 */
package com.bramelio.plugin.core.task.handler.api;

import com.bramelio.plugin.core.task.dto.TaskMessage;

/**
 * 任务执行接口
 */
public interface TaskExecutor {

    TaskMessage execute(String... args);
}
