/*
 * Builds MySQL-style SQL strings with backtick-quoted identifiers and ? placeholders, and runs a
 * count query over any select. The select and sum builders read a where map whose keys are
 * "OP.field". They turn each non-empty entry into a parenthesized AND condition and append its
 * bound value to the caller's resultList in the same order as the placeholders, so that list must
 * then be bound to the statement in order. Or-groups go through the same where builder after their
 * field names are converted by toDbName. Overloads without a type argument pass defaultDbType, but
 * none of the shown builders branch on the type value.
 */
package net.renrotor.jeee.core.common;

import com.google.common.collect.Maps;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.renrotor.jeee.core.util.Db;

import org.springframework.util.StringUtils;

/**
 * SqlHelper
 * SQL帮助类
 *
 */
public class SqlHelper {
    /**
     * Dialect name passed by the short overloads; no builder in this class reads it to choose
     * different SQL.
     */
    public static String defaultDbType = "mysql";

    /**
     * 获取删除SQL
     */
    public static String getDeleteSql(String type, String tableName) {
        // Only the row id is bound, e.g. tableName "user" gives DELETE FROM `user` WHERE (`id`=?);
        String sql = "DELETE FROM `" + tableName + "` WHERE (`id`=?);";
        return sql;
    }

    /**
     * 获取删除SQL
     */
    public static String getDeleteSql(String tableName) {
        return SqlHelper.getDeleteSql(defaultDbType, tableName);
    }

    /**
     * 获取插入SQL
     */
    public static String getInsertSql(String type, String tableName, Map<String, Object> param) {
        StringBuffer s = new StringBuffer();
        StringBuffer s2 = new StringBuffer();
        // Columns and placeholders follow the map's iteration order, so values must be bound in
        // that same order; a LinkedHashMap keeps them aligned.
        for (Map.Entry<String, Object> entry : param.entrySet()) {
            s.append("`" + entry.getKey() + "`,");
            s2.append("?,");
        }
        // The trailing comma of each list is cut off. For {name, age} this gives INSERT INTO `t`
        // (`name`,`age`) VALUES (?,?). An empty map makes delete start at -1 and throw
        // StringIndexOutOfBoundsException.
        String r = "INSERT INTO `" + tableName + "` (" + s.delete(s.length() - 1, s.length()).toString() + ") VALUES (" + s2.delete(s2.length() - 1, s2.length()).toString() + ")";
        return r;
    }

    /**
     * 获取插入SQL
     */
    public static String getInsertSql(String tableName, Map<String, Object> param) {
        return SqlHelper.getInsertSql(defaultDbType, tableName, param);
    }

    /**
     * 获取批量插入SQL
     */
    public static String getBatchInsertSql(String type, String tableName, int size, List<String> fields) {
        StringBuffer s = new StringBuffer();
        List<String> values = new ArrayList<>(size);
        s.append("(");
        for (int i = 0; i < fields.size(); i++) {
            s.append("?").append(",");
        }
        s.append(")");
        // Drops the last comma, so three fields give "(?,?,?)"; with no fields "()" is left
        // unchanged.
        String value = s.toString().replace(",)", ")");
        for (int i = 0; i < size; i++) {
            values.add(value);
        }
        // The list text "[a, b]" loses its spaces, gets "(`" and "`)" around it, and each comma
        // becomes "`, `", giving (`a`, `b`). The size copies render as "(?,?), (?,?)" for size 2.
        String r = "INSERT INTO `" + tableName + "` " + fields.toString().replace(" ", "").replace("[", "(`").replace("]", "`)").replace(",", "`, `") + " VALUES " + values.toString().replace("[", "").replace("]", "");
        return r;
    }

    /**
     * 获取批量插入SQL
     */
    public static String getBatchInsertSql(String tableName, int size, List<String> fields) {
        return SqlHelper.getBatchInsertSql(defaultDbType, tableName, size, fields);
    }

    /**
     * 获取批量更新SQL
     */
    public static String getBatchUpdateSql(String type, String tableName, int size, List<String> fields) {
        // The batch insert is always built with defaultDbType rather than the type argument.
        String insert = SqlHelper.getBatchInsertSql(defaultDbType, tableName, size, fields);
        insert += " on duplicate key update ";

        StringBuffer sql = new StringBuffer();
        for (String field : fields) {
            // Column names are not backtick-quoted here: [a,b] adds "a=values(a),b=values(b)"
            // after the insert's ON DUPLICATE KEY UPDATE clause.
            sql.append(field).append("=values(").append(field).append("),");
        }
        // Removes the trailing comma; with no fields the clause stays empty.
        if (sql.length() > 2) {
            sql = sql.deleteCharAt(sql.length() - 1);
        }
        return insert + sql.toString();
    }

    /**
     * 获取批量更新SQL
     */
    public static String getBatchUpdateSql(String tableName, int size, List<String> fields) {
        return SqlHelper.getBatchUpdateSql(defaultDbType, tableName, size, fields);
    }

    /**
     * 获取更新SQL
     */
    public static String getUpdateSql(String type, String tableName, Map<String, Object> param) {
        StringBuffer s = new StringBuffer();
        for (Map.Entry<String, Object> entry : param.entrySet()) {
            s.append("`" + entry.getKey() + "`=?, ");
        }
        // Each entry adds "`k`=?, ". deleteCharAt(length-2) removes only the final comma and keeps
        // the space before WHERE. The id placeholder comes last, so bind id after the map values.
        // An empty map throws on index -2.
        return "UPDATE `" + tableName + "` SET " + s.deleteCharAt(s.length() - 2) + "WHERE (`id`=?);";
    }

    /**
     * 获取更新SQL
     */
    public static String getUpdateSql(String tableName, Map<String, Object> param) {
        return SqlHelper.getUpdateSql(defaultDbType, tableName, param);
    }

    /**
     * 查询SQL
     */
    public static String getSelectUniqueSql(String tableName) {
        return "SELECT * FROM `" + tableName + "` WHERE `id`=? LIMIT 1";
    }

    /**
     * 查询SQL
     */
    public static String getSelectSql(String type, List<Object> resultList, String tableName, String select,
                                      List<String> leftJoins, Map<String, Object> whereMap, List<LinkedHashMap<String, Object>> whereOrMaps,
                                      String extWhereSql, LinkedHashMap<String, String> orderMap) {
        StringBuffer whereSql = new StringBuffer();
        // With no select list only the main table's columns are returned, even when joins are
        // given.
        if (StringUtils.isEmpty(select)) {
            select = "`" + tableName + "`.*";
        }
        // getLeftJoinSql always returns text that starts and ends with a space, and "WHERE 1=1"
        // lets every later condition begin with " AND".
        whereSql.append("SELECT " + select + " FROM `" + tableName + "`" + getLeftJoinSql(leftJoins) + "WHERE 1=1");
        // Plain conditions are added before or-groups, which matches the order their values enter
        // resultList.
        whereSql.append(makeWhereSql(tableName, resultList, whereMap));
        whereSql.append(makeWhereOrSql(tableName, resultList, whereOrMaps));
        // Extra SQL is appended as given, and the literal text "null" is skipped. No values are
        // added to resultList for it.
        if (extWhereSql != null && extWhereSql.length() > 0 && !"null".equals(extWhereSql)) {
            whereSql.append(" ").append(extWhereSql);
        }
        return whereSql.toString() + makeOrderSql(orderMap);
    }

    /**
     * 查询SQL
     */
    public static String getSelectSql(List<Object> resultList, String tableName, String select,
                                      List<String> leftJoins, Map<String, Object> param, List<LinkedHashMap<String, Object>> whereOrMaps,
                                      String extWhereSql, LinkedHashMap<String, String> orderMap) {
        return SqlHelper.getSelectSql(defaultDbType, resultList, tableName, select, leftJoins, param, whereOrMaps, extWhereSql, orderMap);
    }

    /**
     * 查询SQL
     */
    public static String getSumSql(String type, List<Object> resultList, String tableName,
                                   List<String> leftJoins, Map<String, Object> whereMap, List<LinkedHashMap<String, Object>> whereOrMaps,
                                   String extWhereSql, String fields) {
        StringBuffer sumFields = new StringBuffer();
        // Without fields the query still returns one column, sum(0).
        if (StringUtils.isEmpty(fields)) {
            sumFields.append("sum(0)");
        } else {
            // Each field is summed under its last dotted part: "o.totalAmount" becomes
            // IFNULL(SUM(o.total_amount),0.00) AS `totalAmount`.
            String[] fieldss = fields.split(",");
            for (String field : fieldss) {
                String asName = field;
                if (asName.contains(".")) {
                    asName = asName.substring(asName.lastIndexOf(".") + 1);
                }
                sumFields.append("IFNULL(SUM(").append(toDbName(field)).append("),0.00) AS `").append(asName).append("`,");
            }
        }
        // Strips the comma after the last sum; the sum(0) form ends in ')' and is untouched.
        if (sumFields.charAt(sumFields.length() - 1) == ',') {
            sumFields.deleteCharAt(sumFields.length() - 1);
        }

        StringBuffer whereSql = new StringBuffer();
        // Same join and where assembly as getSelectSql, but no ORDER BY is added.
        whereSql.append("SELECT " + sumFields + " FROM `" + tableName + "`" + getLeftJoinSql(leftJoins) + "WHERE 1=1");
        whereSql.append(makeWhereSql(tableName, resultList, whereMap));
        whereSql.append(makeWhereOrSql(tableName, resultList, whereOrMaps));
        if (extWhereSql != null && extWhereSql.length() > 0 && !"null".equals(extWhereSql)) {
            whereSql.append(" ").append(extWhereSql);
        }
        return whereSql.toString();
    }

    /**
     * 查询SQL
     */
    public static String getSumSql(List<Object> resultList, String tableName,
                                   List<String> leftJoins, Map<String, Object> param, List<LinkedHashMap<String, Object>> whereOrMaps,
                                   String extWhereSql, String fields) {
        return SqlHelper.getSumSql(defaultDbType, resultList, tableName, leftJoins, param, whereOrMaps, extWhereSql, fields);
    }

    /**
     * 获取左联语句
     */
    private static String getLeftJoinSql(List<String> leftJoins) {
        // A null list still yields the single space that separates the table name from WHERE.
        if (leftJoins == null) {
            return " ";
        }
        StringBuffer sql = new StringBuffer(" ");
        for (String leftJoin : leftJoins) {
            sql.append(leftJoin).append(" ");
        }
        return sql.toString();
    }

    /**
     * 构造分页SQL
     */
    public static String getPageSql(String type, String sql, List<Object> paramList, Integer offset, Integer limit) {
        //偏移不小于0
        offset = offset < 0 ? 0 : offset;

        // A negative offset has already been raised to 0, so offset -5 and limit 10 append " LIMIT
        // 0,10". A null offset fails on unboxing, and paramList is not read.
        StringBuffer sb = new StringBuffer(sql);
        sb.append(" LIMIT ").append(offset).append(",").append(limit);
        return sb.toString();
    }

    /**
     * 构造分页SQL
     */
    public static String getPageSql(String sql, List<Object> paramList, Integer offset, Integer limit) {
        return SqlHelper.getPageSql(defaultDbType, sql, paramList, offset, limit);
    }

    /**
     * 构造and or 语句
     */
    private static String makeWhereOrSql(String tableName, List<Object> resultList, List<LinkedHashMap<String, Object>> whereOrMaps) {
        StringBuffer sql = new StringBuffer();
        // Each map in the list becomes one AND-joined group, and the groups are joined with OR
        // inside one " AND (...)".
        if (whereOrMaps != null && whereOrMaps.size() > 0) {
            sql.append(" AND (");
            boolean appended = false;
            for (LinkedHashMap<String, Object> whereMap : whereOrMaps) {
                LinkedHashMap<String, Object> map = Maps.newLinkedHashMap();
                for (Map.Entry<String, Object> entry : whereMap.entrySet()) {
                    // Keys must contain a dot, or substring(0,-1) throws. "EQ.userName" is
                    // re-keyed as "EQ.user_name" before building.
                    String k1 = entry.getKey().substring(0, entry.getKey().indexOf("."));
                    String k2 = entry.getKey().substring(entry.getKey().indexOf(".") + 1);
                    map.put(k1 + "." + toDbName(k2), entry.getValue());
                }
                // The nested builder returns text starting with " AND " (5 characters), which is
                // cut so the group starts at its first "(".
                String sql0 = makeWhereSql(tableName, resultList, map);
                // Groups whose entries were all null or blank add nothing.
                if (sql0 != null && sql0.length() > 5) {
                    sql0 = sql0.substring(5);
                    sql.append(sql0).append(" OR ");
                    appended = true;
                }
            }
            //没有有效条件时不生成or语句
            if (!appended) {
                // Returning empty avoids leaving an unclosed " AND (" when no group produced a
                // condition.
                return "";
            }
            // Deletes " OR" from the trailing " OR ", keeps its last space, and then closes the
            // parenthesis.
            sql.delete(sql.length() - 4, sql.length() - 1);
            sql.append(")");
        }
        return sql.toString();
    }

    /**
     * 构造Where语句
     */
    private static String makeWhereSql(String tableName, List<Object> resultList, Map<String, Object> whereMap) {
        StringBuffer whereSql = new StringBuffer();//where语句
        // The operator prefix before the first dot is matched case-insensitively, and the rest is
        // the field. "EQ.u.name" gives operator EQ and field "u.name". A prefix that matches no
        // operator is skipped.
        for (Map.Entry<String, Object> entry : whereMap.entrySet()) {
            String k1 = entry.getKey().substring(0, entry.getKey().indexOf("."));
            String k2 = entry.getKey().substring(entry.getKey().indexOf(".") + 1);

            //忽略空
            if (entry.getValue() == null || (entry.getValue() instanceof String && entry.getValue().toString().trim().length() == 0)) {
                // Null values and whitespace-only strings are dropped with no placeholder, so
                // optional filters can be passed empty.
                continue;
            } else if ("EQ".equalsIgnoreCase(k1)) {
                whereSql.append(" AND (" + makeWhereSql(tableName, k2, resultList, "=", entry.getValue()) + ")");
            } else if ("LIKE".equalsIgnoreCase(k1)) {
                whereSql.append(" AND (" + makeWhereSql(tableName, k2, resultList, "LIKE", entry.getValue()) + ")");
            } else if ("NE".equalsIgnoreCase(k1)) {
                whereSql.append(" AND (" + makeWhereSql(tableName, k2, resultList, "!=", entry.getValue()) + ")");
            } else if ("LT".equalsIgnoreCase(k1)) {
                whereSql.append(" AND (" + makeWhereSql(tableName, k2, resultList, "<", entry.getValue()) + ")");
            } else if ("GT".equalsIgnoreCase(k1)) {
                whereSql.append(" AND (" + makeWhereSql(tableName, k2, resultList, ">", entry.getValue()) + ")");
            } else if ("LE".equalsIgnoreCase(k1)) {
                whereSql.append(" AND (" + makeWhereSql(tableName, k2, resultList, "<=", entry.getValue()) + ")");
            } else if ("GE".equalsIgnoreCase(k1)) {
                whereSql.append(" AND (" + makeWhereSql(tableName, k2, resultList, ">=", entry.getValue()) + ")");
            } else if ("IN".equalsIgnoreCase(k1)) {
                whereSql.append(" AND (" + makeWhereSql(tableName, k2, resultList, "IN", entry.getValue()) + ")");
            } else if ("NOTIN".equalsIgnoreCase(k1.replace(" ", ""))) {
                whereSql.append(" AND (" + makeWhereSql(tableName, k2, resultList, "NOT IN", entry.getValue()) + ")");
            }
        }
        return whereSql.toString();
    }

    /**
     * 构造Where语句
     */
    private static String makeWhereSql(String tableName, String fieldName, List<Object> resultList, String eq, Object value) {
        StringBuffer whereSql = new StringBuffer();
        // Backticks inside the name are doubled before quoting. A dot splits it into table and
        // column, e.g. "u.name" becomes `u`.`name`.
        fieldName = "`" + fieldName.replace("`", "``") + "`";
        fieldName = fieldName.replace(".", "`.`");
        // A field without a dot is qualified with the main table, e.g. "name" becomes `t`.`name`.
        if (!fieldName.contains(".")) {
            fieldName = "`" + tableName + "`." + fieldName;
        }
        if ("like".equalsIgnoreCase(eq)) {
            // The value is wrapped in % on both sides, so "ab" matches any text containing ab;
            // callers pass it without wildcards.
            resultList.add("%" + value + "%");
            whereSql.append(fieldName + " " + eq + " ? ");
        } else if ("in".equalsIgnoreCase(eq) || "not in".equalsIgnoreCase(eq)) {
            // Arrays are cast to Object[], so only arrays of reference types are accepted here.
            if (value.getClass().isArray()) {
                Object[] values = (Object[]) value;
                if (values.length > 0) {
                    whereSql.append(fieldName + " " + eq + " (");
                    for (Object v : values) {
                        resultList.add(v);
                        whereSql.append("?,");
                    }
                    // Removes the last comma; the closing parenthesis is added once after the
                    // branches.
                    whereSql.deleteCharAt(whereSql.length() - 1);
                } else {
                    // An empty collection becomes "(1=1)", so an empty IN or NOT IN filter adds no
                    // restriction and binds nothing.
                    whereSql.append("(1=1");
                }
            } else if (value instanceof List) {
                List<Object> values = (List<Object>) value;
                if (values.size() > 0) {
                    whereSql.append(fieldName + " " + eq + " (");
                    for (Object v : values) {
                        resultList.add(v);
                        whereSql.append("?,");
                    }
                    whereSql.deleteCharAt(whereSql.length() - 1);
                } else {
                    whereSql.append("(1=1");
                }
            } else {
                // A value that is neither an array nor a List is treated like an empty collection.
                whereSql.append("(1=1");
            }
            whereSql.append(")");
        } else {
            // Every other operator binds the value unchanged under one placeholder.
            resultList.add(value);
            whereSql.append(fieldName + " " + eq + " ? ");
        }
        return whereSql.toString();
    }

    /**
     * 构造Order语句
     */
    public static String makeOrderSql(LinkedHashMap<String, String> orderMap) {
        // A null map adds no ordering; an empty map yields "" through the deletion below.
        if (orderMap == null) {
            return "";
        }
        StringBuffer orderSql = new StringBuffer();//order语句
        orderSql.append(" ");
        for (Map.Entry<String, String> entry : orderMap.entrySet()) {
            // Only asc or desc values in any case are kept, and a null value throws. A key must
            // pass checkSqlCol, is converted by toDbName, and is quoted without a table prefix.
            if ("asc".equals(entry.getValue().toLowerCase()) || "desc".equals(entry.getValue().toLowerCase())) {
                if (checkSqlCol(entry.getKey())) {
                    orderSql.append("`");
                    orderSql.append(toDbName(entry.getKey()));
                    orderSql.append("`");
                    orderSql.append(" ");
                    orderSql.append(entry.getValue());
                    orderSql.append(",");
                }
            }
        }
        // Removes the trailing comma. If no entry was accepted it removes the leading space
        // instead, so the length is 0 and no ORDER BY is added. {"createTime":"DESC"} gives "
        // ORDER BY `create_time` DESC".
        orderSql.deleteCharAt(orderSql.length() - 1);
        if (orderSql.length() > 0) {
            orderSql.insert(0, " ORDER BY");
        }

        return orderSql.toString();
    }

    /**
     * 获取count语句
     */
    public static int getCount(final String sql, final Connection connection, final List<Object> valueList) throws SQLException {
        // Wrapping the query as a derived table named _tab lets joins, grouping or limits be
        // counted as they are.
        String countSql = "SELECT COUNT(0) FROM (" + sql + ") _tab";
        long t1 = System.currentTimeMillis();
        Connection conn = connection;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = conn.prepareStatement(countSql);
            int i = 0;
            if (valueList != null) {
                // Placeholders are bound 1-based in list order, which must match the ? order in
                // sql.
                for (Object obj : valueList) {
                    i++;
                    if (obj == null) {
                        // A null value is bound through setString.
                        ps.setString(i, null);
                    } else if (obj instanceof String) {
                        ps.setString(i, (String) obj);
                    } else if (obj instanceof Integer) {
                        ps.setInt(i, (Integer) obj);
                    } else if (obj instanceof Long) {
                        ps.setLong(i, (Long) obj);
                    } else if (obj instanceof Date) {
                        // A java.util.Date is bound as a java.sql.Date built from its millisecond
                        // time.
                        ps.setDate(i, new java.sql.Date(((Date) obj).getTime()));
                    } else if (obj instanceof java.sql.Date) {
                        ps.setDate(i, (java.sql.Date) obj);
                    } else {
                        ps.setObject(i, obj);
                    }
                }
            }
            rs = ps.executeQuery();
            int count = 0;
            // A query returning no row counts as 0.
            if (rs.next()) {
                count = rs.getInt(1);
            }
            long t2 = System.currentTimeMillis();
            // Prints the count, the SQL, the values and the elapsed milliseconds to standard
            // output.
            System.out.println("AutoCountSql:(" + count + ")<== " + countSql + "|" + valueList + "  耗时:" + (t2 - t1) + "ms");
            return count;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (ps != null) {
                ps.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * 获取count语句
     */
    public static int getCount(final String sql, final List<Object> valueList) {
        try {
            // If any step throws, the trace is printed and 0 is returned, so 0 can mean either no
            // rows or a failure.
            Connection conn = Db.getConnection();
            int c = getCount(sql, conn, valueList);
            Db.close(conn);
            return c;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 检查字段注入
     */
    public static Boolean checkSqlCol(String sql) {
        // The text is lowercased and rejected if it contains a space, comma, backtick, quote, "="
        // or "select". "createTime" passes, but "id desc" and "selected" fail. Null is checked as
        // "" and passes.
        String[] no = new String[]{" ", ",", "`", "'", "=", "select"};
        sql = sql == null ? "" : sql;
        sql = sql.toLowerCase();
        for (String s : no) {
            if (sql.contains(s)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 下划线转驼峰
     */
    public static String toJavaName(String n, String q) {
        // "USER_NAME" is split into user and name and each part is capitalised. With q empty the
        // first letter is lowered, giving "userName"; with q "get" it gives "getUserName". An
        // empty part, as from a double or leading underscore, throws.
        n = n.toLowerCase();
        String[] ss = n.split("_");
        n = "";
        for (int i = 0; i < ss.length; i++) {
            String s = ss[i];
            n += s.substring(0, 1).toUpperCase() + s.substring(1);
        }
        if (StringUtils.isEmpty(q)) {
            n = n.substring(0, 1).toLowerCase() + n.substring(1);
        } else {
            n = q + n;
        }
        return n;
    }

    /**
     * 驼峰转下划线
     */
    public static String toDbName(String n) {
        // Each uppercase letter becomes "_" plus its lowercase form, and all other characters,
        // including dots, are kept: "userName" gives "user_name", "u.userName" gives
        // "u.user_name", and "URL" gives "_u_r_l".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < n.length(); i++) {
            if (Character.isUpperCase(n.charAt(i))) {
                sb.append("_").append(Character.toLowerCase(n.charAt(i)));
            } else {
                sb.append(n.charAt(i));
            }
        }
        return sb.toString();
    }
}
