/*
 * Covers notice management and reading. clean() deletes read records, permissions and then the
 * notices titled "t5 …", removing child rows before their notice. The first test saves, publishes,
 * lists and soft-deletes a notice and checks that a published one cannot be edited. The second
 * seeds users t5u1–t5u3, department t5d and role t5r. It then sends notices to users, roles and
 * departments and checks the receivers kept in sys_notify_record, the admin's own lists, the
 * must-read flow and system prompts.
 */
package net.renrotor.jeee.admin;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.greaterThanOrEqualTo;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.util.Map;

import javax.servlet.http.Cookie;

import net.renrotor.jeee.core.util.Db;
import net.renrotor.jeee.core.util.JsonUtils;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;

/**
 * 通知公告：增删改（已发布不可改）、接收人、我的通知、必读未读、标记已读、最新通知与系统提示
 */
class NotifyScreensTest extends AdminTestSupport {

    @BeforeEach
    void clean() {
        Db.update("DELETE FROM sys_notify_record WHERE notify_id IN (SELECT id FROM sys_notify WHERE title LIKE 't5 %')");
        Db.update("DELETE FROM sys_notify_permissions WHERE notify_id IN (SELECT id FROM sys_notify WHERE title LIKE 't5 %')");
        Db.update("DELETE FROM sys_notify WHERE title LIKE 't5 %'");
    }

    @Test
    void noticesCrudPublishedOnesLockedSoftDelete() throws Exception {
        Cookie s = loginAdmin();
        mvc.perform(get("/admin/notify/index").cookie(s)).andExpect(view().name("notify-list"));
        // The form carries the logged-in admin's id, 1.
        mvc.perform(get("/admin/notify/form").cookie(s)).andExpect(view().name("notify-form")).andExpect(request().attribute("userId", "1"));
        mvc.perform(get("/admin/notify/contractWarningIndex").cookie(s)).andExpect(view().name("contract-list"));

        postJson(s, "/admin/notify/save", Map.of("title", "t5 draft", "content", "body", "status", "0", "isMustRead", "0"))
                .andExpect(jsonPath("$.code").value(0));
        String id = Db.findString("SELECT id FROM sys_notify WHERE title = 't5 draft'");
        // A notice saved without a module type is stored as "tzgg".
        assertEquals("tzgg", Db.findString("SELECT module_type FROM sys_notify WHERE id = ?", id));
        postJson(s, "/admin/notify/save", Map.of("id", id, "title", "t5 edited", "status", "1")).andExpect(jsonPath("$.code").value(0));
        // Once status 1 has been saved the notice is published, and any further save is refused.
        postJson(s, "/admin/notify/save", Map.of("id", id, "title", "t5 again")).andExpect(jsonPath("$.msg").value("发布的消息不可更改"));
        mvc.perform(get("/admin/notify/form").param("id", id).cookie(s))
                .andExpect(content().string(containsString("t5 edited"))).andExpect(content().string(containsString("已发布的通知不可修改")));
        call(s, "/admin/notify/page", "where.like.title", "t5 edited").andExpect(jsonPath("$.data.count").value(1));

        call(s, "/admin/notify/delete", "ids", id).andExpect(jsonPath("$.msg").value("删除成功"));
        // Delete is soft: the row stays with del = 1, and the page no longer counts it.
        assertEquals(id, Db.findString("SELECT id FROM sys_notify WHERE id = ? AND del = 1", id));
        call(s, "/admin/notify/page", "where.like.title", "t5 edited").andExpect(jsonPath("$.data.count").value(0));
        call(s, "/admin/notify/delete", "ids", "").andExpect(jsonPath("$.msg").value("ids不能为空"));
    }

    @Test
    void receiversMyNoticesAndReading() throws Exception {
        // t5u1 and t5u3 belong to department t5d; t5u2 has no department.
        Db.update("REPLACE INTO sys_user (id, username, realname, depart_id, enabled, del) VALUES"
                + " ('t5u1', 't5u1', 'u1', 't5d', 0, 0), ('t5u2', 't5u2', 'u2', NULL, 0, 0), ('t5u3', 't5u3', 'u3', 't5d', 0, 0)");
        // Role t5r is reset to exactly t5u1 and t5u2.
        Db.update("DELETE FROM sys_user_role WHERE role_id = 't5r'");
        Db.update("INSERT INTO sys_user_role (user_id, role_id) VALUES ('t5u1', 't5r'), ('t5u2', 't5r')");
        Cookie s = loginAdmin();
        postJson(s, "/admin/notify/save", Map.of("title", "t5 must", "content", "read me", "status", "1", "isMustRead", "1"));
        postJson(s, "/admin/notify/save", Map.of("title", "t5 plain", "status", "1", "isMustRead", "0"));
        String must = Db.findString("SELECT id FROM sys_notify WHERE title = 't5 must'");
        String plain = Db.findString("SELECT id FROM sys_notify WHERE title = 't5 plain'");

        // Before any sending, no receivers are preselected.
        mvc.perform(get("/admin/notify/selectSendUser").param("notifyId", must).cookie(s))
                .andExpect(view().name("select-send-user")).andExpect(request().attribute("uIds", ""));
        // User 1 plus role t5r expands to 1, t5u1 and t5u2.
        sendTo(s, must, "1", "t5r", "").andExpect(jsonPath("$.code").value(0));
        sendTo(s, plain, "1", "", "");
        assertEquals("1,t5u1,t5u2", receivers(must));
        mvc.perform(get("/admin/notify/selectSendUser").param("notifyId", must).cookie(s))
                .andExpect(request().attribute("uIds", "1")).andExpect(request().attribute("rIds", "t5r"));

        mvc.perform(get("/admin/notify/myNotify").cookie(s)).andExpect(view().name("notify-my-list"));
        // pageSize 1 returns one item while count still covers at least both notices.
        call(s, "/admin/notify/myNotifyPage", "pageNo", "1", "pageSize", "1")
                .andExpect(jsonPath("$.data.count", greaterThanOrEqualTo(2))).andExpect(jsonPath("$.data.list.length()").value(1));
        call(s, "/admin/notify/queryNotifyList").andExpect(jsonPath("$.data[*].title", hasItem("t5 plain")));
        // Only unread must-read notices are listed, so "t5 plain" (isMustRead 0) never appears.
        call(s, "/admin/notify/queryNoReadNotify")
                .andExpect(jsonPath("$.data[*].title", hasItem("t5 must"))).andExpect(jsonPath("$.data[*].title", not(hasItem("t5 plain"))));
        mvc.perform(get("/admin/notify/queryInfo").param("id", must).param("isMustRead", "1").cookie(s))
                .andExpect(view().name("notify-info")).andExpect(content().string(containsString("read me")))
                .andExpect(content().string(containsString("我已阅读")));
        call(s, "/admin/notify/tagHaveRead", "notifyId", must).andExpect(jsonPath("$.code").value(0));
        // After tagHaveRead the must-read notice drops out of the unread list.
        call(s, "/admin/notify/queryNoReadNotify").andExpect(jsonPath("$.data[*].title", not(hasItem("t5 must"))));

        // A system-prompt notice (module type xtts) with a record for user 1 is inserted directly.
        Db.update("INSERT INTO sys_notify (id, title, status, module_type, del, create_date) VALUES ('t5xtts', 't5 prompt', '1', 'xtts', 0, now())");
        Db.update("INSERT INTO sys_notify_record (id, notify_id, user_id) VALUES ('t5xtts', 't5xtts', '1')");
        call(s, "/admin/notify/querySystemPrompt").andExpect(jsonPath("$.data[*].title", hasItem("t5 prompt")));

        // 换掉角色、加上部门：仍有资格的人保留一条记录；再去掉直接选的 t5u1，他仍在部门里
        sendTo(s, must, "1,t5u1", "", "t5d");
        // Role t5r is dropped and department t5d added: t5u2 loses eligibility, t5u3 joins through
        // t5d, and t5u1 stays as a single record.
        assertEquals("1,t5u1,t5u3", receivers(must));
        sendTo(s, must, "1", "", "t5d");
        assertEquals("1,t5u1,t5u3", receivers(must));
    }

    private String receivers(String notifyId) {
        // Counts only records with del '0', sorted by user id so the joined string is stable.
        return Db.findString("SELECT GROUP_CONCAT(user_id ORDER BY user_id) FROM sys_notify_record WHERE notify_id = ? AND del = '0'", notifyId);
    }

    private ResultActions sendTo(Cookie s, String notifyId, String users, String roles, String departs) throws Exception {
        // Sends the users, roles and departments as comma-separated id strings.
        return call(s, "/admin/notify/updateSendUser", "notifyId", notifyId, "userIdsStr", users, "roleIdsStr", roles, "departIdsStr", departs);
    }

}
