/*
 * Scans a build log for lines containing ".java:" and logs each match as a warning. If any match
 * is found, CodeCheckRunner.BOOT_WITHOUT_FACE decides the outcome: when true, the code only warns;
 * when false, it closes the Spring context and exits.
 */
package net.renrotor.jeee.code.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.renrotor.jeee.code.interceptor.CodeCheckRunner;
import net.renrotor.jeee.core.util.FilesUtils;
import net.renrotor.jeee.core.util.SpringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MavenBuildCheck {
    protected static Logger logger = LoggerFactory.getLogger(MavenBuildCheck.class);

    public static List<String> checkLog(File file) {
        // The log is read with the gb2312 charset.
        return checkLog(FilesUtils.readTxtFile(file.getAbsolutePath(), "gb2312"));
    }

    public static List<String> checkLog(String log) {
        List<String> list = new ArrayList<>();
        // Lines end with CRLF or LF.
        String[] lines = log.split("\r?\n");
        for (String line : lines) {
            if (line.contains(".java:")) {
                list.add(line);
            }
        }
        return list;
    }

    public static void lookLook(String path) {
        // A missing log is not an error: the code warns and returns without checking anything.
        if (!new File(path).isFile()) {
            logger.warn("没有构建日志: " + path);
            return;
        }
        List<String> log = checkLog(new File(path));
        if (log.size() > 0) {
            for (String s : log) {
                logger.warn(s);
            }
            // The message gains "要" only when the flag is true, that is, when nothing will
            // actually be shut down.
            String msg = "由于警告太多，系统" + (CodeCheckRunner.BOOT_WITHOUT_FACE ? "要" : "") + "崩溃了!!!";
            logger.warn(msg);
            System.out.println(msg);
            if (!CodeCheckRunner.BOOT_WITHOUT_FACE) {
                SpringUtils.getContext().close();
                // The context is closed before the process exits with status 0.
                System.exit(0);
            }
        }
    }

    public static void main(String[] args) {
        // Checks a fixed log name in the system temp folder.
        lookLook(new File(System.getProperty("java.io.tmpdir"), "acme-product-build.log").getPath());
    }
}
