/*
 * Base class for admin integration tests. It boots AppAdmin under the test profile with MockMvc
 * and logs in as a browser does. formLogin reads the RSA key and token that the login page placed
 * on its request, encrypts the password, and posts the form with the page's session cookie. The
 * ajax helpers then send requests with that cookie and the X-Requested-With header.
 */
package net.renrotor.jeee.admin;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.servlet.http.Cookie;

import net.renrotor.jeee.AppAdmin;
import net.renrotor.jeee.core.util.JsonUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * 管理端测试的公共部分：启动 AppAdmin（jeee_test 库），像浏览器一样登录
 */
@SpringBootTest(classes = AppAdmin.class)
@AutoConfigureMockMvc
@ActiveProfiles("test")
public abstract class AdminTestSupport {
    @Autowired
    protected MockMvc mvc;

    /**
     * 浏览器的做法：用登录页给的模数和指数加密（PKCS#1 v1.5，16进制）
     */
    protected static String encrypt(String plain, String modulus, String exponent) throws Exception {
        // PKCS#1 v1.5 padding matches what the browser side uses.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // The modulus and exponent from the page are hex strings, so they are parsed in base 16.
        cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(
                new RSAPublicKeySpec(new BigInteger(modulus, 16), new BigInteger(exponent, 16))));
        // The ciphertext is read as a positive number and zero-padded to the modulus's hex length
        // so leading zero bytes survive. A 1024-bit modulus, written as 256 hex digits, always
        // gives 256 digits.
        return String.format("%0" + modulus.length() + "x", new BigInteger(1, cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8))));
    }

    /**
     * 打开登录页并提交表单，返回提交的结果（带会话cookie）
     */
    protected MvcResult formLogin(String username, String password) throws Exception {
        // The GET has to come first: it yields the session cookie and the key and token attributes
        // that the post must send back.
        MvcResult page = mvc.perform(get("/login")).andReturn();
        // The post carries this cookie so it joins the same session as the login page.
        Cookie session = page.getResponse().getCookie("JSESSIONID");
        String cipher = encrypt(password, (String) page.getRequest().getAttribute("modulus"),
                (String) page.getRequest().getAttribute("pubExep"));
        return mvc.perform(post("/login").cookie(session)
                .param("username", username).param("password", cipher)
                .param("pubKey", (String) page.getRequest().getAttribute("pubKey"))
                .param("token", (String) page.getRequest().getAttribute("refreshToken"))).andReturn();
    }

    /**
     * 以管理员登录，返回会话cookie
     */
    protected Cookie loginAdmin() throws Exception {
        // The cookie is read from the post's request, where the session cookie from formLogin is
        // the only one set.
        return formLogin("admin", "admin123").getRequest().getCookies()[0];
    }

    /**
     * 页面的 ajax 请求：JSON 请求体
     */
    protected ResultActions postJson(Cookie s, String url, Object body) throws Exception {
        // The body is serialized with JsonUtils and sent as application/json.
        return mvc.perform(post(url).cookie(s).header("X-Requested-With", "XMLHttpRequest")
                .contentType(MediaType.APPLICATION_JSON).content(JsonUtils.toJson(body)));
    }

    /**
     * 页面的 ajax 请求：参数名、值依次给出
     */
    protected ResultActions call(Cookie s, String url, String... params) throws Exception {
        MockHttpServletRequestBuilder request = post(url).cookie(s).header("X-Requested-With", "XMLHttpRequest");
        // params alternate name and value. An odd count makes params[i + 1] go out of bounds.
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        return mvc.perform(request);
    }
}
