/*
 * Routing DataSource whose target is picked per thread from a ThreadLocal key, set by setDb and
 * removed by clearDb.
 */
package net.renrotor.jeee.core.common;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * 动态数据源：按线程切换，未设置时使用默认数据源
 */
public class DynamicDataSource extends AbstractRoutingDataSource {

    private static final ThreadLocal<String> DB_HOLDER = new ThreadLocal<>();

    /**
     * 切换数据源
     *
     * @param db 数据源名称，如 logging
     */
    public static void setDb(String db) {
        DB_HOLDER.set(db);
    }

    /**
     * 恢复默认数据源
     */
    public static void clearDb() {
        DB_HOLDER.remove();
    }

    @Override
    protected Object determineCurrentLookupKey() {
        // Returns null when nothing is set, which makes the routing base class use the default
        // target.
        return DB_HOLDER.get();
    }
}
