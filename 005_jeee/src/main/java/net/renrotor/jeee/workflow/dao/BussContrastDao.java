/*
 * MyBatis mapper for BussContrast rows that overrides the inherited list and single-row lookups of
 * JeeeDao with the auto:query and auto:get statement markers.
 */
package net.renrotor.jeee.workflow.dao;

import java.util.List;

import net.renrotor.jeee.core.common.JeeeDao;
import net.renrotor.jeee.workflow.entity.BussContrast;

import org.apache.ibatis.annotations.Select;

/**
 * 工作流业务对比
 *
 */
public interface BussContrastDao extends JeeeDao<BussContrast> {
    @Override
    @Select("auto:query")
    List<BussContrast> autoQuery(BussContrast entity);

    @Override
    @Select("auto:get")
    BussContrast autoGet(BussContrast entity);
}
