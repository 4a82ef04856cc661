/*
 * Holds the broadcast action strings that SDK pages and services use to announce events such as
 * login, logout, float-view visibility, account changes and reward results. Each constant is the
 * shared prefix followed by the event name, so every action stays inside one namespace. The class
 * extends Intent but adds only static constants.
 */
package com.brivivia.sdk.common.core;

import android.content.Intent;

/**
 * 页面Action广播
 */
public class SDKActions extends Intent {
  /**
   * Prefix for every action below. Changing it renames all of them at once, so a sender and a
   * receiver built against different values would no longer match.
   */
  public static final String COMMON_PREFIX = "com.brivivia.sdk.";
  /**
   * For example, this resolves to "com.brivivia.sdk.LOGIN_SUCCESS".
   */
  public static final String LOGIN_SUCCESS = COMMON_PREFIX + "LOGIN_SUCCESS";
  public static final String LOGOUT_SUCCESS = COMMON_PREFIX + "LOGOUT_SUCCESS";
  public static final String LOGIN_CANCEL = COMMON_PREFIX + "LOGIN_CANCEL";
  public static final String SHOW_FLOAT_VIEW = COMMON_PREFIX + "SHOW_FLOAT_VIEW";
  public static final String HIDE_FLOAT_VIEW = COMMON_PREFIX + "HIDE_FLOAT_VIEW";
  public static final String CHOOSE_SUBACCOUNT_SUCCESS = COMMON_PREFIX + "CHOOSE_SUBACCOUNT_SUCCESS";
  public static final String USER_INFO_CHANGED = COMMON_PREFIX + "USER_INFO_CHANGED";

  public static final String BIND_PHONE_SUCCESS = COMMON_PREFIX + "BIND_PHONE_SUCCESS";

  public static final String GET_GIFTBAG_SUCCESS = COMMON_PREFIX + "GET_GIFTBAG_SUCCESS";
  public static final String APPLY_REBATE_SUCCESS = COMMON_PREFIX + "APPLY_REBATE_SUCCESS";
  public static final String GET_REBATE = COMMON_PREFIX + "GET_REBATE";
  public static final String SHARE_COUPON_SUCCESS = COMMON_PREFIX + "SHARE_COUPON_SUCCESS";
  public static final String SHARE_COUPON_TASK_FEEDBACK_SUCCESS = COMMON_PREFIX + "SHARE_COUPON_TASK_FEEDBACK_SUCCESS";
  public static final String GET_MINE_INFO = COMMON_PREFIX + "GET_MINE_INFO";
  public static final String OPEN_GAME_ACTIVITY = COMMON_PREFIX + "OPEN_GAME_ACTIVITY";
}
