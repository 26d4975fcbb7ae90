package net.renrotor.jeee.admin.dao;

import java.util.List;

import net.renrotor.jeee.admin.entity.User;
import net.renrotor.jeee.core.common.JeeeDao;

import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * <p>User dao</p>
 *
 */
public interface UserDao extends JeeeDao<User> {

    /**
     * 自定义查询
     *
     * @param user the user
     * @return List<User>   result list
     */
    @Override
    @Select("auto:query")
    @Options(flushCache = Options.FlushCachePolicy.TRUE)
    List<User> autoQuery(User user);

    /**
     * query by pk
     *
     * @param user the user
     * @return User         pojo
     */
    @Override
    @Select("auto:get")
    @Options(flushCache = Options.FlushCachePolicy.TRUE)
    User autoGet(User user);

    /**
     * Gets by realname.
     *
     * @param userName the user name
     * @param realName the real name
     * @return the by realname
     */
    @Select("select * from sys_user where userName = #{userName} and realName = #{realName} and del = '0'")
    List<User> getByRealname(@Param("userName")String userName, @Param("realName")String realName);

    /**
     * Update role name by.
     *
     * @param id    the id
     * @param value the value
     */
    @Update("UPDATE sys_user SET role_name=#{value} where id=#{id}")
    void updateRoleNameBy(@Param("id") String id, @Param("value") String value);

    /**
     * 获取费用入库官
     *
     * @param username the username
     * @return the role by user name
     */
    @Select("select sys_role.id from sys_user \n" +
            "join sys_user_role on sys_user.id =sys_user_role.user_id \n" +
            "join sys_role on sys_user_role.role_id = sys_role.id\n" +
            "where sys_user.username = #{username} and sys_role.role in ('04001','04002')")
    List<User> getRoleByUserName(@Param("username") String username);

    /**
     * 查询所有用户
     *
     * @return the all user
     */
    @Select("select * from sys_user")
    List<User> getAllUser();

    /**
     * 根据名字模糊查询用户IDS
     *
     * @param realname the realName
     * @return the all user
     */
    @Select("select id from sys_user where realname like concat('%',#{realname},'%')")
    List<String> getUserIdsByRealName(@Param("realname") String realname);

    /**
     * 根据真实姓名模糊查询用户
     *
     * @param name 真实姓名
     * @return user
     */
    @Select("select * from sys_user where realname like concat('%',#{param1},'%')")
    List<User> getUserListByLikeName(String name);

    /**
     * Update user by user name.
     *
     * @param realname the realname
     * @param departId the depart id
     * @param username the username
     */
    @Update("UPDATE sys_user SET realname=#{realname},depart_id = #{departId} where username=#{username}")
    void updateUserByUserName(@Param("realname")String realname, @Param("departId")String departId, @Param("username")String username);

    /**
     * 根据id查询用户
     *
     * @param id id
     * @return user
     */
    @Select("select * from sys_user where id = #{param1}")
    List<User> getUserById(String id);

    /**
     * 根据部门和角色 查询项目负责人ID（逗号分隔）
     *
     * @param departId the depart id
     * @param roleCode the role code
     * @return project respo id
     */
    @Select("SELECT\n" +
            "\tGROUP_CONCAT(su.id)\n" +
            "FROM\n" +
            "\tsys_user su\n" +
            "LEFT JOIN sys_user_role sur ON sur.user_id = su.id\n" +
            "LEFT JOIN sys_role sr ON sr.id = sur.role_id\n" +
            "WHERE\n" +
            "\tsu.depart_id = #{param1} AND su.del != 1 \n" +
            "AND sr.role = #{param2}")
    String  getProjectRespoId(String departId, String roleCode);

    /**
     * 根据临时工工号 查询用户名
     *
     * @param temporaryWorkerNumber 临时工工号
     * @return user name
     */
    @Select("select username from sys_user where temporary_worker_number = #{param1}")
    List<String> getDataStaff(String temporaryWorkerNumber);
}
