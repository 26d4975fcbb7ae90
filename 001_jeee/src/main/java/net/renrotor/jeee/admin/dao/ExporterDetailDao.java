/*
 * Does the same for detail rows: the inherited list query and single-row lookup are bound to
 * MyBatis @Select annotations that hold "auto:" strings instead of SQL.
 */
package net.renrotor.jeee.admin.dao;

import java.util.List;

import net.renrotor.jeee.admin.entity.ExporterDetail;
import net.renrotor.jeee.core.common.JeeeDao;

import org.apache.ibatis.annotations.Select;

public interface ExporterDetailDao extends JeeeDao<ExporterDetail> {
    @Override
    @Select("auto:query")
    List<ExporterDetail> autoQuery(ExporterDetail entity);

    @Override
    @Select("auto:get")
    ExporterDetail autoGet(ExporterDetail entity);
}
