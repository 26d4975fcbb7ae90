/*
 * Static helpers around the current Shiro subject: session attribute access, role checks,
 * current-user lookup, token generation, and loading authorization info, preferring a cached
 * authInfo session attribute.
 */
package net.renrotor.jeee.admin.util;

import net.renrotor.jeee.admin.entity.User;
import net.renrotor.jeee.admin.secutity.JeeeShiroRealm;
import net.renrotor.jeee.core.util.EncryptUtils;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;

import java.security.SecureRandom;

/**
 * 用户工具类
 */
public class UserUtils {

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 写入session
     *
     * @param key
     * @param val
     */
    public static void setSession(String key, Object val) {
        // Shiro's getSession() creates a session when none exists, so writes always land
        // somewhere.
        Session session = SecurityUtils.getSubject().getSession();
        session.setAttribute(key, val);
    }

    /**
     * 从session获取
     *
     * @param key
     * @return
     */
    public static Object getSession(String key) {
        Session session = SecurityUtils.getSubject().getSession();
        return session.getAttribute(key);
    }

    /**
     * 从session获取sessionKey对应的值,没有则写入defaultValue
     *
     * @param sessionKey
     * @param defaultValue
     * @return
     */
    public static Object getSession(String sessionKey, Object defaultValue) {
        // A stored null and a missing key are handled alike, and both cause defaultValue to be
        // written.
        Object obj = getSession(sessionKey);
        if (obj == null) {
            setSession(sessionKey, defaultValue);
            return defaultValue;
        }
        return obj;
    }

    /**
     * 判断用户是否有这个角色
     *
     * @param role
     * @return
     */
    public static boolean hasRole(String role) {
        return SecurityUtils.getSubject().hasRole(role);
    }

    /**
     * 获取shiro当前用户
     *
     * @return
     */
    public static User getUser() {
        // Returns null when the subject lookup or the cast to User throws, such as when no subject
        // is bound or the principal is another type.
        User user = null;
        try {
            Subject subject = SecurityUtils.getSubject();
            user = (User) subject.getPrincipal();
        } catch (Exception e) {
            //not login
        }
        return user;
    }

    /**
     * 生成token
     *
     * @param someStr 基于什么生成
     * @return
     */
    public static String makeToken(String someStr) {
        String P = "TOKEN_SALT_PLACEHOLDER";
        String token = null;
        // Inputs shorter than 30 characters also mix in the current time; every token includes 32
        // random bytes and the fixed string P.
        if (someStr.length() < 30) {
            token = EncryptUtils.md5(someStr + P + System.currentTimeMillis() + randomHex(32));
        } else {
            token = EncryptUtils.md5(someStr + P + randomHex(32));
        }

        // The token is the first digest followed by a digest of that digest plus P, so the second
        // half can be recomputed from the first.
        token = token + EncryptUtils.md5(token + P);
        return token;
    }

    /**
     * Each byte becomes two lowercase hex digits, negatives included, so 32 bytes give 64
     * characters.
     */
    private static String randomHex(int byteCount) {
        byte[] bytes = new byte[byteCount];
        RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder(byteCount * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * 获取用户权限
     *
     * @return
     */
    public static SimpleAuthorizationInfo getAuthInfo() {
        // Only a cached authInfo session attribute avoids the realm call; the value built below is
        // not written back to the session.
        SimpleAuthorizationInfo info = (SimpleAuthorizationInfo) getSession("authInfo");
        if (info == null) {
            JeeeShiroRealm realm = new JeeeShiroRealm();
            info = (SimpleAuthorizationInfo) realm.doMyGetAuthorizationInfo(SecurityUtils.getSubject().getPrincipals());
        }

        // Never returns null; with nothing found, an empty SimpleAuthorizationInfo grants no roles
        // or permissions.
        if (info == null) {
            info = new SimpleAuthorizationInfo();
        }

        return info;
    }
}
