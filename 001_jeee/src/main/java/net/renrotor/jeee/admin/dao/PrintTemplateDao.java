/*
 * Maintains print templates and offers a generic single-column update by id.
 */
package net.renrotor.jeee.admin.dao;

import net.renrotor.jeee.admin.entity.PrintTemplate;
import net.renrotor.jeee.core.common.JeeeDao;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Update;

/**
 * 打印模板
 */
public interface PrintTemplateDao extends JeeeDao<PrintTemplate> {

    @Update("update print_template set has_upload=#{value} where id=#{id}")
    void setHasUpload(@Param("id") String id, @Param("value") Integer value);

    /**
     * Table and column names are pasted into the SQL as text through ${}, while the value and the
     * id are bound as parameters.
     */
    @Update("UPDATE `${param1}` SET `${param2}`=#{param3} WHERE (`id`=#{param4});")
    int updateOnValueById(String tableName, String removeFlag, Object props, Object details);
}
