/*
 * Streams an input stream to the HTTP response as a file download. The file name is
 * percent-encoded as UTF-8 for the attachment header, and any I/O failure is rethrown as an
 * unchecked exception.
 */
package net.renrotor.jeee.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet工具类
 */
public class ServletUtils {

    /**
     * 下载：把输入流写到响应中（写完关闭输入流）
     *
     * @param fileName 下载文件名
     */
    public static void download(HttpServletRequest request, HttpServletResponse response, InputStream in, String fileName) {
        try (InputStream input = in) {
            // URLEncoder writes a space as "+", which stays a plus when the header value is
            // percent-decoded, so spaces become %20; for example "a b.txt" turns into "a%20b.txt".
            String name = URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
            response.setContentType("application/octet-stream");
            response.setHeader("Content-Disposition", "attachment;filename=\"" + name + "\";filename*=UTF-8''" + name);
            OutputStream out = response.getOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = input.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
