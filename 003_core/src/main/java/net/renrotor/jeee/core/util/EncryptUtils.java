/*
 * MD5 digests and DES encryption of UTF-8 text, with results carried as lowercase hex. The hex
 * helpers are package-private and are also used by RSAEncryptUtils.
 */
package net.renrotor.jeee.core.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 加密工具类
 */
public class EncryptUtils {

    /**
     * MD5（32位小写）
     */
    public static String md5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return toHex(md.digest(str.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * DES加密（相同明文和密钥得到相同密文）
     */
    public static String desEncode(String str, String key) {
        // ECB with PKCS5 padding pads to 8-byte blocks, so 5 bytes of text give 8 bytes, which is
        // 16 hex chars.
        return toHex(des(Cipher.ENCRYPT_MODE, str.getBytes(StandardCharsets.UTF_8), key));
    }

    /**
     * DES解密
     */
    public static String desDecode(String str, String key) {
        return new String(des(Cipher.DECRYPT_MODE, fromHex(str), key), StandardCharsets.UTF_8);
    }

    private static byte[] des(int mode, byte[] data, String key) {
        try {
            // DESKeySpec uses the first 8 key bytes and throws for fewer than 8; that error
            // surfaces as a RuntimeException.
            DESKeySpec spec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(spec));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff keeps negative bytes positive: -1 becomes ff, and 10 becomes 0a.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    static byte[] fromHex(String hex) {
        // Two hex chars make one byte. An odd trailing char is ignored, and a non-hex pair throws
        // NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
