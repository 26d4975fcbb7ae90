/*
 * Serves the admin pages and JSON data for menus and their permissions, which share the Menu
 * entity and are told apart by isMenu (1 for menus, 2 for permissions). Most endpoints put filters
 * and ordering straight onto the request-bound Menu, then pass it to MenuService.findList, so
 * request values for those fields are overridden. Tree endpoints flatten results into
 * id/name/pId/open maps, and "0" serves as the parent id of top-level entries. The home-page
 * modules endpoint caches the user's top menus and their serialized sub-menus in the user session
 * under two fixed keys.
 */
package net.renrotor.jeee.admin.web;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.renrotor.jeee.admin.entity.Menu;
import net.renrotor.jeee.admin.entity.User;
import net.renrotor.jeee.admin.service.MenuService;
import net.renrotor.jeee.admin.service.RoleService;
import net.renrotor.jeee.admin.util.UserUtils;
import net.renrotor.jeee.core.common.ApiJson;
import net.renrotor.jeee.core.common.BaseJeeeController;
import net.renrotor.jeee.core.util.ExceptionUtils;
import net.renrotor.jeee.core.util.JsonUtils;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 菜单接口
 */

@Controller
@RequestMapping("admin/menu")
public class MenuController extends BaseJeeeController {

    @Autowired
    MenuService menuService;
    @Autowired
    RoleService roleService;

    /**
     * 菜单列表
     */
    @RequestMapping("index")
    @RequiresAuthentication
    public String index() {
        return "menu-list";
    }

    /**
     * 权限列表
     */
    @RequestMapping("permission/index")
    @RequiresAuthentication
    public String dictoption(String pid) {
        // The parent id is handed to the view, so the permission list is scoped to one menu.
        setAttr("pid", pid);
        return "menu-permission-list";
    }

    /**
     * 菜单表单
     *
     * @param id  菜单ID
     * @param pid 父菜单ID
     */
    @RequestMapping("form")
    @RequiresAuthentication
    public String form(String id, String pid) {
        // When editing, the parent comes from the stored menu unless pid was given explicitly.
        if (!StringUtils.isEmpty(id)) {
            Menu menu = menuService.get(id);
            setAttr("menu", menu);
            //根据id获取，parentId为空，则取menu的父id
            if (StringUtils.isEmpty(pid)) {
                pid = menu.getParentId();
            }
        }
        Menu pmenu = null;
        if (!StringUtils.isEmpty(pid)) {
            pmenu = menuService.get(pid);
        }
        // When no parent is given or the lookup finds nothing, the form shows a placeholder parent
        // with id "0", which is the parent id of top-level menus.
        if (pmenu == null || StringUtils.isEmpty(pid)) {
            pmenu = new Menu();
            pmenu.setId("0");
            pmenu.setTitle("根菜单");
        }
        setAttr("pmenu", pmenu);
        return "menu-form";
    }

    /**
     * 菜单列表(key-value)
     */
    @RequestMapping("list")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson list(Menu menu) {
        // Only visible entries are listed, whatever isShow the request carried.
        menu.setIsShow(1);

        List<Menu> list = menuService.findList(menu);
        return apiJson(list);
    }

    /**
     * 菜单列表(分页形式)
     */
    @RequestMapping("page")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson page(Menu menu) {
        //只返回菜单 不要权限
        menu.setIsMenu(1);
        menu.order("sort", "asc");

        List<Menu> list = menuService.findList(menu);
        return apiJson(list);
    }


    /**
     * 保存提交
     */
    @RequestMapping("save")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson save(@RequestBody Menu menu) {
        // Only new menus, which have no id yet, default to visible. Updates keep the isShow value
        // from the payload.
        if (StringUtils.isEmpty(menu.getId())) {
            menu.setIsShow(1);
        }
        menuService.save(menu);
        return apiJson();
    }

    /**
     * 编辑单个字段
     */
    @RequestMapping("edit")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson edit(String id, String field, String value) {
        menuService.edit(id, field, value);
        return apiJson();
    }


    /**
     * 删除提交
     */
    @RequestMapping("delete")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson delete(String ids) {
        if (StringUtils.isEmpty(ids)) {
            ExceptionUtils.throwProjectException("ids不能为空");
        }
        // The ids are split on commas, so "3,5" deletes "3" and "5", and "3,,5" also passes an
        // empty id.
        menuService.delete(ids.split(","));
        return apiJson("删除成功");
    }


    /**
     * 获取菜单树
     *
     * @param extId 排除ID
     * @return 树形结构列表(include: id, name, pid)
     */
    @RequiresAuthentication
    @RequestMapping("treeData")
    @ResponseBody
    public ApiJson treeData(Menu menu, String extId) {
        // A null extId becomes "" so the equals check below is null-free. Only the excluded node
        // itself is dropped, and its children keep a pId that points to it.
        extId = extId == null ? "" : extId;

        //获取菜单
        List<Map<String, Object>> menus = new ArrayList<>();
        menu.setIsMenu(1);
        menu.order("sort", "asc");
        List<Menu> list = menuService.findList(menu);
        for (Menu m : list) {
            if (!extId.equals(m.getId())) {
                Map<String, Object> map = new HashMap<>();
                map.put("id", m.getId());
                map.put("name", m.getTitle());
                map.put("pId", m.getParentId());
                map.put("open", true);
                menus.add(map);
            }
        }

        return apiJson(menus);
    }

    /**
     * 权限列表(key-value)
     */
    @RequestMapping("list/permission")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson permissionList(Menu t) {
        List<Menu> list0 = new ArrayList<>();
        // When flag is "1", a placeholder row holding only flag and parentId is placed ahead of
        // the real permissions.
        if ("1".equals(t.getFlag())) {
            Menu permission = new Menu();
            permission.setFlag("1");
            permission.setParentId(t.getParentId());
            list0.add(permission);
        }
        t.order("sort", "asc");
        //只返回权限 不要菜单
        t.setIsMenu(2);

        List<Menu> list = menuService.findList(t);
        list0.addAll(list);
        return apiJson(list0);
    }

    /**
     * 保存提交
     */
    @RequestMapping("permission/save")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson savPermission(@RequestBody Menu menu) {
        // A permission is always saved with isMenu 2, whatever the payload says.
        menu.setIsMenu(2);
        menuService.save(menu);
        return apiJson();
    }


    /**
     * 通用树形选择器
     */
    @RequiresAuthentication
    @RequestMapping("treeSelect")
    public String treeSelect(String url, String roleId, String checked) {
        // The role id is appended as a query parameter, and a missing roleId becomes the text
        // "null". checked defaults to "false".
        setAttr("url", url + "?roleId=" + roleId);
        setAttr("checked", StringUtils.isEmpty(checked) ? "false" : checked);
        return "common/common-tree-select";
    }

    /**
     * 获取菜单树
     *
     * @param roleId 角色ID，其菜单标记为选中
     * @return 树形结构列表(include: id, name, pid)
     */
    @RequiresAuthentication
    @RequestMapping("treeData2")
    @ResponseBody
    public ApiJson treeData2(Menu menu, String roleId) {
        roleId = roleId == null ? "" : roleId;

        //获取菜单
        List<String> menuIds = roleService.findMeunIdsByRoleId(roleId);
        List<Map<String, Object>> menus = new ArrayList<>();
        menu.setIsShow(1);
        menu.order("sort", "asc");
        List<Menu> list = menuService.findList(menu);

        //处理树形结构

        List<String> pids = new ArrayList<>();
        // The set of ids reachable from "0" is built by rescanning until nothing changes. Setting
        // i to -1 restarts the loop at 0. For example, with [B(parent A), A(parent 0)], A is added
        // first, the rescan then adds B, and the result is {0, A, B}.
        pids.add("0");
        for (int i = 0; i < list.size(); i++) {
            Menu m = list.get(i);
            if (pids.contains(m.getParentId()) && !pids.contains(m.getId())) {
                pids.add(m.getId());
                i = -1;
            }
        }

        for (Menu m : list) {
            // Menus whose parent is not reachable are left out, which covers those under hidden or
            // missing parents. An empty parentId is still kept.
            if (!StringUtils.isEmpty(m.getParentId()) && !pids.contains(m.getParentId())) {
                continue;
            }
            Map<String, Object> map = new HashMap<>();
            map.put("id", m.getId());
            map.put("name", m.getTitle());
            map.put("pId", m.getParentId());
            map.put("open", true);
            if (menuIds.contains(m.getId())) {
                map.put("checked", true);
            }
            menus.add(map);

        }
        return apiJson(menus);
    }


    /**
     * 搜索功能
     *
     * @param key 关键字
     */
    @RequiresAuthentication
    @RequestMapping("search")
    public String search(String key) {
        // The elapsed search time in milliseconds is passed to the view.
        long t1 = System.currentTimeMillis();
        List<Menu> list = menuService.searchByUser(UserUtils.getUser().getId(), key);
        for (Menu m : list) {
            // Menus without a description get a placeholder text for display. The change is made
            // only on the returned objects.
            if (StringUtils.isEmpty(m.getDescription())) {
                m.setDescription("太懒了，这里一点介绍也没写...");
            }
        }
        long t2 = System.currentTimeMillis();
        setAttr("time", (t2 - t1));
        setAttr("list", list);
        setAttr("key", key);
        setAttr("_key", key);

        return "menu-search-list";
    }


    /**
     * 获取所有菜单(按模块分组)
     */
    @RequiresAuthentication
    @RequestMapping("modules")
    @ResponseBody
    public ApiJson modules() {
        // When checkMyFavorite is "1", the response is every menu grouped by top-level module,
        // with the user's favorites marked checked.
        boolean checkMyFavorite = "1".equals(this.getPara("checkMyFavorite", "0"));
        if (checkMyFavorite) {
            //我的收藏
            List<String> myMenuIds = menuService.getMenuByUserId(UserUtils.getUser().getId());
            Map<String, Object> maps = new HashMap<>();
            //存放 id,pid
            Map<String, String> idPid = new HashMap<>();
            // First pass: each top-level menu becomes a group keyed by its id, and every other
            // menu records its parent in idPid.
            List<Menu> menus = menuService.getUserAllMenus(UserUtils.getUser().getId());
            for (int i = 0; i < menus.size(); i++) {
                Menu menu = menus.get(i);
                if ("0".equals(menu.getParentId())) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("id", menu.getId());
                    map.put("title", menu.getTitle());
                    map.put("text", menu.getTitle());
                    map.put("children", new ArrayList<>());
                    maps.put(map.get("id").toString(), map);
                } else {
                    idPid.put(menu.getId(), menu.getParentId());
                }
            }
            // Any menu that is no one's parent counts as a leaf and is placed in a group. A
            // top-level menu without children is also a leaf, so it is added to its own group's
            // children.
            Collection<String> pids = idPid.values();
            for (int i = 0; i < menus.size(); i++) {
                Menu menu = menus.get(i);
                if (!pids.contains(menu.getId())) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("id", menu.getId());
                    map.put("title", menu.getTitle());
                    map.put("text", menu.getTitle());
                    if (myMenuIds.contains(menu.getId())) {
                        map.put("checked", true);
                    }

                    //根据id 获取最顶级pid
                    String ppid;
                    // The loop climbs idPid until an id has no recorded parent. For example,
                    // C→B→A, where A is top-level, ends at A.
                    for (ppid = menu.getId(); !isEmpty(idPid.get(ppid)); ppid = idPid.get(ppid)) {
                    }
                    ((List) (((Map) maps.get(ppid)).get("children"))).add(map);
                }
            }

            //直接返回
            Map<String, Object> data = new HashMap<>();
            List<Object> list = new ArrayList<>();
            list.addAll(maps.values());
            // All groups are returned as one list under the key "0".
            data.put("0", list);
            return apiJson(data);
        } else {
            //主菜单
            List<Menu> menuList = (List<Menu>) UserUtils.getSession("index_menu_top1");
            if (menuList == null) {
                menuList = menuService.getTopMenu(UserUtils.getUser().getId());
                UserUtils.setSession("index_menu_top1", menuList);
            }

            //组装返回值
            //子菜单
            String menus = (String) UserUtils.getSession("index_menu_menus");
            if (isEmpty(menus)) {
                // The sub-menus are cached as a JSON string, so the empty check also covers an
                // empty string.
                menus = JsonUtils.toJson(menuService.getUserMenusGroupPid(UserUtils.getUser().getId(), false));
                UserUtils.setSession("index_menu_menus", menus);
            }

            ApiJson json = apiJson("success", menuList);
            // The top menus go in data, and the serialized sub-menus travel in the footer.
            json.setFooter(menus);
            return json;
        }
    }


    /**
     * 获取菜单权限
     *
     * @param userId 用户ID
     * @param roleId 角色ID
     */
    @RequiresAuthentication
    @RequestMapping("mainMenuSelect")
    public String mainMenuSelect(String userId, String roleId) {
        setAttr("userId", userId);
        setAttr("roleId", roleId);
        return "menu-select";
    }

    /**
     * 快速回复选择
     *
     * @param userId  用户ID
     * @param menuIds 已选菜单ID
     */
    @RequiresAuthentication
    @RequestMapping("mainMenuSelect1")
    public String mainMenuSelect1(String userId, String menuIds) {
        Menu menu = new Menu();
        menu.setIsMenu(1);
        // A raw SQL condition keeps only menus with a non-empty href. The IN clause limits the
        // result to menus the user can access.
        menu.where(" and href is not null and href <> '' ");
        menu.where("IN", "id", menuService.findMeunIdsByUserId(userId));
        menu.order("sort", "asc");

        List<Menu> list = menuService.findList(menu);

        setAttr("meauList", list);
        setAttr("userId", userId);
        setAttr("menuIds", menuIds);


        return "menu-select1";
    }

    /**
     * 获取菜单权限
     *
     * @param menu   查询条件
     * @param userId 用户ID
     */
    @RequiresAuthentication
    @RequestMapping("pageSelect")
    @ResponseBody
    public ApiJson pageSelect(Menu menu, String userId) {
        menu.setIsMenu(1);
        menu.where("IN", "id", menuService.findMeunIdsByUserId(userId));
        menu.order("sort", "asc");

        List<Menu> list = menuService.findList(menu);

        return apiJson(list);
    }

    /**
     * 设置主页快捷菜单
     *
     * @param mids 菜单ID，逗号分隔
     */
    @RequestMapping("saveUserRoleMenu")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson saveUserRoleMenu(String mids) {
        // A row is created for each (role, menu) pair where the role grants the chosen menu. For
        // example, mids "m1,m2", with r1 granting m1 and r2 granting both, gives (r1,m1), (r2,m1)
        // and (r2,m2). A user with no roles results in an empty list.
        String[] ids = mids.split(",");
        User user = UserUtils.getUser();
        List<String> roleIds = roleService.findRoleIdsByUserId(user.getId());
        List<Map<String, String>> saveList = new ArrayList<>();
        if (roleIds.size() > 0) {
            for (String roleId : roleIds) {
                List<String> menuIds = roleService.findMeunIdsByRoleId(roleId);
                if (menuIds.size() > 0) {
                    for (int i = 0; i < ids.length; i++) {
                        if (menuIds.contains(ids[i])) {
                            Map<String, String> map = new HashMap<>();
                            map.put("userId", user.getId());
                            map.put("roleId", roleId);
                            map.put("menuId", ids[i]);
                            saveList.add(map);
                        }
                    }
                }
            }
        }
        menuService.addUserRoleMenu(saveList);
        return apiJson(true);
    }
}
