/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS7 padding, and wraps the ciphertext
 * in Base64. The key and IV are held in static fields. init stores them both in memory and in
 * shared preferences under "AY" and "AV". The getters and encrypt/decrypt reload them from
 * preferences when the in-memory key is empty, so after init has run once the values survive a
 * process restart. decrypt also unpacks results that carry the gzip marker.
 */
package com.telvolia.mcsappframework.encrypt;

import android.text.TextUtils;
import android.util.Base64;

import com.telvolia.mcsappframework.utils.GzipTool;
import com.telvolia.mcsappframework.utils.SharePreferenceUtil;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密模块
 */
public class AESProvider {
    /**
     * The UTF-8 bytes of this string become the raw AES key, so it must be 16, 24 or 32 bytes
     * long, or Cipher.init throws.
     */
    private static String CryptAESKey = "";    //AES加密KEY
    /**
     * Its UTF-8 bytes form the CBC IV, which must be exactly 16 bytes long.
     */
    private static String CryptAESIV = "";    //AES加密向量
    public static final String TAG = "AESUtils";

    public static void init(String aesKey, String aesIV) {
        CryptAESKey = aesKey;
        CryptAESIV = aesIV;
        //AY 对应AES KEY
        //AV 对应AES IV
        SharePreferenceUtil.getInstance().setStringValue("AY", aesKey);
        SharePreferenceUtil.getInstance().setStringValue("AV", aesIV);
    }

    public static String getCryptAESKey() {
        if (TextUtils.isEmpty(CryptAESKey))
            CryptAESKey = SharePreferenceUtil.getInstance().getStringValue("AY");

        return CryptAESKey;
    }

    public static String getCryptAESIV() {
        if (TextUtils.isEmpty(CryptAESIV))
            CryptAESIV = SharePreferenceUtil.getInstance().getStringValue("AV");

        return CryptAESIV;
    }

    /**
     * 加密
     */
    public static String encrypt(String cleartext) {
        // Key and IV are reloaded together, but only when the key field is empty.
        if (TextUtils.isEmpty(CryptAESKey)) {
            CryptAESKey = SharePreferenceUtil.getInstance().getStringValue("AY");
            CryptAESIV = SharePreferenceUtil.getInstance().getStringValue("AV");
        }

        byte[] result = null;
        try {
            byte[] rawkey = CryptAESKey.getBytes("utf-8");
            byte[] biv = CryptAESIV.getBytes("utf-8");
            // The plaintext is turned into bytes with the platform default charset, while key and
            // IV use UTF-8; decrypt rebuilds the string with the default charset too.
            result = encrypt(rawkey, biv, cleartext.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This empty default is what callers get whenever the Base64 step throws.
        String content = "";
        try {
            content = Base64.encodeToString(result, Base64.DEFAULT);
        } catch (Exception e) {

        }

        return content;
    }


    /**
     * 解密
     */
    public static String decrypt(String encrypted) {
        if (TextUtils.isEmpty(CryptAESKey)) {
            CryptAESKey = SharePreferenceUtil.getInstance().getStringValue("AY");
            CryptAESIV = SharePreferenceUtil.getInstance().getStringValue("AV");
        }

        String s;
        // Empty or null input returns "" without decrypting, while a failure in any step returns
        // null, so callers must handle both results.
        if (TextUtils.isEmpty(encrypted))
            s = "";
        else {
            try {
                byte[] rawKey = CryptAESKey.getBytes("utf-8");
                byte[] enc = Base64.decode(encrypted, Base64.DEFAULT);
                byte[] biv = CryptAESIV.getBytes("utf-8");
                byte[] result = decrypt(rawKey, biv, enc);
                s = new String(result);
                //解密数据如果是GZIP，则还需要去解压
                if (s.startsWith("H4sI"))
                    s = GzipTool.decryptGZIP(s);
            } catch (Exception e) {
                e.printStackTrace();
                s = null;
            }
        }

        return s;
    }


    /**
     * A new Cipher is built on every call, so calls share no cipher state.
     */
    private static byte[] encrypt(byte[] raw, byte[] biv, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        IvParameterSpec iv = new IvParameterSpec(biv);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
        return cipher.doFinal(clear);
    }

    private static byte[] decrypt(byte[] raw, byte[] biv, byte[] encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        IvParameterSpec iv = new IvParameterSpec(biv);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
        return cipher.doFinal(encrypted);
    }
}
