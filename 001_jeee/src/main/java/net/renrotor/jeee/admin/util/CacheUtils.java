/*
 * Builds a Redis client from JarConfig keys, falling back to the Redis host, port, password and
 * database held by the Shiro configuration bean.
 */
package net.renrotor.jeee.admin.util;

import net.renrotor.jeee.admin.config.ShiroConfig;
import net.renrotor.jeee.core.util.JarConfig;
import net.renrotor.jeee.core.util.RedisUtils;
import net.renrotor.jeee.core.util.SpringUtils;

public class CacheUtils {
    /**
     * Resolved once when the class loads, so the Spring context must already be up.
     */
    private static ShiroConfig shiroConfig = SpringUtils.getBean(ShiroConfig.class);

    /**
     * 获取redis连接
     *
     * @return
     */
    public static RedisUtils Redis() {
        String host = JarConfig.getStr("redis.host", shiroConfig.getRedisHost());
        Integer port = JarConfig.getInt("redis.port", shiroConfig.getRedisPort());
        String pass = JarConfig.getStr("redis.pass", shiroConfig.getRedisPass());
        Integer database = JarConfig.getInt("redis.database", shiroConfig.getDatabase());
        // Every call reads the settings again and asks RedisUtils.getInstance for a client.
        return RedisUtils.getInstance(host, port, pass, database);
    }
}
