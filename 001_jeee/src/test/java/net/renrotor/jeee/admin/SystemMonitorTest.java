/*
 * Checks the monitoring screens: system log events, the audit log written while a constant
 * switches it on, database backups, JVM memory samples and the heartbeat post. Requests go through
 * ajax, which posts with the session and the XMLHttpRequest header, and through json, which parses
 * the body with one shared ObjectMapper. find picks the first row of a list whose field contains
 * some text. The JVM test swaps the task's Environment by reflection and restores it in finally.
 * The heartbeat test starts a local JDK HttpServer to capture what HeartTask sends.
 */
package net.renrotor.jeee.admin;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipInputStream;

import javax.servlet.http.Cookie;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import net.renrotor.jeee.admin.entity.JvmMemory;
import net.renrotor.jeee.admin.interceptor.AdminApplicationRunner;
import net.renrotor.jeee.admin.job.HeartTask;
import net.renrotor.jeee.admin.job.JvmMemoryTask;
import net.renrotor.jeee.admin.service.JvmMemoryService;
import net.renrotor.jeee.admin.util.CacheUtils;
import net.renrotor.jeee.core.util.DateUtils;
import net.renrotor.jeee.core.util.Db;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.http.MediaType;
import org.springframework.mock.env.MockEnvironment;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * 系统日志、审计日志、数据备份、JVM内存、心跳
 */
class SystemMonitorTest extends AdminTestSupport {
    /**
     * Shared parser for response bodies and for the captured heartbeat body.
     */
    static final ObjectMapper JSON = new ObjectMapper();

    @Autowired
    JvmMemoryTask jvmMemoryTask;
    @Autowired
    JvmMemoryService jvmMemoryService;

    /** 页面的 jeee.js 请求（出错时返回 JSON） */
    static MockHttpServletRequestBuilder ajax(String url, Cookie session) {
        // Always a POST, even for page and list endpoints; only full page views use a plain get.
        return post(url).cookie(session).header("X-Requested-With", "XMLHttpRequest");
    }

    JsonNode json(MockHttpServletRequestBuilder request) throws Exception {
        // The body is read as UTF-8 explicitly so that Chinese messages compare correctly.
        return JSON.readTree(mvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    static JsonNode find(JsonNode list, String field, String text) {
        // Returns the first match or null; path gives a missing node for an absent field, and
        // asText on it is empty, so such rows do not throw.
        for (JsonNode row : list) {
            if (row.path(field).asText().contains(text)) {
                return row;
            }
        }
        return null;
    }

    @Test
    void systemLogsAreWrittenByLogbackListedTracedAndDeleted() throws Exception {
        Cookie session = loginAdmin();
        // The lower bound lies one minute back, so the error logged next falls after it.
        String begin = DateUtils.parseDate(new Date(System.currentTimeMillis() - 60000));
        mvc.perform(get("/admin/logging/index").cookie(session)).andExpect(view().name("logging-list"));
        // the error below is logged with its stack trace by the exception handler
        mvc.perform(ajax("/admin/logging/delete", session))
                .andExpect(jsonPath("$.code").value(1)).andExpect(jsonPath("$.msg").value("ids不能为空"));

        // Up to 100 ERROR events since begin are searched for the message of the refused delete.
        JsonNode page = json(ajax("/admin/logging/page", session).param("levelString", "ERROR")
                .param("timestmpBegin", begin).param("pageSize", "100"));
        JsonNode event = find(page.path("data").path("list"), "formattedMessage", "ids不能为空");
        // This eventId drives the trace, list and delete calls below.
        String eventId = event.path("eventId").asText();
        // The same query bounded above by begin must not contain the event, showing that the time
        // filter works from both sides.
        JsonNode before = json(ajax("/admin/logging/page", session).param("levelString", "ERROR")
                .param("timestmpEnd", begin).param("pageSize", "100"));
        assertNull(find(before.path("data").path("list"), "eventId", eventId));
        // access is accepted as a level filter and answers code 0.
        mvc.perform(ajax("/admin/logging/page", session).param("levelString", "access")).andExpect(jsonPath("$.code").value(0));

        mvc.perform(get("/admin/logging/logging/trace").param("eventId", eventId).cookie(session))
                .andExpect(view().name("logging-trace")).andExpect(content().string(containsString(eventId)));
        // The event's stack-trace lines are listed with index i starting at 0, and the first line
        // carries the message.
        mvc.perform(ajax("/admin/logging/listByEventId", session).param("eventId", eventId))
                .andExpect(jsonPath("$.data[0].i").value(0))
                .andExpect(jsonPath("$.data[0].traceLine").value(containsString("ids不能为空")));
        mvc.perform(ajax("/admin/logging/listByEventId", session)).andExpect(jsonPath("$.msg").value("eventId不能为空"));

        // Deleting by eventId removes both the trace lines and the event, as the next two checks
        // show.
        mvc.perform(ajax("/admin/logging/delete", session).param("ids", eventId)).andExpect(jsonPath("$.msg").value("删除成功"));
        mvc.perform(ajax("/admin/logging/listByEventId", session).param("eventId", eventId)).andExpect(jsonPath("$.data").isEmpty());
        page = json(ajax("/admin/logging/page", session).param("levelString", "ERROR").param("timestmpBegin", begin).param("pageSize", "100"));
        assertNull(find(page.path("data").path("list"), "eventId", eventId));
    }

    @Test
    void savingAUserWritesAuditRowsWhenTheConstantIsOn() throws Exception {
        Cookie session = loginAdmin();
        // The current database name is kept to check later that the audited saves leave the thread
        // on it.
        String mainDb = Db.findString("SELECT database()");
        // The millisecond timestamp keeps the username unique on each run, so find matches only
        // this run's audit rows.
        String username = "audit" + System.currentTimeMillis();
        mvc.perform(get("/admin/loggingAudit/index").cookie(session)).andExpect(view().name("logging-audit-list"));
        try {
            // Turns auditing on through the constant edit; finally sets it back to 0 even when an
            // assertion fails, so later tests write no audit rows.
            mvc.perform(ajax("/admin/constant/edit", session).param("id", "c_logging_audit").param("field", "value").param("value", "1"));
            JsonNode saved = json(ajax("/admin/user/save", session).contentType(MediaType.APPLICATION_JSON)
                    .content("{\"username\":\"" + username + "\",\"realname\":\"审计\",\"departId\":\"w7\",\"newPassword\":\"abc123\",\"newPassword2\":\"abc123\"}"));
            assertEquals(0, saved.path("code").asInt());
            String userId = Db.findString("SELECT id FROM sys_user WHERE username = ?", username);
            // An edit of the same user, which should produce the edit audit row.
            mvc.perform(ajax("/admin/user/save", session).contentType(MediaType.APPLICATION_JSON)
                    .content("{\"id\":\"" + userId + "\",\"username\":\"" + username + "\",\"realname\":\"审计2\"}"));
            // the thread is back on the main database
            assertEquals(mainDb, Db.findString("SELECT database()"));
            mvc.perform(ajax("/admin/user/delete", session).param("ids", userId)).andExpect(jsonPath("$.code").value(0));
        } finally {
            mvc.perform(ajax("/admin/constant/edit", session).param("id", "c_logging_audit").param("field", "value").param("value", "0"));
        }

        // Audit rows are queried by the admin user and the 系统设置 module; the add and edit rows are
        // told apart by desc text naming the user.
        JsonNode list = json(ajax("/admin/loggingAudit/page", session).param("username", "admin").param("module", "系统设置")
                .param("pageSize", "100")).path("data").path("list");
        JsonNode add = find(list, "desc", "添加用户[" + username + "]");
        JsonNode edit = find(list, "desc", "修改用户[" + username + "]");
        assertEquals("add", add.path("type").asText());
        assertEquals("edit", edit.path("type").asText());
        assertEquals("用户管理", add.path("menu").asText());
        // Only the end of uri is checked, so any prefix before /admin/user/save is accepted.
        assertTrue(add.path("uri").asText().endsWith("/admin/user/save"));

        // Both audit ids are joined with a comma into one ids value.
        mvc.perform(ajax("/admin/loggingAudit/delete", session).param("ids", add.path("id").asText() + "," + edit.path("id").asText()))
                .andExpect(jsonPath("$.msg").value("删除成功"));
        list = json(ajax("/admin/loggingAudit/page", session).param("username", "admin").param("pageSize", "100")).path("data").path("list");
        // A search of desc for the bare username now finds neither row.
        assertNull(find(list, "desc", username));
        mvc.perform(ajax("/admin/loggingAudit/delete", session)).andExpect(jsonPath("$.msg").value("ids不能为空"));
    }

    @Test
    void backupDumpsZipsListsDownloadsAndDeletes() throws Exception {
        Cookie session = loginAdmin();
        mvc.perform(get("/admin/backup/index").cookie(session)).andExpect(view().name("backup-list"));
        // The reply comes after the backup is made, since the zip file is checked right after.
        mvc.perform(ajax("/admin/backup/newbackup", session)).andExpect(jsonPath("$.msg").value("创建完成"));

        JsonNode row = json(ajax("/admin/backup/page", session).param("username", "admin").param("pageSize", "1000"))
                .path("data").path("list");
        // Starts from the last row and keeps any row with a later date string, so the newest
        // backup is picked whatever the page order; this relies on the date strings sorting like
        // dates.
        JsonNode backup = row.get(row.size() - 1);
        for (JsonNode r : row) {
            if (r.path("date").asText().compareTo(backup.path("date").asText()) > 0) {
                backup = r;
            }
        }
        // path is a file path on the server, readable here because the test runs in the same
        // process.
        File zip = new File(backup.path("path").asText());
        assertTrue(zip.getName().endsWith(".sql.zip") && zip.isFile());

        byte[] body = mvc.perform(get("/admin/backup/download").param("id", backup.path("id").asText()).cookie(session))
                .andReturn().getResponse().getContentAsByteArray();
        // The download is the zip itself: its first entry is the .sql file named like the zip
        // without .zip, and the dump holds the sys_backup table definition.
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(body))) {
            assertEquals(zip.getName().replace(".zip", ""), in.getNextEntry().getName());
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("CREATE TABLE `sys_backup`"));
        }
        // An unknown id gets a JSON message saying the backup does not exist.
        mvc.perform(ajax("/admin/backup/download", session).param("id", "none")).andExpect(jsonPath("$.msg").value("备份不存在"));

        mvc.perform(ajax("/admin/backup/delete", session).param("ids", backup.path("id").asText())).andExpect(jsonPath("$.msg").value("删除成功"));
        assertNull(Db.findString("SELECT id FROM sys_backup WHERE id = ?", backup.path("id").asText()));
        mvc.perform(ajax("/admin/backup/delete", session)).andExpect(jsonPath("$.msg").value("ids不能为空"));
    }

    @Test
    void jvmMemoryTaskSamplesPrunesAndThePageDrawsIt() throws Exception {
        Cookie session = loginAdmin();
        JvmMemory old = new JvmMemory();
        // Ten days back is 10 × 86,400,000 ms; this old sample gives pruning something to remove.
        old.setDate(new Date(System.currentTimeMillis() - 10 * 86400000L));
        old.setMax(1L);
        old.setFree(1L);
        old.setTotal(1L);
        jvmMemoryService.save(old);

        // The real Environment is kept so finally can restore it; the mock turns on
        // jeee.jvm-memory for these runs.
        Environment env = (Environment) ReflectionTestUtils.getField(jvmMemoryTask, "env");
        ReflectionTestUtils.setField(jvmMemoryTask, "env", new MockEnvironment().withProperty("jeee.jvm-memory", "true"));
        try {
            // lastDate is static; with it cleared, the first run samples but leaves the old row,
            // as the check after it shows.
            ReflectionTestUtils.setField(JvmMemoryTask.class, "lastDate", null);
            // configureTasks is invoked directly by reflection instead of waiting for a schedule.
            ReflectionTestUtils.invokeMethod(jvmMemoryTask, "configureTasks");
            assertEquals(old.getId(), Db.findString("SELECT id FROM sys_jvm_memory WHERE id = ?", old.getId()));
            // the oldest sample is more than 6 days old: the next run prunes samples older than 5 days
            ReflectionTestUtils.invokeMethod(jvmMemoryTask, "configureTasks");
        } finally {
            ReflectionTestUtils.setField(jvmMemoryTask, "env", env);
        }
        // After the second run, the ten-day-old sample has been pruned.
        assertNull(Db.findString("SELECT id FROM sys_jvm_memory WHERE id = ?", old.getId()));

        mvc.perform(get("/admin/jvmMemory/index").cookie(session)).andExpect(view().name("jvm-memory-index"));
        // datas returns arrays that run in parallel: times and each series have one entry per
        // sample.
        JsonNode datas = json(ajax("/admin/jvmMemory/datas", session)).path("data");
        int n = datas.path("times").size();
        assertTrue(n > 0 && datas.path("series1").size() == n && datas.path("series3").size() == n);
        // In the latest sample, series1 is at least series2.
        assertTrue(datas.path("series1").get(n - 1).asLong() >= datas.path("series2").get(n - 1).asLong());
        JsonNode info = json(ajax("/admin/jvmMemory/memoryInfo", session)).path("data");
        // memoryInfo reports max no smaller than total, and a total above zero.
        assertTrue(info.path("max").asLong() >= info.path("total").asLong() && info.path("total").asLong() > 0);
    }

    @Test
    void heartbeatPostsToTheConfiguredServerOnly() throws Exception {
        // Capacity 4 is ample; each request the server gets adds one string of content type and
        // body, joined by a space.
        BlockingQueue<String> received = new ArrayBlockingQueue<>(4);
        // Port 0 lets the system pick a free port, read back later through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/hao123", exchange -> {
            received.add(exchange.getRequestHeaders().getFirst("Content-Type") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            MockEnvironment env = new MockEnvironment().withProperty("jeee.name", "JEEE Framework")
                    .withProperty("jeee.hao123.url", "http://127.0.0.1:8080/");
            // With jeee.hao123.url set but no jeee.hao123.server, nothing reaches the local server
            // within one second.
            HeartTask.registryServer(env);
            assertNull(received.poll(1, TimeUnit.SECONDS));

            // Setting the server property on the same env points registryServer at /hao123 on the
            // local port.
            env.setProperty("jeee.hao123.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/hao123");
            HeartTask.registryServer(env);
            // A limit of 2 on split keeps the spaces inside the body in the second part, such as
            // the one in JEEE Framework.
            String[] post = received.poll(10, TimeUnit.SECONDS).split(" ", 2);
            assertEquals("application/json", post[0]);
            JsonNode body = JSON.readTree(post[1]);
            assertEquals("JEEE Framework", body.path("name").asText());
            assertEquals("http://127.0.0.1:8080/", body.path("url").asText());
            // date must equal the application start time formatted by DateUtils, and view must
            // equal the cached view value read the same way.
            assertEquals(DateUtils.parseDate(AdminApplicationRunner.STARTED_TIME), body.path("date").asText());
            assertEquals(CacheUtils.Redis().get("view", "-"), body.path("view").asText());
        } finally {
            // stop(0) shuts the server down without waiting for exchanges to finish.
            server.stop(0);
        }
    }
}
