/*
 * Serves the admin user-management screens and their JSON endpoints under admin/user: view
 * handlers put request values into the model with setAttr and return a template name, while
 * @ResponseBody handlers validate parameters, call UserService and related services, and wrap the
 * result in ApiJson. Passwords are stored as a pair: password holds the MD5 of the username and
 * password2 holds the plaintext DES-encoded with that value as key, so changing, verifying and
 * viewing a password all derive the key from the username. The save, edit and delete handlers
 * reload the dict_user dictionary after they change users. Signature pictures live under
 * uploadPath/signaturePicture/, where batch uploads write them and the download handler zips them
 * into one archive.
 */
package net.renrotor.jeee.admin.web;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.renrotor.jeee.admin.entity.User;
import net.renrotor.jeee.admin.service.DepartService;
import net.renrotor.jeee.admin.service.NotifyPermissionsService;
import net.renrotor.jeee.admin.service.RoleService;
import net.renrotor.jeee.admin.service.UserDepartService;
import net.renrotor.jeee.admin.service.UserService;
import net.renrotor.jeee.admin.util.CacheUtils;
import net.renrotor.jeee.admin.util.ConstUtils;
import net.renrotor.jeee.admin.util.DictUtils;
import net.renrotor.jeee.admin.util.LoggingAuditUtils;
import net.renrotor.jeee.admin.util.UserUtils;
import net.renrotor.jeee.core.common.ApiJson;
import net.renrotor.jeee.core.common.BaseJeeeController;
import net.renrotor.jeee.core.common.Page;
import net.renrotor.jeee.core.util.EncryptUtils;
import net.renrotor.jeee.core.util.ExceptionUtils;

import org.apache.commons.io.FileUtils;
import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * 系统管理
 *
 * @ClassName: UserController
 */
@Controller
@RequestMapping("admin/user")
public class UserController extends BaseJeeeController {

    /**
     * Root directory for uploaded files, read from the jeee.upload-path property; it may or may
     * not end with "/", so the file handlers append one when it is missing before joining
     * subpaths.
     */
    @Value("${jeee.upload-path}")
    private String uploadPath;
    @Autowired
    private UserService userService;
    @Autowired
    private RoleService roleService;
    @Autowired
    private UserDepartService userDepartService;
    @Autowired
    private NotifyPermissionsService notifyPermissionsService;
    @Autowired
    private DepartService departService;

    @RequiresAuthentication
    @RequestMapping("index")
    public String index() {
        return "user-list";
    }

    @RequestMapping("departUser")
    @RequiresAuthentication
    public String departUser(String id){
        // The incoming id is handed to the template as departId, so the list page is scoped to
        // that department.
        setAttr("departId",id);
        return "depart-user-list";
    }

    @RequestMapping("entryUser")
    @RequiresAuthentication
    public String entryUser(String departId){
        setAttr("departId",departId);
        return "depart-entry-user-select";
    }

    /**
     * 修改我的密码页面
     */
    @RequestMapping("password/index")
    @RequiresAuthentication
    public String myPpassword() {
        return "user-my-password";
    }

    /**
     * 修改用户密码
     */
    @RequestMapping("password/user")
    @RequiresAuthentication
    public String userPassword() {
        // getPara with a default of "" means the template always receives a string, even when no
        // userId was sent.
        setAttr("userId", getPara("userId", ""));
        return "user-password";
    }
    
    /**
     * 批量密码
     *
     * @Description：批量密码
     */
    @RequestMapping("passwords/user")
    @RequiresAuthentication
    public String userPasswords() {
        // userIds is passed through unparsed; it is split only later, when the batch endpoint
        // hands it to the service.
        setAttr("userIds", getPara("userIds", ""));
        return "user-passwords";
    }
    
    

    /**
     * 修改用户登录密码
     */
    @RequestMapping("login/password/user")
    @RequiresAuthentication
    public String loginUserPassword() {
        // Uses the logged-in user's id rather than a request parameter, so this page can only
        // target the current account.
        User user = UserUtils.getUser();
        setAttr("userId", user.getId());
        return "user-login-password";
    }

    /**
     * 修改我的密码
     */
    @RequestMapping("modify/password")
    @RequiresAuthentication
    @ResponseBody
    public ApiJson modifyMyPassword() {
        String oldPassword = getPara("oldPassword", "");
        String newPassword = getPara("newPassword", "");
        String newPassword2 = getPara("newPassword2", "");

        // Checks run in a fixed order: all three fields present, then length, then match, and the
        // first failure determines the message.
        if (StringUtils.isEmpty(oldPassword) || StringUtils.isEmpty(newPassword) || StringUtils.isEmpty(newPassword2)) {
            ExceptionUtils.throwProjectException("请填写完整");
        }
        // The length bounds are inclusive: a 5-character password is rejected, while 6 and 20
        // characters are accepted.
        if (newPassword.length() < 6 || newPassword.length() > 20) {
            ExceptionUtils.throwProjectException("密码长度必须6位以上20位以下");
        }
        if (!newPassword.equals(newPassword2)) {
            ExceptionUtils.throwProjectException("两次输入的密码不一致");
        }

        String userId = UserUtils.getUser().getId();
        // A null id is mapped to "" before the lookup, so the lookup never receives null.
        userId = userId == null ? "" : userId;
        User user = userService.get(userId);
        if (user == null) {
            ExceptionUtils.throwProjectException("用户不存在");
        }

        // The old password is verified without decrypting anything: it is DES-encoded with the
        // same key, md5(username), and compared with the stored password2.
        String newPass = EncryptUtils.desEncode(oldPassword, EncryptUtils.md5(user.getUsername()));
        if (!newPass.equals(user.getPassword2())) {
            ExceptionUtils.throwProjectException("密码错误");
        }
        // A fresh User carrying only id, password and password2 is handed to autoSave instead of
        // the loaded record.
        User newUser = new User();
        newUser.setId(userId);
        newUser.setPassword(EncryptUtils.md5(user.getUsername()));
        newUser.setPassword2(EncryptUtils.desEncode(newPassword, newUser.getPassword()));
        userService.autoSave(newUser);
        return apiJson("修改成功", "");
    }

    /**
     * 修改用户密码
     */
    @ResponseBody
    @RequestMapping("modify/user/password")
    @RequiresAuthentication
    public ApiJson modifyPassword() {
        String userId = getPara("userId", "");
        String newPassword = getPara("newPassword", "");
        String newPassword2 = getPara("newPassword2", "");

        // Unlike modifyMyPassword, the old password is not required here; the target user comes
        // from the userId parameter.
        if (StringUtils.isEmpty(userId)) {
            ExceptionUtils.throwProjectException("操作有误");
        }
        if (StringUtils.isEmpty(newPassword) || StringUtils.isEmpty(newPassword2)) {
            ExceptionUtils.throwProjectException("请填写完整");
        }
        if (newPassword.length() < 6 || newPassword.length() > 20) {
            ExceptionUtils.throwProjectException("密码长度必须6位以上20位以下");
        }
        if (!newPassword.equals(newPassword2)) {
            ExceptionUtils.throwProjectException("两次输入的密码不一致");
        }
        // 重置密码不能是初始密码--是通过字典项配置
        String InitializationPassword = DictUtils.getValue("dict_Initialization_password", "password");
        // The initial-password check applies only when the constant
        // openInitializationPasswordCheck is exactly "1"; when it is on, a missing dictionary
        // value is an error, and a new password equal to the configured initial one is rejected.
        String passwordCheck = ConstUtils.getValue("openInitializationPasswordCheck");
        if (passwordCheck != null && passwordCheck.equals("1")) {
            if (InitializationPassword == null) {
                ExceptionUtils.throwProjectException("字典项初始化密码字典未配置");
            }
            if (newPassword.equals(InitializationPassword) || newPassword2.equals(InitializationPassword)) {
                ExceptionUtils.throwProjectException("修改密码与初始密码相同，请更换密码！");
            }
        }

        // The user is looked up only after every input check has passed, and the stored username
        // provides the encryption key.
        User user = userService.get(userId);
        if (user == null) {
            ExceptionUtils.throwProjectException("用户不存在");
        }
        User newUser = new User();
        newUser.setId(userId);
        newUser.setPassword(EncryptUtils.md5(user.getUsername()));
        newUser.setPassword2(EncryptUtils.desEncode(newPassword, newUser.getPassword()));
        // After saving, the two Redis keys login:error:<username> and login:error:lock:<username>
        // are deleted, using the username from the stored record, not from the request.
        userService.autoSave(newUser);
        //删除一下用户错误的登录信息
        CacheUtils.Redis().del(new String[]{"login:error:" + user.getUsername(),
                "login:error:lock:" + user.getUsername()});
        return apiJson("修改成功", "1");
    }

    /**
     * 批量修改用户密码
     */
    @ResponseBody
    @RequestMapping("modify/user/batchUpdateUsersPwd")
    @RequiresAuthentication
    public ApiJson batchUpdateUsersPwd() {
        String userIds = getPara("userIds", "");
        String newPassword = getPara("newPassword", "");
        String newPassword2 = getPara("newPassword2", "");

        // The same completeness, length and match rules as the single-user change apply before the
        // whole list is handed to the service.
        if (StringUtils.isEmpty(userIds)) {
            ExceptionUtils.throwProjectException("操作有误");
        }
        if (StringUtils.isEmpty(newPassword) || StringUtils.isEmpty(newPassword2)) {
            ExceptionUtils.throwProjectException("请填写完整");
        }
        if (newPassword.length() < 6 || newPassword.length() > 20) {
            ExceptionUtils.throwProjectException("密码长度必须6位以上20位以下");
        }
        if (!newPassword.equals(newPassword2)) {
            ExceptionUtils.throwProjectException("两次输入的密码不一致");
        }

        // Both password fields go to the service along with the raw userIds string; how the ids
        // are split and each user updated is up to batchUpdateUsersPwd.
        userService.batchUpdateUsersPwd(userIds, newPassword, newPassword2);
        
        return apiJson("修改成功", "1");
    }
    
    /**
     * 批量修改用户密码(全部)
     */
    @ResponseBody
    @RequestMapping("modify/user/batchUpdateUserPwd")
    @RequiresAuthentication
    public ApiJson batchUpdateUserPwd() {
        
        // Takes no parameters; which users are reset, and to what password, is decided entirely
        // inside the service.
        userService.batchUpdateUserPwd();
        
        return apiJson("密码重置完成", "");
    }

    /**
     * 查看当前密码
     *
     * @Description：查看当前密码
     */
    @ResponseBody
    @RequestMapping("view/password")
    @RequiresAuthentication
    public ApiJson viewPassword() {
        String userId = getPara("userId", "");
        User user = userService.get(userId);
        if (user == null) {
            ExceptionUtils.throwProjectException("用户不存在");
        }
        // Reverses the storage scheme: password2 is DES-decoded with the stored password as key,
        // and the plaintext is returned in the data field.
        String pass = EncryptUtils.desDecode(user.getPassword2(), user.getPassword());
        return apiJson("成功", pass);
    }

    /**
     * 用户基本信息编辑页
     */
    @RequestMapping("form")
    @RequiresAuthentication
    public String form(String id) {
        // An empty id opens the form in Add mode; otherwise the user is loaded and the form opens
        // in Update mode.
        if (!StringUtils.isEmpty(id)) {
            User user = userService.get(id);
            // 判断手签图片是否上传
            if (!StringUtils.isEmpty(user.getSignaturePicture())){
                String path = uploadPath;
                String path2 ="/signaturePicture/";
                // The stored picture name is resolved under uploadPath/signaturePicture/, and the
                // exists attribute is set to one of three states: uploaded, missing file, or no
                // name recorded.
                File filepath = new File(path + path2, user.getSignaturePicture());
                if (filepath.exists()){
                    setAttr("exists", "      已上传成功");
                }else {
                    setAttr("exists", "      未上传或者图片丢失");
                }
            }else {
                setAttr("exists", "      未上传");
            }
            setAttr("user", user);
            setAttr("actionType", "Update");
        } else {
            setAttr("actionType", "Add");
        }
        return "user-form";
    }

    /**
     * 用户分页列表
     */
    @RequestMapping("page")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson page(User user, HttpServletRequest request, String departName, HttpServletResponse response) {
        // Forces del to 0 on the filter object, and asks it to left-join sys_depart and match
        // d.name with LIKE against departName.
        user.setDel(0);
        user.leftJoinWhere("sys_depart d on d.id=sys_user.depart_id", "LIKE", "d.name", departName);
        // page() comes from the base controller and supplies the paging for findPage.
        Page<User> page = userService.findPage(page(), user);
        return apiJson(page);
    }

    /**
     * 获取用户
     */
    @RequestMapping("getUser")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson getUser(String id) {
        User user = userService.get(id);
        return apiJson(user);
    }

    /**
     * 保存用户，修改用户信息
     */
    @RequestMapping("save")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson save(@RequestBody User user, Map<String, String> map) {
        //用户名不能重复 
        if (userService.isExist(user.getUsername(), user.getId())) {
            ExceptionUtils.throwProjectException("用户名[" + user.getUsername() + "]已经存在");
        }
        //新增密码
        boolean changePassword = false;
        String newPassword = user.getNewPassword();
        String newPassword2 = user.getNewPassword2();
        // A new user, with an empty id, must supply both password fields; on update a blank
        // newPassword leaves the stored password unchanged.
        if (StringUtils.isEmpty(user.getId())) {
            if (StringUtils.isEmpty(newPassword) || StringUtils.isEmpty(newPassword2)) {
                ExceptionUtils.throwProjectException("请填写密码");
            }
            changePassword = true;
        } else {
            if (!StringUtils.isEmpty(newPassword)) {
                changePassword = true;
            }
        }
        if (changePassword) {
            // If newPassword is set but newPassword2 is null, equals returns false and the request
            // fails as a mismatch.
            if (!newPassword.equals(newPassword2)) {
                ExceptionUtils.throwProjectException("两次输入的密码不一致");
            }
            if (newPassword.length() < 6 || newPassword.length() > 20) {
                ExceptionUtils.throwProjectException("密码长度必须6位以上20位以下");
            }
            // The key must be set before password2 is computed, because the encoding reads it back
            // through user.getPassword().
            user.setPassword(EncryptUtils.md5(user.getUsername()));
            user.setPassword2(EncryptUtils.desEncode(newPassword, user.getPassword()));//des加密保存
        }

        // isNew is captured before save because the code reads user.getId() after save to find the
        // newly created user.
        boolean isNew = false;
        if (StringUtils.isEmpty(user.getId())) {
            isNew = true;
        }
        userService.save(user);
        if (isNew) {
            // A new user gets role id "3" and then has its role-name field refreshed; existing
            // users keep their roles.
            String userId = user.getId();
            //为新用户默认添加角色
            roleService.reAddRoleToUser(userId, new String[]{"3"});
            userService.updateUserRoleNames(userId);
        }
        // Reloads the dict_user table (id to realname, with del and enabled passed along) so
        // dictionary lookups reflect the change.
        DictUtils.loadTable("sys_user", "id", "realname", null, "del", "enabled", "dict_user",null);

        //日志记录
        if (isNew) {
            // The audit entry reflects the isNew flag captured before saving.
            LoggingAuditUtils.logAdd("系统设置", "用户管理", "添加用户[" + user.getUsername() + "]");
        } else {
            LoggingAuditUtils.logEdit("系统设置", "用户管理", "修改用户[" + user.getUsername() + "]信息");
        }
        return apiJson();
    }

    /**
     * 编辑某一项
     */
    @RequestMapping("edit")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson edit(String id, String field, String value) {
        // Updates one named field with the given value through the service; no checks are done
        // here.
        userService.edit(id, field, value);
        DictUtils.loadTable("sys_user", "id", "realname", null, "del", "enabled", "dict_user",null);
        return apiJson();
    }


    /**
     * 编辑用户岗位
     */
    @RequestMapping("editUserDepart")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson editUserDepart(String userId, String roleIds, String departIds) {
        // All three strings go to the service unparsed; it decides how roles and departments are
        // reassigned for the user.
        userDepartService.editUserDepart(userId, roleIds, departIds);
        return apiJson();
    }


    /**
     * 删除用户
     */
    @RequestMapping("delete")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson delete(String ids) {
        // An empty ids string is rejected before splitting.
        if (StringUtils.isEmpty(ids)) {
            ExceptionUtils.throwProjectException("ids不能为空");
        }
        // ids is comma-separated: "a,b" becomes ["a","b"], and both are passed to the service in
        // one call.
        userService.delete(ids.split(","));
        DictUtils.loadTable("sys_user", "id", "realname", null, "del", "enabled", "dict_user",null);
        return apiJson("删除成功");
    }


    /**
     * 选择用户列表
     */
    @RequestMapping("selectUsers")
    @RequiresAuthentication
    public String selectUsers(String roleId, String ids, String users, String checked) {
        // checked defaults to the string "false" when missing, so the template always gets a
        // value.
        setAttr("checked", StringUtils.isEmpty(checked) ? "false" : checked);
        setAttr("selectId", ids);
        setAttr("roleId", roleId);
        setAttr("users", users);
        return "user-select-list";
    }

    /**
     * 选择用户列表分页
     */
    @RequestMapping("selectUsersPage")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson selectUsersPage(User user, String roleId, String selectId, String users, HttpServletRequest request, HttpServletResponse response) {
        // A departId of "0" means all departments, so it is cleared before it can be used as a
        // filter.
        if ("0".equals(user.getDepartId())) {
            user.setDepartId(null);
        }
        // Ids of users who already hold the role; they are pre-checked in the list below.
        List<String> uids = roleService.findUserIdsByRoleId(roleId);
        user.setEnabled(false);
        Page<User> page = userService.findPage(page(), user);
        // Marking only touches users on the current page, because page.getList() holds just that
        // page.
        if (uids.size() > 0) {
            for (User u : page.getList()) {
                if (uids.contains(u.getId())) {
                    u.setLayChecked(true);
                }
            }
        }
        if (!StringUtils.isEmpty(selectId)) {
            // selectId entries may be ids or usernames: "u1,alice" checks the user whose id is u1
            // and the user whose username is alice.
            String selectIds[] = selectId.split(",");
            for (int i = 0; i < selectIds.length; i++) {
                for (User u : page.getList()) {
                    if (selectIds[i].equals(u.getId())||selectIds[i].equals(u.getUsername())) {
                        u.setLayChecked(true);
                    }
                }
            }
        }
        return apiJson(page);
    }
    
    /**
     * 选择接收用户分页
     */
    @RequestMapping("selectNotifyUsersPage")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson selectNotifyUsersPage(User user) {
        // The same "0"-means-all department rule as selectUsersPage, with no pre-checking of rows.
        if ("0".equals(user.getDepartId())) {
            user.setDepartId(null);
        }
        Page<User> page = userService.findPage(page(), user);
        return apiJson(page);
    }


    /**
     * 设置主题
     */
    @RequiresAuthentication
    @RequestMapping("theme")
    @ResponseBody
    public ApiJson theme(String theme) {
        if (StringUtils.isEmpty(theme)) {
            ExceptionUtils.throwProjectException("theme不能为空");
        }
        // The theme is stored on the user record and mirrored into the session, so the current
        // session sees it without reloading the user.
        userService.setTheme(UserUtils.getUser().getId(), theme);
        UserUtils.setSession("theme", theme);
        return apiJson("删除成功");
    }

    /**
     * 上传手签图片
     */
    @RequestMapping(value = "upload", method = RequestMethod.POST)
    @ResponseBody
    @RequiresAuthentication
    public ApiJson upload(HttpServletRequest request,@RequestParam("file") MultipartFile file) throws Exception{
        ExceptionUtils.throwProjectException("此功能正在优化!请使用批量上传!");
        ApiJson json = new ApiJson();
        String path = uploadPath;
        Map<String,Object> map = new HashMap<String,Object>();
        if(!file.isEmpty()){
            if (!path.endsWith("/")) {
                path += "/";
            }
            File filetemp = new File(path, "附件目录-慎重删除!!!");//为了创建文件的时候把父目录属性定为方法配的jeee.upload-path
            if (!filetemp.getParentFile().exists()) {
                filetemp.getParentFile().mkdirs();
                FileUtils.writeStringToFile(filetemp, "这个文件夹是存储附件的，不能删除。", "utf-8");
            }
            String path2 ="signaturePicture/";
            String extension = file.getOriginalFilename().substring(file.getOriginalFilename().lastIndexOf("."));
            String filename = UUID.randomUUID() + extension;
            File filepath = new File(path + path2, filename);
            if (!filepath.getParentFile().exists()) {
                filepath.getParentFile().mkdirs();
            }
            file.transferTo(new File(path + path2 + File.separator + filename));
            map.put("fileName", filename);
            map.put("name", file.getOriginalFilename());
            json.setMsg("上传成功");
            json.setData(map);
        }else {
            ExceptionUtils.throwProjectException("文件上传出错");
        }
        return json;
    }

    /**
     * Stores one signature picture per request, linking it to a user whose username and real name
     * are parsed from the file name.
     */
    @RequestMapping(value = "batchUpload", method = RequestMethod.POST)
    @ResponseBody
    @RequiresAuthentication
    public ApiJson batchUpload(HttpServletRequest request,@RequestParam("file") MultipartFile file) throws Exception{
        ApiJson json = new ApiJson();
        String path = uploadPath;
        Map<String,Object> map = new HashMap<String,Object>();
        if(!file.isEmpty()){
            if (!path.endsWith("/")) {
                path += "/";
            }
            // The upload root and a marker note file inside it are created only when the root
            // directory does not yet exist.
            File filetemp = new File(path, "附件目录-慎重删除!!!");//为了创建文件的时候把父目录属性定为方法配的jeee.upload-path
            if (!filetemp.getParentFile().exists()) {
                filetemp.getParentFile().mkdirs();
                FileUtils.writeStringToFile(filetemp, "这个文件夹是存储附件的，不能删除。", "utf-8");
            }
            String path2 ="signaturePicture/";
            // The extension includes the dot: "jdoe-Doe.png" gives ".png". A name with no dot
            // makes lastIndexOf return -1, and substring then throws.
            String extension = file.getOriginalFilename().substring(file.getOriginalFilename().lastIndexOf("."));
            // replace removes every occurrence of the extension text, not just the trailing one.
            String signaturePictureName = file.getOriginalFilename().replace(extension,"");
            // A name without a hyphen returns at once, with errorName set and nothing written.
            if (!signaturePictureName.contains("-")) {
                map.put("errorName", file.getOriginalFilename());
                json.setMsg("此图片名称不符合规范: ");
                json.setData(map);
                return json;
            }
            // "jdoe-Doe.png" gives userName "jdoe" and realName "Doe"; with more hyphens only the
            // first two parts are used, so "a-b-c.png" gives realName "b".
            String userName = signaturePictureName.split("-")[0];
            String realName = signaturePictureName.split("-")[1];
            List<User> byRealname = userService.getByRealname(userName, realName);
            if (byRealname != null) {
                // Exactly one matching user leads to the write and save; more than one is reported
                // as ambiguous; none, or a null list, is reported as a bad name.
                if (byRealname.size() == 1) {
                    User user = byRealname.get(0);
                    // The stored name is rebuilt from the two parts, so "a-b-c.png" is saved as
                    // "a-b.png", and a later upload for the same user replaces the file of the
                    // same name.
                    String filename = userName  +"-" + realName + extension;
                    File filepath = new File(path + path2, filename);
                    if (!filepath.getParentFile().exists()) {
                        filepath.getParentFile().mkdirs();
                    }
                    file.transferTo(new File(path + path2 + File.separator + filename));

                    user.setSignaturePicture(filename);
                    userService.save(user);
                    // On success the message is "win" and the data map stays empty; the failure
                    // branches put the original file name under errorName.
                    json.setMsg("win");
                }else if (byRealname.size() > 1) {
                    json.setMsg("此图片有同名同用户名用户存在,请处理数据后再重新导入: ");
                    map.put("errorName", file.getOriginalFilename());
                }else {
                    map.put("errorName", file.getOriginalFilename());
                    json.setMsg("此图片名字有误: ");
                }
            }else {
                map.put("errorName", file.getOriginalFilename());
                json.setMsg("此图片名字有误: ");
            }
            json.setData(map);
        }else {
            ExceptionUtils.throwProjectException("文件上传出错");
        }
        return json;
    }

    /**
     * 用户角色岗位选择页
     */
    @RequiresAuthentication
    @RequestMapping("userRoleDepart")
    public String userRoleDepart(String id,String checked,String userId) {
        // checked defaults to "false" as in selectUsers; the id parameter is not used.
        setAttr("checked", StringUtils.isEmpty(checked) ? "false" : checked);
        setAttr("userId",userId);
        return "user-role-depart-list";
    }

    /**
     * Rebuilds a zip of the signature pictures on each request and streams it to the client as an
     * attachment.
     */
    @RequestMapping("downloadAllSignaturePicture")
    @RequiresAuthentication
    public void downloadAllSignaturePicture(HttpServletRequest request, HttpServletResponse response) {
        //压缩包 获取输入输出流
        String path =uploadPath;
        if (!path.endsWith("/")) {
            path += "/";
        }
        File f = new File(path +"signaturePicture");
        // compress writes the archive into the upload root, so it is recreated from the current
        // pictures before every download.
        compress(f,path);

        // Reads back the archive that compress just wrote to the same path.
        File file = new File(path+"/手签图片.zip");
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        OutputStream fos = null;
        InputStream fis = null;

        //获取一个输入流
        try {
            fis = new FileInputStream(file);
            bis = new BufferedInputStream(fis);

            //获取response流
            //用于接受servlet向客户端返回的流
            fos = getResponse().getOutputStream();
            bos = new BufferedOutputStream(fos);

            //设置下载文件名
            try {
                String encodedfileName = null;
                String agent = request.getHeader("USER-AGENT");
                // IE is tested first because IE user-agent strings also contain "Mozilla"; IE and
                // unknown agents get a URL-encoded name.
                if (null != agent && -1 != agent.indexOf("MSIE")) { // IE
                    encodedfileName = URLEncoder.encode("手签图片", "UTF-8");
                } else if (null != agent && -1 != agent.indexOf("Mozilla")) {// Mozilla
                    // For Mozilla agents the UTF-8 bytes are reinterpreted as ISO-8859-1
                    // characters, so the header carries the raw UTF-8 bytes of the name.
                    encodedfileName = new String("手签图片".getBytes("UTF-8"), "iso-8859-1");
                } else { // Others
                    encodedfileName = URLEncoder.encode("手签图片", "UTF-8");
                }
                response.setHeader("Content-Disposition", "attachment; filename=\"" + encodedfileName+".zip");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            //用缓冲区传递数据
            int byteRead = 0;
            // Copies the archive to the response in 8192-byte chunks until read returns -1.
            byte[] buffer = new byte[8192];
            while ((byteRead = bis.read(buffer, 0, 8192)) != -1) {
                bos.write(buffer, 0, byteRead);
            }
            //确保所有的数据以及到达
            bos.flush();
            //关闭流
            fis.close();
            bis.close();
            fos.close();
            bos.close();
        } catch (Exception e) {
            // Any failure while reading or writing is printed rather than rethrown, so the client
            // may get a partial or empty body.
            ExceptionUtils.printStackTrace(e);
        }
    }

    /**
     * Writes every regular file directly inside f into path + "/手签图片.zip". If f does not exist,
     * listFiles returns null and the resulting exception is caught and printed.
     */
    public void compress(File f, String path){
        //获取待压缩的文件
        File[] files = f.listFiles();
        try{
            //创建文件，用来保存压缩包
            String filePath = "/手签图片.zip";
            File file = new File(path + filePath);
            //不存在则创建，存在则删除后重新创建
            if (!file.exists()) {
                file.createNewFile();
            } else {
                file.delete();
                file.createNewFile();
            }

            //创建文件输出流
            FileOutputStream fous = new FileOutputStream(file);
            //创建压缩文件输出流
            ZipOutputStream zipOut = new ZipOutputStream(fous);
            //遍历files数组
            for (File fff : files) {
                // Entries are added in the order listFiles returns them, and zipFile skips
                // anything that is not a regular file.
                zipFile(fff, zipOut);
            }
            zipOut.close();
            fous.close();
        }catch (Exception e){
            e.printStackTrace();
        }


    }
    /**
     * Adds one regular file as a zip entry named by its bare file name; directories and missing
     * paths add nothing, and errors are printed, not thrown.
     */
    public void zipFile(File inputFile, ZipOutputStream ouputStream) {
        try {
            if (inputFile.exists()) {
                if (inputFile.isFile()) {
                    FileInputStream IN = new FileInputStream(inputFile);      //创建文件输入流
                    BufferedInputStream bins = new BufferedInputStream(IN, 512);      //创建缓冲输入流
                    ZipEntry entry = new ZipEntry(inputFile.getName());      //创建一个压缩文件实例
                    ouputStream.putNextEntry(entry);      // 将保存实例写入OutputStream流中
                    // 读取文件并写入压缩流
                    byte[] buffer = new byte[1024];
                    int nNumber;
                    // Copies the file into the current entry in 1024-byte chunks until read
                    // returns -1.
                    while ((nNumber = bins.read(buffer)) != -1) {
                        ouputStream.write(buffer, 0, nNumber);
                    }
                    bins.close();
                    IN.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates the whole change to the service and returns its ApiJson; the locally created
     * object is returned only when the service throws, carrying the exception message and
     * CODE_FAIL.
     */
    @RequestMapping("appChangePwd")
    @ResponseBody
    public ApiJson appChangePwd(String userName, String oldPwd, String newPwd) {
        ApiJson json = new ApiJson();
        try {
            json = userService.appChangePwd(userName, oldPwd, newPwd);
        } catch (Exception e) {
            e.printStackTrace();
            json.setMsg("修改失败!" + e.getMessage());
            json.setCode(ApiJson.CODE_FAIL);
        }
        return json;
    }

}
