/*
 * Manages menu and permission rows through the DAO. Reads and saves are limited to undeleted rows.
 * Delete cascades down the parent tree and also clears role grants and user shortcuts. The
 * user-facing queries start from getUserAllMenus: getShownMenus supplies the shown menus in sort
 * order, findMeunIdsByUserId supplies the ids the user's roles grant, and withAncestors keeps each
 * granted menu whose parent chain reaches the root, together with that chain. getTopMenu,
 * searchByUser and getUserMenusGroupPid each filter or group that list. Shortcut rows are kept per
 * user and role, and addUserRoleMenu replaces them as a whole.
 */
package net.renrotor.jeee.admin.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.renrotor.jeee.admin.dao.MenuDao;
import net.renrotor.jeee.admin.entity.Menu;
import net.renrotor.jeee.admin.entity.User;
import net.renrotor.jeee.admin.util.UserUtils;
import net.renrotor.jeee.core.common.BaseJeeeService;
import net.renrotor.jeee.core.common.Page;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * 菜单及权限点（sys_menu，软删除 del=1；is_menu 1-菜单 2-权限点；根菜单的 parent_id 为 "0"）
 */
@Service
@Transactional
public class MenuService extends BaseJeeeService<MenuDao, Menu> {

    /**
     * parent_id of the top-level menus.
     */
    private static final String ROOT_ID = "0";

    @Override
    public Menu get(String id) {
        // The lookup goes through autoGet with a probe entity whose only set field is the id.
        Menu t = new Menu();
        t.setId(id);
        return dao.autoGet(t);
    }

    @Override
    public Menu get(Menu t) {
        return dao.autoGet(t);
    }

    @Override
    public Page<Menu> findPage(Page<Menu> page, Menu t) {
        // Setting del to 0 on the caller's condition entity limits the page to undeleted rows. The
        // caller's entity is changed, and any del it held is overwritten.
        t.setDel(0);
        // The page is attached to the entity before the query so the query is paged. The same page
        // object then receives the rows and is returned.
        t.setPage(page);
        page.setList(dao.autoQuery(t));
        return page;
    }

    @Override
    public List<Menu> findList(Menu t) {
        // Every internal query in this class (delete, getShownMenus, getMenuListByMenuId) goes
        // through here, so all of them skip rows with del 1.
        t.setDel(0);
        return dao.autoQuery(t);
    }

    /**
     * A new menu or permission with no isShow is saved as shown (1), so it can be granted in the
     * role tree, which lists only isShow 1.
     */
    @Override
    public void save(Menu t) {
        // Only a new entity (empty id) gets the default. An update with a null isShow keeps null
        // on the entity.
        if (StringUtils.isEmpty(t.getId()) && t.getIsShow() == null) {
            t.setIsShow(1);
        }
        // del is set to 0 on every saved entity, new or existing.
        t.setDel(0);
        autoSave(t);
    }

    /**
     * 删除，可批量（软删除，连同下级菜单和权限点；并移除角色和用户快捷菜单中的这些菜单）
     */
    public void delete(String[] ids) {
        //所有未删除的菜单：父id -> 子菜单
        Map<String, List<String>> children = new HashMap<>();
        // The probe sets no isMenu, so both menus and permission points are indexed by parent id.
        // Rows that are already deleted are not in the map and are not walked.
        for (Menu m : findList(new Menu())) {
            children.computeIfAbsent(m.getParentId(), k -> new ArrayList<>()).add(m.getId());
        }

        // Insertion order is kept, and the set doubles as the visited set, so duplicate input ids
        // or a parent cycle cannot loop forever.
        Set<String> deleteIds = new LinkedHashSet<>();
        // Removing from the end makes this a depth-first stack.
        List<String> stack = new ArrayList<>();
        for (String id : ids) {
            stack.add(id);
        }
        while (!stack.isEmpty()) {
            String id = stack.remove(stack.size() - 1);
            // Null or empty ids are skipped. A repeated id fails add and is skipped. Example: ids
            // {A, A}, where A has child B: pop A (added, push B), pop B (added), pop A (already
            // present). The result is {A, B}.
            if (StringUtils.isEmpty(id) || !deleteIds.add(id)) {
                continue;
            }
            List<String> childIds = children.get(id);
            if (childIds != null) {
                stack.addAll(childIds);
            }
        }

        for (String id : deleteIds) {
            // Only the id and del are set on the entity handed to autoSave.
            Menu t = new Menu();
            t.setId(id);
            t.setDel(1);
            autoSave(t);
            // The role grants and user shortcut rows of each deleted id are removed in the same
            // transaction as the soft delete.
            dao.deleteByTable("sys_role_menu", "menu_id", id);
            dao.deleteByTable("sys_user_role_menu", "menu_id", id);
        }
    }

    /**
     * 按关键字（标题或描述）搜索当前用户可用的菜单
     *
     * @param userId 用户id
     * @param key    关键字
     */
    public List<Menu> searchByUser(String userId, String key) {
        // A null or empty key returns an empty list without querying. Otherwise the key is wrapped
        // in % on both sides for a contains match.
        if (StringUtils.isEmpty(key)) {
            return new ArrayList<>();
        }
        // The raw search hits are only a set of ids. Intersecting them with getUserAllMenus keeps
        // just what the user can reach, in sort order. That list includes ancestors, so a matching
        // parent is returned even when only its child is granted.
        Set<String> found = new HashSet<>(toValueList(dao.searchMenu("%" + key + "%"), "id"));
        List<Menu> list = new ArrayList<>();
        for (Menu m : getUserAllMenus(userId)) {
            if (found.contains(m.getId())) {
                list.add(m);
            }
        }
        return list;
    }

    /**
     * 用户的主页快捷菜单id（sys_user_role_menu，去重）
     *
     * @param userId 用户id
     */
    public List<String> getMenuByUserId(String userId) {
        // Values of the menu_id column, distinct, in row order.
        return toValueList(dao.getMenuByUserId(userId), "menu_id");
    }

    /**
     * 用户通过角色可用的全部菜单（显示中的菜单，不含权限点），并补上它们的各级上级菜单，按 sort 排序。
     * Only menus whose parent chain reaches a top-level menu are returned, so every returned menu
     * has its top-level ancestor in the list.
     *
     * @param userId 用户id
     */
    public List<Menu> getUserAllMenus(String userId) {
        // The granted ids also hold permission points. Those ids find no entry among the shown
        // menus, so withAncestors drops them.
        return withAncestors(getShownMenus(), new HashSet<>(findMeunIdsByUserId(userId)));
    }

    /**
     * 用户可用的顶级菜单，按 sort 排序
     *
     * @param userId 用户id
     */
    public List<Menu> getTopMenu(String userId) {
        List<Menu> list = new ArrayList<>();
        for (Menu m : getUserAllMenus(userId)) {
            // Top-level menus are the ones whose parent_id is "0". Order stays by sort.
            if (ROOT_ID.equals(m.getParentId())) {
                list.add(m);
            }
        }
        return list;
    }

    /**
     * 用户可用的菜单按上级菜单id分组：上级菜单id -> 下级菜单（按 sort 排序），顶级菜单在键 "0" 下
     *
     * @param userId 用户id
     * @param all    true 时不按用户角色过滤，返回全部显示中的菜单
     */
    public Map<String, List<Menu>> getUserMenusGroupPid(String userId, boolean all) {
        List<Menu> menus;
        // With all set, userId is not used and every shown menu counts as granted. A shown menu
        // under a hidden or deleted parent is still dropped, because its chain cannot reach the
        // root.
        if (all) {
            List<Menu> shown = getShownMenus();
            Set<String> ids = new HashSet<>();
            for (Menu m : shown) {
                ids.add(m.getId());
            }
            menus = withAncestors(shown, ids);
        } else {
            menus = getUserAllMenus(userId);
        }

        // Keys follow the order in which each parent id first appears. Each list stays in sort
        // order because the input is sorted.
        Map<String, List<Menu>> group = new LinkedHashMap<>();
        for (Menu m : menus) {
            group.computeIfAbsent(m.getParentId(), k -> new ArrayList<>()).add(m);
        }
        return group;
    }

    /**
     * 用户所有角色的菜单和权限点id（sys_role_menu，去重）
     *
     * @param userId 用户id
     */
    public List<String> findMeunIdsByUserId(String userId) {
        // Includes permission points as well as menus.
        return toValueList(dao.findMenuIdByUserId(userId), "menu_id");
    }

    /**
     * 保存主页快捷菜单：先清除涉及用户原有的快捷菜单，再逐条添加。
     * An empty list clears the shortcuts of the logged-in user.
     *
     * @param list 每项含 userId、roleId、menuId
     */
    public void addUserRoleMenu(List<Map<String, String>> list) {
        // Distinct user ids found in the entries, in input order.
        Set<String> userIds = new LinkedHashSet<>();
        for (Map<String, String> map : list) {
            if (!StringUtils.isEmpty(map.get("userId"))) {
                userIds.add(map.get("userId"));
            }
        }
        // When no entry has a userId (for example an empty list), the logged-in user's shortcuts
        // are cleared instead. If there is no logged-in user, nothing is deleted.
        if (userIds.isEmpty()) {
            User user = UserUtils.getUser();
            if (user != null) {
                userIds.add(user.getId());
            }
        }
        // All shortcuts of each listed user are deleted before inserting, including those under
        // roles that do not appear in the list, so the list replaces them.
        for (String userId : userIds) {
            dao.deleteByUserId(userId);
        }

        Set<String> added = new HashSet<>();
        for (Map<String, String> map : list) {
            String userId = map.get("userId");
            String roleId = map.get("roleId");
            String menuId = map.get("menuId");
            // Entries without a userId or menuId are skipped. roleId is passed on even when it is
            // empty.
            if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(menuId)) {
                continue;
            }
            // Duplicates are detected on the joined key. Two entries u1/r1/m1 insert one row. A
            // null roleId becomes "null" in the key.
            if (added.add(userId + "|" + roleId + "|" + menuId)) {
                dao.addUserRoleMenu(userId, roleId, menuId);
            }
        }
    }

    /**
     * 根据菜单id获取菜单（未删除），按 sort 排序
     *
     * @param menuIds 菜单id
     */
    public List<Menu> getMenuListByMenuId(List<String> menuIds) {
        // Returns early on null or empty ids, so no query is run with an empty IN list.
        if (menuIds == null || menuIds.isEmpty()) {
            return new ArrayList<>();
        }
        Menu t = new Menu();
        // The IN condition and the sort order travel on the probe entity. findList then adds del
        // 0.
        t.where("IN", "id", menuIds);
        t.order("sort", "asc");
        return findList(t);
    }

    /**
     * 用户通过角色拥有的菜单和权限点（未删除）
     *
     * @param userId 用户id
     */
    public List<Menu> getMenuListByUserId(String userId) {
        // No isMenu filter is applied here, so both menus and permission points of the user's
        // roles come back.
        return getMenuListByMenuId(findMeunIdsByUserId(userId));
    }

    /**
     * 删除用户在某个角色下的快捷菜单
     */
    public void deleteByUserIdAndRoleId(String userId, String roleId) {
        dao.deleteByUserIdAndRoleId(userId, roleId);
    }

    /**
     * 角色下用户快捷菜单的菜单id（sys_user_role_menu，去重）
     *
     * @param roleId 角色id
     */
    public List<String> getMenuByRoleId(String roleId) {
        return toValueList(dao.getMenuByRoleId(roleId), "menu_id");
    }

    /**
     * 删除角色下所有用户的某个快捷菜单
     */
    public void deleteMenuIdByRoleIdAndMenuId(String roleId, String menuId) {
        dao.deleteMenuIdByRoleIdAndMenuId(roleId, menuId);
    }

    /**
     * 所有显示中的菜单（不含权限点），按 sort 排序
     */
    private List<Menu> getShownMenus() {
        // The probe selects is_menu 1 and is_show 1, sorted ascending by sort.
        Menu t = new Menu();
        t.setIsMenu(1);
        t.setIsShow(1);
        t.order("sort", "asc");
        return findList(t);
    }

    /**
     * The menus of menus whose id is in ids, plus all their ancestors, keeping the order of menus.
     * A menu is dropped when its parent chain does not reach ROOT_ID within menus.
     */
    private List<Menu> withAncestors(List<Menu> menus, Set<String> ids) {
        Map<String, Menu> byId = new HashMap<>();
        for (Menu m : menus) {
            byId.put(m.getId(), m);
        }

        // Ids already proven to reach the root. Each granted id walks up its parent chain until it
        // reaches the root, a kept menu, a missing parent or a repeat.
        Set<String> keep = new HashSet<>();
        for (String id : ids) {
            List<String> chain = new ArrayList<>();
            Menu m = byId.get(id);
            boolean rooted = false;
            // m becomes null when an id or parent is not among the given menus (a permission
            // point, a hidden or a deleted row), and the walk ends unrooted. chain.contains stops
            // a parent cycle the same way.
            while (m != null && !chain.contains(m.getId())) {
                chain.add(m.getId());
                // Stopping at an already-kept parent is enough, because that parent's chain
                // already reached the root. Example: A (parent 0), B (parent A), C (parent B). For
                // ids {B, C}: B keeps [B, A]; then C's parent B is kept, so chain [C] is added.
                if (ROOT_ID.equals(m.getParentId()) || keep.contains(m.getParentId())) {
                    rooted = true;
                    break;
                }
                m = byId.get(m.getParentId());
            }
            // An unrooted chain adds nothing, so none of its menus are returned unless another
            // granted id roots them.
            if (rooted) {
                keep.addAll(chain);
            }
        }

        // Iterating the input rather than keep preserves the input's sort order.
        List<Menu> list = new ArrayList<>();
        for (Menu m : menus) {
            if (keep.contains(m.getId())) {
                list.add(m);
            }
        }
        return list;
    }

    /**
     * Distinct non-null values of one column of query rows, as strings, in row order.
     */
    private static List<String> toValueList(List<? extends Map<String, ?>> rows, String column) {
        // A null row list gives an empty list. Null rows and null values are skipped. toString
        // turns non-string ids into strings, and the LinkedHashSet keeps the first occurrence of
        // each.
        Set<String> values = new LinkedHashSet<>();
        if (rows != null) {
            for (Map<String, ?> row : rows) {
                Object value = row == null ? null : row.get(column);
                if (value != null) {
                    values.add(value.toString());
                }
            }
        }
        return new ArrayList<>(values);
    }
}
