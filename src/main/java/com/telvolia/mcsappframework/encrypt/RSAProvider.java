/*
 * Makes an RSA key pair on the device and publishes the public key as Base64 of its modulus and
 * exponent bytes. It keeps the private key as Base64 PKCS#8 text and uses it to decrypt Base64
 * ciphertext. The keys live in static fields of RSAKeys, so initKey must run before they are read,
 * and each call replaces them.
 */
package com.telvolia.mcsappframework.encrypt;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA加密模块：设备生成密钥对，公钥(Modulus/Exponent)交给服务器加密AES密钥
 */
public class RSAProvider {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * Shared process-wide key state; all three fields are null until initKey runs.
     */
    public static class RSAKeys {
        public static String RSAPrivateKey;    //Base64 PKCS8私钥
        public static String Modulus;    //Base64 模
        public static String Exponent;    //Base64 公钥指数
    }

    public static void initKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keyPair = generator.generateKeyPair();
        RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
        // BigInteger.toByteArray is two's-complement, so a modulus with its top bit set gains a
        // leading zero byte, e.g. 129 bytes for 1024 bits; an exponent of 65537 gives 3 bytes.
        RSAKeys.Modulus = Base64.encodeToString(publicKey.getModulus().toByteArray(), Base64.NO_WRAP);
        RSAKeys.Exponent = Base64.encodeToString(publicKey.getPublicExponent().toByteArray(), Base64.NO_WRAP);
        RSAKeys.RSAPrivateKey = Base64.encodeToString(keyPair.getPrivate().getEncoded(), Base64.NO_WRAP);
    }

    public static PrivateKey getPrivateKey(String privateKey) throws Exception {
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
        return KeyFactory.getInstance("RSA").generatePrivate(keySpec);
    }

    public static String decryptByPrivateKey(PrivateKey privateKey, String data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        // With a 1024-bit key the decoded input must be exactly one 128-byte block, and PKCS#1
        // padding limits the plaintext to 117 bytes; the result is read as UTF-8.
        return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "utf-8");
    }
}
