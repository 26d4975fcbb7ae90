/*
 * Manages user accounts: lookups by id, username and other fields, saving, deletion, role-name
 * text, and password resets and changes. Reads and writes go through the generic autoGet,
 * autoQuery and autoSave of BaseJeeeService or through named DAO queries. The stored role-name
 * text is rebuilt from the roles RoleService returns. The password methods derive the login
 * password from an MD5 of the username, and build the second password by DES-encoding the chosen
 * password with that hash. The old-password check in appChangePwd rebuilds the value the same way.
 */
package net.renrotor.jeee.admin.service;

import java.util.List;

import net.renrotor.jeee.admin.dao.UserDao;
import net.renrotor.jeee.admin.entity.Role;
import net.renrotor.jeee.admin.entity.User;
import net.renrotor.jeee.admin.util.CacheUtils;
import net.renrotor.jeee.admin.util.ConstUtils;
import net.renrotor.jeee.admin.util.DictUtils;
import net.renrotor.jeee.core.common.ApiJson;
import net.renrotor.jeee.core.common.BaseJeeeService;
import net.renrotor.jeee.core.common.Page;
import net.renrotor.jeee.core.util.EncryptUtils;
import net.renrotor.jeee.core.util.ExceptionUtils;

import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Param;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * 用户管理
 */
@Service
@Transactional
public class UserService extends BaseJeeeService<UserDao, User> {
    @Autowired
    RoleService roleService;

    @Override
    @Options(flushCache = Options.FlushCachePolicy.TRUE)
    public User get(String id) {
        User user = new User();
        user.setId(id);
        return dao.autoGet(user);
    }

    @Override
    public User get(User user) {
        return dao.autoGet(user);
    }

    @Override
    public Page<User> findPage(Page<User> page, User entity) {
        entity.setPage(page);
        page.setList(dao.autoQuery(entity));
        return page;
    }

    @Override
    public List<User> findList(User entity) {

        return dao.autoQuery(entity);
    }

    @Override
    public void save(User user) {
        // Every save through this method writes enabled as false, including the partial update
        // that setTheme makes.
        user.setEnabled(false);
        autoSave(user);
    }

    public void delete(String[] ids) {
        for (String id : ids) {
            // The user with id "1" is never deleted, and unknown ids are skipped.
            if (!"1".equals(id)) {
                //删除基础信息
                User user = get(id);
                if (user != null) {
                    // Unlike roles, users are removed outright together with their role links. The
                    // data_staff row whose job_num equals the username gets is_user set to "0".
                    dao.deleteByTable("sys_user", "id", id);
                    dao.deleteByTable("sys_user_role", "user_id", id);
                    dao.updateByTable("data_staff", "is_user", "0", "job_num", user.getUsername());
                }
            }
        }
    }

    /**
     * 更新用户的角色名称
     */
    public void updateUserRoleNames(String userId) {
        StringBuffer sb = new StringBuffer();
        List<Role> roles = roleService.getRoleListByUserId(userId);
        for (Role role : roles) {
            // Each name is prefixed with a comma and the leading comma is then removed, e.g. X and
            // Y give ",X,Y" and then "X,Y"; a user with no roles gets an empty string.
            sb.append(",").append(role.getName());
        }
        if (sb.length() > 1) {
            sb.deleteCharAt(0);
        }
        dao.updateByTable("sys_user", "role_name", sb.toString(), "id", userId);
    }

    public User getByUsername(String userName) {
        User user = new User();
        user.where("EQ", "username", userName);
        // Only users that are not soft-deleted count, and more than one match is reported as a
        // duplicate-username error.
        user.where("EQ", "del", "0");

        List<User> list = dao.autoQuery(user);
        if (list.size() == 0) {
            return null;
        } else if (list.size() > 1) {
            ExceptionUtils.throwProjectException("用户名[" + userName + "]重复?");
            return null;
        }
        return list.get(0);
    }

    public User getByUsernameAndInst(String userName, String instId) {
        User user = new User();
        user.where("EQ", "username", userName);
        // The same lookup narrowed to one inst_id, so a username may repeat across different
        // inst_id values.
        user.where("EQ", "inst_id", instId);
        user.where("EQ", "del", "0");

        List<User> list = dao.autoQuery(user);
        if (list.size() == 0) {
            return null;
        } else if (list.size() > 1) {
            ExceptionUtils.throwProjectException("用户名[" + userName + "]重复?");
            return null;
        }
        return list.get(0);
    }

    /**
     * 设置样式
     *
     * @param uid   用户id
     * @param theme 样式
     */
    public void setTheme(String uid, String theme) {
        User user = new User();
        user.setId(uid);
        user.setTheme(theme);
        this.save(user);
    }

    public List<User> getEachResponsiblePerson(User entity, String keywords) {
        entity.setDel(0);
        // Sets del and enabled on the caller's object, and a non-empty keyword adds a realname
        // filter.
        entity.setEnabled(false);
        if (keywords != null && !keywords.isEmpty()) {
            entity.setRealname(keywords);
        }
        return dao.autoQuery(entity);
    }

    public List<User> getEachResponsiblePerson(User entity) {
        entity.setDel(0);
        entity.setEnabled(false);
        return dao.autoQuery(entity);
    }

    public List<User> getByRealname(String userName, String realName) {
        return dao.getByRealname(userName, realName);
    }

    public void updateRoleNameBy(String id, String value) {
        dao.updateRoleNameBy(id, value);
    }

    public List<User> getRoleByUserName(@Param("id") String id) {
        return dao.getRoleByUserName(id);
    }

    public void batchUpdateUserPwd() {
        List<User> users = dao.getAllUser();
        for (User user : users) {
            User newUser = new User();
            // Each user's login password is reset to the MD5 of their username.
            newUser.setId(user.getId());
            // 登陆密码
            newUser.setPassword(EncryptUtils.md5(user.getUsername()));
            // 业务密码
            String InitializationPassword = DictUtils.getValue("dict_Initialization_password", "password");
            // The second password DES-encodes the dictionary's initial password, or a hard-coded
            // default when none is configured, together with the new login hash.
            if (InitializationPassword == null) {
                newUser.setPassword2(EncryptUtils.desEncode("000000", newUser.getPassword()));
            } else {
                newUser.setPassword2(EncryptUtils.desEncode(InitializationPassword, newUser.getPassword()));
            }
            autoSave(newUser);
        }
    }

    public void batchUpdateUsersPwd(String userIds, String newPassword, String newPassword2) {
        String InitializationPassword = DictUtils.getValue("dict_Initialization_password", "password");
        String passwordCheck = ConstUtils.getValue("openInitializationPasswordCheck");
        // This check runs only when the config flag equals "1"; the dictionary value must then
        // exist, and neither new password may equal it.
        if (passwordCheck != null && passwordCheck.equals("1")) {
            if (InitializationPassword == null) {
                ExceptionUtils.throwProjectException("字典项初始化密码字典未配置");
            }
            if (newPassword.equals(InitializationPassword)
                    || newPassword2.equals(InitializationPassword)) {
                ExceptionUtils.throwProjectException("修改密码与初始密码相同，请更换密码！");
            }
        }
        User queryUser = new User();
        // userIds is a comma-separated list, e.g. "u1,u2" becomes an IN filter on two ids.
        queryUser.where("IN", "id", userIds.split(","));
        List<User> users = this.autoQuery(queryUser);
        for (User user : users) {
            User newUser = new User();
            newUser.setId(user.getId());
            newUser.setPassword(EncryptUtils.md5(user.getUsername()));
            // Only newPassword is stored, DES-encoded with the MD5 of the username; newPassword2
            // is used only in the check above.
            newUser.setPassword2(EncryptUtils.desEncode(newPassword, newUser.getPassword()));
            // Saves only the id and the two passwords. The Redis keys deleted next reset the
            // failed-login count and lock for this username.
            this.autoSave(newUser);
            //重置密码后删除登陆错误缓存信息
            CacheUtils.Redis().del(new String[]{"login:error:" + user.getUsername(), "login:error:lock:" + user.getUsername()});
        }
    }

    /**
     * 根据姓名获取用户id
     */
    public List<String> getUserIdsByRealName(@Param("realname") String realname) {
        return dao.getUserIdsByRealName(realname);
    }

    /**
     * 用户名是否存在
     *
     * @param username 用户名
     * @param userId   用户id
     */
    public boolean isExist(String username, String userId) {
        User user = getByUsername(username);
        // Example: a username held by id 7 returns true when creating (no userId) or when editing
        // id 8, and false when editing id 7 itself.
        if (user != null && StringUtils.isEmpty(userId)) {
            //新增
            return true;
        } else if (user != null && !StringUtils.isEmpty(userId) && !user.getId().equals(userId)) {
            //编辑
            return true;
        }
        return false;
    }

    /**
     * 根据用户名更新姓名和机构
     */
    public void updateUserByUserName(String realname,String departId,String username){
        dao.updateUserByUserName(realname,departId,username);
    }


    public User getUserById(String id){
        List<User> userList=dao.getUserById(id);
        // No match yields an empty User rather than null, so callers must check its fields.
        if(userList!=null && userList.size()>0){
            return userList.get(0);
        }
        return new User();
    }

    public String getProjectRespoId(String id,String roleCode){
        return dao.getProjectRespoId(id,roleCode);
    }

    public ApiJson appChangePwd(String userName, String oldPwd, String newPwd) {
        ApiJson json = new ApiJson();
        // Each failed check returns a CODE_FAIL result with a message instead of throwing, and the
        // checks run in the order below.
        if (StringUtils.isEmpty(userName) || StringUtils.isEmpty(oldPwd) || StringUtils.isEmpty(newPwd)) {
            json.setCode(ApiJson.CODE_FAIL);
            json.setMsg("请完善参数信息");
            return json;
        }
        //判断用户信息
        User user = getByUsername(userName);
        if (user == null) {
            json.setCode(ApiJson.CODE_FAIL);
            json.setMsg("用户名在系统中不存在");
            return json;
        }
        //判断新密码长度
        if (newPwd.length() < 6 || newPwd.length() >= 20) {
            // Accepted lengths are 6 to 19 characters, so a 20-character password is rejected.
            json.setCode(ApiJson.CODE_FAIL);
            json.setMsg("密码长度必须6位以上20位以下");
            return json;
        }
        //判断原密码是否正确
        String pwd2 = EncryptUtils.desEncode(oldPwd, EncryptUtils.md5(userName));
        // The old password is verified by rebuilding password2 from it and the MD5 of the
        // username, the same form the batch reset methods store.
        if (!pwd2.equals(user.getPassword2())) {
            json.setCode(ApiJson.CODE_FAIL);
            json.setMsg("原密码不匹配");
            return json;
        }
        //新旧密码不可以相同
        String pwd3 = EncryptUtils.desEncode(newPwd, EncryptUtils.md5(userName));
        // Comparing the encoded forms rejects a new password equal to the old one.
        if (pwd2.equals(pwd3)) {
            json.setCode(ApiJson.CODE_FAIL);
            json.setMsg("新密码不可以和原密码相同");
            return json;
        }
        // Only password2 changes; the login password stays as stored.
        user.setPassword2(pwd3);
        autoSave(user);
        json.setCode(ApiJson.CODE_SUCCESS);
        json.setMsg("修改成功");
        return json;
    }

    public List<String> getDataStaff(String username){
        return dao.getDataStaff(username);
    }

}
