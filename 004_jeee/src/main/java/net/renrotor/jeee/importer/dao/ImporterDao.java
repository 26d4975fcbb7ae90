/*
 * Mapper for import configurations; it declares autoQuery and autoGet again with "auto:query" and
 * "auto:get" as their @Select text.
 */
package net.renrotor.jeee.importer.dao;

import java.util.List;

import net.renrotor.jeee.core.common.JeeeDao;
import net.renrotor.jeee.importer.entity.Importer;

import org.apache.ibatis.annotations.Select;

public interface ImporterDao extends JeeeDao<Importer> {
    @Override
    @Select("auto:query")
    List<Importer> autoQuery(Importer entity);

    @Override
    @Select("auto:get")
    Importer autoGet(Importer entity);
}
