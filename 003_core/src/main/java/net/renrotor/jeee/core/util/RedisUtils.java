/*
 * Wraps a Jedis connection pool behind one instance for the whole process and offers string, hash
 * and key operations. getInstance with settings creates or swaps the shared instance; the form
 * without arguments returns it and is null until configured. Each operation borrows a connection
 * and returns it when its try block ends.
 */
package net.renrotor.jeee.core.util;

import java.util.Map;
import java.util.Set;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.Protocol;

/**
 * Redis工具类
 */
public class RedisUtils {

    private static RedisUtils instance;
    private static String instanceKey;

    private final JedisPool pool;

    /**
     * An empty password is passed as null so no AUTH is sent; a null database selects 0.
     */
    private RedisUtils(String host, Integer port, String pass, Integer database) {
        pool = new JedisPool(new JedisPoolConfig(), host, port, Protocol.DEFAULT_TIMEOUT,
                pass == null || pass.length() == 0 ? null : pass, database == null ? 0 : database);
    }

    /**
     * 获取连接（相同配置共用一个连接池）
     */
    public static synchronized RedisUtils getInstance(String host, Integer port, String pass, Integer database) {
        String key = host + ":" + port + ":" + pass + ":" + database;
        if (instance == null || !key.equals(instanceKey)) {
            if (instance != null) {
                // The old pool is closed, so any earlier reference to that instance can no longer
                // get connections.
                instance.pool.close();
            }
            instance = new RedisUtils(host, port, pass, database);
            instanceKey = key;
        }
        return instance;
    }

    /**
     * 获取之前配置好的连接
     */
    public static RedisUtils getInstance() {
        return instance;
    }

    public String get(String key, String def) {
        try (Jedis jedis = pool.getResource()) {
            String value = jedis.get(key);
            return value == null ? def : value;
        }
    }

    /**
     * 设置值，值为null时删除该键
     */
    public void set(String key, String value) {
        if (value == null) {
            del(key);
            return;
        }
        try (Jedis jedis = pool.getResource()) {
            jedis.set(key, value);
        }
    }

    /**
     * 设置值及过期秒数
     */
    public void set(String key, String value, long seconds) {
        try (Jedis jedis = pool.getResource()) {
            jedis.setex(key, seconds, value);
        }
    }

    public boolean exists(String key) {
        try (Jedis jedis = pool.getResource()) {
            return jedis.exists(key);
        }
    }

    public void del(String... keys) {
        // Redis rejects DEL without keys, so an empty call returns before borrowing a connection.
        if (keys == null || keys.length == 0) {
            return;
        }
        try (Jedis jedis = pool.getResource()) {
            jedis.del(keys);
        }
    }

    public void expire(String key, int seconds) {
        try (Jedis jedis = pool.getResource()) {
            jedis.expire(key, seconds);
        }
    }

    /**
     * 保存Hash
     */
    public void addMap(String key, Map<String, String> map) {
        // HSET needs at least one field, so a null or empty map is skipped.
        if (map == null || map.isEmpty()) {
            return;
        }
        try (Jedis jedis = pool.getResource()) {
            jedis.hset(key, map);
        }
    }

    public Map<String, String> getMap(String key) {
        try (Jedis jedis = pool.getResource()) {
            return jedis.hgetAll(key);
        }
    }

    /**
     * 按模式查找键，如 dict*
     */
    public Set<String> getKeys(String pattern) {
        try (Jedis jedis = pool.getResource()) {
            // KEYS matches the pattern against every key in the selected database in a single
            // call.
            return jedis.keys(pattern);
        }
    }
}
