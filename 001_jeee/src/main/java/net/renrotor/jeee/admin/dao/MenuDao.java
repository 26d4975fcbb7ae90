/*
 * Finds the menu ids a user may use, either through role-level grants in sys_role_menu or through
 * per-user grants in sys_user_role_menu. It also searches visible menus by keyword and maintains
 * sys_user_role_menu rows keyed by user, role and menu.
 */
package net.renrotor.jeee.admin.dao;

import java.util.List;
import java.util.Map;

import net.renrotor.jeee.admin.entity.Menu;
import net.renrotor.jeee.core.common.JeeeDao;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Select;

/**
 * 菜单
 */
public interface MenuDao extends JeeeDao<Menu> {

    /**
     * 查询用户所有角色的菜单
     *
     * @param userId
     * @return id的集合
     */
    @Select("SELECT menu_id FROM sys_role_menu WHERE role_id IN ( SELECT role_id FROM sys_user_role WHERE user_id =#{param1})")
    List<Map<String, Object>> findMenuIdByUserId(String userId);

    /**
     * 全文搜索
     *
     * @param keyword
     * @return id的集合
     */
    @Select("SELECT id FROM sys_menu WHERE (title LIKE #{param1} OR description LIKE #{param1}) AND del=0 AND is_show=1 AND is_menu=1")
    List<Map<String, String>> searchMenu(String keyword);

    /**
     * 查询用户可使用菜单id
     *
     * @param userId 用户id
     * @return 用户-角色菜单权限值
     */
    @Select("SELECT menu_id FROM sys_user_role_menu WHERE user_id = #{param1}")
    List<Map<String, String>> getMenuByUserId(String userId);

    /**
     * Removes every menu grant a user holds through one role and returns the number of rows
     * deleted.
     */
    @Delete("DELETE FROM sys_user_role_menu WHERE (user_id = #{param1} and role_id=#{param2})")
    int deleteByUserIdAndRoleId(String userId, String roleId);

    /**
     * Inserts one user-role-menu row without checking for an existing one.
     */
    @Insert("INSERT INTO sys_user_role_menu (user_id, role_id,menu_id) VALUES (#{param1}, #{param2}, #{param3})")
    int addUserRoleMenu(String userId, String roleId, String menuId);

    /**
     * Clears the user's menu grants across all roles.
     */
    @Delete("DELETE FROM sys_user_role_menu WHERE user_id = #{param1}")
    int deleteByUserId(String userId);

    @Select("SELECT menu_id FROM sys_user_role_menu WHERE role_id = #{param1}")
    List<Map<String, String>> getMenuByRoleId(String roleId);

    /**
     * Removes one menu from a role for every user holding it in sys_user_role_menu.
     */
    @Delete("DELETE FROM sys_user_role_menu WHERE (role_id = #{param1} and menu_id=#{param2})")
    int deleteMenuIdByRoleIdAndMenuId(String roleId, String menuId);
}
