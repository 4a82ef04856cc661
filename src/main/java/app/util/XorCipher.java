/*
 * XORs bytes with a repeating key and carries the result as hex text through MD5Util; XOR undoes
 * itself, so one xorBytes call serves both directions.
 */
package app.util;

import com.brivivia.framework.utils.MD5Util;

public class XorCipher {
	
	public static String xorKey = "XOR_KEY_PLACEHOLDER";
	
	/**
	 * Modifies the array in place; byte i is combined with key byte i mod key length.
	 */
	public static void xorBytes(byte[] source) {
		if (source != null && source.length > 0) {
			int len = source.length;
			byte[] encrypt_key = xorKey.getBytes();
			int keyLen = encrypt_key.length;
			for (int i = 0; i < len; i++) {
				source[i] = (byte) (source[i] ^ encrypt_key[i % keyLen]);
			}
		}
	}
	
	public static String encryptString(String sourceStr) {
		String encryptStr = "";
		if (sourceStr != null) {
			// Both directions use the platform default charset.
			byte[] data = sourceStr.getBytes();
			xorBytes(data);
			encryptStr = MD5Util.toHexString(data);
		}
		return encryptStr;
	}
	
	public static String decryptString(String encryptStr) {
		String decryptStr = "";
		if (encryptStr != null) {
			byte[] data = MD5Util.hexStringToByte(encryptStr);
			xorBytes(data);
			decryptStr = new String(data);
		}
		return decryptStr;
	}
}
