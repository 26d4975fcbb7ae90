/*
 * Exercises role and menu administration through MockMvc, using local get and post helpers that
 * attach the session cookie set before each test and the XMLHttpRequest header. Before each test,
 * rows whose names or titles start with t4 are deleted and a fresh admin login is taken, so reruns
 * start from the same data. The role test creates a role, edits it, assigns menus, checks the role
 * and menu trees and deletes the role. The menu test creates a menu with a permission point under
 * it and then deletes both. The last test covers the module list and a user's shortcut menus.
 */
package net.renrotor.jeee.admin;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.util.Map;

import javax.servlet.http.Cookie;

import net.renrotor.jeee.core.util.Db;
import net.renrotor.jeee.core.util.JsonUtils;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * 角色管理（含分配菜单、角色树）与菜单管理（含权限点、菜单树、搜索、常用菜单）
 */
class RoleMenuAdminTest extends AdminTestSupport {
    /**
     * Set in clean and read by the get and post helpers, so every request in a test shares this
     * one login.
     */
    Cookie session;

    @BeforeEach
    void clean() throws Exception {
        // Role-menu links go first because the subquery finds them through the role names;
        // deleting the roles first would leave the links unmatched.
        Db.update("DELETE FROM sys_role_menu WHERE role_id IN (SELECT id FROM sys_role WHERE name LIKE ?)", "t4%");
        Db.update("DELETE FROM sys_role WHERE name LIKE ?", "t4%");
        Db.update("DELETE FROM sys_menu WHERE title LIKE ?", "t4%");
        session = loginAdmin();
    }

    @Test
    void rolesCrudMenusAndTrees() throws Exception {
        // This get is the class's own helper, not MockMvcRequestBuilders.get, so the session and
        // the ajax header are already on the request.
        mvc.perform(get("/admin/role/index")).andExpect(view().name("role-list"));
        // Every value is sent as a string; postJson turns the map into a JSON body.
        postJson("/admin/role/save", Map.of("name", "t4 auditor", "role", "t4aud", "sort", "9")).andExpect(jsonPath("$.code").value(0));
        String id = Db.findString("SELECT id FROM sys_role WHERE name = ?", "t4 auditor");
        mvc.perform(get("/admin/role/form").param("id", id)).andExpect(content().string(containsString("t4aud")));
        mvc.perform(get("/admin/role/page").param("name", "t4 auditor")).andExpect(jsonPath("$.data.list[0].id").value(id));
        // Searching by the role code t4aud finds exactly the one role made above, because clean
        // removed the earlier t4 roles.
        mvc.perform(get("/admin/role/notifySendPage").param("role", "t4aud")).andExpect(jsonPath("$.data.count").value(1));
        // The inline edit names one column and its new value; the reply is not checked, the table
        // read below is, and sort comes back as the string 8.
        mvc.perform(post("/admin/role/edit").param("id", id).param("field", "sort").param("value", "8"));
        assertEquals("8", Db.findString("SELECT sort FROM sys_role WHERE id = ?", id));

        // 分配菜单：菜单树弹窗，勾选的菜单
        mvc.perform(get("/admin/menu/treeSelect").param("url", "admin/menu/treeData2").param("roleId", id).param("checked", "true"))
                .andExpect(view().name("common/common-tree-select")).andExpect(content().string(containsString("admin/menu/treeData2?roleId=" + id)));
        // menuIds[] is the array form of the parameter; the two values link menus m10 and m11 to
        // the role.
        mvc.perform(post("/admin/role/edit/menu").param("roleId", id).param("menuIds[]", "m10", "m11"))
                .andExpect(jsonPath("$.msg").value("权限设置成功"));
        // m11 was assigned, so its node comes back checked; m12 was not, so its node carries no
        // checked value at all, not false.
        mvc.perform(get("/admin/menu/treeData2").param("roleId", id))
                .andExpect(jsonPath("$.data[?(@.id == 'm11')].checked").value(true))
                .andExpect(jsonPath("$.data[?(@.id == 'm12')].checked").isEmpty());
        // Without any menuIds the assignment is refused with the message that menus cannot be
        // empty.
        mvc.perform(post("/admin/role/edit/menu").param("roleId", id)).andExpect(jsonPath("$.msg").value("菜单不能为空"));

        // 角色树：用户的角色、或传入的角色编码为勾选
        mvc.perform(get("/admin/role/treeSelect").param("url", "admin/role/treeData").param("userId", "1"))
                .andExpect(content().string(containsString("admin/role/treeData?userId=1")));
        // User 1 holds role 1, so that node is checked; the new role's node name joins name and
        // code, as in t4 auditor(t4aud).
        mvc.perform(get("/admin/role/treeData").param("userId", "1"))
                .andExpect(jsonPath("$.data[?(@.id == '1')].checked").value(true))
                .andExpect(jsonPath("$.data[?(@.id == '" + id + "')].name").value("t4 auditor(t4aud)"));
        // Here userId carries a comma-separated list of role codes, not a user id: t4aud matches
        // the new role and x matches nothing, so the checked node expected is the new role.
        mvc.perform(get("/admin/role/treeDataContract").param("userId", "t4aud,x"))
                .andExpect(jsonPath("$.data[?(@.checked == true)].id").value(id));
        // User 1's first role has the code admin.
        mvc.perform(get("/admin/role/getRoleListByUserId").param("userId", "1")).andExpect(jsonPath("$.data[0].role").value("admin"));
        // Posting no role ids for a user is refused with the message that roles cannot be empty.
        mvc.perform(post("/admin/role/edit/user").param("userId", "1")).andExpect(jsonPath("$.msg").value("角色不能为空"));

        // Deletion is soft: del becomes 1 on the role row and the role's menu links are removed,
        // as the next two checks show.
        mvc.perform(post("/admin/role/delete").param("ids", id)).andExpect(jsonPath("$.msg").value("删除成功"));
        assertEquals(1, Db.findOne("SELECT del FROM sys_role WHERE id = ?", id).getInteger("del"));
        assertNull(Db.findString("SELECT menu_id FROM sys_role_menu WHERE role_id = ?", id));
        mvc.perform(post("/admin/role/delete")).andExpect(jsonPath("$.msg").value("ids不能为空"));
    }

    @Test
    void menusPermissionsTreesAndSearch() throws Exception {
        mvc.perform(get("/admin/menu/index")).andExpect(view().name("menu-list"));
        // Opening the form with pid m10 shows the parent menu's title on the page.
        mvc.perform(get("/admin/menu/form").param("pid", "m10")).andExpect(content().string(containsString("系统管理")));
        // isMenu 1 marks a menu; the permission point saved later comes back with isMenu 2.
        postJson("/admin/menu/save", Map.of("parentId", "m10", "title", "t4 menu", "href", "admin/t4/index", "sort", "99", "isMenu", "1"))
                .andExpect(jsonPath("$.code").value(0));
        String id = Db.findString("SELECT id FROM sys_menu WHERE title = ?", "t4 menu");
        // is_show is not in the posted body, yet it is stored as 1.
        assertEquals(1, Db.findOne("SELECT is_show FROM sys_menu WHERE id = ?", id).getInteger("is_show"));
        mvc.perform(get("/admin/menu/form").param("id", id)).andExpect(content().string(containsString("admin/t4/index")));
        // The menu page returns data as a plain array, unlike the paged role list, so hasItem
        // looks across every id.
        mvc.perform(get("/admin/menu/page")).andExpect(jsonPath("$.data[*].id", hasItem(id)));
        mvc.perform(get("/admin/menu/list").param("parentId", "m10")).andExpect(jsonPath("$.data[*].id", hasItem(id)));
        mvc.perform(post("/admin/menu/edit").param("id", id).param("field", "title").param("value", "t4 menu2"));
        assertEquals("t4 menu2", Db.findString("SELECT title FROM sys_menu WHERE id = ?", id));

        // 上级菜单选择：排除自己
        mvc.perform(get("/treeSelect").param("url", "admin/menu/treeData").param("extId", id))
                .andExpect(content().string(containsString("admin/menu/treeData?extId=" + id)));
        // With the new menu excluded, m10 is still offered as a parent.
        mvc.perform(get("/admin/menu/treeData").param("extId", id))
                .andExpect(jsonPath("$.data[*].id", not(hasItem(id)))).andExpect(jsonPath("$.data[*].id", hasItem("m10")));

        // 权限点
        mvc.perform(get("/admin/menu/permission/index").param("pid", id)).andExpect(view().name("menu-permission-list"));
        // The permission point is saved with the new menu as its parent, so the delete below can
        // cascade to it.
        postJson("/admin/menu/permission/save", Map.of("parentId", id, "title", "t4 view", "permission", "t4:view")).andExpect(jsonPath("$.code").value(0));
        // flag 1 adds a first row carrying flag 1, which pushes the permission point just saved to
        // the second row.
        mvc.perform(get("/admin/menu/list/permission").param("parentId", id).param("flag", "1"))
                .andExpect(jsonPath("$.data[0].flag").value("1")).andExpect(jsonPath("$.data[1].permission").value("t4:view"))
                .andExpect(jsonPath("$.data[1].isMenu").value(2));

        // 删除连同权限点
        mvc.perform(post("/admin/menu/delete").param("ids", id)).andExpect(jsonPath("$.msg").value("删除成功"));
        // Counts rows with del 1 that are either the menu or its children: the menu plus its one
        // permission point make 2.
        assertEquals(2L, Db.findOne("SELECT count(*) n FROM sys_menu WHERE del = 1 AND (parent_id = ? OR id = ?)", id, id).getLong("n"));
        mvc.perform(post("/admin/menu/delete")).andExpect(jsonPath("$.msg").value("ids不能为空"));

        // The search for 用户 renders the matching menus, and the user admin page href is among
        // them.
        mvc.perform(get("/admin/menu/search").param("key", "用户"))
                .andExpect(view().name("menu-search-list")).andExpect(content().string(containsString("admin/user/index")));
    }

    @Test
    void modulesAndShortcutMenus() throws Exception {
        // m10 is the first module, and the footer string mentions m11.
        mvc.perform(get("/admin/menu/modules")).andExpect(jsonPath("$.data[0].id").value("m10"))
                .andExpect(jsonPath("$.footer").value(containsString("m11")));

        mvc.perform(get("/admin/menu/mainMenuSelect").param("userId", "1").param("roleId", "1")).andExpect(view().name("menu-select"));
        // mids is one comma-separated value; it is saved without a userId parameter, yet the rows
        // appear under user 1, and group_concat sorted by menu id joins them back into m11,m12.
        mvc.perform(post("/admin/menu/saveUserRoleMenu").param("mids", "m11,m12")).andExpect(jsonPath("$.data").value(true));
        assertEquals("m11,m12", Db.findString("SELECT group_concat(menu_id ORDER BY menu_id) FROM sys_user_role_menu WHERE user_id = ?", "1"));
        // checkMyFavorite groups modules under the key 0, and the saved shortcut m11 under m10
        // comes back checked.
        mvc.perform(get("/admin/menu/modules").param("checkMyFavorite", "1"))
                .andExpect(jsonPath("$.data.0[?(@.id == 'm10')].children[?(@.id == 'm11')].checked").value(true));
        // menuIds preselects m12 in the rendered list of checkboxes.
        mvc.perform(get("/admin/menu/mainMenuSelect1").param("userId", "1").param("menuIds", "m11,m12"))
                .andExpect(content().string(containsString("value=\"m12\" checked")));
        mvc.perform(get("/admin/menu/pageSelect").param("userId", "1")).andExpect(jsonPath("$.data[*].id", hasItem("m11")));
    }

    /**
     * Goes through the local post helper, so the JSON body also carries the session and the ajax
     * header.
     */
    private org.springframework.test.web.servlet.ResultActions postJson(String url, Map<String, String> body) throws Exception {
        return mvc.perform(post(url).contentType(MediaType.APPLICATION_JSON).content(JsonUtils.toJson(body)));
    }

    /**
     * 页面发出的请求：带会话和 X-Requested-With
     */
    private MockHttpServletRequestBuilder get(String url) {
        // Reads the session field at call time, so it must not run before clean has logged in.
        return MockMvcRequestBuilders.get(url).cookie(session).header("X-Requested-With", "XMLHttpRequest");
    }

    private MockHttpServletRequestBuilder post(String url) {
        // The POST counterpart of get, with the same cookie and header; postJson builds on it.
        return MockMvcRequestBuilders.post(url).cookie(session).header("X-Requested-With", "XMLHttpRequest");
    }
}
