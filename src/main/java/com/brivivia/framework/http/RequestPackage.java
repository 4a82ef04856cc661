/*
 * Describes everything HttpClientExecutor needs to build a call: it reads the URL, type, POST
 * body, headers and both timeouts from here.
 */
package com.brivivia.framework.http;

import java.util.Hashtable;

import okhttp3.RequestBody;

// 一次请求的描述：地址、方式(1 GET，2 POST)、参数、请求头、超时(秒)
public interface RequestPackage {

    String getBaseUrl();

    String getRequestUrl();

    int getRequestType();

    String getGetRequestParams();

    RequestBody getPostRequestBody();

    Hashtable<String, String> getRequestHeaders();

    Hashtable<String, String> getSettings();

    int getConnTimeOut();

    int getDataTimeOut();
}
