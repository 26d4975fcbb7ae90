/*
 * Handles sign-in and sign-out for both the server-rendered login form and the JSON endpoints,
 * with Shiro doing the authentication and Redis holding the shared state. loginPage and keys each
 * create an RSA key pair and keep only the private key in Redis for 30 minutes, under the public
 * key. doLogin uses that private key to decrypt the submitted password, then records failed
 * attempts per username. On success it stores a token that points to the Shiro session id. The
 * form path also checks a single-use refresh token kept in the HTTP session, so each rendered form
 * can be submitted only once.
 */
package net.renrotor.jeee.admin.web;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.renrotor.jeee.admin.config.ShiroConfig;
import net.renrotor.jeee.admin.util.CacheUtils;
import net.renrotor.jeee.admin.util.ConstUtils;
import net.renrotor.jeee.admin.util.UserUtils;
import net.renrotor.jeee.core.common.ApiJson;
import net.renrotor.jeee.core.common.BaseJeeeController;
import net.renrotor.jeee.core.util.EncryptUtils;
import net.renrotor.jeee.core.util.ExceptionUtils;
import net.renrotor.jeee.core.util.RSAEncryptUtils;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.DisabledAccountException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.subject.Subject;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 登录
 */
@Controller
public class LoginController extends BaseJeeeController {

    @RequestMapping("/login")
    public String login(String username, String password, String pubKey, String token, String instId) {
        // The application name is taken from the jeee.name environment variable, then from the
        // sysname setting, and finally from a built-in default.
        setAttr("appname", ConstUtils.getEnvVar("jeee.name", ConstUtils.getValue("sysname", "JEEE Framework")));
        // A GET request only renders the form, which also issues a fresh key pair and refresh
        // token.
        if ("GET".equalsIgnoreCase(getRequest().getMethod())) {
            return loginPage();
        }

        // The session token is removed once it matches, so a second post of the same form fails
        // the check. A mismatch just re-renders the page, which issues a new token.
        String tokenSession = getSessionAttr("refreshToken", "");
        if (!tokenSession.equals(token)) {
            return loginPage();
        } else {
            removeSessionAttr("refreshToken");
        }

        // The form fields are repackaged into the same map shape that the JSON endpoints send, so
        // both paths share doLogin.
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        params.put("pubKey", pubKey);
        params.put("setCookie", "yes");
        params.put("instId", instId);

        ApiJson json = doLogin(params);
        // A code of 0 means success. Any other code keeps the user on the form with the failure
        // message.
        if (json.getCode() == 0) {
            return "redirect:" + HomeController.INDEX_URL;
        }
        setAttr("msg", json.getMsg());

        return loginPage();
    }


    /**
     * 登录
     *
     * @param params 参数 必填username,password  其他：instId
     */
    @RequestMapping("/1ogin")
    @ResponseBody
    public ApiJson doLogin(@RequestBody Map<String, String> params) {
        String username = null;
        String password = null;
        String pubKey = null;
        String instId = null;

        boolean notEncrypt = false;

        if (params != null) {
            username = params.get("username");
            password = params.get("password");
            instId = params.get("instId");
            pubKey = params.get("pubKey");
            // When this exact marker value is sent as pubKey, RSA decryption is skipped. The
            // /10gin endpoint always sets it.
            notEncrypt = "N0tEnCrYpt090!#@".equals(pubKey);
        }
        setAttr("username", username);

        //错误次数
        Integer loginErrorTimes = Integer.parseInt(CacheUtils.Redis().get("login:error:" + username, "0"));

        try {
            if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
                ExceptionUtils.throwProjectException("请填写完整");
            }

            //已经被锁定?
            String lock = CacheUtils.Redis().get("login:error:lock:" + username, "no");
            // The lock flag is set once failures reach 10 and expires after 3600 seconds.
            if ("yes".equals(lock)) {
                ExceptionUtils.throwProjectException("连续登录失败次数过多，请稍后再试");
            }

            if (!notEncrypt) {
                //获取私钥并解密密码
                String priKey = CacheUtils.Redis().get("login:keys:" + pubKey, null);
                // An unknown or expired public key (older than 30 minutes) cannot be decrypted
                // against, so the login is rejected before Shiro is called.
                if (null == priKey) {
                    ExceptionUtils.throwProjectException("登录失败:Invalid pubKey");
                }
                password = RSAEncryptUtils.decrypt(password, priKey);
            }

            //登录
            UsernamePasswordToken userToken = new UsernamePasswordToken(username, password);
            // instId travels to the realm as the token's host value.
            userToken.setHost(instId);

            Subject subject = SecurityUtils.getSubject();
            subject.login(userToken);
            //删除Key
            CacheUtils.Redis().del("login:keys:" + pubKey);


        } catch (DisabledAccountException e) {
            // DisabledAccountException extends AuthenticationException, so this catch must come
            // first. A disabled account does not add to the failure count.
            return apiJson("账户已被禁用", ApiJson.CODE_FAIL, null);
        } catch (AuthenticationException e) {
            // The counter has no expiry and is not reset when the lock is set. For example, after
            // the lock expires the count is still 10, so the next failure makes it 11 and locks
            // the account again.
            loginErrorTimes++;
            CacheUtils.Redis().set("login:error:" + username, String.valueOf(loginErrorTimes));
            if (loginErrorTimes >= 10) {
                //锁定账号 1小时
                CacheUtils.Redis().set("login:error:lock:" + username, "yes", 3600);
            }
            return apiJson("用户名或密码错误", ApiJson.CODE_FAIL, null);
        } catch (Exception e) {
            e.printStackTrace();
            return apiJson(StringUtils.isEmpty(e.getMessage()) ? "登录失败" : e.getMessage(), ApiJson.CODE_FAIL, null);
        }

        //清除错误次数
        CacheUtils.Redis().del("login:error:" + username, "login:error:lock:" + username);

        //生成token,并存入redis中
        String token = UserUtils.makeToken(UserUtils.getUser().getUsername());
        // The token maps to the Shiro session id for ShiroConfig.SESSION_TIMEOUT. /1ogout deletes
        // the same key using the Authorization header.
        CacheUtils.Redis().set("login:token:" + token, SecurityUtils.getSubject().getSession().getId().toString(), ShiroConfig.SESSION_TIMEOUT);

        //返回数据(token,user)
        Map<String, Object> data = new HashMap<>();
        data.put("token", token);

        Map<String, String> user = new HashMap<>();
        user.put("username", UserUtils.getUser().getUsername());
        user.put("name", UserUtils.getUser().getRealname());
        user.put("roleName", UserUtils.getUser().getRoleName());
        user.put("theme", UserUtils.getUser().getTheme());

        data.put("user", user);

        return apiJson("登录成功", ApiJson.CODE_SUCCESS, data);
    }

    /**
     * 登录(不加密)
     *
     * @param params 参数 必填username,password  其他：instId
     */
    @RequestMapping("/10gin")
    @ResponseBody
    public ApiJson login(@RequestBody Map<String, String> params) {
        // A null map is passed through unchanged, and doLogin then rejects it as incomplete.
        if (params != null) {
            params.put("pubKey", "N0tEnCrYpt090!#@");
        }
        return doLogin(params);
    }

    /**
     * 生成密钥
     */
    @RequestMapping("/keys")
    @ResponseBody
    public ApiJson keys() {
        // The private key stays server-side for 1800 seconds. The caller receives the remaining
        // entries of the generated map.
        ApiJson json = new ApiJson();
        //生成公钥、私钥
        Map<String, String> map = RSAEncryptUtils.genKeyPair();
        //保存到redis 只存私钥
        CacheUtils.Redis().set("login:keys:" + map.get("pubKey"), map.get("priKey"), 60 * 30);

        //返回 公钥
        map.remove("priKey");
        json.setData(map);
        return json;
    }


    /**
     * 登录页面
     */
    private String loginPage() {
        //生成公钥、私钥
        Map<String, String> map = RSAEncryptUtils.genKeyPair();
        //保存到redis
        CacheUtils.Redis().set("login:keys:" + map.get("pubKey"), map.get("priKey"), 60 * 30);

        // Modulus and exponent are exposed alongside the public key so the page can encrypt the
        // password before posting.
        setAttr("pubKey", map.get("pubKey"));
        setAttr("modulus", map.get("modulus"));
        setAttr("pubExep", map.get("pubExep"));

        //生成刷新码
        String refreshToken = EncryptUtils.md5("refreshToken" + System.currentTimeMillis());
        setSessionAttr("refreshToken", refreshToken);
        setAttr("refreshToken", refreshToken);

        // The optional login parameter selects another view. cleanPath resolves ".." segments
        // first, so "../admin" becomes "admin", fails the prefix check, and falls back to the
        // default view.
        if (!StringUtils.isEmpty(getPara("login"))) {
            String loginView = StringUtils.cleanPath("login/" + this.getPara("login"));
            if (loginView.startsWith("login/")) {
                return loginView;
            }
        }

        return ConstUtils.getEnvVar("jeee.page-login", ConstUtils.getValue("page.login", "login/login1"));
    }


    @RequestMapping("/logout")
    public String logout() {
        Subject subject = SecurityUtils.getSubject();
        subject.logout();
        return "redirect:/login";
    }

    @RequestMapping("/1ogout")
    @ResponseBody
    public ApiJson logout(String o) {

        // Removes the token entry written by doLogin, using the raw Authorization header value as
        // the token.
        CacheUtils.Redis().del("login:token:" + getHeader("Authorization"));
        Subject subject = SecurityUtils.getSubject();
        subject.logout();
        return apiJson("注销成功");
    }

    /**
     * 登录超时
     */
    @RequestMapping("/timeout")
    public String timeout(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Subject subject = SecurityUtils.getSubject();
        if (subject != null) {
            subject.logout();
        }
        // Without a Referer, the request is treated as direct navigation and simply redirected.
        if (request.getHeader("Referer") == null) {
            return "redirect:/login";
        }
        String loginPage = "/login";
        // When page.home is configured, the login target is that page with a #login fragment
        // instead of /login.
        if (isNotEmpty(ConstUtils.getValue("page.home", ""))) {
            loginPage = ConstUtils.getValue("page.home", "") + "#login";
        }

        StringBuffer js = new StringBuffer();
        js.append("<script type=\"text/javascript\">");
        js.append("alert('登录超时，请重新登录');");
        // Assigning top.location replaces the outermost window, not just the frame that made the
        // request.
        js.append("top.location.href='" + loginPage + "';");
        js.append("</script>");
        response.setHeader("Content-Type", "text/html;charset=UTF-8");
        response.getWriter().print(js.toString());

        // The response body has already been written, so no view name is returned.
        return null;
    }
}
