/*
 * Serves the admin shell pages and their data. The root path redirects to the configured home
 * page. The home page sends the user's top menu and grouped-menu JSON, both cached in the session.
 * The welcome and favorite endpoints build a menu list from the user's menu ids. Dictionaries
 * cached in Redis under keys starting with "dict:json" are returned either as JavaScript variable
 * declarations or as a JSON map. Other endpoints report the current subject's permissions and
 * roles and open the tree-select page. View names are looked up first in an environment variable,
 * then in a config value, then in a built-in default.
 */
package net.renrotor.jeee.admin.web;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.renrotor.jeee.admin.entity.Menu;
import net.renrotor.jeee.admin.entity.User;
import net.renrotor.jeee.admin.service.MenuService;
import net.renrotor.jeee.admin.service.RoleService;
import net.renrotor.jeee.admin.service.UserService;
import net.renrotor.jeee.admin.util.CacheUtils;
import net.renrotor.jeee.admin.util.ConstUtils;
import net.renrotor.jeee.admin.util.UserUtils;
import net.renrotor.jeee.core.common.ApiJson;
import net.renrotor.jeee.core.common.BaseJeeeController;
import net.renrotor.jeee.core.util.JsonUtils;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class HomeController extends BaseJeeeController {
    /**
     * Redirect target used when no "page.home" config value is present.
     */
    public static String INDEX_URL = "/home";
    @Autowired
    MenuService menuService;
    @Autowired
    RoleService roleService;
    @Autowired
    UserService userService;

    @RequestMapping("")
    public String main() {
        // Spring treats the "redirect:" prefix as an HTTP redirect to the configured path rather
        // than a view name.
        return "redirect:" + ConstUtils.getValue("page.home", INDEX_URL);
    }

    /**
     * 主页
     *
     * @return
     */
    @RequiresAuthentication
    @RequestMapping("home")
    public String home() {
        // The top menu is cached in the session under "index_menu_top1" and built only on the
        // first hit. Changes to the user's menus therefore do not show on this page until that
        // session entry is gone.
        List<Menu> menuList = (List<Menu>) UserUtils.getSession("index_menu_top1");
        if (menuList == null) {
            menuList = menuService.getTopMenu(UserUtils.getUser().getId());
            UserUtils.setSession("index_menu_top1", menuList);
        }

        // The grouped menus are cached as a JSON string rather than as objects. isEmpty treats
        // both a missing entry and an empty string as not cached, which triggers a rebuild.
        String menus = (String) UserUtils.getSession("index_menu_menus");
        if (isEmpty(menus)) {
            menus = JsonUtils.toJson(menuService.getUserMenusGroupPid(UserUtils.getUser().getId(), false));
            UserUtils.setSession("index_menu_menus", menus);
        }

        setAttr("menulist", menuList);
        setAttr("menus", menus);
        setAttr("appname", ConstUtils.getEnvVar("jeee.name", ConstUtils.getValue("sysname", "JEEE Framework")));
        setAttr("user", SecurityUtils.getSubject().getPrincipal());
        // The environment variable jeee.page-admin wins over the page.admin config value, which
        // itself falls back to "admin/admin1".
        return ConstUtils.getEnvVar("jeee.page-admin", ConstUtils.getValue("page.admin", "admin/admin1"));
    }

    @RequiresAuthentication
    @RequestMapping("welcome")
    public String welcome() {
        User user = UserUtils.getUser();
        setAttr("appname", ConstUtils.getEnvVar("jeee.name", ConstUtils.getValue("sysname", "JEEE Framework")));
        setAttr("user", SecurityUtils.getSubject().getPrincipal());
        // Menu ids are joined with commas. The size check matters because on an empty list menuIds
        // stays "", and substring(0, -1) would throw. For example, ["a","b"] builds "a,b," and the
        // trailing comma is then cut to give "a,b".
        List<String> menuIdList = menuService.getMenuByUserId(user.getId());
        List<Menu> menuList = new ArrayList<>();
        String menuIds = "";
        if (menuIdList.size() > 0) {
            menuList = menuService.getMenuListByMenuId(menuIdList);
            for (String str : menuIdList) {
                menuIds += str + ",";
            }
            menuIds = menuIds.substring(0, menuIds.length() - 1);
        }
        setAttr("menuList", menuList);
        setAttr("menuIds", menuIds);
        String page = ConstUtils.getEnvVar("jeee.page-welcome", ConstUtils.getValue("page.welcome", "home/home1"));
        return page;
    }

    @RequestMapping("my/favorite")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson Favorite() {
        User user = UserUtils.getUser();
        List<String> menuIdList = menuService.getMenuByUserId(user.getId());
        List<Menu> menuList = new ArrayList<>();
        // Queries the menus only when the user has menu ids; otherwise an empty list is returned
        // as the JSON data.
        if (menuIdList.size() > 0) {
            menuList = menuService.getMenuListByMenuId(menuIdList);
        }

        setAttr("menuList", menuList);
        return apiJson(menuList);
    }

    /**
     * 字典JS输出到客户端
     *
     * @param dict
     * @param request
     * @param response
     * @throws IOException
     */
    @RequestMapping("js/dict")
    public void jsDict(String dict, HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Builds a JavaScript body in which each dictionary becomes a global "var name = json;"
        // statement.
        StringBuffer js = new StringBuffer();
        if (!StringUtils.isEmpty(dict)) {
            if ("loadall".equals(dict)) {
                // In "loadall" mode every Redis key matching "dict:json*" is emitted. The variable
                // name is the text after the last colon, so "dict:json:sex" becomes "sex", and a
                // missing value is written as "{}".
                Set<String> keys = CacheUtils.Redis().getKeys("dict:json*");
                if (keys != null) {
                    for (String dictName : keys) {
                        String dictNameName = dictName.substring(dictName.lastIndexOf(":") + 1, dictName.length());
                        js.append("var ").append(dictNameName).append(" = ").append(CacheUtils.Redis().get(dictName, "{}")).append(";\r\n");
                    }
                }
            } else {
                // Requested names are comma separated. A name that fails isIdentifier is skipped,
                // so each emitted variable name is a valid identifier; for example, "sex,a-b"
                // emits only sex.
                String[] dicts = dict.split(",");
                for (String dictName : dicts) {
                    if (!isIdentifier(dictName)) {
                        continue;
                    }
                    js.append("var ").append(dictName).append(" = ").append(CacheUtils.Redis().get("dict:json:" + dictName, "{}")).append(";\r\n");
                }
            }
        }
        // The JavaScript content type lets the page load this endpoint as a script. A missing or
        // empty dict parameter gives an empty body.
        response.setHeader("Content-Type", "application/javascript;charset=UTF-8");
        response.getWriter().print(js.toString());
    }

    /**
     * Returns true only for a non-null, non-empty name whose first character can start a Java
     * identifier and whose remaining characters can continue one. For example, "1ab" and "a b"
     * fail, while "$x_1" passes.
     */
    private static boolean isIdentifier(String name) {
        if (name == null || name.isEmpty() || !Character.isJavaIdentifierStart(name.charAt(0))) {
            return false;
        }
        for (int i = 1; i < name.length(); i++) {
            if (!Character.isJavaIdentifierPart(name.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 字典JSON输出到客户端
     *
     * @param dict
     * @param request
     * @param response
     * @throws IOException
     */
    @RequestMapping("json/dict")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson jsonDict(String dict, HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Returns a map from dictionary name to its raw cached JSON string, with "{}" for a
        // missing key. In loadall mode the "dict:json:" prefix is stripped to form the map key.
        // Requested names are not passed through isIdentifier here, and a name repeated in the
        // list collapses into one map entry.
        ApiJson json = new ApiJson();
        Map<String, String> map = new HashMap<>();
        if (!StringUtils.isEmpty(dict)) {
            if ("loadall".equals(dict)) {
                Set<String> keys = CacheUtils.Redis().getKeys("dict:json*");
                if (keys != null) {
                    for (String dictName : keys) {
                        map.put(dictName.replace("dict:json:", ""), CacheUtils.Redis().get(dictName, "{}"));
                    }
                }
            } else {
                String[] dicts = dict.split(",");
                for (String dictName : dicts) {
                    map.put(dictName.replace("dict:json:", ""), CacheUtils.Redis().get("dict:json:" + dictName, "{}"));
                }
            }
        }
        json.setData(map);
        return json;
    }

    /**
     * 获取当前用户权限列表，角色列表
     *
     * @param request
     * @param response
     * @return
     */
    @RequiresAuthentication
    @RequestMapping("user/permissions")
    @ResponseBody
    public ApiJson userPermissions(HttpServletRequest request, HttpServletResponse response) {
        ApiJson json = new ApiJson();
        //调用checkPermission可将当前权限点缓存进入info
        try {
            // The permission name is arbitrary, so the check normally fails. The exception is
            // swallowed because only its caching side effect is wanted.
            SecurityUtils.getSubject().checkPermission("hello");//角色和权限缓存
        } catch (Exception e) {
        }
        // Reads the authorization info cached by the check above and returns its string
        // permissions under "permission" and its roles under "role".
        SimpleAuthorizationInfo info = UserUtils.getAuthInfo();
        Map<String, Object> map = new HashMap<>();
        map.put("permission", info.getStringPermissions());
        map.put("role", info.getRoles());
        json.setData(map);
        return json;
    }



    /**
     * 打开jsTree树下拉选项
     *
     * @param url
     * @param ids
     * @param extId
     * @param checked
     * @return
     */
    @RequiresAuthentication
    @RequestMapping(value = "treeSelect")
    public String treeSelect(String url, String ids, String extId, String checked) {
        // Appends extId as a query parameter. For example, url "/x/tree" with extId "5" gives
        // "/x/tree?extId=5", and a null extId is concatenated as the text "null". The checked
        // value defaults to the string "false" when absent.
        setAttr("url", url + "?extId=" + extId);
        setAttr("checked", StringUtils.isEmpty(checked) ? "false" : checked);
        setAttr("ids", ids);
        return "common/common-tree-select";
    }


}
