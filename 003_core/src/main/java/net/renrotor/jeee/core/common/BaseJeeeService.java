/*
 * Generic service bound to a dao type D and an entity type T. It stamps the audit fields with the
 * logged-in user before delegating to the dao's auto methods, and it runs raw SQL and table
 * records through dao.execSql and dao.querySql. edit resolves the table name from the JeeeTable
 * annotation on T, which it reads from the subclass's generic superclass. The batch record methods
 * first check that every record shares one table and one field layout, then send the records in
 * chunks of 1000. batchSave splits entities into inserts and updates by whether the id is empty.
 */
package net.renrotor.jeee.core.common;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.renrotor.jeee.core.annotation.JeeeTable;
import net.renrotor.jeee.core.util.Db;
import net.renrotor.jeee.core.util.ExceptionUtils;
import net.renrotor.jeee.core.util.ID;
import net.renrotor.jeee.core.util.Record;
import net.renrotor.jeee.core.util.Reflections;

import org.apache.shiro.SecurityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * 业务基类
 */
public abstract class BaseJeeeService<D extends JeeeDao<T>, T extends BaseJeeeEntity<T>> extends JeeeFoundation {

    /**
     * Per-instance logger named after the concrete service class.
     */
    protected Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * 持久层对象
     */
    @Autowired
    protected D dao;

    /**
     * 获取当前登录用户ID
     *
     * @return
     */
    public String getLoginUserId() {
        // Falls back to "system" when there is no principal. Any exception from Shiro, such as no
        // security manager being available, is swallowed, so the method always returns a value.
        String userId = "system";
        try {
            if (SecurityUtils.getSubject().getPrincipal() != null) {
                userId = SecurityUtils.getSubject().getPrincipal().toString();
            }
        } catch (Exception e) {

        }
        return userId;
    }

    public abstract T get(String id);

    public abstract T get(T entity);

    public abstract Page<T> findPage(Page<T> page, T entity);

    public abstract List<T> findList(T entity);

    public abstract void save(T entity);

    public abstract void delete(String... ids);

    /**
     * 根据字段条件删除表数据
     *
     * @param table    表名
     * @param property 字段
     * @param value    值
     */
    @Transactional
    public void deleteByTable(String table, String property, Object value) {
        dao.deleteByTable(table, property, value);
    }

    @Transactional(readOnly = true)
    public T autoGet(T entity) {
        return dao.autoGet(entity);
    }

    @Transactional(readOnly = true)
    public List<T> autoQuery(T entity) {
        return dao.autoQuery(entity);
    }

    @Transactional
    public int autoSave(T entity) {
        String userId = getLoginUserId();

        // An empty id means a new row: it gets a fresh uuid and both creator and updater stamps.
        // The two new Date() calls can differ slightly.
        if (StringUtils.isEmpty(entity.getId())) {
            entity.setId(ID.uuid());
            entity.setCreateBy(userId);
            entity.setUpdateBy(userId);
            entity.setCreateDate(new Date());
            entity.setUpdateDate(new Date());

            return dao.autoAdd(entity);
        } else {
            entity.setUpdateBy(userId);
            entity.setUpdateDate(new Date());

            // Existing rows get only the updater and update date stamps; createBy and createDate
            // are left as they are.
            return dao.autoUpdateNotNull(entity);
        }
    }

    @Transactional
    public void autoDeleteById(T entity) {
        dao.autoDeleteById(entity);
    }

    @Transactional
    public Map<String, Object> autoSum(T entity, String fields) {
        // Calls setSumFields through reflection; dao.autoSum then reads that value from the same
        // entity, which stays changed after the call.
        Reflections.invokeSetter(entity, "sumFields", fields);
        return dao.autoSum(entity);
    }

    /**
     * 事件修改
     *
     * @param id    主键
     * @param field 字段
     * @param value 值
     */
    @Transactional
    public int edit(String id, String field, Object value) {
        // The field name is validated before it is turned into a column name for the update.
        if (!SqlHelper.checkSqlCol(field)) {
            ExceptionUtils.throwProjectException("非法字符串:" + field);
        }

        // Index 1 is T in BaseJeeeService<D, T>. This works only when the concrete service extends
        // this class directly with actual type arguments.
        Class<T> entityClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[1];
        if (!entityClass.isAnnotationPresent(JeeeTable.class)) {
            ExceptionUtils.throwProjectException("无法获取calss:[" + entityClass + "]的表名");
        }
        JeeeTable tab = entityClass.getAnnotation(JeeeTable.class);
        String table = tab.value();

        // For example, edit("42","name","x") yields a row holding "id" mapped to "42" and the
        // converted column name of "name" mapped to "x".
        Map<String, Object> row = new HashMap<>();
        row.put("id", id);
        row.put(SqlHelper.toDbName(field), value);
        return updateRecord(new Record(table, row));
    }

    /*-------- 原生sql操作 ----------*/
    @Transactional
    public int execSql(String sql, Object... paras) {
        return dao.execSql(sql, paras);
    }

    @Transactional(readOnly = true)
    public List<Record> querySql(String sql, Object... paras) {
        List<Map<String, Object>> list = dao.querySql(sql, paras);
        // 该方法不能返回null，这里处理一下
        if (list.size() == 1 && list.get(0) == null) {
            return new ArrayList<>();
        }
        return Db.toRecords(list);
    }

    /*-------- 记录操作 ----------*/
    public int updateRecord(Record record) {
        if (StringUtils.isEmpty(record.getTable())) {
            ExceptionUtils.throwProjectException("无法获取记录的表名");
        }
        // The id is read first and appended after the other values, so it binds as the last
        // parameter of the update statement.
        String id = record.getString("id");
        record.toMap().remove("id");
        String sql = SqlHelper.getUpdateSql(record.getTable(), record.toMap());
        List<Object> values = record.getValues();
        values.add(id);
        return dao.execSql(sql, values.toArray());
    }

    public int batchUpdateRecord(List<Record> records) {
        // Records are sent 1000 at a time, so each statement carries at most 1000 records' values.
        int batchSize = 1000;
        if (records == null || records.size() == 0) {
            return 0;
        }
        List<String> tables = new ArrayList<>();
        List<String> fieldCount = new ArrayList<>();
        for (Record record : records) {
            // Records with a null or empty table are not counted. If none has a table, the
            // "无法获取表名" branch is taken.
            if (!tables.contains(record.getTable())) {
                if (record.getTable() != null && record.getTable().length() > 0) {
                    tables.add(record.getTable());
                }
            }

            // Layouts are compared by the string form of the name list, so the same names in a
            // different order count as a different layout.
            String fields = record.getNames().toString();
            if (!fieldCount.contains(fields)) {
                fieldCount.add(fields);
            }
        }
        if (tables.size() == 0) {
            ExceptionUtils.throwProjectException("无法获取表名");
        }
        if (tables.size() > 1) {
            ExceptionUtils.throwProjectException("表名不一致");
        }
        if (fieldCount.size() > 1) {
            ExceptionUtils.throwProjectException("字段不一致");
        }

        // 获取table
        String table = tables.get(0);

        int c = 0;
        List<Object> values = new ArrayList<>();
        List<Record> recordList = new ArrayList<>();
        // 执行循环
        for (Record record : records) {
            // The records and their values are gathered until the batch is full. For example, 2500
            // records run as 1000, 1000 and then 500.
            if (recordList.size() < batchSize) {
                recordList.add(record);
                values.addAll(record.getValues());
                continue;
            }

            // A full batch is flushed when the next record arrives, and that record starts the new
            // batch.
            String sql = SqlHelper.getBatchUpdateSql(table, recordList.size(), recordList.get(0).getNames());
            c += execSql(sql, values.toArray());

            recordList.clear();
            values.clear();
            recordList.add(record);
            values.addAll(record.getValues());
        }

        // Flushes the remainder; with exactly 1000 records this is the only execSql call.
        if (recordList.size() > 0) {
            String sql = SqlHelper.getBatchUpdateSql(table, recordList.size(), recordList.get(0).getNames());
            c += execSql(sql, values.toArray());
        }
        // This is the sum of the counts returned by every batch statement.
        return c;
    }

    public int insertRecord(Record record) {
        if (StringUtils.isEmpty(record.getTable())) {
            ExceptionUtils.throwProjectException("无法获取记录的表名");
        }
        String sql = SqlHelper.getInsertSql(record.getTable(), record.toMap());
        return dao.execSql(sql, record.getValues().toArray());
    }

    public int batchInsertRecord(List<Record> records) {
        // Same batching and checks as batchUpdateRecord, but using insert SQL.
        int batchSize = 1000;
        if (records == null || records.size() == 0) {
            return 0;
        }
        List<String> tables = new ArrayList<>();
        List<String> fieldCount = new ArrayList<>();
        for (Record record : records) {
            // Records with an empty table are ignored here, the same as in the update path.
            if (!tables.contains(record.getTable())) {
                if (record.getTable() != null && record.getTable().length() > 0) {
                    tables.add(record.getTable());
                }
            }

            String fields = record.getNames().toString();
            if (!fieldCount.contains(fields)) {
                fieldCount.add(fields);
            }
        }
        if (tables.size() == 0) {
            ExceptionUtils.throwProjectException("无法获取表名");
        }
        if (tables.size() > 1) {
            ExceptionUtils.throwProjectException("表名不一致");
        }
        if (fieldCount.size() > 1) {
            ExceptionUtils.throwProjectException("字段不一致");
        }

        // 获取table
        String table = tables.get(0);

        int c = 0;
        List<Object> values = new ArrayList<>();
        List<Record> recordList = new ArrayList<>();
        // 执行循环
        for (Record record : records) {
            // 1000 records per statement. For example, 1001 records give one statement of 1000 and
            // one of 1.
            if (recordList.size() < batchSize) {
                recordList.add(record);
                values.addAll(record.getValues());
                continue;
            }

            String sql = SqlHelper.getBatchInsertSql(table, recordList.size(), recordList.get(0).getNames());
            c += execSql(sql, values.toArray());

            recordList.clear();
            values.clear();
            recordList.add(record);
            values.addAll(record.getValues());
        }

        if (recordList.size() > 0) {
            String sql = SqlHelper.getBatchInsertSql(table, recordList.size(), recordList.get(0).getNames());
            c += execSql(sql, values.toArray());
        }
        return c;
    }

    /**
     * list must not be null. Each entity gets its own Date, shared between its create and update
     * stamps.
     */
    public int batchSave(List<T> list) {
        List<T> addList = new ArrayList<>(); //新增列表
        List<T> updateList = new ArrayList<>(); //修改列表

        String userId = getLoginUserId();
        for (T t : list) {
            Date date = new Date();
            if (StringUtils.isEmpty(t.getId())) {
                t.setId(ID.uuid());
                t.setCreateBy(userId);
                t.setUpdateBy(userId);
                t.setCreateDate(date);
                t.setUpdateDate(date);

                addList.add(t);
            } else {
                t.setUpdateBy(userId);
                t.setUpdateDate(date);
                t.setUpdateDate(date);

                updateList.add(t);
            }
        }

        // An empty list returns 0 straight away, so a batch with only new entities or only
        // existing ones still works.
        int addCount = batchInsertRecord(Db.toRecords(addList));
        int updateCount = batchUpdateRecord(Db.toRecords(updateList));
        return addCount + updateCount;
    }

}
