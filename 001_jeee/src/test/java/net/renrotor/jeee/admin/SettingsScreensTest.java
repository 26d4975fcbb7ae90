/*
 * Covers four admin settings screens through MockMvc: dictionaries with their options, system
 * constants, data permissions and data grants. Each test first deletes its own t5-prefixed rows
 * and logs in. It then walks the list page, save, duplicate check, form, paged query, inline edit
 * and delete, ending with the refusal of empty ids. The dictionary and constant tests also read
 * Redis through CacheUtils, or go through ConstUtils, to check that each change reaches the cache.
 * The grant test adds a second user and checks that rows are stamped with their creator, and that
 * this user's page shows one row while admin sees both.
 */
package net.renrotor.jeee.admin;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.util.Map;

import javax.servlet.http.Cookie;

import net.renrotor.jeee.admin.util.CacheUtils;
import net.renrotor.jeee.admin.util.ConstUtils;
import net.renrotor.jeee.core.util.Db;
import net.renrotor.jeee.core.util.EncryptUtils;
import net.renrotor.jeee.core.util.JsonUtils;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;

/**
 * 数据字典、系统常量、数据权限、数据授权：页面、增删改、缓存
 */
class SettingsScreensTest extends AdminTestSupport {

    @Test
    void dictionariesAndOptionsReachTheCache() throws Exception {
        // Options are deleted first because they are found through their dictionary's key.
        Db.update("DELETE FROM sys_dict_option WHERE pid IN (SELECT id FROM sys_dictionary WHERE `key` LIKE 't5_%')");
        Db.update("DELETE FROM sys_dictionary WHERE `key` LIKE 't5_%'");
        // Both the old and the renamed key are cleared, each with its plain and json entry, so the
        // cache checks below see only this run's writes.
        CacheUtils.Redis().del("dict:t5_color", "dict:json:t5_color", "dict:t5_colour", "dict:json:t5_colour");
        Cookie s = loginAdmin();
        mvc.perform(get("/admin/dictionary/index").cookie(s)).andExpect(view().name("dictionary-list"));

        // A second save with the same key is refused with a message that names the key.
        postJson(s, "/admin/dictionary/save", Map.of("key", "t5_color")).andExpect(jsonPath("$.code").value(0));
        postJson(s, "/admin/dictionary/save", Map.of("key", "t5_color")).andExpect(jsonPath("$.msg").value("标识[t5_color]已经存在"));
        String id = Db.findString("SELECT id FROM sys_dictionary WHERE `key` = 't5_color'");
        mvc.perform(get("/admin/dictionary/form").param("id", id).cookie(s))
                .andExpect(view().name("dictionary-form")).andExpect(content().string(containsString("t5_color")));
        // The count of 1 relies on the cleanup at the start of this test.
        call(s, "/admin/dictionary/page", "where.like.key", "t5_").andExpect(jsonPath("$.data.count").value(1));
        mvc.perform(get("/admin/dictionary/dictoption/index").param("pid", id).cookie(s))
                .andExpect(view().name("dictoption-list")).andExpect(content().string(containsString(id)));

        postJson(s, "/admin/dictionary/save/option", Map.of("pid", id, "name", "红", "value", "1", "sort", "1")).andExpect(jsonPath("$.code").value(0));
        postJson(s, "/admin/dictionary/save/option", Map.of("pid", id, "name", "绿", "value", "2", "sort", "2")).andExpect(jsonPath("$.code").value(0));
        // A third option reusing value 1 in the same dictionary is refused.
        postJson(s, "/admin/dictionary/save/option", Map.of("pid", id, "name", "蓝", "value", "1")).andExpect(jsonPath("$.msg").value("值[1]已经存在"));
        // /js/dict is called without a cookie and renders the options as a JavaScript variable
        // named after the key, mapping each value to its name and ending in CRLF.
        mvc.perform(get("/js/dict").param("dict", "t5_color")).andExpect(content().string("var t5_color = {\"1\":\"红\",\"2\":\"绿\"};\r\n"));
        // flag 1 adds a first row carrying flag 1, so the first real option, 红, is the second row.
        call(s, "/admin/dictionary/list/option", "pid", id, "flag", "1")
                .andExpect(jsonPath("$.data[0].flag").value("1")).andExpect(jsonPath("$.data[1].name").value("红"));

        String green = Db.findString("SELECT id FROM sys_dict_option WHERE pid = ? AND value = '2'", id);
        // Changing green's value to 1 would collide with red, so the inline edit is refused just
        // as a save is.
        call(s, "/admin/dictionary/edit/option", "id", green, "field", "value", "value", "1").andExpect(jsonPath("$.msg").value("值[1]已经存在"));
        call(s, "/admin/dictionary/edit/option", "id", green, "field", "name", "value", "青").andExpect(jsonPath("$.code").value(0));
        // After the name edit, the Redis hash dict:t5_color maps value 2 to the new name, so edits
        // rewrite the cache.
        assertEquals("青", CacheUtils.Redis().getMap("dict:t5_color").get("2"));
        call(s, "/admin/dictionary/delete/option", "ids", green).andExpect(jsonPath("$.msg").value("删除成功"));
        // /json/dict returns each dictionary as a JSON string; with green deleted only 1 mapped to
        // 红 is left.
        call(s, "/json/dict", "dict", "t5_color").andExpect(jsonPath("$.data.t5_color").value("{\"1\":\"红\"}"));

        // Renaming the key moves the cache entry: the hash under the new key holds the remaining
        // option.
        call(s, "/admin/dictionary/edit", "id", id, "field", "key", "value", "t5_colour").andExpect(jsonPath("$.code").value(0));
        assertEquals("红", CacheUtils.Redis().getMap("dict:t5_colour").get("1"));
        // Deleting the dictionary removes its options from the table and both of its cache entries
        // under the new key.
        call(s, "/admin/dictionary/delete", "ids", id).andExpect(jsonPath("$.msg").value("删除成功"));
        assertNull(Db.findString("SELECT id FROM sys_dict_option WHERE pid = ?", id));
        assertFalse(CacheUtils.Redis().exists("dict:t5_colour"));
        assertFalse(CacheUtils.Redis().exists("dict:json:t5_colour"));
        // An empty ids parameter is refused for dictionaries and options alike.
        call(s, "/admin/dictionary/delete", "ids", "").andExpect(jsonPath("$.msg").value("ids不能为空"));
        call(s, "/admin/dictionary/delete/option", "ids", "").andExpect(jsonPath("$.msg").value("ids不能为空"));
    }

    @Test
    void constantsKeepConstUtilsCurrent() throws Exception {
        Db.update("DELETE FROM sys_constant WHERE `key` LIKE 't5.%'");
        Cookie s = loginAdmin();
        mvc.perform(get("/admin/constant/index").cookie(s)).andExpect(view().name("constant-list"));

        postJson(s, "/admin/constant/save", Map.of("key", "t5.color", "value", "red")).andExpect(jsonPath("$.code").value(0));
        // ConstUtils returns the new value right after the save, with no reload call in between.
        assertEquals("red", ConstUtils.getValue("t5.color"));
        postJson(s, "/admin/constant/save", Map.of("key", "t5.color", "value", "x")).andExpect(jsonPath("$.msg").value("标识[t5.color]已经存在"));
        String id = Db.findString("SELECT id FROM sys_constant WHERE `key` = 't5.color'");
        mvc.perform(get("/admin/constant/form").param("id", id).cookie(s))
                .andExpect(view().name("constant-form")).andExpect(content().string(containsString("red")));
        // The LIKE filter on key finds the constant just saved as the first row.
        call(s, "/admin/constant/page", "where.like.key", "t5.").andExpect(jsonPath("$.data.list[0].value").value("red"));

        call(s, "/admin/constant/edit", "id", id, "field", "value", "value", "blue").andExpect(jsonPath("$.code").value(0));
        // An inline edit is seen by ConstUtils at once, just as a save is.
        assertEquals("blue", ConstUtils.getValue("t5.color"));
        call(s, "/admin/constant/delete", "ids", id).andExpect(jsonPath("$.msg").value("删除成功"));
        // After delete, ConstUtils returns null for the key.
        assertNull(ConstUtils.getValue("t5.color"));
        call(s, "/admin/constant/page", "where.like.key", "t5.").andExpect(jsonPath("$.data.count").value(0));
        call(s, "/admin/constant/delete", "ids", "").andExpect(jsonPath("$.msg").value("ids不能为空"));
    }

    @Test
    void dataPermissionsCrud() throws Exception {
        Db.update("DELETE FROM sys_data_permission WHERE field_user_id LIKE 't5%'");
        Cookie s = loginAdmin();
        mvc.perform(get("/admin/datapermission/index").cookie(s)).andExpect(view().name("datapermission-list"));
        // The blank form offers depart_id as an option value.
        mvc.perform(get("/admin/datapermission/form").cookie(s))
                .andExpect(view().name("datapermission-form")).andExpect(content().string(containsString("value=\"depart_id\"")));

        // t5_user in fieldUserId marks the row for the cleanup and for the lookup on the next
        // line.
        postJson(s, "/admin/datapermission/save", Map.of("fieldDepartId", "dept", "fieldInstId", "inst", "fieldUserId", "t5_user"))
                .andExpect(jsonPath("$.msg").value("保存成功"));
        String id = Db.findString("SELECT id FROM sys_data_permission WHERE field_user_id = 't5_user'");
        // The field is named by its property, fieldInstId, not by its column name.
        call(s, "/admin/datapermission/edit", "id", id, "field", "fieldInstId", "value", "org").andExpect(jsonPath("$.code").value(0));
        mvc.perform(get("/admin/datapermission/form").param("id", id).cookie(s)).andExpect(content().string(containsString("value=\"org\"")));
        call(s, "/admin/datapermission/page", "fieldUserId", "t5_user").andExpect(jsonPath("$.data.list[0].fieldDepartId").value("dept"));
        call(s, "/admin/datapermission/delete", "ids", id).andExpect(jsonPath("$.msg").value("删除成功"));
        // The row is removed from the table outright, not flagged as deleted.
        assertNull(Db.findString("SELECT id FROM sys_data_permission WHERE id = ?", id));
        call(s, "/admin/datapermission/delete", "ids", "").andExpect(jsonPath("$.msg").value("ids不能为空"));
    }

    @Test
    void dataGrantsCrudAndOwnRowsForOthers() throws Exception {
        Db.update("DELETE FROM data_to_grant WHERE grant_memo LIKE 't5%'");
        // REPLACE INTO overwrites any earlier t5g row, so the insert works on every run; password2
        // holds the password that formLogin sends next, DES-encoded under the md5 of the username.
        Db.update("REPLACE INTO sys_user (id, username, realname, password, password2, enabled, del) VALUES ('t5g', 't5grant', 'g', ?, ?, 0, 0)",
                EncryptUtils.md5("t5grant"), EncryptUtils.desEncode("admin123", EncryptUtils.md5("t5grant")));
        Cookie admin = loginAdmin();
        // The first cookie of the login request is taken as the second user's session.
        Cookie other = formLogin("t5grant", "admin123").getRequest().getCookies()[0];
        mvc.perform(get("/admin/datatogrant/index").cookie(admin)).andExpect(view().name("datatogrant-list"));

        postJson(admin, "/admin/datatogrant/save", Map.of("grantOperation", "edit", "grantDateStart", "2024-01-01", "grantMemo", "t5 admin"))
                .andExpect(jsonPath("$.code").value(0));
        postJson(other, "/admin/datatogrant/save", Map.of("grantOperation", "view", "grantMemo", "t5 other")).andExpect(jsonPath("$.code").value(0));
        String id = Db.findString("SELECT id FROM data_to_grant WHERE grant_memo = 't5 other'");
        // create_by is filled from the session, so the row saved by the second user carries t5g.
        assertEquals("t5g", Db.findString("SELECT create_by FROM data_to_grant WHERE id = ?", id));
        // The second user sees only their own row, while admin on the next line sees both t5 rows.
        call(other, "/admin/datatogrant/page", "where.like.grantMemo", "t5")
                .andExpect(jsonPath("$.data.count").value(1)).andExpect(jsonPath("$.data.list[0].grantOperation").value("view"));
        call(admin, "/admin/datatogrant/page", "where.like.grantMemo", "t5").andExpect(jsonPath("$.data.count").value(2));

        // Saving with an id and only grantDateEnd updates that row, and the form below shows both
        // this date and the operation edited next.
        postJson(other, "/admin/datatogrant/save", Map.of("id", id, "grantDateEnd", "2024-12-31")).andExpect(jsonPath("$.code").value(0));
        call(other, "/admin/datatogrant/edit", "id", id, "field", "grantOperation", "value", "audit").andExpect(jsonPath("$.code").value(0));
        mvc.perform(get("/admin/datatogrant/form").param("id", id).cookie(other))
                .andExpect(view().name("datatogrant-form")).andExpect(content().string(containsString("2024-12-31")))
                .andExpect(content().string(containsString("audit")));
        // The creator can delete the row, and it leaves the table.
        call(other, "/admin/datatogrant/delete", "ids", id).andExpect(jsonPath("$.msg").value("删除成功"));
        assertNull(Db.findString("SELECT id FROM data_to_grant WHERE id = ?", id));
        // An empty ids parameter is refused here too.
        call(other, "/admin/datatogrant/delete", "ids", "").andExpect(jsonPath("$.msg").value("ids不能为空"));
    }

}
