/*
 * Tests the MD5 and DES helpers and RSA decryption of text encrypted with a key rebuilt from the
 * hex modulus and exponent that genKeyPair returns. It also tests the Redis helper against a live
 * server on the local default port.
 */
package net.renrotor.jeee.core.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;

import net.renrotor.jeee.core.util.EncryptUtils;
import net.renrotor.jeee.core.util.RSAEncryptUtils;
import net.renrotor.jeee.core.util.RedisUtils;

import org.junit.jupiter.api.Test;

class CryptoAndRedisTest {

    @Test
    void md5AndDesRoundTrip() {
        assertEquals("21232f297a57a5a743894a0e4a801fc3", EncryptUtils.md5("admin"));
        String key = EncryptUtils.md5("admin");
        String cipher = EncryptUtils.desEncode("密码123456", key);
        // Encrypting the same text with the same key twice must give the same ciphertext, so the
        // DES output has no random part.
        assertEquals(cipher, EncryptUtils.desEncode("密码123456", key));
        assertEquals("密码123456", EncryptUtils.desDecode(cipher, key));
        assertNotEquals(cipher, EncryptUtils.desEncode("密码123456", EncryptUtils.md5("other")));
        // A wrong key must make decoding fail with an unchecked exception rather than return other
        // text.
        assertThrows(RuntimeException.class, () -> EncryptUtils.desDecode(cipher, EncryptUtils.md5("other")));
    }

    @Test
    void rsaDecryptsWhatTheModulusAndExponentEncrypt() throws Exception {
        Map<String, String> keys = RSAEncryptUtils.genKeyPair();
        keys.remove("priKey");
        Map<String, String> again = RSAEncryptUtils.genKeyPair();
        // The modulus and public exponent arrive as hex text and are parsed with radix 16.
        PublicKey pub = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
                new BigInteger(again.get("modulus"), 16), new BigInteger(again.get("pubExep"), 16)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pub);
        // BigInteger drops leading zero bytes, so the hex is left-padded back to a fixed 256
        // digits before decryption.
        String hex = String.format("%0256x", new BigInteger(1, cipher.doFinal("secret!".getBytes(StandardCharsets.UTF_8))));

        assertEquals("secret!", RSAEncryptUtils.decrypt(hex, again.get("priKey")));
        assertThrows(RuntimeException.class, () -> RSAEncryptUtils.decrypt(hex, RSAEncryptUtils.genKeyPair().get("priKey")));
    }

    @Test
    void redisOnRealServer() throws Exception {
        RedisUtils redis = RedisUtils.getInstance("127.0.0.1", 6379, "", 0);
        assertTrue(redis == RedisUtils.getInstance());
        // Deletes keys left by an earlier run so that the counts and existence checks start clean.
        redis.del("coretest:a", "coretest:b", "coretest:map");

        assertEquals("def", redis.get("coretest:a", "def"));
        redis.set("coretest:a", "1");
        // The third argument sets a lifetime: the checks after the 1.5 s sleep expect this key to
        // be gone.
        redis.set("coretest:b", "2", 1);
        assertEquals("1", redis.get("coretest:a", null));
        assertTrue(redis.exists("coretest:b"));
        // Only coretest:a and coretest:b match at this point, because the map key is written
        // later.
        assertEquals(2, redis.getKeys("coretest:*").size());

        Map<String, String> map = new LinkedHashMap<>();
        map.put("k", "v");
        redis.addMap("coretest:map", map);
        assertEquals(map, redis.getMap("coretest:map"));

        redis.expire("coretest:a", 1);
        Thread.sleep(1500);
        assertFalse(redis.exists("coretest:a"));
        assertFalse(redis.exists("coretest:b"));
        redis.del("coretest:map");
        // getMap on a missing key is expected to return an empty map, not null.
        assertTrue(redis.getMap("coretest:map").isEmpty());
    }
}
