/*
 * Serves database constants through Redis under "const:" keys and reloads every constant from the
 * database on a cache miss. It also wraps Spring Environment property lookups with optional
 * defaults and type conversion. Both dependencies are fetched from Spring when the class loads.
 */
package net.renrotor.jeee.admin.util;

import java.util.List;
import java.util.Set;

import net.renrotor.jeee.admin.entity.Constant;
import net.renrotor.jeee.admin.service.ConstantService;
import net.renrotor.jeee.core.util.SpringUtils;

import org.springframework.core.env.Environment;

public class ConstUtils {
    private static ConstantService constantService = SpringUtils.getBean(ConstantService.class);
    private static Environment env = SpringUtils.getBean(Environment.class);

    /**
     * 加载数据库配置入缓存
     */
    public static void loadConst() {
        List<Constant> consts = constantService.findAll();
        for (Constant con : consts) {
            // Each constant is stored under "const:" plus its key, and every call goes through a
            // fresh CacheUtils.Redis() lookup.
            CacheUtils.Redis().set("const:" + con.getKey(), con.getValue());
        }
    }

    /**
     * 获取常量
     *
     * @param key
     * @return
     */
    public static String getValue(String key) {
        return getValue(key, null);
    }

    /**
     * 获取常量
     *
     * @param key
     * @param defaultValue
     * @return
     */
    public static String getValue(String key, String defaultValue) {
        //获取redis
        String result = CacheUtils.Redis().get("const:" + key, null);
        // On a miss every constant is reloaded before one more read with the default, so a key
        // missing from the database triggers a full reload on each call and then returns
        // defaultValue.
        if (result == null) {
            //从数据库重新获取
            loadConst();

            //再次获取
            result = CacheUtils.Redis().get("const:" + key, defaultValue);
        }
        return result;
    }

    /**
     * 清理缓存
     */
    public static void clearCache() {
        //清理redis
        Set<String> keys = CacheUtils.Redis().getKeys("const*");
        // The pattern "const*" matches every key starting with "const", and del runs only when at
        // least one key was found.
        if (keys != null && keys.isEmpty() == false) {
            CacheUtils.Redis().del(keys.toArray(new String[keys.size()]));
        }
    }

    // ============操作环境变量==========

    /**
     * 从环境变量中获取值
     *
     * @param key
     * @return
     */
    public static String getEnvVar(String key) {
        // Returns null when the property is absent.
        return env.getProperty(key);
    }

    /**
     * 从环境变量中获取值
     *
     * @param key
     * @param defaultValue 默认值
     * @return
     */
    public static String getEnvVar(String key, String defaultValue) {
        return env.getProperty(key, defaultValue);

    }

    /**
     * 从环境变量中获取值
     *
     * @param key
     * @param targetType
     * @return
     */
    public static <T> T getEnvVar(String key, Class<T> targetType) {
        // The Environment converts the raw property text to targetType.
        return env.getProperty(key, targetType);
    }

    /**
     * 从环境变量中获取值
     *
     * @param key
     * @param targetType
     * @param defaultValue 默认值
     * @return
     */
    public static <T> T getEnvVar(String key, Class<T> targetType, T defaultValue) {
        return env.getProperty(key, targetType, defaultValue);
    }

}
