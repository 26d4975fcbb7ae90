/*
 * Manages export configurations and their column rows, and turns query results into Excel files. A
 * configuration is found by id or by key, and its detail rows are then loaded in sort order. Only
 * rows flagged tpl become columns. Each one adds a title, a field name and an optional dict entry,
 * keyed by field plus title, which ExporterExcelUtils receives together with the data. A plain
 * string list also serves as a lookup cache for existence checks, with entries of the form
 * exist:table:field:value. loadToCache fills it from the database, and addToCache and isExistCache
 * add to it and test it using the same format.
 */
package net.renrotor.jeee.admin.service;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.renrotor.jeee.admin.dao.ExporterDao;
import net.renrotor.jeee.admin.entity.Exporter;
import net.renrotor.jeee.admin.entity.ExporterDetail;
import net.renrotor.jeee.admin.util.ExporterExcelUtils;
import net.renrotor.jeee.core.common.BaseJeeeService;
import net.renrotor.jeee.core.common.Page;
import net.renrotor.jeee.core.util.Record;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Service
@Transactional
public class ExporterService extends BaseJeeeService<ExporterDao, Exporter> {
    /**
     * Loads a configuration's detail rows by pid.
     */
    @Autowired
    private ExporterDetailService exporterDetailService;

    @Override
    public Exporter get(String id) {
        Exporter entity = new Exporter();
        entity.setId(id);
        return get(entity);
    }

    @Override
    public Exporter get(Exporter t) {
        // Fetches the header row, then attaches its detail rows sorted by sort. The pid used is
        // the id from the argument, not the id from the fetched row.
        Exporter entity = dao.autoGet(t);
        entity.setDetailList(exporterDetailService.getByPid(t.getId()));
        return entity;
    }

    //根据关键字获取导出配置及其明细
    public Exporter getByKey(String key) {
        Exporter entity = new Exporter();
        entity.setKey(key);
        // When several configurations share a key, only the first returned row is used; an empty
        // result returns null.
        List<Exporter> list = findList(entity);
        if (list.size() > 0) {
            entity = list.get(0);
            entity.setDetailList(exporterDetailService.getByPid(entity.getId()));
            return entity;
        }
        return null;
    }

    /**
     * Returns the header row only, without detail rows, unlike get(String).
     */
    public Exporter autoGet(String id) {
        Exporter entity = new Exporter();
        entity.setId(id);
        return dao.autoGet(entity);
    }

    @Override
    public Page<Exporter> findPage(Page<Exporter> page, Exporter entity) {
        entity.setPage(page);
        page.setList(dao.autoQuery(entity));
        return page;
    }

    @Override
    public List<Exporter> findList(Exporter entity) {
        return dao.autoQuery(entity);
    }

    @Override
    public void save(Exporter entity) {
        autoSave(entity);
    }

    public void delete(String[] ids) {
        for (String id : ids) {
            Exporter entity = get(id);
            if (entity != null) {
                dao.autoDeleteById(entity);
                // Detail rows are removed by pid right after the header, so a deleted
                // configuration leaves no column rows behind.
                dao.deleteByTable("sys_exporter_detail", "pid", id);
            }
        }
    }

    /**
     * 导出excel
     * <p>
     * tag 关键字
     *
     */
    public File exportXlsByList(String tag, List<?> list) {
        Exporter exporter = getByKey(tag);

        // Builds a query for this configuration's detail rows, ordered by sort ascending through
        // an insertion-ordered order map.
        ExporterDetail detailQuery = new ExporterDetail();
        LinkedHashMap<String, String> orderMap = new LinkedHashMap<>();
        orderMap.put("sort", "asc");
        detailQuery.setOrderMap(orderMap);
        detailQuery.setPid(exporter.getId());
        List<ExporterDetail> details = exporterDetailService.findList(detailQuery);

        List<String> titles = new ArrayList<>();
        List<String> fields = new ArrayList<>();
        Map<String, String> dictMap = new HashMap<>();
        for (ExporterDetail detail : details) {
            // Only rows whose tpl flag is true become columns. titles and fields stay
            // index-aligned: a row with name Gender, field sex and dict gender gives
            // titles[0]=Gender, fields[0]=sex and the dictMap key sexGender.
            if (detail.getTpl()!=null&&detail.getTpl()) {
                titles.add(detail.getName());
                fields.add(detail.getField());
                if (!StringUtils.isEmpty(detail.getDict())) {
                    dictMap.put(detail.getField() + detail.getName(), detail.getDict());
                }
            }
        }
        File file = ExporterExcelUtils.exportXls(exporter.getName(), titles, fields,  list, dictMap);
        return file;
    }

    /**
     * 导出excel
     */
    public File exportXls(Exporter exporter,   List<Record> records) {

        // Builds the columns the same way as exportXlsByList, but takes the configuration directly
        // and uses Record rows as data.
        ExporterDetail detailQuery = new ExporterDetail();
        LinkedHashMap<String, String> orderMap = new LinkedHashMap<>();
        orderMap.put("sort", "asc");
        detailQuery.setOrderMap(orderMap);
        detailQuery.setPid(exporter.getId());
        List<ExporterDetail> details = exporterDetailService.findList(detailQuery);

        List<String> titles = new ArrayList<>();
        List<String> fields = new ArrayList<>();
        Map<String, String> dictMap = new HashMap<>();
        for (ExporterDetail detail : details) {
            // Boolean.TRUE.equals treats a null tpl flag as false.
            if (Boolean.TRUE.equals(detail.getTpl())) {
                titles.add(detail.getName());
                fields.add(detail.getField());
                if (!StringUtils.isEmpty(detail.getDict())) {
                    dictMap.put(detail.getField() + detail.getName(), detail.getDict());
                }
            }
        }
        File file = ExporterExcelUtils.exportXls(exporter.getName(), titles, fields,  records, dictMap);
        return file;
    }


    /**
     * 加载需要检验的数据到缓存，可以在检验的时候使用这些数据
     *
     * @param table  表名
     * @param fields 需要检验的字段
     * @param del    删除标记字段名
     */
    public List<String> loadToCache(String  table, List<String> fields, String del) {
        // Null or empty fields return an empty list without querying.
        if (fields == null || fields.size() == 0) {
            return new ArrayList<>();
        }
        // Turns the list's text form, for example [code, name], into the column list code,name by
        // removing the brackets and spaces.
        String f = fields.toString().replace("[", "").replace("]", "").replace(" ", "");
        String where = "";
        // When a delete-flag column is given, only rows where it equals 0 are loaded.
        if (!StringUtils.isEmpty(del)) {
            where = " where " + del + " = 0";
        }
        List<Record> records = querySql("select " + f + " from " + table + " " + where);
        // Sized for one entry per field per row.
        List<String> list = new ArrayList<>(records.size() * fields.size());
        for (String field: fields) {
            for (Record record : records) {
                // Entries are grouped by field, then by row, and a missing column value becomes an
                // empty string: table t, field code and value A1 give exist:t:code:A1.
                list.add("exist:" + table + ":" + field + ":" + record.getObj(field, "").toString());
            }
        }
        return list;
    }

    /**
     * 清除数据缓存
     */
    public void clearCache(List<String> list, String table) {
        // Empties the list in place, so every holder of the same list sees it cleared.
        list.clear();
    }

    /**
     * 添加数据到缓存
     *
     * @param table 表名
     * @param field 字段名
     * @param value 字段值
     */
    public void addToCache(List<String> list, String table, String field, Object value) {
        // Null is stored as an empty string, matching what loadToCache writes for missing columns.
        value = value == null ? "" : value;
        list.add("exist:" + table + ":" + field + ":" + value.toString());
    }

    /**
     * 判断数据是否存在
     *
     * @param table     表名
     * @param field     字段名
     * @param value     字段值
     */
    public boolean isExistCache(List<String> list, String table, String field, Object value) {
        // A null list means nothing is cached, so the check returns false.
        if (list == null) {
            return false;
        }
        // The key must be built exactly as addToCache and loadToCache build it; contains compares
        // whole strings by scanning the list.
        return list.contains("exist:" + table + ":" + field + ":" + value);
    }

    /**
     * 获取到描述
     *
     * @param allRecords 所有数据
     * @param valueField 键字段
     * @param nameField  描述字段
     * @param key        传入的参数
     * @param defaultValue  默认值
     */
    private String getTableValue(List<Record> allRecords, String valueField, String nameField, String key, String defaultValue) {
        // Returns nameField from the first record whose valueField, read as a string with an empty
        // default, equals key. It returns defaultValue when no record matches.
        for (Record record : allRecords) {
            if (record.getString(valueField, "").equals(key)) {
                return record.getString(nameField, defaultValue);
            }
        }
        return defaultValue;
    }
}
