/*
 * Serves the role screens and JSON endpoints. These cover paging, saving, single-field edits and
 * deletion of roles, assigning menus to a role, assigning roles to a user, and adding or removing
 * users on a role, each handed to RoleService. treeSelect opens a shared tree-select page whose
 * data URL carries a userId parameter. treeData and treeDataContract answer with one flat list of
 * role nodes, marking as checked every role whose id or role code appears in that parameter.
 * treeData also checks the roles already held by a single user.
 */
package net.renrotor.jeee.admin.web;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.renrotor.jeee.admin.entity.Role;
import net.renrotor.jeee.admin.service.RoleService;
import net.renrotor.jeee.admin.service.UserService;
import net.renrotor.jeee.core.common.ApiJson;
import net.renrotor.jeee.core.common.BaseJeeeController;
import net.renrotor.jeee.core.common.Page;
import net.renrotor.jeee.core.util.ExceptionUtils;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("admin/role")
public class RoleController extends BaseJeeeController {

    @Autowired
    RoleService roleService;
    @Autowired
    UserService userService;

    @RequestMapping("index")
    @RequiresAuthentication
    public String index() {
        return "role-list";
    }

    @RequestMapping("form")
    @RequiresAuthentication
    public String form(String id) {
        // The role is loaded only for a non-empty id, so an empty id opens a blank form for a new
        // role.
        if (!StringUtils.isEmpty(id)) {
            Role role = roleService.get(id);
            setAttr("role", role);
        }
        return "role-form";
    }

    @RequestMapping("page")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson page(Role role) {
        Page<Role> page = roleService.findPage(page(), role);
        return apiJson(page);
    }

    @RequestMapping("getRoleListByUserId")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson getRoleListByUserId(String userId) {
        List<Role> list = roleService.getRoleListByUserId(userId);
        return apiJson(list);
    }


    /**
     * 查询角色信息
     *
     * @param role
     * @return
     */
    @RequestMapping("notifySendPage")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson notifySendPage(Role role) {
        Page<Role> page = roleService.findPage(page(), role);
        return apiJson(page);
    }

    @RequestMapping("save")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson save(@RequestBody Role role) {
        roleService.save(role);
        return apiJson();
    }

    @RequestMapping("edit")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson edit(String id, String field, String value) {
        // Updates a single field, named by field, of the role with the given id to value, as sent
        // by inline edits.
        roleService.edit(id, field, value);
        return apiJson();
    }

    @RequestMapping("delete")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson delete(String ids) {
        // An empty or missing ids value is reported through the project exception before any
        // split. Otherwise "a,b" becomes ["a","b"].
        if (StringUtils.isEmpty(ids)) {
            ExceptionUtils.throwProjectException("ids不能为空");
        }
        roleService.delete(ids.split(","));
        return apiJson("删除成功");
    }

    @RequestMapping("edit/menu")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson editMenu() {
        String roleId = getPara("roleId", "");
        // The "[]" suffix matches array parameters sent as repeated menuIds[] values. An empty or
        // missing array is rejected rather than clearing the role's menus.
        String[] menuIds = getParaValues("menuIds[]");
        if (menuIds != null && menuIds.length > 0) {
            roleService.reAddMenuToRole(roleId, menuIds);
        } else {
            ExceptionUtils.throwProjectException("菜单不能为空");
        }
        return apiJson("权限设置成功", null);
    }

    @RequestMapping("treeSelect")
    @RequiresAuthentication
    public String treeSelect(String url, String userId, String checked) {
        // The tree page fetches its nodes from url with userId appended as a query parameter, so
        // userId reaches treeData or treeDataContract unchanged.
        setAttr("url", url + "?userId=" + userId);
        // A missing checked value defaults to "false".
        setAttr("checked", StringUtils.isEmpty(checked) ? "false" : checked);
        return "common/common-tree-select";
    }

    @RequestMapping("treeData")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson treeData(Role role, String userId) {
        // A null userId becomes "". Then "" has no comma and still triggers the per-user lookup,
        // and its split adds a single "" entry.
        userId = userId == null ? "" : userId;

        //查询用户已添加的角色 对应选中状态
        List<String> roleIds = new ArrayList<>();
        // A single value is treated as a user id and that user's role ids are loaded. A
        // comma-separated value skips the lookup. Either way, every comma-separated piece is also
        // added as a candidate id or role code. For example, "u1" checks u1's roles plus any role
        // whose id or code is "u1", while "r1,admin" checks only the roles with id or code r1 or
        // admin.
        if (!userId.contains(",")) {
            roleIds = roleService.findRoleIdsByUserId(userId);
        }
        roleIds.addAll(Arrays.asList(userId.split(",")));

        //所有角色树节点列表
        List<Map<String, Object>> roleList = new ArrayList<>();
        // Sets the ordering on the query object before findList, so nodes come back sorted by sort
        // ascending.
        role.order("sort", "asc");
        List<Role> list = roleService.findList(role);
        for (Role r : list) {
            Map<String, Object> map = new HashMap<>();
            map.put("id", r.getId());
            // Every node's label shows the name followed by the role code in parentheses. pId "0"
            // puts all roles at one level under the root, and open true keeps that level expanded.
            map.put("name", r.getName() + "(" + r.getRole() + ")");
            map.put("role", r.getRole());
            map.put("pId", "0");
            map.put("open", true);
            // A node is checked when either its id or its role code is among the collected values.
            // Unmatched nodes get no checked key at all.
            if (roleIds.contains(r.getId()) || roleIds.contains(r.getRole())) {
                map.put("checked", true);
            }
            roleList.add(map);
        }
        return apiJson(roleList);
    }

    @RequestMapping("treeDataContract")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson treeDataContract(Role role, String userId) {
        userId = userId == null ? "" : userId;

        //传入的角色 对应选中状态
        List<String> roleIds = new ArrayList<>();
        // Unlike treeData, no user lookup is done here, so only the values passed in the parameter
        // are checked.
        roleIds.addAll(Arrays.asList(userId.split(",")));

        //所有角色树节点列表
        List<Map<String, Object>> roleList = new ArrayList<>();
        role.order("sort", "asc");
        List<Role> list = roleService.findList(role);
        for (Role r : list) {
            Map<String, Object> map = new HashMap<>();
            map.put("id", r.getId());
            map.put("name", r.getName() + "(" + r.getRole() + ")");
            map.put("role", r.getRole());
            map.put("pId", "0");
            map.put("open", true);
            if (roleIds.contains(r.getId()) || roleIds.contains(r.getRole())) {
                map.put("checked", true);
            }
            roleList.add(map);
        }
        return apiJson(roleList);
    }

    @RequestMapping("edit/user")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson editUser() {
        String userId = getPara("userId", "");
        String[] roleIds = getParaValues("roleIds[]");
        if (roleIds != null && roleIds.length > 0) {
            // The user's roles are replaced with the submitted set, and then updateUserRoleNames
            // is called with the same userId. An empty or missing roleIds[] is rejected rather
            // than removing all of the user's roles.
            roleService.reAddRoleToUser(userId, roleIds);
            userService.updateUserRoleNames(userId);
        } else {
            ExceptionUtils.throwProjectException("角色不能为空");
        }
        return apiJson("角色设置成功", null);
    }

    @RequestMapping("edit/userRole")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson editUserRole() {
        String roleId = getPara("roleId", "");
        if (StringUtils.isEmpty(roleId)) {
            ExceptionUtils.throwProjectException("roleId不能为空");
        }
        // Both arrays may be null when the client sends none. They are passed to setUserToRole
        // unchanged along with the roleId checked above.
        String[] uids = getParaValues("uids[]");
        String[] unuids = getParaValues("unuids[]");
        roleService.setUserToRole(roleId, uids, unuids);
        return apiJson("操作成功", null);
    }

}
