/*
 * Exercises sign-in paths: form login with session cookies, JSON login with an encrypted password
 * and a token, plaintext JSON login, and login by ID-card number. It also covers the lockout after
 * repeated failures, and where requests go when there is no session. Tests that count failures
 * clear the Redis keys login:error:<user> (and the lock key) before and after, so one test's
 * failures do not lock another.
 */
package net.renrotor.jeee.admin;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.util.Map;

import javax.servlet.http.Cookie;

import net.renrotor.jeee.admin.util.CacheUtils;
import net.renrotor.jeee.core.util.JsonUtils;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MvcResult;

/**
 * 登录、主页、注销：表单登录、JSON登录（token）、未登录的去向
 */
class LoginFlowTest extends AdminTestSupport {

    @Test
    void formLoginShowsHomeWithMenusThenLogout() throws Exception {
        MvcResult result = formLogin("admin", "admin123");
        assertEquals("/home", result.getResponse().getRedirectedUrl());
        // The first cookie sent with the login request is reused as the session.
        Cookie session = result.getRequest().getCookies()[0];

        mvc.perform(get("/home").cookie(session))
                .andExpect(view().name("admin/admin1"))
                .andExpect(content().string(containsString("用户管理")));

        mvc.perform(get("/logout").cookie(session)).andExpect(redirectedUrl("/login"));
        // After logout the old cookie leads to /timeout, which in turn redirects to /login.
        mvc.perform(get("/home").cookie(session)).andExpect(redirectedUrl("/timeout"));
        mvc.perform(get("/timeout")).andExpect(redirectedUrl("/login"));
        // An XHR request without a session gets a JSON 401 instead of a redirect.
        mvc.perform(get("/home").header("X-Requested-With", "XMLHttpRequest")).andExpect(jsonPath("$.code").value(401));
    }

    @Test
    void formLoginRefusesWrongPasswordBadTokenAndEmptyFields() throws Exception {
        // Clears admin's failure counter so earlier failures cannot lock the account.
        CacheUtils.Redis().del("login:error:admin");
        MvcResult wrong = formLogin("admin", "wrong-password");
        assertEquals("login/login1", wrong.getModelAndView().getViewName());
        assertEquals("用户名或密码错误", wrong.getRequest().getAttribute("msg"));

        MvcResult empty = formLogin("", "x");
        assertEquals("请填写完整", empty.getRequest().getAttribute("msg"));

        // Fetching the login page first yields a JSESSIONID to send with the form.
        MvcResult page = mvc.perform(get("/login")).andReturn();
        MvcResult badToken = mvc.perform(post("/login").cookie(page.getResponse().getCookie("JSESSIONID"))
                .param("username", "admin").param("password", "x").param("token", "not-the-token")).andReturn();
        assertEquals("login/login1", badToken.getModelAndView().getViewName());
        // A wrong token returns the login page without any msg, unlike a wrong password.
        assertNull(badToken.getRequest().getAttribute("msg"));
        CacheUtils.Redis().del("login:error:admin");
    }

    @Test
    void tenFailuresLockTheAccount() throws Exception {
        CacheUtils.Redis().del("login:error:nobody", "login:error:lock:nobody");
        // Ten failures each report the password error; the eleventh is refused as locked.
        for (int i = 0; i < 10; i++) {
            plainLogin("nobody", "x").andExpect(jsonPath("$.msg").value("用户名或密码错误"));
        }
        plainLogin("nobody", "x").andExpect(jsonPath("$.msg").value("连续登录失败次数过多，请稍后再试"));
        CacheUtils.Redis().del("login:error:nobody", "login:error:lock:nobody");
    }

    @Test
    void jsonLoginGivesATokenThatRunsAsTheUser() throws Exception {
        // /keys supplies the modulus, the exponent and a pubKey identifier used to encrypt the
        // password.
        Map<String, Object> keys = (Map<String, Object>) json(mvc.perform(get("/keys")).andReturn()).get("data");
        String cipher = encrypt("admin123", (String) keys.get("modulus"), (String) keys.get("pubExep"));
        MvcResult login = mvc.perform(post("/1ogin").contentType(MediaType.APPLICATION_JSON)
                        .content(JsonUtils.toJson(Map.of("username", "admin", "password", cipher, "pubKey", keys.get("pubKey")))))
                .andExpect(jsonPath("$.code").value(0))
                .andExpect(jsonPath("$.data.user.username").value("admin")).andReturn();
        String token = (String) ((Map<String, Object>) json(login).get("data")).get("token");

        MvcResult asUser = mvc.perform(get("/user/permissions").header("Authorization", token))
                .andExpect(jsonPath("$.data.role", hasItem("admin"))).andReturn();
        // The response carries a new Authorization value, and that value is the one logged out.
        String rolled = asUser.getResponse().getHeader("Authorization");

        mvc.perform(post("/1ogout").header("Authorization", rolled)).andExpect(jsonPath("$.msg").value("注销成功"));
        // After logout the token is refused with 401.
        mvc.perform(get("/user/permissions").header("Authorization", rolled).header("X-Requested-With", "XMLHttpRequest"))
                .andExpect(jsonPath("$.code").value(401));

        // the key is used up, and plaintext login goes through /10gin
        mvc.perform(post("/1ogin").contentType(MediaType.APPLICATION_JSON)
                        .content(JsonUtils.toJson(Map.of("username", "admin", "password", cipher, "pubKey", keys.get("pubKey")))))
                .andExpect(jsonPath("$.msg").value("登录失败:Invalid pubKey"));
        // The plaintext endpoint still logs admin in with the clear password.
        plainLogin("admin", "admin123").andExpect(jsonPath("$.code").value(0));
    }

    @Test
    void robotLoginByIdCardNumber() throws Exception {
        // REPLACE keeps reruns from failing on id t1; the row pairs the ID number with job number
        // admin.
        net.renrotor.jeee.core.util.Db.update("REPLACE INTO data_staff (id, certif_num, job_num) VALUES ('t1', '110101199001011234', 'admin')");
        robotLogin("110101199001011234").andExpect(jsonPath("$.code").value(0)).andExpect(jsonPath("$.data.token").isString());
        // A 4-digit number is refused on length before any lookup.
        robotLogin("1101").andExpect(jsonPath("$.msg").value("身份证位数应为18位"));
        robotLogin("110101199001019999").andExpect(jsonPath("$.msg").value("未找到该身份证对应人员"));
    }

    private org.springframework.test.web.servlet.ResultActions plainLogin(String username, String password) throws Exception {
        return mvc.perform(post("/10gin").contentType(MediaType.APPLICATION_JSON)
                .content(JsonUtils.toJson(Map.of("username", username, "password", password))));
    }

    private org.springframework.test.web.servlet.ResultActions robotLogin(String idCard) throws Exception {
        return mvc.perform(post("/robot/1ogin").contentType(MediaType.APPLICATION_JSON)
                .content(JsonUtils.toJson(Map.of("username", idCard))));
    }

    /**
     * Decodes the response body as a map.
     */
    private static Map<String, Object> json(MvcResult result) throws Exception {
        return JsonUtils.decode(result.getResponse().getContentAsString(), Map.class);
    }
}
