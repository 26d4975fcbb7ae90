/*
 * Reads a whole text file into memory in a charset chosen by name.
 */
package net.renrotor.jeee.core.util;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * 文件工具类
 */
public class FilesUtils {

    /**
     * 按指定编码读取文本文件
     */
    public static String readTxtFile(String path, String charset) {
        try {
            // An unknown charset name throws an unchecked exception from Charset.forName, outside
            // the IOException wrapping.
            return new String(Files.readAllBytes(Paths.get(path)), Charset.forName(charset));
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
