/*
 * Persists each account as an XorCipher-encrypted JSON file named after the user id, kept in
 * internal storage and, when available, on the SD card. saveUser writes both copies and records
 * the file name in AccountPrefs, and for the SD copy also in ConfigStore under the app's package
 * name. Readers prefer the SD copy and fall back to internal storage. loadLoggedInUser chains
 * three lookups in order: the name from AccountPrefs, the name from ConfigStore, then the first
 * file in the sorted cache directory. Failures are caught and turned into false or null rather
 * than thrown.
 */
package app.user;

import app.util.AccountPrefs;
import app.util.ConfigStore;
import app.util.StoragePaths;
import app.util.XorCipher;

import android.text.TextUtils;

import com.brivivia.framework.FwManager;
import com.brivivia.framework.debug.LogUtil;
import com.brivivia.framework.utils.FileUtil;
import com.brivivia.sdk.common.user.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class UserStore {

	// 获取存储用户信息文件的名称
	public static String getUserFileName(String userid) {
		// For example, id "1001" gives "1001.uc", and a null or empty id gives an empty name.
		return TextUtils.isEmpty(userid) ? "" : userid + ".uc";
	}
	
	// 获取存储用户信息文件的名称
	public static String getUserFileName(UserInfo userData) {
		return ( userData == null ) ? "" : getUserFileName(userData.getUserId());
	}

	/**
	 * 保存用户到内部存储空间和sd卡
	 */
	public static boolean saveUser(UserInfo userData) {
		boolean result = false;
		if(userData != null) {
			try {
				// Paths are joined by plain concatenation, so the StoragePaths directory strings
				// are expected to end in a separator.
				String filename = getUserFileName(userData);
				// sd卡上外部存储空间中的账号信息路径
				String sdcardFullPath = StoragePaths.ucacheDir + filename;
				// 内部存储空间中的账号信息路径
				String internalFullPath = StoragePaths.filesUcacheDir + filename;
				// 获取账号数据的json并进行加密
				String json =  userData.toString();
				if (!TextUtils.isEmpty(json)) {
					// The cipher output is turned into bytes with the platform default charset,
					// and readers reverse this with new String(data) before decrypting.
					byte[] data = XorCipher.encryptString(json).getBytes();
					// 先保存到内部存储空间
					if (!FileUtil.isExist(internalFullPath)) {
						FileUtil.createFile(internalFullPath, 1);
					}
					// The internal copy is written and its name saved as the latest before any SD
					// work, so an account is still saved when there is no SD card.
					FileUtil.rewriteData(internalFullPath, data);
					// 保存账号文件名称到SharedPreference
					AccountPrefs.getInstance().saveLatestUserFileName(filename);
					// 再保存到sd卡外部存储空间
					if (FileUtil.isSDCardAvailable()) {
						if (!FileUtil.isExist(sdcardFullPath)) {
							FileUtil.createFile(sdcardFullPath, 1);
						}
						FileUtil.rewriteData(sdcardFullPath, data);
						//将当前保存在sd卡上的游戏用户数据文件路径
						ConfigStore.getInstance().setUserDataPath(FwManager.getContext().getPackageName(), filename);
					}
					// Set once the internal write finishes, whether or not the SD copy was made;
					// an empty JSON string leaves the result false.
					result = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * 获取绑定了手机号的用户
	 */
	public static List<UserInfo> getUsersWithPhone() {
		List<UserInfo> userInfos = loadUsers();
		List<UserInfo> usersWithPhone = new ArrayList<>();
		// A null from loadUsers is treated as no users, so this method never returns null.
		if (userInfos!=null && userInfos.size() != 0){
			for(UserInfo u :userInfos){
				if (!TextUtils.isEmpty(u.getBindPhoneNum())){
					usersWithPhone.add(u);
				}
			}
		}
		return usersWithPhone;
	}
	
	
	// 读取本地缓存的账号信息并进行解析
	public static ArrayList<UserInfo> loadUsers() {
		try {
			List<File> files = null;
			// 从SD卡外部存储空间读取账号信息
			if (FileUtil.isSDCardAvailable() && FileUtil.isExist(StoragePaths.ucacheDir)) {
				// The order from getFileSort decides which user pickBestUser returns.
				files = FileUtil.getFileSort(StoragePaths.ucacheDir);
			}
			// 从内部存储空间读取账号信息
			if ((files == null || files.size() == 0) && FileUtil.isExist(StoragePaths.filesUcacheDir)) {
				files = FileUtil.getFileSort(StoragePaths.filesUcacheDir);
			}
			// 解析处理
			if (files != null && files.size() != 0) {
				ArrayList<UserInfo> list = new ArrayList<UserInfo>();
				for (int i = 0; i < files.size(); ++i) {
					byte[] data = null;
					File file = files.get(i);
					data = FileUtil.getFileData(file.getAbsolutePath());
					// Empty files, files that decrypt to nothing and files whose parse returns
					// null are skipped without stopping the scan.
					if ((data != null) && (data.length > 0)) {
						String str = XorCipher.decryptString(new String(data));
						if(!TextUtils.isEmpty(str)){
							UserInfo info = UserInfo.parseJson(str);
							if (info != null) {
								LogUtil.d("btgo", "--sd卡中缓存的账号："+ info.getUserId());
								list.add(info);
							}
						}
					}
				}
				return list;
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returned when neither directory has files or an exception occurred, rather than an empty
		// list.
		return null;
	}
	
	
	/**
	 * 从sd卡和内部存储空间删除用户
	 */
	public static boolean deleteUser(UserInfo userData) {
		boolean result = false;
		if (userData != null) {
			try {
				String filename = getUserFileName(userData);
				// sd卡上外部存储空间中的账号信息路径
				String sdcardFullPath = StoragePaths.ucacheDir + filename;
				// 内部存储空间中的账号信息路径
				String internalFullPath = StoragePaths.filesUcacheDir + filename;
				// 先从外部存储空间进行删除
				if (FileUtil.isSDCardAvailable()) {
					if (FileUtil.isExist(sdcardFullPath)) {
						FileUtil.deleteFile(sdcardFullPath);
					}
				}
				// 然后从内部存储空间进行删除
				if (FileUtil.isExist(internalFullPath)) {
					FileUtil.deleteFile(internalFullPath);
				}
				// True even when neither file existed; only an exception leaves it false.
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * 根据用户id加载用户
	 */
	public static UserInfo loadUser(String userid) {
		// The id is resolved to its file name, so an empty id reads nothing and yields null.
		return readUserFile(getUserFileName(userid));
	}
	
	/**
	 * 从SharedPreference中根据标记值获取文件名称，从而找到最后一次登录的账号文件，如果找到就读取并解析为userInfo
	 * @return 没找到文件或解析失败返回null，否则返回userInfo
	 */
	public static UserInfo loadUserFromPreferences() {
		UserInfo userData = null;
		try {
			// 从SharedPreference中获取用户账号文件名称
			String path = AccountPrefs.getInstance().getLatestUserFileName();
			// 根据文件名称读取账号文件并解析为userInfo
			userData = readUserFile(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userData;
	}
	
	
	/**
	 * 根据包名从本地sd卡中获取最后一次登录的账号， 读取并解析为userInfo
	 * @return 没找到文件或解析失败返回null，否则返回userInfo
	 */
	public static UserInfo loadUserFromSdCardByPackage() {
		UserInfo userData = null;
		try {
			String packagename = FwManager.getContext().getPackageName();
			String userDataPath = ConfigStore.getInstance().getUserDataPath(packagename);
			userData = readUserFile(userDataPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userData;
	}
	
	/**
	 * 挑选本地缓存中排在首位的用户
	 */
	public static UserInfo pickBestUser() {
		ArrayList<UserInfo> list = loadUsers();
		// Takes the first entry of the loadUsers list in getFileSort order, or null when nothing
		// is cached.
		if (list != null && list.size() > 0)
			return list.get(0);
		return null;
	}
	
	/**
	 * 读取账号文件并解析为userInfo
	 * @param filepath 账号文件名称
	 * @return 没找到文件或解析失败返回null，否则返回userInfo
	 */
	public static UserInfo readUserFile(String filepath) {
		UserInfo userData = null;
		if (!TextUtils.isEmpty(filepath)) {
			byte[] data = null;
			// 从SD卡外部存储空间读取账号信息
			if (FileUtil.isSDCardAvailable() && FileUtil.isExist(StoragePaths.ucacheDir)) {
				// The SD path is tried first; internal storage is read only when the SD read
				// returned null.
				data = FileUtil.getFileData(StoragePaths.ucacheDir + filepath);
			}
			// 从内部存储空间读取账号信息
			if (data == null && FileUtil.isExist(StoragePaths.filesUcacheDir)) {
				data = FileUtil.getFileData(StoragePaths.filesUcacheDir + filepath);
			}
			// 解析userInfo并返回
			if ((data != null) && (data.length > 0)) {
				String str = XorCipher.decryptString(new String(data));
				if(!TextUtils.isEmpty(str)) {
					// May still be null if the parse fails.
					userData = UserInfo.parseJson(str);
				}
			}
		}
		return userData;
	}

	/**
	 * Stops at the first lookup that yields a user; an exception that reaches this level ends the
	 * search and returns null.
	 */
	public static UserInfo loadLoggedInUser() {
		try {
			 // 先从SharedPreference中读取账号
			UserInfo userInfo = UserStore.loadUserFromPreferences();
			if (userInfo != null) {
				LogUtil.d("btgo", "SP中找到账号："+ userInfo.getUserId());
				return userInfo;
			}
			// 如果找不到，就扫描sd卡根据包名读取账号
			userInfo = UserStore.loadUserFromSdCardByPackage();
			if (userInfo != null) {
				LogUtil.d("btgo", "sd卡中根据包名找到账号："+ userInfo.getUserId());
				return userInfo;
			}
			// 如果还找不到，就直接选择一个登录
			userInfo = UserStore.pickBestUser();
			if (userInfo != null) {
				LogUtil.d("btgo", "sd卡中挑选到最优的账号："+ userInfo.getUserId());
				return userInfo;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
