package com.s.plugin.platform.entity;

/**
 * 登录校验结果
 */
public class LoginVerify {

    public VerifiedUser ac;
    public int certificationType;
}
