/*
 * Rewrites MyBatis statements whose SQL starts with "auto:" just before they are prepared, turning
 * a command name plus a parameter object into real SQL with positional values. intercept hands the
 * command, the parameter object and the Configuration to makeSql. makeSql picks the command, reads
 * column values through paramToMap or query conditions through paramToQueryMap, flattens them with
 * paramToList and lets SqlHelper build the text. intercept then swaps the BoundSql text, its
 * parameter mappings and the ParameterHandler's parameter object together, so the i-th value binds
 * to the i-th placeholder. Field metadata is cached per class name in two static maps shared by
 * all instances.
 */
package net.renrotor.jeee.core.common;

import com.google.common.collect.Lists;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.renrotor.jeee.core.annotation.JeeeCol;
import net.renrotor.jeee.core.annotation.JeeeTable;
import net.renrotor.jeee.core.util.DateUtils;
import net.renrotor.jeee.core.util.ExceptionUtils;
import net.renrotor.jeee.core.util.Reflections;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.binding.MapperMethod;
import org.apache.ibatis.executor.parameter.ParameterHandler;
import org.apache.ibatis.executor.statement.BaseStatementHandler;
import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.session.Configuration;

/**
 * MyBatis Interceptor.
 */
@Intercepts({@Signature(type = StatementHandler.class, method = "prepare", args = {Connection.class, Integer.class})})
public class JeeeBatisInterceptor implements Interceptor {

    /**
     * 拦截方法
     */
    public Object intercept(Invocation invocation) throws Throwable {

        // The target is the handler whose prepare call matched the @Intercepts signature; its
        // "delegate" field is read below to reach the MappedStatement, and through it the
        // Configuration.
        StatementHandler statementHandler = (StatementHandler) invocation.getTarget();

        ParameterHandler parameterHandler = statementHandler.getParameterHandler();

        BoundSql boundSql = statementHandler.getBoundSql();
        BaseStatementHandler delegate = (BaseStatementHandler) Reflections.getFieldValue(statementHandler, "delegate");
        MappedStatement mappedStatement = (MappedStatement) Reflections.getFieldValue(delegate, "mappedStatement");

        // Trimming lets leading whitespace still match the prefix; makeSql compares the whole
        // trimmed string ignoring case, so an unknown "auto:" command becomes empty SQL.
        String sql = boundSql.getSql().trim();

        //判断是替换语句
        if (sql.toLowerCase().startsWith("auto:")) {
            // Passing the Configuration lets the auto:query path open its own connection to count
            // rows before paging.
            Object[] obj = makeSql(sql, parameterHandler.getParameterObject(), mappedStatement.getConfiguration());
            //替换sql
            sql = (String) obj[0];
            List<Object> valueList = (List<Object>) obj[1];

            //实际SQL打印出来
            System.out.println("AutoSql:" + sql + "|" + valueList);

            //替换sql
            Reflections.setFieldValue(boundSql, "sql", sql);

            //替换ParameterMap
            List<ParameterMapping> parameterMappings = new ArrayList<ParameterMapping>();
            // Each value is stored under "0".."n-1" and "param1".."paramN"; each mapping's
            // property is String.valueOf(i), so for values [a, b] the map holds {"0":a,
            // "param1":a, "1":b, "param2":b} and mappings "0","1" bind a then b.
            MapperMethod.ParamMap<Object> paramMap = new MapperMethod.ParamMap<Object>();
            for (int i = 0; i < valueList.size(); i++) {
                Object value = valueList.get(i);
                paramMap.put(String.valueOf(i), value);
                paramMap.put("param" + (i + 1), value);
                // A null value has no runtime class, so its mapping is declared as Object.
                Class<?> cls = Object.class;
                if (value != null) {
                    cls = valueList.get(i).getClass();
                }
                ParameterMapping.Builder build = new ParameterMapping.Builder(mappedStatement.getConfiguration(), String.valueOf(i), (Class) cls);
                parameterMappings.add(build.build());
            }
            // The parameter object and the mappings are replaced together, because each mapping's
            // property is looked up in this map when the statement is bound.
            Reflections.setFieldValue(parameterHandler, "parameterObject", paramMap);
            Reflections.setFieldValue(boundSql, "parameterMappings", parameterMappings);
        }
        //放行，继续执行原方法
        return invocation.proceed();
    }

    /**
     * 包装target对象， 为了实现拦截器功能， 可以通过Plugin类的wrap()方法实现
     */
    public Object plugin(Object target) {
        // Plugin.wrap proxies only targets whose type appears in the @Intercepts signature, here
        // StatementHandler; other objects come back unchanged.
        return Plugin.wrap(target, this);
    }

    /**
     * 设置属性参数
     */
    public void setProperties(Properties properties) {

    }

    /**
     * SQL转换
     *
     * @param autoSql 需要替换的命令语句
     * @return 最终的命令语句及参数值列表
     */
    public Object[] makeSql(String autoSql, Object paramEntity) {
        // With no Configuration the auto:query path skips the row count, so a paged query reports
        // a count of 0.
        return makeSql(autoSql, paramEntity, null);
    }

    /**
     * SQL转换
     *
     * @param autoSql 需要替换的命令语句
     * @return 最终的命令语句及参数值列表
     */
    public Object[] makeSql(String autoSql, Object paramEntity, Configuration configuration) {
        // Slot 0 holds the final SQL string and slot 1 the List of values in placeholder order.
        Object[] returns = new Object[2];

        // paramEntity must be non-null, since getClass is called on it before any null check.
        JeeeTable table = paramEntity.getClass().getAnnotation(JeeeTable.class);
        String tableName = null;
        // A ParamMap, as passed for the raw "auto:sql:*" commands, needs no table and leaves
        // tableName null; any other parameter must carry a non-empty JeeeTable value or a project
        // exception is thrown.
        if (!(paramEntity instanceof MapperMethod.ParamMap)) {
            if (table == null) {
                ExceptionUtils.throwProjectException("无法获取表名");
            }
            tableName = table.value();
            if (tableName == null || tableName.length() == 0) {
                ExceptionUtils.throwProjectException("无法获取表名");
            }
        }

        Map<String, Object> param = null;
        Object id = null;
        // 生成的SQL
        String sql = autoSql;

        List<Object> valueList = new ArrayList<Object>();

        // 默认替换方法
        if ("auto:insert".equalsIgnoreCase(sql)) {    // 添加新记录
            // Insert skips null fields unless their column sets updateNull.
            param = paramToMap(paramEntity);
            valueList = paramToList(param);
            sql = SqlHelper.getInsertSql(tableName, param);
        } else if ("auto:updateNotNull".equalsIgnoreCase(sql)) { // 更新（忽略空值）
            // The "id" entry is taken out of the column map and appended last, so it follows the
            // SET values; for id 7, name "a" and a null age this gives values ["a", 7].
            param = paramToMap(paramEntity);
            id = param.get("id");
            param.remove("id");
            valueList = paramToList(param);
            valueList.add(id);
            sql = SqlHelper.getUpdateSql(tableName, param);
        } else if ("auto:update".equalsIgnoreCase(sql)) {    // 更新记录
            // notNull=false keeps every JeeeCol field, so null values are written as well.
            param = paramToMap(paramEntity, false);
            id = param.get("id");
            param.remove("id");
            valueList = paramToList(param);
            valueList.add(id);
            sql = SqlHelper.getUpdateSql(tableName, param);
        } else if ("auto:deleteById".equalsIgnoreCase(sql)) {    // 根据ID删除
            valueList = new ArrayList<Object>();
            // The id is read straight from the "id" field rather than through a getter.
            valueList.add(Reflections.getFieldValue(paramEntity, "id"));
            sql = SqlHelper.getDeleteSql(tableName);
        } else if ("auto:query".equalsIgnoreCase(sql)) {    // 查询列表  查询方法的sqlMap（自定义加的sql条件集合）参数
            // Column conditions from the entity come first, then whereMap entries are appended to
            // the same ordered map.
            param = paramToQueryMap(paramEntity);
            LinkedHashMap<String, Object> whereMap = (LinkedHashMap) Reflections.invokeGetter(paramEntity, "whereMap");
            if (whereMap != null) {
                for (Map.Entry<String, Object> entry : whereMap.entrySet()) {
                    // A whereMap key is split at its first dot into operator and field name, and
                    // only the field part goes through toDbName; a key without a dot makes
                    // substring throw.
                    String contrast = entry.getKey().substring(0, entry.getKey().indexOf("."));
                    String name = entry.getKey().substring(entry.getKey().indexOf(".") + 1);
                    param.put(contrast + "." + SqlHelper.toDbName(name), entry.getValue());
                }
            }

            //添加嵌套sql
            List<LinkedHashMap<String, Object>> whereOrMaps = (List<LinkedHashMap<String, Object>>) Reflections.invokeGetter(paramEntity, "whereOrMaps");


            // This list is handed to getSelectSql and returned as the bound values, so whatever
            // the builder puts in it, and in what order, is exactly what binds.
            valueList = new ArrayList<Object>();
            LinkedHashMap<String, String> orderMap = (LinkedHashMap<String, String>) Reflections.getFieldValue(paramEntity, "orderMap");
            List<String> joins = (List<String>) Reflections.getFieldValue(paramEntity, "joinSqls");
            String select = (String) Reflections.getFieldValue(paramEntity, "selectSql");
            String extWhereSql = (String) Reflections.getFieldValue(paramEntity, "whereSql");

            sql = SqlHelper.getSelectSql(valueList, tableName, select, joins, param, whereOrMaps, extWhereSql, orderMap);

            // The Page comes from the entity itself or its "page" field; a page size of -1 means
            // no paging, and the SQL is left unpaged.
            Page<Object> page = null;
            if (paramEntity != null) {
                page = convertParameter(paramEntity);
            }
            if (page != null && page.getPageSize() != -1) {
                long count = 0;
                try {
                    if (configuration != null) {
                        // The count runs on the unpaged SQL with a new connection from the
                        // DataSource; any failure is swallowed and leaves count at 0.
                        count = SqlHelper.getCount(sql, configuration.getEnvironment().getDataSource().getConnection(), valueList);
                    }
                } catch (Exception ignored) {
                }

                page.setCount(count);
                // Offset is (pageNo - 1) * pageSize; page 3 of size 20 skips 40 rows and takes 20.
                sql = SqlHelper.getPageSql(sql, valueList, (page.getPageNo() - 1) * page.getPageSize(), page.getPageSize());
            }
        } else if ("auto:sum".equalsIgnoreCase(sql)) {    // 查询统计  查询方法的sqlMap（自定义加的sql条件集合）参数
            // The sum path builds its conditions as auto:query does, but uses sumFields from a
            // getter and has no select list, ordering or paging.
            param = paramToQueryMap(paramEntity);
            LinkedHashMap<String, Object> whereMap = (LinkedHashMap) Reflections.invokeGetter(paramEntity, "whereMap");
            if (whereMap != null) {
                for (Map.Entry<String, Object> entry : whereMap.entrySet()) {
                    String contrast = entry.getKey().substring(0, entry.getKey().indexOf("."));
                    String name = entry.getKey().substring(entry.getKey().indexOf(".") + 1);
                    param.put(contrast + "." + SqlHelper.toDbName(name), entry.getValue());
                }
            }

            //添加嵌套sql
            List<LinkedHashMap<String, Object>> whereOrMaps = (List<LinkedHashMap<String, Object>>) Reflections.invokeGetter(paramEntity, "whereOrMaps");


            valueList = new ArrayList<Object>();
            String sumFields = (String) Reflections.invokeGetter(paramEntity, "sumFields");
            List<String> joins = (List<String>) Reflections.getFieldValue(paramEntity, "joinSqls");
            String extWhereSql = (String) Reflections.getFieldValue(paramEntity, "whereSql");
            sql = SqlHelper.getSumSql(valueList, tableName, joins, param, whereOrMaps, extWhereSql, sumFields);
        } else if ("auto:get".equalsIgnoreCase(sql)) {    // 获取单条数据
            // Like deleteById, the single id value is read from the "id" field.
            valueList = new ArrayList<Object>();
            valueList.add(Reflections.getFieldValue(paramEntity, "id"));
            sql = SqlHelper.getSelectUniqueSql(tableName);
        } else if ("auto:sql:exec".equalsIgnoreCase(sql) || "auto:sql:query".equalsIgnoreCase(sql)) {    // 执行SQL
            // For raw SQL the first mapper argument is the SQL text and the second the varargs
            // array; a null array leaves the value list empty.
            MapperMethod.ParamMap<Object> pmap = (MapperMethod.ParamMap<Object>) paramEntity;
            sql = (String) pmap.get("param1");
            Object[] vs = (Object[]) pmap.get("param2");
            if (vs != null) {
                valueList = Lists.newArrayList(vs);
            }
        } else {
            // An unrecognised command yields empty SQL with no values.
            sql = "";
        }

        returns[0] = sql;
        returns[1] = valueList;
        return returns;
    }


    /**
     * 获取对象值–Map格式（忽略空值）
     */
    private Map<String, Object> paramToMap(Object param) {
        return paramToMap(param, true);
    }

    // Keyed by class name; each entry lists, for every JeeeCol field, the annotation's attributes
    // plus the field's "name".
    private static Map<String, List<Map<String, Object>>> FIELD_CACHE = new HashMap<String, List<Map<String, Object>>>();

    /**
     * 获取对象值–Map格式
     *
     * @param notNull 是否忽略空值
     */
    private Map<String, Object> paramToMap(Object param, boolean notNull) {
        // Insertion order is kept so paramToList returns values in the same order as the map's
        // columns.
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        if (param == null) {
            return map;
        }

        // Fields of the class itself are collected first, then each superclass up to Object, so
        // inherited columns come after the subclass's own.
        if (param.getClass().isAnnotationPresent(JeeeTable.class)) {
            List<Map<String, Object>> fieldInfoList = FIELD_CACHE.get(param.getClass().getName());
            if (fieldInfoList == null) {
                List<Field> fieldsList = new ArrayList<Field>();
                Field[] fields = param.getClass().getDeclaredFields();
                for (Field field : fields) {
                    fieldsList.add(field);
                }
                for (Class<?> cls = param.getClass().getSuperclass(); cls != null; cls = cls.getSuperclass()) {
                    fields = cls.getDeclaredFields();
                    for (Field field : fields) {
                        fieldsList.add(field);
                    }
                }
                fieldInfoList = new ArrayList<Map<String, Object>>();
                for (Field field : fieldsList) {
                    if (field.isAnnotationPresent(JeeeCol.class)) {
                        JeeeCol col = field.getAnnotation(JeeeCol.class);
                        Map<String, Object> info = Reflections.annotationToMap(col);
                        info.put("name", field.getName());
                        fieldInfoList.add(info);
                    }
                }
                FIELD_CACHE.put(param.getClass().getName(), fieldInfoList);
            }
            for (Map<String, Object> fieldInfo : fieldInfoList) {
                String fieldName = (String) fieldInfo.get("name");
                // A field is dropped only when nulls are being skipped, its value is null and its
                // column does not set updateNull.
                boolean updateNull = (Boolean) fieldInfo.get("updateNull");
                Object value = Reflections.invokeGetter(param, fieldName);
                if (notNull && !updateNull) {
                    if (value != null) {
                        map.put(SqlHelper.toDbName(fieldName), value);
                    }
                } else {
                    map.put(SqlHelper.toDbName(fieldName), value);
                }
            }
        } else if (param instanceof String) {
            // A bare String parameter is taken as the id value.
            map.put("id", param);
        } else if (param instanceof MapperMethod.ParamMap) {
            MapperMethod.ParamMap<?> p = (MapperMethod.ParamMap<?>) param;
            // Each argument is assumed to sit under two keys, so size / 2 is the argument count;
            // values are re-keyed "0", "1", ... in argument order.
            for (int i = 0; i < p.size() / 2; i++) {
                Object value = p.get("param" + (i + 1));
                if (notNull) {
                    if (value != null) {
                        map.put(String.valueOf(i), value);
                    }
                } else {
                    map.put(String.valueOf(i), value);
                }
            }
        } else if (param instanceof Map) {
            Map<String, Object> p = (Map<String, Object>) param;
            for (Map.Entry<String, Object> entry : p.entrySet()) {
                if (notNull) {
                    if (entry.getValue() != null) {
                        map.put(SqlHelper.toDbName(entry.getKey()), entry.getValue());
                    }
                } else {
                    map.put(SqlHelper.toDbName(entry.getKey()), entry.getValue());
                }
            }
        }
        return map;
    }

    // Keyed "query:" plus class name; each string is the column's where() marker, a dot, then the
    // field name.
    private static Map<String, List<String>> FIELD_MAP = new HashMap<String, List<String>>();

    /**
     * 获取查询条件–Map格式
     */
    private Map<String, Object> paramToQueryMap(Object param) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        if (param == null) {
            return map;
        }

        if (param.getClass().isAnnotationPresent(JeeeTable.class)) {

            List<String> fieldList = FIELD_MAP.get("query:" + param.getClass().getName());
            if (fieldList == null) {
                List<Field> fieldsList = new ArrayList<Field>();
                Field[] fields = param.getClass().getDeclaredFields();
                for (Field field : fields) {
                    fieldsList.add(field);
                }
                for (Class<?> cls = param.getClass().getSuperclass(); cls != null; cls = cls.getSuperclass()) {
                    fields = cls.getDeclaredFields();
                    for (Field field : fields) {
                        fieldsList.add(field);
                    }
                }
                fieldList = new ArrayList<String>();
                for (Field field : fieldsList) {
                    if (field.isAnnotationPresent(JeeeCol.class)) {
                        JeeeCol yycol = field.getAnnotation(JeeeCol.class);
                        fieldList.add(yycol.where() + "." + field.getName());
                    }
                }
                FIELD_MAP.put("query:" + param.getClass().getName(), fieldList);
            }

            //如果是查询，装配where语句
            // 自定义的sql条件集合
            Map<String, Object> sqlMap = (Map<String, Object>) Reflections.invokeGetter(param, "sqlMap");
            // The sqlMap getter must return a non-null map, since its Begin and End bounds are
            // read for every field.
            for (String fieldname : fieldList) {
                // Splitting at the last dot keeps any dots inside the marker and takes the field
                // name after it.
                String contrast = fieldname.substring(0, fieldname.lastIndexOf("."));
                String name = fieldname.substring(fieldname.lastIndexOf(".") + 1);
                Object value = Reflections.invokeGetter(param, name);
                Object value1 = sqlMap.get(name + "Begin");
                Object value2 = sqlMap.get(name + "End");
                // A date-only end bound gets " 23:59:59" appended so the range covers the whole
                // day; a missing bound becomes the string "null", which is neither numeric nor
                // extended, so it stays null.
                if (DateUtils.isDate(String.valueOf(value2))) {
                    value2 = value2 + " 23:59:59";
                } else if (StringUtils.isNumeric(String.valueOf(value2))) {
                    // StringUtils.isNumeric accepts digits only, so "30" becomes a BigDecimal
                    // while "1.5" or "-3" stay strings.
                    value2 = new BigDecimal(String.valueOf(value2));
                }
                if (StringUtils.isNumeric(String.valueOf(value1))) {
                    value1 = new BigDecimal(String.valueOf(value1));
                }

                // Interval markers map to range operators: "[]" gives GE/LE, "()" GT/LT, "(]"
                // GT/LE and "[)" GE/LT; for marker "[)" with ageBegin "18" and ageEnd "30" this
                // adds GE.age=18 and LT.age=30.
                if ("[]".equals(contrast)) {

                    if (value1 != null) {
                        map.put("GE." + SqlHelper.toDbName(name), value1);
                    }
                    if (value2 != null) {
                        map.put("LE." + SqlHelper.toDbName(name), value2);
                    }

                } else if ("()".equals(contrast)) {

                    if (value1 != null) {
                        map.put("GT." + SqlHelper.toDbName(name), value1);
                    }
                    if (value2 != null) {
                        map.put("LT." + SqlHelper.toDbName(name), value2);
                    }

                } else if ("(]".equals(contrast)) {

                    if (value1 != null) {
                        map.put("GT." + SqlHelper.toDbName(name), value1);
                    }
                    if (value2 != null) {
                        map.put("LE." + SqlHelper.toDbName(name), value2);
                    }

                } else if ("[)".equals(contrast)) {

                    if (value1 != null) {
                        map.put("GE." + SqlHelper.toDbName(name), value1);
                    }
                    if (value2 != null) {
                        map.put("LT." + SqlHelper.toDbName(name), value2);
                    }

                } else {

                    // Any other marker compares against the entity's own field value and is
                    // skipped when that value is null.
                    if (value != null) {
                        map.put(contrast + "." + SqlHelper.toDbName(name), value);
                    }

                }

            }

        }
        return map;
    }

    /**
     * 获取对象值–List<Object>format
     */
    private List<Object> paramToList(Map<String, Object> param) {
        // Values are listed in the map's iteration order.
        List<Object> list = new ArrayList<Object>();
        if (param == null) {
            return list;
        }
        for (Map.Entry<String, Object> entry : param.entrySet()) {
            list.add(entry.getValue());
        }

        return list;
    }

    /**
     * 获取 Page 参数
     */
    protected static Page<Object> convertParameter(Object parameterObject) {
        // Any reflection failure, such as an entity with no "page" field, returns null and turns
        // off paging and counting.
        try {
            if (parameterObject instanceof Page) {
                return (Page<Object>) parameterObject;
            } else {
                return (Page<Object>) Reflections.getFieldValue(parameterObject, "page");
            }
        } catch (Exception e) {
            return null;
        }
    }


}
