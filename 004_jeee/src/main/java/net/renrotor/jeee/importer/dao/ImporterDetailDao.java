/*
 * Mapper for import column details; it declares autoQuery and autoGet again with "auto:query" and
 * "auto:get" as their @Select text.
 */
package net.renrotor.jeee.importer.dao;

import java.util.List;

import net.renrotor.jeee.core.common.JeeeDao;
import net.renrotor.jeee.importer.entity.ImporterDetail;

import org.apache.ibatis.annotations.Select;

public interface ImporterDetailDao extends JeeeDao<ImporterDetail> {
    @Override
    @Select("auto:query")
    List<ImporterDetail> autoQuery(ImporterDetail entity);

    @Override
    @Select("auto:get")
    ImporterDetail autoGet(ImporterDetail entity);
}
