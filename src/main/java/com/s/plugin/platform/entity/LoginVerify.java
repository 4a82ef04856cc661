/*
 * Holds the verified user and certification type that LoginTask reads from the reply.
 */
package com.s.plugin.platform.entity;

/**
 * 登录校验结果
 */
public class LoginVerify {

    public VerifiedUser user;
    public int certificationType;
}
