/*
 * At startup, before runners of higher order, CodeCheckRunner works out the folder that holds the
 * running jar and passes a build log path two levels above it to MavenBuildCheck.lookLook. That
 * call either only logs warnings or closes the context, depending on BOOT_WITHOUT_FACE. Outside a
 * jar, nothing is checked. run1 is another path: it walks a fixed folder for .java files, sends
 * each to BabaWarryYourCode.checkCode and exits with status 1 if any violation remains.
 */
package net.renrotor.jeee.code.interceptor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.renrotor.jeee.code.utils.BabaWarryYourCode;
import net.renrotor.jeee.code.utils.MavenBuildCheck;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Order(-1)
@Component
public class CodeCheckRunner implements ApplicationRunner {
    /**
     * Read by MavenBuildCheck.lookLook: when true, findings are only warned about; when false, the
     * Spring context is closed and the process exits.
     */
    public static boolean BOOT_WITHOUT_FACE = true;

    @Override
    public void run(ApplicationArguments args) throws Exception {
        System.out.println("代码质量检测...");
        String path = this.getClass().getResource("/").getPath();
        // Example: "file:/opt/app/app.jar!/BOOT-INF/classes!/" is cut to "file:/opt/app/app", then
        // to "file:/opt/app", then to "/opt/app", and the log is looked for at
        // "/opt/app/../../build-log.log".
        if (path.contains(".jar!")) {
            path = path.substring(0, path.indexOf(".jar!"));
            path = path.substring(0, path.lastIndexOf("/"));
            path = path.replace("file:", "");
            MavenBuildCheck.lookLook(path + "/../../build-log.log");
        }
        System.out.println("检测完成!");
    }

    /**
     * Depth-first walk that appends the absolute path of every file whose name ends with ext;
     * directory must exist and be listable, since listFiles gives null otherwise.
     */
    public static void enumerate(List<String> list, File directory, String ext) throws InterruptedException {
        File[] files = directory.listFiles();
        for (File f : files) {
            if (f.isDirectory()) {
                enumerate(list, f, ext);
            } else {
                if (f.getName().endsWith(ext)) {
                    list.add(f.getAbsolutePath());
                    continue;
                }
            }
        }
    }

    public void run1(ApplicationArguments args) throws Exception {

        System.out.println(this.getClass().getResource("/").getPath());
        String directory = "F:\\Work-acme\\示例框架\\acme-framework";
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();
        List<String> javaFiles = new ArrayList<>();
        enumerate(javaFiles, new File(directory), ".java");
        for (String java : javaFiles) {
            List<Map<String, String>> res = BabaWarryYourCode.checkCode(directory, java);
            result.addAll(res);
        }
        for (Map<String, String> m : result) {
            System.out.println(
                m.get("name") + " " + m.get("class") + "." + m.get("method") + "(" + m.get("line") + ")" + m
                    .get("desc"));
        }
        System.out.println(result.size());
        // Any violation at all, even one, ends the process with status 1 after the count is
        // printed.
        if (result.size() > 0) {
            System.exit(1);
        }
    }
}
