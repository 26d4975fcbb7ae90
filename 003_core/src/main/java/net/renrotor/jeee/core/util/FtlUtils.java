/*
 * Renders a FreeMarker template, taken from an absolute directory, with the given variables
 * straight into the servlet response writer. A new Configuration is built on every call, and any
 * failure is printed rather than passed to the caller.
 */
package net.renrotor.jeee.core.util;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateExceptionHandler;

import java.io.File;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 * Freemarker模板工具类.
 */
public class FtlUtils {
    /**
     * 输出ftl页面.
     *
     * @param dir     模板文件目录，绝对目录
     * @param file    模板文件名，*.ftl
     * @param map     页面变量值
     * @param response 响应对象
     */
    public static void render(String dir, String file, Map<String, Object> map, HttpServletResponse response) {
        try {
            Configuration cfg = new Configuration(Configuration.VERSION_2_3_27);
            // 指定模板加载的目录
            cfg.setDirectoryForTemplateLoading(new File(dir));
            // 设置编码格式
            cfg.setDefaultEncoding("UTF-8");

            // Template errors are rethrown out of process and then reach the catch below, so a
            // failing page may leave partial output already written to the response.
            cfg.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
            cfg.setLogTemplateExceptions(false);
            cfg.setWrapUncheckedExceptions(true);

            // Lets callers pass "print" and still load "print.ftl".
            if (!file.endsWith(".ftl")) {
                file += ".ftl";
            }
            Template temp = cfg.getTemplate(file);
            temp.process(map, response.getWriter());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
