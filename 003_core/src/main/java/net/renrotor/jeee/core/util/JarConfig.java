/*
 * Lazily loads config.properties from the application home directory once and answers string and
 * integer lookups with defaults supplied by the caller.
 */
package net.renrotor.jeee.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.springframework.boot.system.ApplicationHome;

/**
 * 程序目录下的配置：读取程序 jar 包所在目录（开发时为当前目录）中的 config.properties，没有该文件或该项时用默认值
 */
public class JarConfig {

    private static Properties properties;

    private static synchronized Properties getProperties() {
        // Once set, the object is reused, so a missing file or a failed load is never retried and
        // later edits need a restart.
        if (properties == null) {
            properties = new Properties();
            File file = new File(new ApplicationHome().getDir(), "config.properties");
            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    properties.load(in);
                } catch (IOException e) {
                    ExceptionUtils.printStackTrace(e);
                }
            }
        }
        return properties;
    }

    public static String getStr(String key, String def) {
        return getProperties().getProperty(key, def);
    }

    public static Integer getInt(String key, Integer def) {
        String value = getProperties().getProperty(key);
        // The value is trimmed before parsing; non-numeric text throws NumberFormatException
        // rather than falling back to def.
        return value == null ? def : Integer.valueOf(value.trim());
    }
}
