/*
 * Drives the user admin endpoints through MockMvc as a logged-in admin and checks the results both
 * in the JSON or view responses and directly in the database through Db. Every test username
 * starts with t4 and every test depart code with T4, so the @BeforeEach cleanup can find and
 * delete rows left from earlier runs before it logs in again. The get and post helpers add the
 * admin session cookie and the XMLHttpRequest header to each request. The save, myPassword,
 * viewPassword and upload helpers wrap the endpoints that the tests call more than once.
 */
package net.renrotor.jeee.admin;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.zip.ZipInputStream;

import javax.servlet.http.Cookie;

import net.renrotor.jeee.admin.web.UserController;
import net.renrotor.jeee.core.util.Db;
import net.renrotor.jeee.core.util.JsonUtils;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;
import org.springframework.test.web.servlet.ResultActions;

/**
 * 用户管理：增删改查、密码、手签图片、角色部门、为角色选用户
 */
class UserAdminTest extends AdminTestSupport {
    /**
     * Injected so the signature test can swap its uploadPath field by reflection and put the
     * original back afterward.
     */
    @Autowired
    UserController userController;

    /**
     * Admin session cookie, renewed before each test, that the get, post and upload helpers send.
     */
    Cookie session;

    @BeforeEach
    void clean() throws Exception {
        // Link rows are deleted while their t4 users still exist, because the subquery finds user
        // ids through sys_user; deleting the users first would leave these links behind.
        Db.update("DELETE FROM sys_user_role WHERE user_id IN (SELECT id FROM sys_user WHERE username LIKE ?)", "t4%");
        Db.update("DELETE FROM sys_user_depart WHERE user_id IN (SELECT id FROM sys_user WHERE username LIKE ?)", "t4%");
        Db.update("DELETE FROM sys_user WHERE username LIKE ?", "t4%");
        Db.update("DELETE FROM sys_depart WHERE code LIKE ?", "T4%");
        // Clears any remaining links to the t4role role, which the role test creates.
        Db.update("DELETE FROM sys_user_role WHERE role_id = ?", "t4role");
        // Logs in only after cleanup, so each test starts with a fresh admin session.
        session = loginAdmin();
    }

    @Test
    void addListEditDeleteUsers() throws Exception {
        mvc.perform(get("/admin/user/index")).andExpect(view().name("user-list"));
        mvc.perform(get("/admin/user/form")).andExpect(content().string(containsString("新增用户")));
        // Top-level department (pid 0) that t4a is saved into, and the department the departName
        // filter looks for below.
        Db.update("INSERT INTO sys_depart (id, pid, code, name, del) VALUES (?, ?, ?, ?, 0)", "t4top", "0", "T4", "t4 top");

        save(Map.of("username", "t4a", "realname", "t4 Alice", "departId", "t4top", "newPassword", "secret1", "newPassword2", "secret1"))
                .andExpect(jsonPath("$.code").value(0));
        String id = Db.findString("SELECT id FROM sys_user WHERE username = ?", "t4a");
        // With no role in the request, save links role id 3 and copies its name into
        // sys_user.role_name.
        assertEquals("3", Db.findString("SELECT role_id FROM sys_user_role WHERE user_id = ?", id));
        assertEquals("普通用户", Db.findString("SELECT role_name FROM sys_user WHERE id = ?", id));
        assertEquals("t4top", Db.findString("SELECT depart_id FROM sys_user_depart WHERE user_id = ?", id));
        // A form login that redirects to /home shows that the saved password works.
        assertEquals("/home", formLogin("t4a", "secret1").getResponse().getRedirectedUrl());

        save(Map.of("username", "t4b", "realname", "t4 Bob", "newPassword", "secret1", "newPassword2", "secret1"))
                .andExpect(jsonPath("$.code").value(0));
        // A duplicate username is refused, and so are mismatched passwords and a create request
        // with no password.
        save(Map.of("username", "t4a", "realname", "x", "newPassword", "secret1", "newPassword2", "secret1"))
                .andExpect(jsonPath("$.msg").value("用户名[t4a]已经存在"));
        save(Map.of("username", "t4c", "realname", "x", "newPassword", "secret1", "newPassword2", "secret2"))
                .andExpect(jsonPath("$.msg").value("两次输入的密码不一致"));
        save(Map.of("username", "t4c", "realname", "x")).andExpect(jsonPath("$.msg").value("请填写密码"));

        // The realname filter t4 matches only t4 Alice and t4 Bob, because the three refused saves
        // stored nothing, so count is 2; pageNo 2 with pageSize 1 returns one row.
        mvc.perform(get("/admin/user/page").param("realname", "t4").param("pageNo", "2").param("pageSize", "1"))
                .andExpect(jsonPath("$.data.count").value(2)).andExpect(jsonPath("$.data.list.length()").value(1));
        // Only t4a was saved with a department, so the filter on the name t4 top returns just that
        // user.
        mvc.perform(get("/admin/user/page").param("departName", "t4 top"))
                .andExpect(jsonPath("$.data.count").value(1)).andExpect(jsonPath("$.data.list[0].username").value("t4a"));

        // An update that carries an id needs no password fields, unlike the create request above
        // that was refused with 请填写密码.
        save(Map.of("id", id, "username", "t4a", "realname", "t4 Alice2")).andExpect(jsonPath("$.code").value(0));
        // edit changes the one column named by field to value.
        mvc.perform(post("/admin/user/edit").param("id", id).param("field", "realname").param("value", "t4 Alice3"))
                .andExpect(jsonPath("$.code").value(0));
        mvc.perform(get("/admin/user/getUser").param("id", id)).andExpect(jsonPath("$.data.realname").value("t4 Alice3"));
        mvc.perform(get("/admin/user/form").param("id", id)).andExpect(content().string(containsString("t4 Alice3")));

        // ids is comma-separated and includes admin id 1, yet afterwards id 1 still exists while
        // the t4 user is gone, and the response still reports success.
        mvc.perform(post("/admin/user/delete").param("ids", id + ",1")).andExpect(jsonPath("$.msg").value("删除成功"));
        assertEquals(null, Db.findString("SELECT id FROM sys_user WHERE id = ?", id));
        assertEquals("1", Db.findString("SELECT id FROM sys_user WHERE id = ?", "1"));
        mvc.perform(post("/admin/user/delete")).andExpect(jsonPath("$.msg").value("ids不能为空"));
    }

    @Test
    void passwords() throws Exception {
        // t4p starts with the password first1.
        save(Map.of("username", "t4p", "realname", "t4 P", "newPassword", "first1", "newPassword2", "first1"));
        String id = Db.findString("SELECT id FROM sys_user WHERE username = ?", "t4p");
        mvc.perform(get("/admin/user/password/index")).andExpect(view().name("user-my-password"));
        mvc.perform(get("/admin/user/password/user").param("userId", id)).andExpect(content().string(containsString(id)));
        // The comma-separated userIds list comes back unchanged in the page.
        mvc.perform(get("/admin/user/passwords/user").param("userIds", id + ",1")).andExpect(content().string(containsString(id + ",1")));
        mvc.perform(get("/admin/user/login/password/user")).andExpect(view().name("user-login-password"));

        // 自己改密码
        Cookie mine = formLogin("t4p", "first1").getRequest().getCookies()[0];
        // These calls use t4p's own cookie from its form login, not the admin session; a wrong old
        // password, mismatched new passwords and a blank field are each refused before the change
        // that succeeds.
        myPassword(mine, "wrong1", "second2", "second2").andExpect(jsonPath("$.msg").value("密码错误"));
        myPassword(mine, "first1", "second2", "second3").andExpect(jsonPath("$.msg").value("两次输入的密码不一致"));
        myPassword(mine, "", "second2", "second2").andExpect(jsonPath("$.msg").value("请填写完整"));
        myPassword(mine, "first1", "second2", "second2").andExpect(jsonPath("$.msg").value("修改成功"));
        // view/password returns the plain password in data, so each change can be checked by its
        // value.
        assertEquals("second2", viewPassword(id));

        // 管理员改一个用户的、批量的、全部重置
        mvc.perform(post("/admin/user/modify/user/password").param("userId", id).param("newPassword", "third3").param("newPassword2", "third4"))
                .andExpect(jsonPath("$.msg").value("两次输入的密码不一致"));
        // A successful single-user change returns data "1".
        mvc.perform(post("/admin/user/modify/user/password").param("userId", id).param("newPassword", "third3").param("newPassword2", "third3"))
                .andExpect(jsonPath("$.data").value("1"));
        assertEquals("third3", viewPassword(id));
        // A blank confirmation is refused as incomplete before the batch change that succeeds.
        mvc.perform(post("/admin/user/modify/user/batchUpdateUsersPwd").param("userIds", id).param("newPassword", "fourth").param("newPassword2", ""))
                .andExpect(jsonPath("$.msg").value("请填写完整"));
        mvc.perform(post("/admin/user/modify/user/batchUpdateUsersPwd").param("userIds", id).param("newPassword", "fourth").param("newPassword2", "fourth"))
                .andExpect(jsonPath("$.msg").value("修改成功"));
        assertEquals("fourth", viewPassword(id));
        // The reset-all call below is given no user ids, so admin's password2 is saved first and
        // written back in finally, even if an assertion fails.
        String adminPassword2 = Db.findString("SELECT password2 FROM sys_user WHERE id = ?", "1");
        try {
            mvc.perform(post("/admin/user/modify/user/batchUpdateUserPwd")).andExpect(jsonPath("$.msg").value("密码重置完成"));
            // After the reset-all call, the t4 user's password is 000000.
            assertEquals("000000", viewPassword(id));
        } finally {
            Db.update("UPDATE sys_user SET password2 = ? WHERE id = ?", adminPassword2, "1");
        }

        // App 改密码
        mvc.perform(post("/admin/user/appChangePwd").param("userName", "t4p").param("oldPwd", "bad").param("newPwd", "fifth5"))
                .andExpect(jsonPath("$.msg").value("原密码不匹配"));
        // The app change checks oldPwd against the reset value 000000; the form login with fifth5
        // that follows confirms the new password.
        mvc.perform(post("/admin/user/appChangePwd").param("userName", "t4p").param("oldPwd", "000000").param("newPwd", "fifth5"))
                .andExpect(jsonPath("$.msg").value("修改成功"));
        assertEquals("/home", formLogin("t4p", "fifth5").getResponse().getRedirectedUrl());
    }

    @Test
    void signaturePictures() throws Exception {
        save(Map.of("username", "t4s", "realname", "t4 Sig", "newPassword", "secret1", "newPassword2", "secret1"));
        String id = Db.findString("SELECT id FROM sys_user WHERE username = ?", "t4s");
        // Fresh temp directory, so the download zip below can only contain what this test uploads.
        Path dir = Files.createTempDirectory("t4upload");
        // Keeps the configured uploadPath so finally can restore it on the controller bean after
        // the test, whatever the result.
        Object uploadPath = ReflectionTestUtils.getField(userController, "uploadPath");
        ReflectionTestUtils.setField(userController, "uploadPath", dir.toString());
        try {
            mvc.perform(get("/admin/user/form").param("id", id)).andExpect(content().string(containsString("未上传")));
            // Upload names follow username-realname; t4s-t4 Sig.png matches the saved user t4s
            // with realname t4 Sig and is accepted with msg win.
            upload("t4s-t4 Sig.png").andExpect(jsonPath("$.msg").value("win"));
            // A name with no dash is reported back under data.errorName.
            upload("nodash.png").andExpect(jsonPath("$.data.errorName").value("nodash.png"));
            // A dash-split name whose realname does not match the user is refused.
            upload("t4s-nobody.png").andExpect(jsonPath("$.msg").value("此图片名字有误: "));
            // Accepted files are stored in a signaturePicture subfolder of uploadPath under their
            // uploaded name.
            assertTrue(Files.exists(dir.resolve("signaturePicture/t4s-t4 Sig.png")));
            mvc.perform(get("/admin/user/form").param("id", id)).andExpect(content().string(containsString("已上传成功")));

            // The download is a zip, and its first entry must be the one accepted file.
            byte[] zip = mvc.perform(get("/admin/user/downloadAllSignaturePicture")).andReturn().getResponse().getContentAsByteArray();
            try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
                assertEquals("t4s-t4 Sig.png", in.getNextEntry().getName());
            }
        } finally {
            ReflectionTestUtils.setField(userController, "uploadPath", uploadPath);
        }
    }

    @Test
    void departsPerRoleAndUsersOfARole() throws Exception {
        // t4d2 is a child of t4d1 through its pid.
        Db.update("INSERT INTO sys_depart (id, pid, code, name, del) VALUES (?, ?, ?, ?, 0), (?, ?, ?, ?, 0)",
                "t4d1", "0", "T41", "t4 one", "t4d2", "t4d1", "T42", "t4 two");
        // REPLACE keeps the insert from failing when t4role is left from an earlier run, since
        // cleanup never deletes sys_role rows.
        Db.update("REPLACE INTO sys_role (id, name, role, del) VALUES (?, ?, ?, 0)", "t4role", "t4 role", "t4");
        save(Map.of("username", "t4r", "realname", "t4 R", "departId", "t4d2", "newPassword", "secret1", "newPassword2", "secret1"));
        String id = Db.findString("SELECT id FROM sys_user WHERE username = ?", "t4r");
        // Saving the user into child t4d2 also links parent t4d1, so both ids appear; ORDER BY
        // fixes the order of the concatenation.
        assertEquals("t4d1,t4d2", Db.findString("SELECT group_concat(depart_id ORDER BY depart_id) FROM sys_user_depart WHERE user_id = ?", id));

        mvc.perform(get("/admin/user/userRoleDepart").param("userId", id).param("checked", "true"))
                .andExpect(view().name("user-role-depart-list")).andExpect(content().string(containsString(id)));
        // Narrows the user's departments for role 3 to t4d1 alone.
        mvc.perform(post("/admin/user/editUserDepart").param("userId", id).param("roleIds", "3").param("departIds", "t4d1"))
                .andExpect(jsonPath("$.code").value(0));
        // In the tree, t4d1 is marked checked and t4d2 has no checked value.
        mvc.perform(get("/admin/depart/userDepartTreeData").param("userId", id).param("roleId", "3"))
                .andExpect(jsonPath("$.data[?(@.id == 't4d1')].checked").value(true))
                .andExpect(jsonPath("$.data[?(@.id == 't4d2')].checked").isEmpty());
        // 重新分配角色时保留已分配的部门
        mvc.perform(post("/admin/role/edit/user").param("userId", id).param("roleIds[]", "3"))
                .andExpect(jsonPath("$.msg").value("角色设置成功"));
        // After the role is reassigned, only the t4d1 link remains; t4d2 does not come back.
        assertEquals("t4d1", Db.findString("SELECT group_concat(depart_id) FROM sys_user_depart WHERE user_id = ?", id));

        mvc.perform(get("/admin/user/selectUsers").param("roleId", "t4role").param("checked", "true"))
                .andExpect(view().name("user-select-list"));
        // Before the user is assigned to t4role, its row in the selection page has no layChecked
        // flag.
        mvc.perform(get("/admin/user/selectUsersPage").param("roleId", "t4role").param("username", "t4r"))
                .andExpect(jsonPath("$.data.list[0].layChecked").doesNotExist());
        // uids[] adds users to the role, after which the row is layChecked and role_name gets the
        // role's name appended after a comma.
        mvc.perform(post("/admin/role/edit/userRole").param("roleId", "t4role").param("uids[]", id))
                .andExpect(jsonPath("$.msg").value("操作成功"));
        mvc.perform(get("/admin/user/selectUsersPage").param("roleId", "t4role").param("username", "t4r"))
                .andExpect(jsonPath("$.data.list[0].layChecked").value(true));
        assertEquals("普通用户,t4 role", Db.findString("SELECT role_name FROM sys_user WHERE id = ?", id));
        // unuids[] removes the user again, and role_name drops back to the default role alone.
        mvc.perform(post("/admin/role/edit/userRole").param("roleId", "t4role").param("unuids[]", id));
        assertEquals("普通用户", Db.findString("SELECT role_name FROM sys_user WHERE id = ?", id));
        mvc.perform(post("/admin/role/edit/userRole")).andExpect(jsonPath("$.msg").value("roleId不能为空"));

        mvc.perform(get("/admin/user/departUser").param("id", "t4d2")).andExpect(view().name("depart-user-list"));
        mvc.perform(get("/admin/user/entryUser").param("departId", "t4d1")).andExpect(view().name("depart-entry-user-select"));
        // Filtering by departId t4d2 still returns the user, although its sys_user_depart links
        // now hold only t4d1.
        mvc.perform(get("/admin/user/page").param("departId", "t4d2")).andExpect(jsonPath("$.data.list[0].id").value(id));
    }

    /**
     * Sends the user map as a JSON body rather than as form parameters.
     */
    private ResultActions save(Map<String, String> user) throws Exception {
        return mvc.perform(post("/admin/user/save").contentType(MediaType.APPLICATION_JSON).content(JsonUtils.toJson(user)));
    }

    private ResultActions myPassword(Cookie cookie, String old, String new1, String new2) throws Exception {
        // Uses the given user's cookie instead of the admin session, so the change applies to that
        // logged-in user.
        return mvc.perform(MockMvcRequestBuilders.post("/admin/user/modify/password").cookie(cookie).header("X-Requested-With", "XMLHttpRequest")
                .param("oldPassword", old).param("newPassword", new1).param("newPassword2", new2));
    }

    private String viewPassword(String userId) throws Exception {
        // Reads the data field out of the JSON response as the plain password.
        String json = mvc.perform(post("/admin/user/view/password").param("userId", userId)).andReturn().getResponse().getContentAsString();
        return (String) JsonUtils.decode(json, Map.class).get("data");
    }

    private ResultActions upload(String name) throws Exception {
        // Three-byte PNG upload; the tests change only the file name, because the name is what the
        // endpoint checks.
        return mvc.perform(multipart("/admin/user/batchUpload").file(new MockMultipartFile("file", name, "image/png", new byte[]{1, 2, 3}))
                .cookie(session).header("X-Requested-With", "XMLHttpRequest"));
    }

    /**
     * 页面发出的请求：带会话和 X-Requested-With
     */
    private MockHttpServletRequestBuilder get(String url) {
        return MockMvcRequestBuilders.get(url).cookie(session).header("X-Requested-With", "XMLHttpRequest");
    }

    /**
     * Like get: each POST carries the admin cookie and the XMLHttpRequest header.
     */
    private MockHttpServletRequestBuilder post(String url) {
        return MockMvcRequestBuilders.post(url).cookie(session).header("X-Requested-With", "XMLHttpRequest");
    }
}
