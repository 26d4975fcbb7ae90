/*
 * Manages roles and their links: user-role rows in sys_user_role, role-menu rows in sys_role_menu,
 * and per-department role holders in sys_user_depart. Lookups run both ways, from users to roles
 * and from roles to users, and the write methods add or remove single link rows.
 */
package net.renrotor.jeee.admin.dao;

import java.util.List;
import java.util.Map;

import net.renrotor.jeee.admin.entity.Role;
import net.renrotor.jeee.core.common.JeeeDao;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Select;

/**
 * 角色
 */
public interface RoleDao extends JeeeDao<Role> {

    /**
     * 查询用户角色集合
     *
     * @param currentId 用户id
     * @return
     */
    @Select("SELECT sys_role.id,sys_role.name,sys_role.role FROM sys_role LEFT JOIN sys_user_role sur ON sur.role_id=sys_role.id WHERE sur.user_id=#{param1}")
    List<Role> getRoleListByUserId(String currentId);

    /**
     * 查询用户在该角色下所属的部门id
     * @param roleCode 角色编码
     * @param RoleId 用户id
     * @return
     */
    @Select("SELECT cc.depart_id from sys_role aa LEFT JOIN sys_user_role bb on aa.id = bb.role_id LEFT JOIN sys_user cc on bb.user_id = cc.id " +
            "where aa.role = #{param1} and bb.user_id = #{param2} union SELECT bb.depart_id from sys_role aa LEFT JOIN sys_user_depart bb on aa.id = bb.role_id LEFT JOIN sys_user cc on bb.user_id = cc.id " +
            "where aa.role = #{param3} and bb.user_id = #{param4}")
    List<Map<String, Object>>  getUserRoleDepartList(String roleCode, String RoleId,String roleCode1, String RoleId1);

    /**
     * Returns whole sys_role_menu rows as maps keyed by column name, not just the menu ids.
     */
    @Select("SELECT * FROM sys_role_menu WHERE role_id=#{param1}")
    List<Map<String, Object>> findMenuIdByRoleId(String id);

    /**
     * Returns all role links of one user as raw rows; an unknown user gives an empty list.
     */
    @Select("SELECT * FROM sys_user_role WHERE user_id=#{param1}")
    List<Map<String, Object>> findRoleIdByUserId(String id);


    /**
     * The reverse lookup: every user link of one role.
     */
    @Select("SELECT * FROM sys_user_role WHERE role_id=#{param1}")
    List<Map<String, Object>> findUserIdByRoleId(String id);

    /**
     * Inserts without checking for an existing pair; countUserRole lets a caller test first.
     */
    @Insert("INSERT INTO sys_user_role (user_id, role_id) VALUES (#{param1}, #{param2})")
    int addUserRole(String userId, String roleId);

    /**
     * Returns the number of rows removed, or 0 when the pair was not linked.
     */
    @Delete("DELETE FROM sys_user_role WHERE (user_id=#{param1} AND role_id=#{param2})")
    int delUserRole(String userId, String roleId);

    /**
     * COUNT(1) yields 0 when the pair is absent, and more than 1 if duplicates were inserted.
     */
    @Select("SELECT COUNT(1) FROM sys_user_role WHERE (user_id=#{param1} AND role_id=#{param2})")
    long countUserRole(String userId, String roleId);

    /**
     * Menu id comes first and role id second, matching the column order in the INSERT.
     */
    @Insert("INSERT INTO sys_role_menu (menu_id, role_id) VALUES (#{param1}, #{param2})")
    int addRoleMenu(String menuId, String roleId);

    /**
     * 根据角色编码查询id
     * @param role
     * @return Role
     */
    @Select("SELECT sys_role.id FROM sys_role  WHERE sys_role.role=#{param1}")
    Role queryRoleIdByRole(String role);

    /**
     * 查询角色下所有用户id
     * @param roleId 角色id
     * @return List<String>
     */
    @Select("SELECT sys_user_role.user_id FROM sys_user_role  WHERE sys_user_role.role_id=#{param1}")
    List<String> getUserIdsByRoleId(String roleId);

    /**
     * 查询用户所属角色
     * @param id
     * @return List<String>
     */
    @Select("SELECT name FROM sys_role WHERE id in(SELECT sys_user_role.role_id FROM sys_user_role  WHERE sys_user_role.user_id = #{param1})")
    List<String> getRoleNameByUserId(String id);

    /**
     * 通过部门id和角色id查询用户id，逗号分隔
     * @param roleId 角色id
     * @param departId 部门id
     * @return String
     */
    @Select("select GROUP_CONCAT(user_id) from sys_user_depart where role_id = #{param1} and depart_id = #{param2}")
    String getUseIdByDepartIdRoleId(String roleId, String departId);

}
