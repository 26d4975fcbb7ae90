/*
 * Reads and writes whole files as UTF-8 text, rethrowing I/O failures as unchecked exceptions.
 */
package net.renrotor.jeee.core.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 文本文件读写（UTF-8）
 */
public class IoUtils {

    public static String readTxtFile(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * 写入文本文件，目录不存在时创建
     */
    public static void writeTxtFile(File file, String content) {
        try {
            // A bare relative name has no parent, so no directory is created for it.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            // Creates the file, or truncates an existing one and replaces its content.
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
