/*
 * Holds the logged-in user and the chosen sub-account as process-wide static state, which the rest
 * of the code reads through null-safe getters. setCurrentUser keeps the sub-account only when the
 * same user id is set again, and it writes the user to disk through UserStore. logout clears both
 * fields and sends a broadcast. Every getter returns an empty string or zero when nobody is logged
 * in, so callers need no null check.
 */
package app.user;

import android.content.Intent;
import android.text.TextUtils;

import com.brivivia.framework.utils.BroadcastUtil;
import com.brivivia.sdk.common.entity.SubAccountInfo;
import com.brivivia.sdk.common.user.UserInfo;

import java.text.DecimalFormat;

public class UserSession {

	/**
	 * 当前登录成功的用户
	 */
	public static UserInfo currentUser = null;
	
	/**
	 * 当前切换的子账号
	 */
	public static SubAccountInfo currentSubAccount = null;

	/**
	 * 获取当前已登录账号，可能为null，请使用前判断一下
	 * @return 当前登录账号
	 */
	public static UserInfo getCurrentUser() {
		return currentUser;
	}

	/**
	 * 设置当前登录账号，如果当前用户传空或者用户发生变化，则清空切换的子账号
	 * @param user 当前登录账号
	 */
	public static void setCurrentUser(UserInfo user) {
		// 清空切换的子账号
		if (user == null) {
			currentSubAccount = null;
		}else if (currentUser == null) {
			currentSubAccount = null;
		}else if (!TextUtils.equals(user.getUserId(), currentUser.getUserId())) {
			currentSubAccount = null;
		}
		// For example, setting user id "A" again keeps the sub-account, while switching from "A"
		// to "B" or setting null drops it.
		currentUser = user;
		// Saving happens on every call; UserStore.saveUser ignores a null user, so setting null
		// writes nothing.
		UserStore.saveUser(currentUser);
	}

	/**
	 * 返回用户是否登录
	 * @return 用户已登录则返回true
	 */
	public static boolean isLoggedIn() {
		return currentUser != null;
	}
	
	/**
	 * 注销(将currentUser和子账号置空)
	 */
	public static void logout() {
		currentUser = null;
		// Only the in-memory state is cleared; files written by UserStore stay in place.
		currentSubAccount = null;
		// 发送注销广播
		BroadcastUtil.sendBroadcast(new Intent("com.brivivia.sdk.LOGOUT_SUCCESS"));
	}
	
	public static String getUserId() {
		if (isLoggedIn()) {
			return currentUser.getUserId();
		}
		return "";
	}
	
	public static String getUserName() {
		if (isLoggedIn()) {
			return currentUser.getUserName();
		}
		return "";
	}
	
	public static String getUserToken() {
		if (isLoggedIn()) {
			return currentUser.getToken();
		}
		return "";
	}
	
	/**
	 * This and the getters below return whichever UserInfo field each one calls; this one returns
	 * getUserChannelId.
	 */
	public static String getUserPhone() {
		if (isLoggedIn()) {
			return currentUser.getUserChannelId();
		}
		return "";
	}
	
	public static String getUserEmail() {
		if (isLoggedIn()) {
			return currentUser.getUserHeadUrl();
		}
		return "";
	}
	
	public static String getAccessToken() {
		if (isLoggedIn()) {
			return currentUser.getBindPhoneNum();
		}
		return "";
	}
	
	public static String getNickname() {
		if (isLoggedIn()) {
			return currentUser.getNickName();
		}
		return "";
	}
	
	public static float getBalance() {
		if (isLoggedIn()) {
			return currentUser.getCoin();
		}
		return 0;
	}
	
	public static String getBalanceText() {
		// Always two decimals: a balance of 12.5 gives "12.50", and a logged-out user gives
		// "0.00".
		return new DecimalFormat("0.00").format(getBalance());
	}
	
	public static int getVipLevel() {
		if (isLoggedIn()) {
			return currentUser.getIsVip();
		}
		return 0;
	}
	
	public static int getPoints() {
		if (isLoggedIn()) {
			return currentUser.getIsIdentityReg();
		}
		return 0;
	}
	
	public static int getCoupons() {
		if (isLoggedIn()) {
			return currentUser.getLoginType();
		}
		return 0;
	}
	
	public static int getGender() {
		if (isLoggedIn()) {
			return currentUser.getIsAgents();
		}
		return 0;
	}
	
	
	public static int getAge() {
		if (isLoggedIn()) {
			return currentUser.getOfficial();
		}
		return 0;
	}
	
	public static void setSubAccount(SubAccountInfo subAccountInfo) {
		// Ignored while logged out, so a sub-account is only ever set alongside a current user.
		if (isLoggedIn()) {
			currentSubAccount = subAccountInfo;
		}
	}
	
	public static String getSubAccountId() {
		// Empty when logged out or when no sub-account has been chosen.
		if (isLoggedIn() && currentSubAccount != null) {
			return currentSubAccount.getAltId();
		}
		return "";
	}
}
