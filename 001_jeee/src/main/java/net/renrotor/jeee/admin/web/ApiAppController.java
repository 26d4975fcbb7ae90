/*
 * Logs an app client in from an 18-character identity number alone. The login method looks the
 * number up in data_staff and follows that row's job_num to a sys_user account. It recovers the
 * account's password with EncryptUtils.desDecode and passes username and password to Shiro's
 * Subject.login. On success it issues a token through UserUtils.makeToken and stores the Shiro
 * session id in Redis under that token. It then returns the token with a few user fields, and
 * every failure is returned as an ApiJson carrying CODE_FAIL instead of being thrown.
 */
package net.renrotor.jeee.admin.web;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.renrotor.jeee.admin.config.ShiroConfig;
import net.renrotor.jeee.admin.util.CacheUtils;
import net.renrotor.jeee.admin.util.UserUtils;
import net.renrotor.jeee.core.common.ApiJson;
import net.renrotor.jeee.core.common.BaseJeeeController;
import net.renrotor.jeee.core.util.Db;
import net.renrotor.jeee.core.util.EncryptUtils;
import net.renrotor.jeee.core.util.ExceptionUtils;
import net.renrotor.jeee.core.util.Record;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.DisabledAccountException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.subject.Subject;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 对应app的登录接口
 */
@Controller
public class ApiAppController extends BaseJeeeController {


    @Value("${jeee.name}")
    private String jeeeName;


    /**
     * 登录(app)
     */
    @RequestMapping("robot/1ogin")
    public @ResponseBody
    ApiJson login(@RequestBody Map<String,String> params,
                                                    HttpServletRequest request, HttpServletResponse response) {
        String username = null;
        String password = null;
        // A null params map leaves username null, which the empty check below rejects.
        if(params != null){
            username = params.get("username");
        }

        // Set through setAttr before any validation, so the submitted username is exposed even
        // when login fails.
        setAttr("username", username);

        try {
            //部分字段验证
            if (StringUtils.isEmpty(username)) {
                ExceptionUtils.throwProjectException("请填写身份证号");
            }
            // Only the length is checked, so any 18-character string, digits or not, goes on to
            // the data_staff lookup.
            if(username.length()!=18){
                ExceptionUtils.throwProjectException("身份证位数应为18位");
            }
            Record record = Db.findOne("SELECT * FROM data_staff WHERE certif_num = ?", username);
            if(record==null){
                ExceptionUtils.throwProjectException("未找到该身份证对应人员");
            }else{
                // The staff row's job_num is used as the sys_user username, and record is
                // replaced, so the token on the next lines reads from the sys_user row. If no
                // sys_user row matches, record is null and the following call throws into the
                // generic catch.
                record = Db.findOne("select * from sys_user where username = ?",record.getString("job_num"));
                password = EncryptUtils.desDecode(record.getString("password2"), record.getString("password"));
            }


            UsernamePasswordToken userToken = new UsernamePasswordToken(record.getString("username"), password);

            //执行登录逻辑
            Subject subject = SecurityUtils.getSubject();
            subject.login(userToken);

        } catch (DisabledAccountException e) {
            // DisabledAccountException extends AuthenticationException, so this catch must stay
            // first; Java rejects a subclass catch placed after its superclass.
            return apiJson("账户已被禁用", ApiJson.CODE_FAIL, null);
        } catch (AuthenticationException e) {
            // Any other Shiro authentication failure, including a decoded password that does not
            // match, is reported with this same message.
            return apiJson("用户名错误", ApiJson.CODE_FAIL, null);
        } catch (Exception e) {
            e.printStackTrace();
            // Remaining exceptions, such as those raised by the checks above, reply with their own
            // message, or with 登录失败 when the message is empty.
            return apiJson(StringUtils.isEmpty(e.getMessage()) ? "登录失败" : e.getMessage(), ApiJson.CODE_FAIL, null);
        }

        // Reached only when subject.login returned normally; the user read through
        // UserUtils.getUser() here and below supplies the token and the reply.
        String token=UserUtils.makeToken(UserUtils.getUser().getUsername());
        // The Redis entry maps login:token:<token> to the current Shiro session id and expires
        // after ShiroConfig.SESSION_TIMEOUT, narrowed with intValue().
        CacheUtils.Redis().set("login:token:" + token, SecurityUtils.getSubject().getSession().getId().toString(), ShiroConfig.SESSION_TIMEOUT.intValue());
        Map<String,Object> data = new HashMap<>();
        data.put("token",token);
        // The reply data has the shape {token, user:{username, name, roleName, theme}}, with name
        // taken from the user's realname.
        Map<String,String> user = new HashMap<>();
        user.put("username",UserUtils.getUser().getUsername());
        user.put("name",UserUtils.getUser().getRealname());
        user.put("roleName",UserUtils.getUser().getRoleName());
        user.put("theme",UserUtils.getUser().getTheme());
        data.put("user",user);

        return apiJson("登录成功", ApiJson.CODE_SUCCESS, data);
    }

}
