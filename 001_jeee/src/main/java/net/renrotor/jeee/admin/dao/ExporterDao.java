/*
 * Binds the inherited Exporter list query and single-row lookup to MyBatis @Select annotations
 * that carry "auto:" strings instead of written SQL.
 */
package net.renrotor.jeee.admin.dao;

import java.util.List;

import net.renrotor.jeee.admin.entity.Exporter;
import net.renrotor.jeee.core.common.JeeeDao;

import org.apache.ibatis.annotations.Select;

public interface ExporterDao extends JeeeDao<Exporter> {
    @Override
    @Select("auto:query")
    List<Exporter> autoQuery(Exporter entity);

    @Override
    @Select("auto:get")
    Exporter autoGet(Exporter entity);
}
