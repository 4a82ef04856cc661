/*
 * Callback target that receives a finished request's raw body bytes.
 */
package com.brivivia.framework.http;

// 接收响应数据，请求失败时为 null
public interface ResponsePackage {

    void setResponseData(byte[] data);
}
