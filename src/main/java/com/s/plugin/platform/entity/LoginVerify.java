package com.s.plugin.platform.entity;

/**
 * 登录校验结果
 */
public class LoginVerify {

    public UserInfo2 ac;
    public int certificationType;
}
