package net.renrotor.jeee.admin.dao;

import java.util.List;
import java.util.Map;

import net.renrotor.jeee.admin.entity.UserDepart;
import net.renrotor.jeee.core.common.JeeeDao;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Select;

/**
 * The interface User depart dao.
 *
 */
public interface UserDepartDao extends JeeeDao<UserDepart> {

    /**
     * 根据用户ID和角色ID获取关联的部门
     *
     * @param userId the user id
     * @param roleId the role id
     * @return the by user id and role id
     */
    @Select("select * from sys_user_depart where user_id = #{param1} and  role_id = #{param2}")
    List<UserDepart> getByUserIdAndRoleId(String userId, String roleId);

    /**
     * 删除无用中间表数据
     *
     * @param roleUserId the role id
     * @param userId     the userId
     * @return int int
     */
    @Delete("delete from sys_user_depart where role_id not in (SELECT role_id from sys_user_role where user_id = #{param1}) and user_id = #{param2}")
    int deleteUserDepartByUserId(String roleUserId, String userId);


    /**
     * 获取部门关联表中不存在的数据
     *
     * @param userId the user id
     * @return not in user depart
     */
    @Select("SELECT aa.role_id,aa.user_id,cc.depart_id FROM sys_user_role aa LEFT JOIN sys_user_depart bb on aa.role_id = bb.role_id and aa.user_id = bb.user_id LEFT JOIN sys_user cc on aa.user_id = cc.id where aa.user_id = #{param1} and bb.id is NULL ")
    List<Map<String, Object>> getNotInUserDepart(String userId);

    /**
     * 根据用户ID、角色ID和部门ID查询关联数据
     *
     * @param userId  the user id
     * @param roleId  the role id
     * @param departId the depart id
     * @return the parent depart by id
     */
    @Select("select * from sys_user_depart where user_id = #{param1} and role_id = #{param2} and depart_id  =#{param3} ")
    List<Map<String,Object>> getParentDepartById(String userId, String roleId, String departId);
}
