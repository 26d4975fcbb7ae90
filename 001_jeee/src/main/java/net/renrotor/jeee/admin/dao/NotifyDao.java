/*
 * Reads notices joined with per-user records in sys_notify_record, so each user sees only the
 * notices addressed to them. Most queries keep published rows (status 1) whose notice and record
 * are both undeleted. The file also computes each project's budget execution rate as spending
 * (execute types 3 to 5, negated) divided by planned money (types 1 and 2); for example, planned
 * 1000 and spending -250 give 0.25. Projects with no planned money get the marker 6666, which the
 * outer filter drops.
 */
package net.renrotor.jeee.admin.dao;

import java.util.List;
import java.util.Map;

import net.renrotor.jeee.admin.entity.Notify;
import net.renrotor.jeee.core.common.JeeeDao;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * 系统公告
 */
public interface NotifyDao extends JeeeDao<Notify> {

    /**
     * read_flag is returned under the alias readFlagStr so MyBatis maps it by that name onto
     * Notify. Unlike queryNotifyList, this query has no limit and no ordering.
     */
    @Select("select n.*,nr.read_flag readFlagStr from sys_notify n,sys_notify_record nr where nr.notify_id = n.id and nr.user_id = #{userId}  and n.del=0 and nr.del=0 and n.status=1")
    List<Notify> myNotifyPage(@Param("userId") String userId);

    /**
     * Redeclares the inherited autoGet with the statement text auto:get in place of explicit SQL.
     */
    @Override
    @Select("auto:get")
    Notify autoGet(Notify notify);

    /**
     * 查询通知公告
     * @param notify
     * @return
     */
    @Select("SELECT n.* FROM sys_notify n, sys_notify_record nr  WHERE nr.notify_id = n.id AND n.del = 0 AND nr.del = 0  AND n.STATUS = 1 AND (n.module_type = 'tzgg' OR n.module_type is null) AND nr.user_id =#{userId} order by n.create_date desc limit 0,4")
    List<Notify> queryNotifyList(Notify notify, @Param("userId") String  userId);

    /**
     * 查询消息提示
     * @param userId
     * @return
     */
    @Select("SELECT n.* FROM sys_notify n, sys_notify_record nr  WHERE nr.notify_id = n.id AND n.del = 0 AND nr.del = 0   AND n.STATUS = 1 AND nr.read_flag = 0 AND nr.user_id = #{userId} AND (n.module_type = 'tzgg' OR n.module_type is null) AND n.is_Must_Read = 1  order by n.create_date desc")
    List<Notify> queryNoReadNotify(@Param("userId") String userId);

    /**
     * 查询系统提示
     * @param notify
     * @param userId
     * @return
     */
    @Select("SELECT n.* FROM sys_notify n, sys_notify_record nr  WHERE nr.notify_id = n.id  AND n.module_type = 'xtts'  AND nr.user_id =#{userId} order by n.create_date desc limit 0,3")
    List<Notify> querySystemPromptList(Notify notify, @Param("userId") String userId);

    /**
     * 查询所有项目预算执行率
     * @param executeYear  年份
     * @return   Map<String,Object>
     */
    @Select("select project_code,name,execute_year, ROUND(budgetImplementation,4) as budgetImplementation from (SELECT  budget_execute.project_code,data_project.name,execute_year, if((sum(if(execute_type=1 or execute_type =2,money,0)))>0,(SUM(if(execute_type=3 or execute_type=4 or execute_type=5,money,0))*-1)/sum(if(execute_type=1 or execute_type =2,money,0)),6666)as budgetImplementation  from budget_execute left join data_project on budget_execute.project_code =  data_project.code  group by budget_execute.project_code)aa  where budgetImplementation != '6666' and execute_year =#{param1}")
    List<Map<String,Object>> getBudgetImplementation(String executeYear);
}
