/*
 * Generates 1024-bit RSA key pairs for encryption on the client side and decrypts hex ciphertext
 * with the stored private key. The key pair map gives Base64 keys for the server and a hex modulus
 * and exponent for the client.
 */
package net.renrotor.jeee.core.util;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * RSA加密工具类（前端用模数和指数加密，后端用私钥解密）
 */
public class RSAEncryptUtils {

    /**
     * 生成密钥对
     *
     * @return pubKey、priKey（Base64）、modulus、pubExep（16进制）
     */
    public static Map<String, String> genKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            KeyPair keyPair = generator.generateKeyPair();
            RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();

            Map<String, String> map = new HashMap<>();
            // The public key uses X.509 encoding and the private key PKCS#8, which is the form
            // decrypt expects.
            map.put("pubKey", Base64.getEncoder().encodeToString(publicKey.getEncoded()));
            map.put("priKey", Base64.getEncoder().encodeToString(keyPair.getPrivate().getEncoded()));
            // BigInteger hex is lowercase with no leading zeros; the JDK default exponent 65537
            // gives 10001.
            map.put("modulus", publicKey.getModulus().toString(16));
            map.put("pubExep", publicKey.getPublicExponent().toString(16));
            return map;
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * 私钥解密
     *
     * @param str    密文（16进制，PKCS#1 v1.5填充）
     * @param priKey 私钥（Base64）
     */
    public static String decrypt(String str, String priKey) {
        try {
            PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(priKey)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            // The ciphertext is decoded with the same hex helper as EncryptUtils, and the
            // plaintext bytes are read as UTF-8.
            return new String(cipher.doFinal(EncryptUtils.fromHex(str)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, from bad Base64 or hex to a wrong key or padding, becomes one
            // RuntimeException with the original as its cause.
            throw new RuntimeException("解密失败", e);
        }
    }
}
