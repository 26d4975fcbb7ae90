/*
 * MyBatis mapper for workflow_vars rows, overriding the inherited list and single-row lookups with
 * the auto:query and auto:get statement markers.
 */
package net.renrotor.jeee.workflow.dao;

import java.util.List;

import net.renrotor.jeee.core.common.JeeeDao;
import net.renrotor.jeee.workflow.entity.Vars;

import org.apache.ibatis.annotations.Select;

/**
 * 流程变量
 *
 */
public interface VarsDao extends JeeeDao<Vars> {

    @Override
    @Select("auto:query")
    List<Vars> autoQuery(Vars entity);

    @Override
    @Select("auto:get")
    Vars autoGet(Vars entity);
}
