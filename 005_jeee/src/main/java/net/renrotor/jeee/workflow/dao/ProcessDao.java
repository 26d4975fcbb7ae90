/*
 * MyBatis mapper for workflow_process rows. Besides the inherited auto lookups, it fetches the
 * newest deployed version of a process key, a process's review_vars text, and the deployed process
 * that a running instance belongs to.
 */
package net.renrotor.jeee.workflow.dao;

import java.util.List;

import net.renrotor.jeee.core.common.JeeeDao;
import net.renrotor.jeee.workflow.entity.Process;

import org.apache.ibatis.annotations.Select;

/**
 * 工作流进程
 *
 */
public interface ProcessDao extends JeeeDao<Process> {

    @Override
    @Select("auto:query")
    List<Process> autoQuery(Process entity);

    @Override
    @Select("auto:get")
    Process autoGet(Process entity);

    /**
     * The newest deployed, non-old version wins through the descending version order. No match
     * yields null.
     */
    @Select("select * from workflow_process where `key`=#{param1} and deploy=1 and old=0 order by version desc limit 1")
    Process getNewDeployProcess(String key);

    @Select("select review_vars from workflow_process where id=#{param1} limit 1")
    String findProcessVars(String id);

    @Select("SELECT p.* FROM workflow_process p LEFT JOIN workflow_task t ON p.KEY=t.process_key AND p.version=t.process_version WHERE t.process_ins_id=#{param1} AND p.deploy=1 LIMIT 1")
    Process getByProcInstId(String processInsId);

}
