/*
 * Single-method contract returning the list of DownloadFile tasks to process.
 */
package com.brivivia.framework.download.core;

import java.util.ArrayList;

// 下载服务从这里读取等待中和下载中的文件
public interface IOperator {

    ArrayList<DownloadFile> getDownloadFiles();
}
