/*
 * Keeps one counter row per key in bill_no; callers read it with findOne and then either advance
 * it with addNo or overwrite it with updateNo.
 */
package net.renrotor.jeee.admin.dao;

import java.util.Map;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;
import org.springframework.stereotype.Repository;

/**
 * 流水号
 */
@Repository
public interface BillNoDao {

    @Insert("INSERT INTO `bill_no` (`id`,`key`, `count`) VALUES (#{param1}, #{param2}, #{param3})")
    int insert(String id, String key, int count);

    @Select("SELECT * FROM bill_no WHERE `key`=#{param1} LIMIT 1")
    Map<String, Object> findOne(String key);

    /**
     * Increments inside the database, so concurrent calls do not lose updates; returns 0 when no
     * row has the key.
     */
    @Update("UPDATE `bill_no` SET `count`=`count`+1 WHERE (`key`=#{param1})")
    int addNo(String key);

    @Update("UPDATE `bill_no` SET `count`=#{param2} WHERE (`key`=#{param1})")
    int updateNo(String key, String count);
}
