/*
 * Collects device, package and distribution facts for the SDK. The channel id and brand type come
 * from marker entries in the installed APK, with resource fallbacks. Screen and OS details are
 * cleaned for reporting, and a device serial is built from the IMEI plus a UUID mirrored between
 * SharedPreferences and ConfigStore. It also converts money between yuan strings and integer fen,
 * swaps brand words in localized text using the channel configuration, and forwards checkout and
 * purchase events to helper classes found by reflection. Almost every method swallows errors and
 * falls back to a default value instead of throwing.
 */
package app.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import app.config.SdkContext;

import com.brivivia.framework.base.BaseApplication;
import com.brivivia.framework.debug.LogUtil;
import com.brivivia.sdk.common.entity.ChlConfInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DeviceInfo {

	/**
	 * The APK marker wins. Zero, which readChannelFromApk returns when there is no marker or the
	 * parse fails, and any negative value fall back to the raw resource, which itself defaults to
	 * 10000.
	 */
	public static long getChannelId() {
		long channelId = readChannelFromApk();
		if (channelId <= 0) {
			channelId = readChannelFromRaw();
		}
		return channelId;
	}
	
	/**
	 * Returns 0 when no resource of that name and type exists in the app's own package.
	 */
	public static int getResId(String resName,String type,Context context){    
	    return context.getResources().getIdentifier(resName, type, context.getPackageName()); 
	}
	
	/**
	 * Scans the installed APK as a zip for an entry whose name contains the marker and parses the
	 * rest of the name, e.g. "META-INF/btgo_channel_123" gives 123; a non-numeric suffix throws,
	 * is caught, and leaves 0.
	 */
	public static long readChannelFromApk() {
		long channelId = 0;
		ApplicationInfo appinfo = SdkContext.getAppContext().getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
		ZipFile zipfile = null;
		try {
			zipfile = new ZipFile(sourceDir);
			Enumeration<?> entries = zipfile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				String entryName = entry.getName();
				if (entryName.contains("META-INF/btgo_channel_")) {
					String channelStr = entryName.replace("META-INF/btgo_channel_", "");
					channelId = Long.parseLong(channelStr);
					// Only the first matching entry in zip order counts.
					break; 
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closed in finally so the APK handle is released on both success and failure.
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return channelId;
	}
	
    /**
     * Starts from the brandType string resource and replaces it with the suffix of the first
     * "META-INF/brand_type_" entry in the APK, so a packaged marker overrides the built-in value;
     * on any error the resource value is returned.
     */
    public static String getBrandType() {
        String brandType = SdkContext.getAppContext().getString(ResIds.StringIds.brandType);
        ApplicationInfo appinfo = SdkContext.getAppContext().getApplicationInfo(); 
        String sourceDir = appinfo.sourceDir; 
        ZipFile zipfile = null; 
        try { 
            zipfile = new ZipFile(sourceDir); 
            Enumeration<?> entries = zipfile.entries(); 
            while (entries.hasMoreElements()) { 
                ZipEntry entry = (ZipEntry) entries.nextElement(); 
                String entryName = entry.getName(); 
                if (entryName.contains("META-INF/brand_type_")) { 
                	brandType = entryName.replace("META-INF/brand_type_", "");
                	break;
                } 
            } 
        } catch (Exception e) { 
            e.printStackTrace();
        } finally { 
            if (zipfile != null) { 
                try { 
                    zipfile.close(); 
                } catch (Exception e) { 
                    e.printStackTrace();
                } 
            } 
        } 
        return brandType;
    }
	
	/**
	 * Reads the raw resource btgo_channel and accepts it only when it holds exactly one non-empty
	 * line that parses as a long; a missing resource, several lines or bad text all yield 10000.
	 */
	public static long readChannelFromRaw() {
		long channelId = 10000;
		InputStream is = null;
        BufferedReader br = null;
        try {
        	Resources res = SdkContext.getAppContext().getResources();
        	is = res.openRawResource(getResId("btgo_channel", "raw", SdkContext.getAppContext()));
        	br = new BufferedReader(new InputStreamReader(is));
            String line;
            ArrayList<String> data = new ArrayList<String>();
            while ((line = br.readLine()) != null) {
                // Blank lines are skipped, so a trailing newline does not push the count past one.
                if (!TextUtils.isEmpty(line)) {
                    data.add(line);
                }
            }
            if (data.size() == 1) {
            	channelId = Long.parseLong(data.get(0));
            } else {
            	channelId = 10000;
            }
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
        	try {
        		if (is != null) {
        			is.close();
        		}
        		if (br != null) {
        			br.close();
        		}
        	} catch (Exception e) {}
        }
		return channelId;
	}
	
    /**
     * Adds 0.5 before the cast to round to nearest: 10 dp at density 2.75 is 27.5, plus 0.5 gives
     * 28.
     */
    public static int dpToPx(float dpValue) {    
        return (int) (dpValue * SdkContext.getAppContext().getResources().getDisplayMetrics().density + 0.5f);
    }
    
	/**
	 * Returns the PackageManager label of the calling app's own package.
	 */
	public static String getAppName(Context context) {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = context.getApplicationContext()
					.getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		return (String) packageManager
				.getApplicationLabel(applicationInfo);
	}
	
	/**
	 * Free bytes on the data partition; the block count is held in a long before multiplying, so
	 * sizes over 2 GB do not wrap.
	 */
	public static long getAvailableStorage() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}
	
	/**
	 * Keeps letters, digits, underscores, dots and spaces, then turns spaces into underscores:
	 * "8.1.0 (beta)" becomes "8.1.0_beta". Returns "" when the release string is empty.
	 */
	public static String getOsVersion() {
		String version = android.os.Build.VERSION.RELEASE;
		if (!TextUtils.isEmpty(version)) {
			version = version.replaceAll("[^A-Za-z_0-9 .]", "")
					.replaceAll(" ", "_");
			return version;
		}
		return "";
	}
	
	public static int getSdkVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}

	public static String getVersionName() {
		PackageInfo pi = getPackageInfo(SdkContext.getAppContext());
		return pi != null ? pi.versionName : "";
	}
    
	/**
	 * Returns 1000 when package info cannot be read.
	 */
	public static int getVersionCode() {
		PackageInfo pi = getPackageInfo(SdkContext.getAppContext());
		return pi != null ? pi.versionCode : 1000;
	}

	/**
	 * Same cleaning as getOsVersion: "Model A (2)" becomes "Model_A_2".
	 */
	public static String getDeviceModel() {
		String model = android.os.Build.MODEL;
		if (!TextUtils.isEmpty(model)) {
			model = model.replaceAll("[^A-Za-z_0-9 .]", "")
					.replaceAll(" ", "_");
			return model;
		}
		return "";
	}
	
	/**
	 * Width then height in pixels, e.g. "1080*1920".
	 */
	public static String getScreenSizeString() {
		int[] size = getScreenSize();
		return size[0] + "*" + size[1];
	}
	
	/**
	 * Uses the default display's reported size; index 0 is width, index 1 is height.
	 */
	public static int[] getScreenSize() {
		WindowManager wm = (WindowManager) SdkContext.getAppContext().getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth();  
        int screenHeight = wm.getDefaultDisplay().getHeight();
        int[] size = new int[2];
        size[0] = screenWidth;
        size[1] = screenHeight;
		return size;
	}
	
	/**
	 * Joins IMEI and UUID with a dash; without phone permission the IMEI is empty, so the result
	 * starts with "-". Synchronized on the class so two concurrent first calls through this path
	 * do not each create a different UUID.
	 */
	public synchronized static String getDeviceSn() {
		return getImei() + "-" + getUuid();
	}

	/**
	 * Keeps one UUID in two places: the preference "sp_uuid" and the ConfigStore file. The
	 * preference wins and is copied to the file; otherwise a file value is copied back into
	 * preferences; only when both are empty is a new 32-digit hex UUID generated and written to
	 * both. Whichever copy survives restores the other on the next call.
	 */
	public static String getUuid() {
		Context context = SdkContext.getAppContext();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String uuid = sp.getString("sp_uuid", "");
		if (!TextUtils.isEmpty(uuid)) {
			ConfigStore.getInstance().saveUuid(uuid);
		} else {
			uuid = ConfigStore.getInstance().getUuid();
			if (!TextUtils.isEmpty(uuid)) {
				// commit writes synchronously, so the value is stored before the method returns.
				sp.edit().putString("sp_uuid", uuid).commit();
			} else {
				uuid = UUID.randomUUID().toString().replace("-", "");
				sp.edit().putString("sp_uuid", uuid).commit();
				ConfigStore.getInstance().saveUuid(uuid);
			}
		}
		return uuid;
	}
	
	/**
	 * Returns "" when READ_PHONE_STATE is not granted, when the lookup throws, or when the
	 * platform reports null or the text "null".
	 */
	public static String getImei() {
		Context context = SdkContext.getAppContext();
		String imei = "";

		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			if (ActivityCompat.checkSelfPermission(BaseApplication.getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				return "";
			}
			imei = tm.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (imei == null || "null".equalsIgnoreCase(imei)) {
			imei = "";
		}
		return imei;
	}

    /**
     * Returns null when the package cannot be found; the callers here check for null.
     */
    public static PackageInfo getPackageInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return pi;
    }
    
    /**
     * Takes an amount in fen and shows yuan, dropping an all-zero fraction: 1500 gives "15.0" then
     * "15"; 1550 stays "15.5"; 1505 gives "15.05".
     */
    public static String formatMoney(int money) {
    	String valueStr = String.valueOf(money / 100.0f);
    	String[] values = valueStr.split("\\.");
    	if (values != null && values.length > 1) {
    		String highValue = values[0];
    		String lowValue = values[1];
    		boolean isLowValueAllZero = true;
    		for (int i = 0; i < lowValue.length(); i++) {
    			if (lowValue.charAt(i) != '0') {
    				isLowValueAllZero = false;
    				break;
    			}
    		}
    		if (isLowValueAllZero) {
    			valueStr = highValue;
    		}
    		return valueStr;
    	}
    	return valueStr;
    }

    /**
     * True when the package manager knows the name; any lookup error counts as not installed.
     */
    public static boolean isPackageInstalled(String packageName) {
        boolean isInstall = false;
        if (!TextUtils.isEmpty(packageName)) {
            try {
            	Context context = SdkContext.getAppContext();
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                if (packageInfo != null) {
                    isInstall = true;
                }
            } catch (Exception e) {
            }
        }
        return isInstall;
    }
    
    /**
     * Requires the installed versionCode to equal the given one exactly; older or newer builds
     * return false.
     */
    public static boolean isPackageVersionInstalled(String packageName, int versionCode) {
        boolean result = false;
        if (!TextUtils.isEmpty(packageName)) {
            try {
            	Context context = SdkContext.getAppContext();
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                if (packageInfo != null) {
                	if (versionCode == packageInfo.versionCode) {
                		result = true;
                	}
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return result;
    }

    /**
     * Fully qualified because app.config.ConfigStore is a different class from the ConfigStore in
     * this package. A channel configuration counts only if it has a non-empty title.
     */
    public static boolean hasChannelConf() {
    	ChlConfInfo chlConfInfo = app.config.ConfigStore.getInstance().getChlConfInfo();
    	return chlConfInfo != null && !TextUtils.isEmpty(chlConfInfo.getTitle());
    }
    
    public static String getLocalizedText(int txtId) {
    	Context context = SdkContext.getAppContext();
		return replaceBrandName(context.getString(txtId));
	}
    
    /**
     * Rebrands text for the channel: the coinName resource text becomes the channel's coin name,
     * then "BTGO游戏" and after it "BTGO" become the channel title. The longer phrase goes first,
     * since replacing "BTGO" first would leave "游戏" behind the title. Null or empty input gives
     * "", and an error partway leaves the text unchanged.
     */
    public static String replaceBrandName(String txt) {
    	if (TextUtils.isEmpty(txt)) {
    		txt = "";
    	} else {
    		try {
    			if (hasChannelConf()) {
    				Context context = SdkContext.getAppContext();
    				ChlConfInfo chlConfInfo = app.config.ConfigStore.getInstance().getChlConfInfo();
    		        txt = txt.replace(context.getString(ResIds.StringIds.coinName), chlConfInfo.getCoinName())
    		        		 .replace("BTGO游戏", chlConfInfo.getTitle())
    		        		 .replace("BTGO", chlConfInfo.getTitle());
    			}
    	    } catch (Exception e) {
    	    	e.printStackTrace();
    	    }
    	}
    	return txt;
    }
    
    /**
     * Parses a yuan string into fen, keeping at most two fractional digits and dropping the rest:
     * "12.5" gives 1250, "12.345" gives 1234, "12." gives 1200, "7" gives 700. Anything
     * unparsable, such as ".5" with its empty integer part, returns 0.
     */
    public static int yuanToFen(String yuan) {
    	int fen = 0;
    	if(!TextUtils.isEmpty(yuan)){
    		LogUtil.d("changYuanToFen", "yuan = " + yuan);
			try {
				if (yuan.contains(".")) {
					int index = yuan.indexOf(".");
					int smallNum = 0;
					int len = yuan.length();
					// len - index counts the dot plus the digits after it: more than 2 means at
					// least two fractional digits, exactly 2 means one digit, which is then scaled
					// by 10.
					if (len - index > 2) {
						smallNum = Integer.valueOf(yuan.substring(index + 1,
								index + 3));
					} else if (len - index > 1) {
						smallNum = Integer.valueOf(yuan.substring(index + 1, index + 2)) * 10;
					}
					fen = Integer.valueOf(yuan.substring(0, index)) * 100
							+ smallNum;
				} else {
					fen = Integer.valueOf(yuan) * 100;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
    		LogUtil.d("changYuanToFen", "fen = " + fen);
    	}
    	return fen;
    }
    
    /**
     * Looked up by name at runtime so the SDK runs without TouTiaoHelper packaged; returns "" when
     * the class or method is missing or the call throws.
     */
    public static String getToutiaoOaid() {
        String oaid = "";
           
        try {
        	Class<?> classType = Class.forName("com.brivivia.android.common.utils.TouTiaoHelper");
        	Method staticMethod = classType.getMethod("getToutiaoOaid");
        	oaid = (String) staticMethod.invoke(null);
        } catch (Exception e) {
        	e.printStackTrace();
        }
           
        return oaid;
    }
    
    /**
     * Same reflective pattern as getToutiaoOaid; failures are printed and ignored, so a missing
     * helper never breaks checkout.
     */
    public static void onToutiaoCheckOut(boolean paySuccess, int price) {
    	try {
    		Class<?> classType = Class.forName("com.brivivia.android.common.utils.TouTiaoHelper");
    		Method staticMethod = classType.getMethod("onEventCheckOut", boolean.class, int.class);
    		staticMethod.invoke(null, paySuccess, price);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Forwards the checkout event to GdtHelper the same way, ignoring any failure.
     */
    public static void onGdtCheckOut() {
    	try {
    		Class<?> classType = Class.forName("com.brivivia.android.common.utils.GdtHelper");
    		Method staticMethod = classType.getMethod("onEventCheckOut");
    		staticMethod.invoke(null);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    public static void onToutiaoPurchase(int paytype, boolean paySuccess, int price) {
    	try {
    		Class<?> classType = Class.forName("com.brivivia.android.common.utils.TouTiaoHelper");
    		// The parameter types given to getMethod must match the helper's signature exactly,
    		// with int and boolean as primitives, or lookup fails and the event is dropped.
    		Method staticMethod = classType.getMethod("onEventPurchase", int.class, boolean.class, int.class);
    		staticMethod.invoke(null, paytype, paySuccess, price);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    public static void onGdtPurchase(int price) {
    	try {
    		Class<?> classType = Class.forName("com.brivivia.android.common.utils.GdtHelper");
    		Method staticMethod = classType.getMethod("onEventPurchase",  int.class);
    		staticMethod.invoke(null, price);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
}
