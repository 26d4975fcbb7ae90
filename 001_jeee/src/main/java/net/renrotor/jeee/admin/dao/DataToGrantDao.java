/*
 * Looks up data grants by creator whose validity window contains a given date.
 */
package net.renrotor.jeee.admin.dao;

import java.util.List;
import java.util.Map;

import net.renrotor.jeee.admin.entity.DataToGrant;
import net.renrotor.jeee.core.common.JeeeDao;

import org.apache.ibatis.annotations.Select;

/**
 * 数据授权
 */
public interface DataToGrantDao extends JeeeDao<DataToGrant> {

    /**
     * Both bounds are inclusive, and the same date parameter is compared to both the start and the
     * end.
     */
    @Select("SELECT * FROM data_to_grant WHERE grant_date_start<=#{param1} and grant_date_end>=#{param1} and create_by=#{param2}")
    List<Map<String, Object>> findUserIdByRoleId(String date, String createBy);
}
