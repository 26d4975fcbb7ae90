package net.renrotor.jeee.core.common;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * Dao.
 */
public interface JeeeDao<T> {

    /**
     * 根据Id删除数据–自定义表名
     */
    @Delete("DELETE FROM `${param1}` WHERE `${param2}`=#{param3}")
    public int deleteByTable(String table, String column, Object id);

    /**
     * 根据条件更新数据–自定义表名
     */
    @Delete("UPDATE `${param1}` SET `${param2}`= #{param3} WHERE (`${param4}`=#{param5})")
    public int updateByTable(String table, String column, Object value, String whereColum, Object whereValue);

    /**
     * 新增对象
     */
    @Insert("auto:insert")
    public int autoAdd(T po);

    /**
     * 修改对象
     */
    @Update("auto:update")
    public int autoUpdate(T po);

    /**
     * 修改对象（不修改空值）
     */
    @Update("auto:updateNotNull")
    public int autoUpdateNotNull(T po);

    /**
     * 根据Id删除数据
     */
    @Delete("auto:deleteById")
    public int autoDeleteById(T t);

    /**
     * 根据id获取数据
     */
    @Select("auto:get")
    @Options(flushCache = Options.FlushCachePolicy.TRUE, useCache = false)
    public T autoGet(T t);

    /**
     * 查询列表数据
     */
    @Select("auto:query")
    @Options(flushCache = Options.FlushCachePolicy.TRUE, useCache = false)
    public List<T> autoQuery(T t);

    /**
     * 查询列表统计
     */
    @Select("auto:sum")
    public Map<String, Object> autoSum(T t);

    /**
     * 查询数据数
     */
    @Select("select count(*) FROM `${param1}` WHERE `${param2}`=#{param3}")
    public int getCount(String table, String column, Object id);


    /**
     * 执行sql
     */
    @Update("auto:sql:exec")
    public int execSql(String sql, Object... args);

    /**
     * 查询sql
     */
    @Select("auto:sql:query")
    @Options(flushCache = Options.FlushCachePolicy.TRUE, useCache = false)
    public List<Map<String, Object>> querySql(String sql, Object... args);


}
