/*
 * Static helpers run SQL against the Spring bean "dynamicDataSource" and turn results into Record
 * objects or LinkedHashMaps keyed by column label. Every query or update binds arguments
 * positionally through setParam, then closes its result set, statement and connection through
 * closeDB. The *Ds variants bracket one call between setDs and clearDs, which set and reset the
 * target held by DynamicDataSource. toRecord and toRecords map objects to Records through the
 * JeeeTable and JeeeCol annotations, and insert and update(Record) turn Records into SQL through
 * SqlHelper.
 */
package net.renrotor.jeee.core.util;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import net.renrotor.jeee.core.annotation.JeeeCol;
import net.renrotor.jeee.core.annotation.JeeeTable;
import net.renrotor.jeee.core.common.DynamicDataSource;
import net.renrotor.jeee.core.common.SqlHelper;

import org.springframework.util.StringUtils;

/**
 * 数据库操作类.
 *
 */
public class Db {
    /**
     * Looked up once, when the class is first initialized; every connection below is taken from
     * it.
     */
    private static DataSource dataSource = (DataSource) SpringUtils.getBean("dynamicDataSource");

    /**
     * The *Ds methods call this before a connection is obtained and clearDs afterwards, so the
     * selection covers exactly one query or update.
     */
    public static void setDs(String ds) {
        DynamicDataSource.setDb(ds);
    }

    public static void clearDs() {
        DynamicDataSource.clearDb();
    }

    /**
     * Returns null when the data source throws SQLException; the stack trace is printed instead of
     * rethrown.
     */
    public static Connection getConnection() {
        Connection conn = null;
        try {
            conn = dataSource.getConnection();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return conn;
    }

    public static List<Record> find(String sql, Object... paras) {
        return find((Connection) null, sql, paras);
    }

    public static List<Map<String, Object>> findList(String sql, Object... paras) {
        return findList((Connection) null, sql, paras);
    }

    /**
     * Opens a connection only when none is given, and afterwards closes the result set, the
     * statement and the connection, including one supplied by the caller, so that connection can't
     * be reused for a later call. An SQLException is rethrown as a RuntimeException keeping its
     * message and cause.
     */
    public static List<Record> find(Connection conn, String sql, Object... paras) {
        System.out.println("Sql:" + sql);
        if (conn == null) {
            conn = getConnection();
        }
        try {
            PreparedStatement perstmp = conn.prepareStatement(sql);
            setParam(perstmp, paras);
            ResultSet rs = perstmp.executeQuery();
            List<Record> list = convertRecords(rs);
            closeDB(rs, perstmp, conn);
            return list;
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * clearDs sits in finally, so the selection is reset whether the query returns or throws; any
     * exception is rethrown wrapped in a RuntimeException.
     */
    public static List<Record> findDs(String ds, String sql, Object... paras) {
        List<Record> list = new ArrayList<>();
        try {
            setDs(ds);
            list = find((Connection) null, sql, paras);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            clearDs();
        }
        return list;
    }

    /**
     * Same flow as find, except that rows stay plain maps instead of being wrapped in Record.
     */
    public static List<Map<String, Object>> findList(Connection conn, String sql, Object... paras) {
        System.out.println("Sql:" + sql);
        if (conn == null) {
            conn = getConnection();
        }
        try {
            PreparedStatement perstmp = conn.prepareStatement(sql);
            setParam(perstmp, paras);
            ResultSet rs = perstmp.executeQuery();
            List<Map<String, Object>> list = convertHashMap(rs);
            closeDB(rs, perstmp, conn);
            return list;
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public static List<Map<String, Object>> findListDs(String ds, String sql, Object... paras) {
        List<Map<String, Object>> list = new ArrayList<>();
        try {
            setDs(ds);
            list = findList((Connection) null, sql, paras);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            clearDs();
        }
        return list;
    }

    /**
     * Reads the full result and keeps only the first row; an empty result gives null.
     */
    public static Record findOne(Connection conn, String sql, Object... paras) {
        List<Record> list = find(conn, sql, paras);
        if (list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    public static Map<String, Object> findOneMap(Connection conn, String sql, Object... paras) {
        List<Map<String, Object>> list = findList(conn, sql, paras);
        if (list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * Returns the first value of the first row cast to String, or null when the query has no rows;
     * a non-String column value fails with ClassCastException.
     */
    public static String findString(String sql, Object... paras) {
        Record record = findOne(sql, paras);
        if (record == null) {
            return null;
        }
        return (String) record.getValues().get(0);
    }

    public static Record findOne(String sql, Object... paras) {
        return findOne((Connection) null, sql, paras);
    }

    public static Map<String, Object> findOneMap(String sql, Object... paras) {
        return findOneMap((Connection) null, sql, paras);
    }

    /**
     * The returned count comes only from a successful executeUpdate, because an SQLException is
     * printed and then turned into a RuntimeException with a fixed message.
     */
    public static int update(Connection conn, String sql, Object... paras) {
        System.out.println("Sql:" + sql);
        if (conn == null) {
            conn = getConnection();
        }
        int r = 0;
        try {
            PreparedStatement perstmp = conn.prepareStatement(sql);
            setParam(perstmp, paras);
            r = perstmp.executeUpdate();
            closeDB(perstmp, conn);
        } catch (SQLException e) {
            e.printStackTrace();
            ExceptionUtils.throwProjectException("sql语句执行出错");
        }
        return r;
    }

    public static int update(String sql, Object... paras) {
        return update((Connection) null, sql, paras);
    }

    /**
     * Selects ds, runs the update on a fresh connection, then clears the selection before
     * returning the affected row count.
     */
    public static int updateDs(String ds, String sql, Object... paras) {
        setDs(ds);
        int x = update((Connection) null, sql, paras);
        clearDs();
        return x;
    }

    /**
     * Binds arguments by position: param[i] goes to placeholder i + 1, so ("a", 5) sets ?1 = "a"
     * and ?2 = 5; with no arguments nothing is bound.
     */
    private static void setParam(PreparedStatement pst, Object... param) {
        int length = param.length;
        for (int i = 0; i < length; i++) {
            try {
                pst.setObject(i + 1, param[i]);
            } catch (SQLException e) {
                e.printStackTrace();
                ExceptionUtils.throwProjectException("sql语句执行出错");
            }
        }
    }

    /**
     * Closes each argument according to its JDBC type; callers pass the result set, then the
     * statement, then the connection, so children close before the connection. Nulls and other
     * types are skipped.
     */
    private static void closeDB(Object... param) {
        if (param != null) {
            try {
                for (Object obj : param) {
                    if (obj instanceof ResultSet) {
                        ((ResultSet) obj).close();
                    } else if (obj instanceof Statement) {
                        ((Statement) obj).close();
                    } else if (obj instanceof Connection) {
                        ((Connection) obj).close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each row becomes a LinkedHashMap keyed by column label (the alias when one is given), so
     * keys follow the select list; two columns with the same label leave only the later value.
     */
    private static List<Record> convertRecords(ResultSet rs) throws SQLException {
        List<Record> list = new ArrayList<>();
        ResultSetMetaData md = rs.getMetaData();
        int columnCount = md.getColumnCount();
        while (rs.next()) {
            LinkedHashMap<String, Object> rowData = new LinkedHashMap<>();
            for (int i = 1; i <= columnCount; i++) {
                rowData.put(md.getColumnLabel(i), rs.getObject(i));
            }
            Record record = new Record(rowData);
            list.add(record);
        }
        return list;
    }

    private static List<Map<String, Object>> convertHashMap(ResultSet rs) throws SQLException {
        List<Map<String, Object>> list = new ArrayList<>();
        ResultSetMetaData md = rs.getMetaData();
        int columnCount = md.getColumnCount();
        while (rs.next()) {
            LinkedHashMap<String, Object> rowData = new LinkedHashMap<>();
            for (int i = 1; i <= columnCount; i++) {
                rowData.put(md.getColumnLabel(i), rs.getObject(i));
            }
            list.add(rowData);
        }
        return list;
    }

    /**
     * Does nothing for null; otherwise delegates to closeDB.
     */
    public static void close(Connection conn) {
        if (conn != null) {
            closeDB(conn);
        }
    }

    /**
     * Runs a full select on the table only to read its metadata, mapping each column name to a
     * short Java type name with Timestamp reported as Date. When an SQLException occurs it is
     * printed and the map built so far, possibly empty, is returned.
     */
    public static Map<String, String> getMetaData(String tab) {
        Map<String, String> map = new LinkedHashMap<>();
        try {
            Connection conn = getConnection();
            Statement stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery("select * from " + tab);
            ResultSetMetaData meta = rs.getMetaData();

            String type = "";
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                type = meta.getColumnClassName(i);
                // Keeps the part after the last dot of the driver's class name:
                // "java.math.BigDecimal" becomes "BigDecimal".
                type = meta.getColumnClassName(i).substring(type.lastIndexOf(".") + 1);
                if ("Timestamp".equals(type)) {
                    type = "Date";
                }
                map.put(meta.getColumnName(i), type);
            }
            closeDB(rs, stmt, conn);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return map;
    }

    public static List<Record> toRecords(List<?> list) {
        return toRecords(null, list);
    }

    /**
     * A null list gives an empty list. Map elements are wrapped with the given table, while other
     * elements go through toRecord, which takes its table from JeeeTable and ignores this
     * argument; a null element adds a null entry.
     */
    public static List<Record> toRecords(String table, List<?> list) {
        List<Record> records = new ArrayList<>();
        if (list == null) {
            return records;
        }
        for (Object obj : list) {
            if (obj instanceof Map) {
                records.add(new Record(table, (Map) obj));
            } else {
                records.add(Db.toRecord(obj));
            }
        }
        return records;
    }

    private static Map<String, List<Field>> CLS_FIELDS = new HashMap<>();

    /**
     * Builds a Record whose table is the JeeeTable value, or null when the class has no such
     * annotation, and whose map holds only fields marked with JeeeCol.
     */
    public static Record toRecord(Object obj) {
        if (obj == null) {
            return null;
        }
        String table = null;
        if (obj.getClass().isAnnotationPresent(JeeeTable.class)) {
            JeeeTable t = obj.getClass().getAnnotation(JeeeTable.class);
            table = t.value();
        }

        // The field list is looked up by class name; when absent it is gathered by reflection
        // below.
        List<Field> fieldsList = CLS_FIELDS.get(obj.getClass().getName());
        List<String> fieldNames = new ArrayList<>();
        if (fieldsList == null) {
            fieldsList = new ArrayList<>();
            // Own declared fields come first, then each superclass up to Object; a name already
            // seen is skipped, so a subclass field hides a superclass field with the same name.
            Field[] fields = obj.getClass().getDeclaredFields();
            for (Field field : fields) {
                if (!fieldNames.contains(field.getName())) {
                    fieldsList.add(field);
                    fieldNames.add(field.getName());
                }
            }

            for (Class<?> cls = obj.getClass().getSuperclass(); cls != null; cls = cls.getSuperclass()) {
                fields = cls.getDeclaredFields();
                try {
                    for (Field field : fields) {
                        field.setAccessible(true);
                        if (!fieldNames.contains(field.getName())) {
                            fieldsList.add(field);
                            fieldNames.add(field.getName());
                        }
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }

        // Keys are converted by SqlHelper.toDbName and stored in a HashMap, so field order isn't
        // kept. One try wraps the whole loop, so an exception stops it and the record holds only
        // the fields read before it.
        Map<String, Object> map = new HashMap<>();
        try {
            for (Field field : fieldsList) {
                if (field.isAnnotationPresent(JeeeCol.class)) {
                    field.setAccessible(true);
                    map.put(SqlHelper.toDbName(field.getName()), field.get(obj));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Record(table, map);
    }

    /**
     * A record without a table name ends in a RuntimeException; otherwise SqlHelper builds the
     * statement from the record's map and the values are bound in the order getValues returns
     * them.
     */
    public static void insert(Record record) {
        if (StringUtils.isEmpty(record.getTable())) {
            ExceptionUtils.throwProjectException("无法获取记录的表名");
        }
        String sql = SqlHelper.getInsertSql(record.getTable(), record.toMap());
        Db.update(sql, record.getValues().toArray());
    }

    /**
     * The id is read, removed from the record's map before the SQL is built, and then appended
     * after the other values, so {id="a1", name="x"} is bound as ["x", "a1"].
     */
    public static int update(Record record) {
        if (StringUtils.isEmpty(record.getTable())) {
            ExceptionUtils.throwProjectException("无法获取记录的表名");
        }
        String id = record.getString("id");
        record.toMap().remove("id");
        String sql = SqlHelper.getUpdateSql(record.getTable(), record.toMap());
        List<Object> values = record.getValues();
        values.add(id);
        return Db.update(sql, values.toArray());
    }
}
