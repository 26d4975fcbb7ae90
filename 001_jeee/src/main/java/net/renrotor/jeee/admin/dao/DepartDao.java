/*
 * Reads departments from sys_depart by code, id, name and institution. It also counts how often a
 * department is referenced across business and user tables, and finds users holding a role in
 * departments whose name starts with a given prefix. Only some lookups filter out rows with del
 * set, so results differ for soft-deleted departments.
 */
package net.renrotor.jeee.admin.dao;

import java.util.List;
import java.util.Map;

import net.renrotor.jeee.admin.entity.Depart;
import net.renrotor.jeee.core.common.JeeeDao;

import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * 组织机构
 */
public interface DepartDao extends JeeeDao<Depart> {

    /**
     * 通过编码查组织机构
     * @param code
     * @return
     */
    @Select("select * from sys_depart where code=#{code} and del=0")
    Depart getByCode(String code);

    /**
     * 通过编码和机构id查组织机构
     * @param code
     * @param instId 机构id
     * @return
     */
    @Select("select * from sys_depart where code=#{code} and del=0 and inst_id = #{param2}")
    Depart getByCodeAndInst(String code, String instId);

    /**
     * 获取部门被使用的次数
     * @param id
     * @return 使用次数
     */
    @Select("select count(a.depart_Id)count from " +
            "(SELECT depart_Id FROM busi_expense where depart_Id = #{id} " +
            "union all SELECT depart_Id FROM busi_cc_apply where depart_Id = #{id} " +
            "union all SELECT depart_Id FROM busi_cc_reimbur where depart_Id = #{id} " +
            "union all SELECT depart_Id FROM busi_zd_apply where depart_Id = #{id} " +
            "union all SELECT depart_Id FROM busi_zd_reimbur where depart_Id = #{id} " +
            "union all SELECT depart_Id FROM busi_requistion where depart_Id = #{id} " +
            "union all SELECT depart_Id FROM data_staff where depart_Id = #{id} " +
            "union all SELECT depart_Id FROM sys_user where depart_Id = #{id} " +
            ") a")
    Integer queryUsedCountById(@Param("id") String id);

    /**
     * The argument is used as the LIKE pattern as given, so callers add wildcards themselves; for
     * example "01%" matches codes 01 and 0101. Deleted rows are not excluded.
     */
    @Select("select * from sys_depart where code like #{code}")
    List<Depart> getStartingWithCode(String departCode);

    /**
     * The subquery takes the largest code among departments with this name in institution instid,
     * then the outer query returns the undeleted id with that code in instid2. If several rows
     * match, MyBatis throws because a single String is expected; if none match, the result is
     * null.
     */
    @Select("select id from sys_depart where code = (select max(code) from sys_depart where  name = #{name} and inst_id = #{instid}) and inst_id = #{instid2} and del = 0")
    String getLastStageDepartAndInst(@Param("name") String name, @Param("instid") String instId, @Param("instid2") String INST_ID);

    /**
     * Same max-code lookup without institution or del filtering, so departments of every
     * institution, including deleted ones, compete for the maximum.
     */
    @Select("select id from sys_depart where code = (select max(code) from sys_depart where  name = #{name})")
    String getLastStageDepart(@Param("name") String descName);
    /**
     * Fetches by id even when del is set, unlike getByCode.
     */
    @Select("select * from sys_depart where id = #{param1}")
    Depart getDepartById(String id);

    /**
     * 通过部门或角色查询责任人
     * @param id  角色id
     * @param descName 部门名称
     * @return Map<String,Object>
     */
    @Select("   SELECT * from sys_user_role aa LEFT JOIN sys_user bb on aa.user_id = bb.id\n" +
            "    LEFT JOIN sys_depart cc on bb.depart_id = cc.id\n" +
            "    where role_id = #{roleId} and cc.name like CONCAT(#{departName}, '%')")
    List<Map<String, Object>> getUserAndRole(@Param("roleId") String id, @Param("departName") String descName);

    /**
     * 通过部门或角色查询责任人
     * @param id  角色id
     * @param descName 部门名称
     * @return Map<String,Object>
     */
    @Options(flushCache = Options.FlushCachePolicy.TRUE)
    @Select("SELECT * from sys_user_role aa \n" +
            "LEFT JOIN sys_user bb on aa.user_id = bb.id \n" +
            "LEFT JOIN sys_user_depart cc  on cc.depart_id = bb.depart_id and aa.role_id = cc.role_id\n" +
            "LEFT JOIN sys_depart dd on cc.depart_id = dd.id \n" +
            "  where aa.role_id = #{roleId} and dd.name like CONCAT(#{departName}, '%')")
    List<Map<String, Object>> getUserAndRoleByMultisectoral(@Param("roleId") String id, @Param("departName") String descName);

}
