/*
 * Reads a whole file into memory and returns its bytes as a plain base64 string. A read failure
 * becomes a project exception.
 */
package net.renrotor.jeee.admin.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import net.renrotor.jeee.core.util.ExceptionUtils;

/**
 * 图片工具
 */
public class ImgUtils {

    /**
     * 读取图片文件，转为 base64 字符串（不含 "data:image/...;base64," 前缀）
     *
     * @param filePath 文件路径
     * @return base64 字符串
     */
    public static String getImageStr(String filePath) {
        try {
            byte[] bytes = Files.readAllBytes(Paths.get(filePath));
            return Base64.getEncoder().encodeToString(bytes);
        } catch (IOException e) {
            // Any IOException, such as a missing or unreadable file, is reported with this
            // message. If throwProjectException returns, the method returns null.
            ExceptionUtils.throwProjectException("文件不存在或无法读取");
            return null;
        }
    }
}
