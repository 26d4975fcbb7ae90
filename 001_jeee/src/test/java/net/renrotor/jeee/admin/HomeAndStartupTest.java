/*
 * Checks the startup runner and the pages a logged-in user sees first. The startup test drops a
 * sys_user column and clears cache keys, then calls the runner directly and expects the column and
 * the cached values back. The second test walks through welcome, favourites, the dictionary script
 * and JSON, permissions and shutdown with one admin session.
 */
package net.renrotor.jeee.admin;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import javax.servlet.http.Cookie;

import net.renrotor.jeee.admin.interceptor.AdminApplicationRunner;
import net.renrotor.jeee.admin.util.CacheUtils;
import net.renrotor.jeee.core.util.Db;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 启动时的同步与缓存，以及登录后的欢迎页、常用菜单、字典、权限
 */
class HomeAndStartupTest extends AdminTestSupport {
    @Autowired
    AdminApplicationRunner runner;

    @Test
    void startupRunnerSyncsColumnsAndFillsTheCaches() throws Exception {
        // Drops the theme column so the runner has to add it again.
        Db.update("ALTER TABLE sys_user DROP COLUMN theme");
        // Clears these keys so only the runner can refill them.
        CacheUtils.Redis().del("name", "dict:dict_Initialization_password", "dict:dict_user");

        // Called directly with null arguments, outside application startup.
        runner.run(null);

        // information_schema confirms the column exists in the current database.
        assertEquals("theme", Db.findString("SELECT column_name FROM information_schema.columns"
                + " WHERE table_schema = database() AND table_name = 'sys_user' AND column_name = 'theme'"));
        assertEquals("JEEE Framework", CacheUtils.Redis().get("name", null));
        assertEquals("password", CacheUtils.Redis().getMap("dict:dict_Initialization_password").get("000000"));
        assertEquals("管理员", CacheUtils.Redis().getMap("dict:dict_user").get("1"));
    }

    @Test
    void welcomeFavoritesDictionariesAndPermissions() throws Exception {
        Cookie session = loginAdmin();
        mvc.perform(get("/welcome").cookie(session)).andExpect(view().name("home/home1"));
        mvc.perform(get("/my/favorite").cookie(session)).andExpect(jsonPath("$.code").value(0));
        // bad-name produces no output; only the valid dictionary is written, as a single var line
        // ending in \r\n.
        mvc.perform(get("/js/dict").param("dict", "dict_Initialization_password,bad-name"))
                .andExpect(content().string("var dict_Initialization_password = {\"000000\":\"password\"};\r\n"));
        mvc.perform(get("/json/dict").param("dict", "dict_user").cookie(session))
                .andExpect(jsonPath("$.data.dict_user").value(containsString("管理员")));
        mvc.perform(get("/user/permissions").cookie(session)).andExpect(jsonPath("$.data.role").isArray());
        // A wrong token still gets the plain "byebye!!!\n" reply.
        mvc.perform(get("/shutdown").param("token", "wrong")).andExpect(content().string("byebye!!!\n"));
    }
}
