/*
 * MyBatis mapper for workflow_task rows whose inherited lookups flush the statement cache on every
 * call, so each read goes to the database.
 */
package net.renrotor.jeee.workflow.dao;

import java.util.List;

import net.renrotor.jeee.core.common.JeeeDao;
import net.renrotor.jeee.workflow.entity.Task;

import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Select;

/**
 * 流程任务
 *
 */
public interface TaskDao extends JeeeDao<Task> {

    @Override
    @Select("auto:query")
    @Options(flushCache = Options.FlushCachePolicy.TRUE)
    List<Task> autoQuery(Task entity);

    @Override
    @Select("auto:get")
    @Options(flushCache = Options.FlushCachePolicy.TRUE)
    Task autoGet(Task entity);

    /**
     * Returns the latest task of a business record, which is the row with the highest num for that
     * buss_id.
     */
    @Select("SELECT * FROM workflow_task WHERE buss_id = #{param1} ORDER BY num DESC LIMIT 1")
    Task getLastKey(String bussKey);
}
