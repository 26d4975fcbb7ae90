/*
 * Carries one page of query state: the requested page number and size, the total count and the
 * result list. It also holds ordered maps of sort directions and filter values, which
 * BaseJeeeController.page() fills from request parameters.
 */
package net.renrotor.jeee.core.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 分页对象，pageSize为-1时不分页
 */
public class Page<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * These defaults apply when the request gives no pageNo or pageSize: page 1 with 10 rows.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    private long count;
    private List<T> list = new ArrayList<>();
    /**
     * 排序：字段 -> asc/desc
     */
    private Map<String, String> orderMap = new LinkedHashMap<>();
    /**
     * 查询条件：where.操作.字段 -> 值，以及其它参数（如 字段Begin/字段End）
     */
    private Map<String, Object> sqlMap = new LinkedHashMap<>();

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public Map<String, String> getOrderMap() {
        return orderMap;
    }

    public void setOrderMap(Map<String, String> orderMap) {
        this.orderMap = orderMap;
    }

    public Map<String, Object> getSqlMap() {
        return sqlMap;
    }

    public void setSqlMap(Map<String, Object> sqlMap) {
        this.sqlMap = sqlMap;
    }
}
