/*
 * Resolves a dictionary id from its key.
 */
package net.renrotor.jeee.admin.dao;

import net.renrotor.jeee.admin.entity.Dictionary;
import net.renrotor.jeee.core.common.JeeeDao;

import org.apache.ibatis.annotations.Select;

/**
 * 数据字典
 */
public interface DictionaryDao extends JeeeDao<Dictionary> {

    /**
     * Returns null when no row has the key, and fails if several do.
     */
    @Select("select id from sys_dictionary where `key` = #{param1}")
    String getIdByKey(String CBPM_detail);
}
