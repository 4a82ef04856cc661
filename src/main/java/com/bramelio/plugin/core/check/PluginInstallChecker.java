/*
 * Checks whether the host app and device are ready for payment plugins. hasRequiredPermissions
 * compares the app's requested permissions against a fixed list. The static is…PluginInstalled
 * methods probe the classpath for each payment SDK class, and the WeChat and QQ checks ask
 * PackageManager about installed apps. checkPluginInstalled combines the classpath probes, records
 * each missing plugin as false in MessageCache, and answers for one transaction type. Only the
 * permission list is instance state; every other check is static.
 */
package com.bramelio.plugin.core.check;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bramelio.plugin.conf.code.TRANS_TYPE;
import com.bramelio.plugin.log.LogUtils;
import com.bramelio.plugin.manager.cache.MessageCache;
import com.bramelio.plugin.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @description 插件安装检查工具类
 */
public final class PluginInstallChecker {

	/**
	 * Permission names that hasRequiredPermissions must all find among the app's requested
	 * permissions; the constructor fills it with three entries.
	 */
	public ArrayList requiredPermissions;
	public ArrayList checkedPackages;

	public PluginInstallChecker() {
		requiredPermissions = new ArrayList();
		checkedPackages = new ArrayList();
		requiredPermissions.add("android.permission.INTERNET");
		requiredPermissions.add("android.permission.ACCESS_NETWORK_STATE");
		requiredPermissions.add("android.permission.ACCESS_WIFI_STATE");
	}

	public static PluginInstallChecker getInstance() {
		return PluginInstallCheckerHolder.getInstance();
	}

	/**
	 * Each required permission is counted at most once, because the inner loop breaks on the first
	 * case-insensitive match, and the result is true only when the count equals the list size.
	 * Example: a manifest with INTERNET and ACCESS_NETWORK_STATE but no ACCESS_WIFI_STATE ends at
	 * 2 of 3, so the result is false. Any exception is logged and gives false.
	 */
	public final boolean hasRequiredPermissions(Context context) {
		boolean flag = false;
		try {
			PackageInfo packageinfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			String requestedPermissions[] = packageinfo.requestedPermissions;
			int count = 0;
			for (Iterator iterator = this.requiredPermissions.iterator(); iterator
					.hasNext();) {
				String permission = (String) iterator.next();
				int len = requestedPermissions.length;
				for (int i = 0; i < len; i++) {
					String currentPermission = requestedPermissions[i];
					if (!currentPermission.equalsIgnoreCase(permission))
						continue;
					count++;
					break;
				}
			}

			if (count == this.requiredPermissions.size())
				flag = true;
		} catch (Exception e) {
			LogUtils.e(e.getMessage());
		}
		return flag;
	}

	// 检查插件是否已安装
	public static boolean checkPluginInstalled(String type) {
		// Starts true and is cleared only when the plugin matching type is missing. Example: type
		// is the UPMP code, Alipay is absent and UnionPay is present, so the result stays true.
		boolean flag = true;
		MessageCache instanceCache = MessageCache.getInstance();
		boolean isNull = StringUtils.isBlank(type);
		if (!isAlipayPluginInstalled()) {
			// Missing plugins are written to the cache as false, but present ones are not written
			// here, so earlier cache values stay.
			instanceCache.setAlipayPluginInstalledFlag(false);
			if (StringUtils.isEquals(TRANS_TYPE.ALIPAY.getCode(), type))
				flag = false;
			else
				flag = true;
		}
		if (!isBaiduPayPluginInstalled()) {
			instanceCache.setBaiduPayPluginInstalledFlag(false);
			if (StringUtils.isEquals(TRANS_TYPE.BAIDU_PAY.getCode(), type))
				flag = false;
		}
		if (!isQqPayPluginInstalled()) {
			instanceCache.setQqPayPluginInstalledFlag(false);
			if (StringUtils.isEquals(TRANS_TYPE.QQ_PAY.getCode(), type))
				flag = false;
		}
		if (!isUpmpPayPluginInstalled()) {
			instanceCache.setUpmpPayPluginInstalledFlag(false);
			if (StringUtils.isEquals(TRANS_TYPE.UPMP.getCode(), type))
				flag = false;
		}

		// A blank type always reports installed, though the cache flags above have already been
		// updated.
		if (isNull)
			flag = true;
		return flag;
	}

	/**
	 * Presence means the SDK class can be loaded by name. Only ClassNotFoundException maps to
	 * false, so other loading errors propagate.
	 */
	public static boolean isAlipayPluginInstalled() {
		try {
			Class.forName("com.alipay.sdk.app.PayTask");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	public static boolean isBaiduPayPluginInstalled() {
		try {
			Class.forName("com.baidu.paysdk.api.BaiduPay");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	public static boolean isQqPayPluginInstalled() {
		try {
			Class.forName("com.bramelio.plugin.inner_plugin.qqwp.activity.QQWapPayActivity");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	public static boolean isUpmpPayPluginInstalled() {
		try {
			Class.forName("com.unionpay.UPPayAssistEx");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/**
	 * getPackageInfo throws NameNotFoundException for an absent package, which becomes false.
	 */
	public static boolean isWeChatInstalled(Context context) {
		boolean flag;
		try {
			flag = context.getPackageManager().getPackageInfo(
					"com.tencent.mm", PackageManager.GET_SIGNATURES) != null;
		} catch (PackageManager.NameNotFoundException e) {
			flag = false;
		}
		return flag;
	}

	public static boolean isQqInstalled(Context context) {
		boolean flag = false;
		List<PackageInfo> list = context.getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < list.size(); i++) {
			if (!list.get(i).packageName
					.equalsIgnoreCase("com.tencent.mobileqq")) {
				continue;
			}
			LogUtils.w("已安装QQ客户端");
			flag = true;
			break;
		}
		return flag;
	}

}
