/*
 * Reads the options of one dictionary from sys_dict_option, where pid holds the dictionary id.
 */
package net.renrotor.jeee.admin.dao;

import java.util.List;
import java.util.Map;

import net.renrotor.jeee.admin.entity.DictionaryOption;
import net.renrotor.jeee.core.common.JeeeDao;

import org.apache.ibatis.annotations.Select;

/**
 * 数据字典选项
 */
public interface DictionaryOptionDao extends JeeeDao<DictionaryOption> {

    /**
     * Each map holds only the name and value columns. With no ORDER BY, the row order is up to the
     * database, and deleted options are not filtered.
     */
    @Select("select name,value from sys_dict_option where pid =#{param1}")
    List<Map<String, Object>> allOptionsList(String id);

    /**
     * 查询字典项名称集合
     * @param id
     * @return
     */
    @Select("select name from sys_dict_option where pid =#{param1}")
    List<String> allOptionsNameList(String id);

    /**
     * 通过字典id和值查字典选项
     * @param id
     * @return
     */
    @Select("select * from sys_dict_option where pid =#{param1} and value = #{param2}")
    List<DictionaryOption> getByValuePid(String id, String value);
}
