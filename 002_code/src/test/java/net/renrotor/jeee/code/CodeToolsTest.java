/*
 * Tests three code tools from start to finish. The generator test builds an assets_report table in
 * MySQL, runs CodeGenUtils as a separate java process, checks the annotations in the generated
 * entity text and requires the four generated sources to compile. The p3c test gives
 * BabaWarryYourCode a class with a lower-case constant and looks for that rule hit. The build-log
 * test checks that MavenBuildCheck extracts the WARNING lines and prints them, or prints a notice
 * when the log is missing. Each test writes only into its own JUnit temp directory.
 */
package net.renrotor.jeee.code;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import javax.tools.ToolProvider;

import net.renrotor.jeee.code.utils.BabaWarryYourCode;
import net.renrotor.jeee.code.utils.CodeGenUtils;
import net.renrotor.jeee.code.utils.MavenBuildCheck;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

/**
 * 代码工具：生成代码、p3c检查、构建日志检查（-Dcodegen.db 指定测试库，默认 jeee_test）
 */
@ExtendWith(OutputCaptureExtension.class)
class CodeToolsTest {
    @TempDir
    Path dir;

    @Test
    void generatorWritesSourcesThatCompile() throws Exception {
        // Server and database default to a local MySQL and jeee_test, and -D options on the test
        // run can change both.
        String server = System.getProperty("codegen.server", "127.0.0.1:3306");
        String db = System.getProperty("codegen.db", "jeee_test");
        // createDatabaseIfNotExist lets the test run against a server that has no jeee_test yet.
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://" + server + "/" + db + "?createDatabaseIfNotExist=true", "root", "");
             Statement st = conn.createStatement()) {
            st.execute("DROP TABLE IF EXISTS assets_report");
            // Gives the generator text, decimal, int and datetime columns plus create_by and
            // create_date; the assertions below expect decimal and datetime to get a where
            // attribute and create_by to be left out.
            st.execute("CREATE TABLE assets_report (id varchar(32) PRIMARY KEY, create_by varchar(32), create_date datetime, "
                    + "report_name varchar(64) COMMENT '报备名称', amount decimal(10,2), qty int, report_date datetime)");
        }
        // CodeGenUtils.main as a developer runs it: its own classes first, settings as -D
        String classes = new File(CodeGenUtils.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        // Appending this run's classpath gives the child process the same libraries as the test.
        String cp = classes + File.pathSeparator + System.getProperty("java.class.path");
        // codegen.path sends the output into the temp directory, and inheritIO shows the child
        // process's output in the test log.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dcodegen.server=" + server, "-Dcodegen.db=" + db,
                "-Dcodegen.pass=", "-Dcodegen.path=" + dir, "-cp", cp, CodeGenUtils.class.getName()).inheritIO().start();
        // A nonzero exit code from the generator fails the test before any file is read.
        assertEquals(0, p.waitFor());

        Path base = dir.resolve("com/yiyon/assets");
        String entity = Files.readString(base.resolve("entity/AssetsReport.java"));
        assertTrue(entity.contains("@JeeeTable(\"assets_report\")"));
        assertTrue(entity.contains("@JeeeCol private String reportName;"));
        assertTrue(entity.contains("@JeeeCol(where = \"[]\") private BigDecimal amount;"));
        assertTrue(entity.contains("@JeeeCol private Integer qty;"));
        assertTrue(entity.contains("@JeeeCol(where = \"[]\") private Date reportDate;"));
        assertFalse(entity.contains("createBy"));
        // Compiles the entity, dao, service and controller together against the test classpath
        // into dir/out; the compiler's run returns 0 only when compilation succeeds.
        int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-encoding", "utf-8", "-d", dir.resolve("out").toString(),
                "-cp", System.getProperty("java.class.path"), base.resolve("entity/AssetsReport.java").toString(),
                base.resolve("dao/AssetsReportDao.java").toString(), base.resolve("service/AssetsReportService.java").toString(),
                base.resolve("web/AssetsReportController.java").toString());
        assertEquals(0, rc);
    }

    @Test
    void p3cFindsViolations() throws Exception {
        Path java = dir.resolve("Bad.java");
        Files.write(java, ("package demo;\n\npublic class Bad {\n    public static final String abc_def = \"x\";\n}\n")
                .getBytes(StandardCharsets.UTF_8));
        List<Map<String, String>> list = BabaWarryYourCode.checkCode(dir.toString(), java.toFile());
        assertTrue(list.stream().anyMatch(m -> "ConstantFieldShouldBeUpperCaseRule".equals(m.get("name"))
                && "4".equals(m.get("line")) && "demo.Bad".equals(m.get("class"))), list.toString());
    }

    @Test
    void buildLogWarnings(CapturedOutput output) throws Exception {
        Path log = dir.resolve("build-log.log");
        Files.write(log, ("[INFO] Compiling 2 source files\n[WARNING] /src/a/Foo.java:[12,5] unchecked call\n"
                + "[INFO] BUILD SUCCESS\n").getBytes(StandardCharsets.UTF_8));
        // checkLog keeps only the WARNING line, whole, and drops the INFO lines.
        assertEquals(List.of("[WARNING] /src/a/Foo.java:[12,5] unchecked call"), MavenBuildCheck.checkLog(log.toFile()));
        // lookLook prints to stdout, where CapturedOutput collects it, with a WARN marker and the
        // file position.
        MavenBuildCheck.lookLook(log.toString());
        assertTrue(output.getOut().contains("WARN") && output.getOut().contains("Foo.java:[12,5]"));
        // no build log: said so, nothing thrown
        MavenBuildCheck.lookLook(dir.resolve("none.log").toString());
        // A missing log only prints 没有构建日志, so the call above must return without throwing.
        assertTrue(output.getOut().contains("没有构建日志"));
    }
}
