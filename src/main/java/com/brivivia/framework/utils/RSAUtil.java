/*
 * Encrypts one string per call with the embedded public key, rebuilding the key from its X.509
 * encoding each time and returning an empty string on any failure.
 */
package com.brivivia.framework.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

// 用服务端公钥做 RSA 加密，结果为 Base64
public class RSAUtil {

    public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDAJtaMtsSYTwl857fPsAOyPTflBau2VAaJafGluZr6dB3qQ94yAUwLY/+98A8MhSUWJC2/flwHKQjQanNHCuHKBLxSY3MXYiHnYA5wTrlQwvS2+TzpPp7xhPyO1x6RiuN7IB29TB2zLa43Fp8nclu4WDxLD/0JlpROZZMBYxe+3wIDAQAB";

    public static String getRSAEncrypt(String str) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // PKCS#1 v1.5 padding is random, so equal input gives different output on each call.
            // Input too long for the key size makes doFinal throw.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // NO_WRAP keeps the Base64 result on one line.
            return Base64.encodeToString(cipher.doFinal(str.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
