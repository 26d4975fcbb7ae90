/*
 * Keeps key-to-label dictionaries in Redis. Each one is a map under "dict:" plus its name, and
 * most loads also write a JSON copy under "dict:json:" plus the name. Dictionaries come from the
 * dictionary service (loadDict) or from any table through SQL built from column names (loadTable,
 * loadTableCustom), configured by comma-separated strings of eight or nine fields. Lookups read
 * the Redis map; on a miss they reload at most once per 120 seconds per tracker key in
 * lastLoadTime, read again, then fall back to the default. The plural lookups split input on
 * commas and join the results with commas.
 */
package net.renrotor.jeee.admin.util;

import com.alibaba.druid.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.renrotor.jeee.admin.entity.Dictionary;
import net.renrotor.jeee.admin.entity.DictionaryOption;
import net.renrotor.jeee.admin.service.DictionaryOptionService;
import net.renrotor.jeee.admin.service.DictionaryService;
import net.renrotor.jeee.core.util.Db;
import net.renrotor.jeee.core.util.ExceptionUtils;
import net.renrotor.jeee.core.util.JsonUtils;
import net.renrotor.jeee.core.util.Record;
import net.renrotor.jeee.core.util.SpringUtils;

import org.springframework.core.env.Environment;

/**
 * 字典工具
 *
 */
public class DictUtils {

    /**
     * 字典相关服务
     */
    private static DictionaryService dictionaryService = SpringUtils.getBean(DictionaryService.class);
    /**
     * Used only by loadTable(String) to read the jeee.dicts list; like the two service fields, it
     * is fetched from Spring once, when the class is initialised.
     */
    private static Environment env = SpringUtils.getBean(Environment.class);
    /**
     * Used by getAllDictOptions and allOptionsNameList, which first turn a dictionary key into an
     * id through dictionaryService.
     */
    private static DictionaryOptionService dictionaryOptionService = SpringUtils.getBean(DictionaryOptionService.class);

    /**
     * 载入时间记录
     */
    private static Map<String, Long> lastLoadTime = new HashMap<>();

    //字典载入超时时间,超过这个时间还没命中缓存，就重载一次
    private static long loadTimeOut = 120;// 秒

    /**
     * 载入所有字典
     */
    public static void loadDict() {
        //从字典服务中载入
        List<Dictionary> dicts = dictionaryService.findAll();
        // Every dictionary is rebuilt in turn: its map and JSON keys are removed, the map is
        // refilled from the options and written back, then the JSON copy is written; nothing here
        // sets an expiry.
        for (Dictionary dict : dicts) {
            LinkedHashMap<String, String> map = new LinkedHashMap<>(); // 字典
            //清除原来的缓存
            clearCache(dict.getKey());
            clearCacheJson(dict.getKey());

            //载入配置
            for (DictionaryOption option : dict.getOptions()) {
                // Option value becomes the key and option name the label; the LinkedHashMap keeps
                // option order, and if two options share a value the later name replaces the
                // earlier one in the earlier position.
                map.put(option.getValue(), option.getName());
            }
            // A dictionary with no options is still written, as one entry mapping the empty string
            // to itself, so getName(dict, "") then yields "" rather than the default.
            if (map.size() == 0) {
                map.put("", "");
            }
            //存缓存
            CacheUtils.Redis().addMap("dict:" + dict.getKey(), map);

            loadDictToJson(dict.getKey(), map);
        }
    }

    /**
     * 从字典中获取label
     *
     * @param dict         字典名称
     * @param value        字典值
     * @param defaultValue 默认label
     * @return label
     */
    public static String getName(String dict, String value, String defaultValue) {
        String result = null;

        //1.从缓存中获取
        Map<String, String> map = CacheUtils.Redis().getMap("dict:" + dict);
        if (map != null) {
            result = map.get(value);//从缓存中命中数据
        }

        //2.缓存中没有，重载缓存
        if (map == null || result == null) {
            long _t = lastLoadTime.getOrDefault("all_dicts", 0L);
            if ((System.currentTimeMillis() - _t) / 1000 > loadTimeOut) {
                loadDict();
                // Stamped after loadDict returns, so the 120 s are counted from the end of the
                // reload.
                lastLoadTime.put("all_dicts", System.currentTimeMillis());
            }
            //从缓存中再次获取
            map = CacheUtils.Redis().getMap("dict:" + dict);
            if (map != null) {
                result = map.get(value);//从缓存中命中数据
            }
        }

        //3.数据库也没这个字典，返回默认label
        if (result == null) {
            return defaultValue;
        }
        return result;
    }

    /**
     * 从字典中获取label
     *
     * @param dict  字典名称
     * @param value 字典值
     * @return label
     */
    public static String getName(String dict, String value) {
        return getName(dict, value, null);
    }

    /**
     * Delegates with a null default; the three-argument form shows how missing parts appear.
     */
    public static String getNames(String dict, String value) {
        return getNames(dict, value, null);
    }

    /**
     * Splits values on commas and translates each part with getName, passing the same default.
     * Each part is appended as "," plus its label, so a missing label with a null default is
     * appended as the text "null": with 1 mapped to A and 9 absent, "1,9" gives "A,null".
     */
    public static String getNames(String dict, String values, String defaultValue) {
        if (StringUtils.isEmpty(values) || StringUtils.isEmpty(dict)) {
            return defaultValue;
        }

        String value = "";
        String[] valueArray = values.split(",");

        for (int i = 0; i < valueArray.length; i++) {
            String name = getName(dict, valueArray[i], defaultValue);
            value += "," + name;
        }

        // The buffer is empty only when the split produced no parts, e.g. for the input ",", which
        // splits into an empty array; that case returns the default.
        if (StringUtils.isEmpty(value)) {
            value = defaultValue;
        } else {
            // Removes every leading comma, not only the one added before the first part, so an
            // empty first label vanishes: labels "" and "B" build ",,B" and return "B".
            while (value.startsWith(",")) {
                value = value.substring(1);
            }
        }

        return value;
    }

    /**
     * 从字典中获取value
     *
     * @param dict         字典名称
     * @param name         字典label
     * @param defaultValue 默认值
     * @return 字典值
     */
    public static String getValue(String dict, String name, String defaultValue) {
        // Reverse lookup: scans every entry for a label equal to name and keeps the key of the
        // last match, so when two keys share a label the later key in map order wins. name must
        // not be null, because name.equals is called on it.
        String result = null;
        //1.从缓存中获取
        Map<String, String> map = CacheUtils.Redis().getMap("dict:" + dict);
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (name.equals(entry.getValue())) {
                    result = entry.getKey();
                }
            }
        }
        //2.缓存中没有，重载缓存
        if (map == null || result == null) {
            // Same throttle and same "all_dicts" tracker as getName, so a reload triggered by
            // either one holds back the other's next reload for 120 s.
            long _t = lastLoadTime.getOrDefault("all_dicts", 0L);
            if ((System.currentTimeMillis() - _t) / 1000 > loadTimeOut) {
                loadDict();
                lastLoadTime.put("all_dicts", System.currentTimeMillis());
            }
            //从缓存中再次获取
            map = CacheUtils.Redis().getMap("dict:" + dict);
            if (map != null) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    if (name.equals(entry.getValue())) {
                        result = entry.getKey();
                    }
                }
            }
        }
        //3.数据库也没这个字典，返回默认值
        if (result == null) {
            return defaultValue;
        }
        return result;
    }

    /**
     * 从字典中获取value
     *
     * @param dict 字典名称
     * @param name 字典label
     * @return 字典值
     */
    public static String getValue(String dict, String name) {
        return getValue(dict, name, null);
    }

    public static String getValues(String dict, String name) {
        return getValues(dict, name, null);
    }

    /**
     * Mirror of getNames from labels to values: each comma-separated label goes through getValue
     * with the default, and the same "null" text and leading-comma stripping apply.
     */
    public static String getValues(String dict, String names, String defaultValue) {
        if (StringUtils.isEmpty(dict) || StringUtils.isEmpty(names)) {
            return defaultValue;
        }

        String value = "";
        String[] nameArray = names.split(",");

        for (int i = 0; i < nameArray.length; i++) {
            String val = getValue(dict, nameArray[i], defaultValue);
            value += "," + val;
        }

        if (StringUtils.isEmpty(value)) {
            value = defaultValue;
        } else {
            while (value.startsWith(",")) {
                value = value.substring(1);
            }
        }

        return value;

    }

    /**
     * 一次性将内置的字典载入
     */
    @Deprecated
    public static void loadTable() {
        // Each call rebuilds one table-backed dictionary with no expiry, so each also receives a
        // JSON copy; an empty sort field adds no ORDER BY.
        loadTable("sys_user", "id", "signature_picture", null, "del", "enabled", "dict_signaturePicture", null);
        loadTable("sys_inst", "id", "name", "sort", "del", null, "dict_inst", null);
        loadTable("data_staff_type", "id", "name", "code", "is_delete", "is_close", "dict_staff_type", null);
        loadTable("sys_user", "id", "realname", "", "del", "enabled", "dict_user", null);
        loadTable("data_budget_project", "id", "name", "", "del", "is_close", "dict_budget_project", null);
        loadTable("data_project_type", "id", "name", "", "del", "is_close", "                                 " +
                "dict_project_type", null);
        loadTable("data_budget_project", "id", "name", "", "del", "is_close", "dict_budget_project", null);
        loadTable("sys_depart", "id", "name", "sort", "del", null, "dict_depart", null);
    }

    /**
     * 根据配置文件，按名称单独载入表中的字典
     *
     * @param name 字典名称
     */
    public static void loadTable(String name) {
        // Reads jeee.dicts as a list of eight-field strings and reloads only entries whose seventh
        // field equals name; entries of any other length are skipped without error.
        List<String> list = env.getProperty("jeee.dicts", List.class);
        if (list != null) {
            for (String table : list) {
                String[] tab = table.split(",");
                if (tab.length == 8 && name.equals(tab[6])) {
                    // The eighth field is ignored and null passed, so the reloaded dictionary has
                    // no expiry and gets a JSON copy. The text "null" is removed from the sort,
                    // delete and disable fields, so those fields count as empty and add no clause.
                    loadTable(tab[0], tab[1], tab[2], tab[3].replace("null", ""), tab[4].replace("null", ""), tab[5].replace("null", ""), tab[6], null);
                }
            }
        }
    }

    /**
     * 重新载入配置中数据库的字典
     */
    public static void loadTable(List<String> list) {
        // A null list loads nothing.
        if (list != null) {
            for (String table : list) {
                String[] tab = table.split(",");
                //按依次为：
                // 表名,value字段,name字段,排序字段,删除标识字段,禁用标识字段,字典名称,刷新间隔时间
                //载入
                if (tab.length != 8) {
                    // An entry with a field count other than eight goes to
                    // ExceptionUtils.throwProjectException together with its text.
                    ExceptionUtils.throwProjectException("数据字典配置错误:" + table);
                } else {
                    Integer seconds = null; //刷新间隔，未设置则不设过期时间
                    // A numeric eighth field becomes the cache lifetime in seconds; other text
                    // leaves it null. For example,
                    // "sys_depart,id,name,sort,del,null,dict_depart,300" caches dict_depart for
                    // 300 s with no JSON copy. Ending it in "none" instead caches it without
                    // expiry and writes the JSON copy.
                    if (StringUtils.isNumber(tab[7])) {
                        seconds = Integer.parseInt(tab[7]);
                    }
                    loadTable(tab[0], tab[1], tab[2], tab[3].replace("null", ""), tab[4].replace("null", ""), tab[5].replace("null", ""), tab[6], seconds);
                }
            }
        }
    }

    /**
     * Like loadTable(List) but with nine fields. The seventh is a raw SQL fragment placed after
     * the delete and disable filters, so the dictionary name and lifetime move to the eighth and
     * ninth fields.
     */
    public static void loadTableCustom(List<String> list) {
        if (list != null) {
            for (String table : list) {
                String[] tab = table.split(",");
                //按依次为：
                // 表名,value字段,name字段,排序字段,删除标识字段,禁用标识字段,自定义条件,字典名称,刷新间隔时间
                //载入
                if (tab.length != 9) {
                    ExceptionUtils.throwProjectException("数据字典配置错误:" + table);
                } else {
                    Integer seconds = null; //刷新间隔，未设置则不设过期时间
                    if (StringUtils.isNumber(tab[8])) {
                        seconds = Integer.parseInt(tab[8]);
                    }
                    loadTableCustom(tab[0], tab[1], tab[2], tab[3].replace("null", ""), tab[4].replace("null", ""), tab[5].replace("null", ""), tab[6].replace("null", ""), tab[7], seconds);
                }
            }
        }
    }

    /**
     * 从表中获取字典
     *
     * @param table      表名
     * @param valueField 字典值字段
     * @param nameField  字典label字段
     * @param sortField  字典排序字段
     * @param delField   字典删除标识字段
     * @param closeField 字典禁用标识字段
     * @param dictName   字典名称
     * @param seconds    缓存过期秒数，过期后去数据库重新获取
     */
    public static void loadTable(String table, String valueField, String nameField, String sortField, String delField, String closeField, String dictName, Integer seconds) {
        // Without a name, the dictionary is named from table and columns, e.g.
        // dict_table_sys_user_id_realname; getTableValue derives the same name, so the two must
        // build it identically.
        if (StringUtils.isEmpty(dictName)) {
            dictName = "dict_table_" + table + "_" + valueField + "_" + nameField;
        }
        //清除原来的缓存
        clearCache(dictName);

        // WHERE 1=1 lets each optional filter start with AND. With table sys_depart, columns id
        // and name, sort column sort and delete flag del, the query is SELECT id AS value,name AS
        // text FROM sys_depart WHERE 1=1 AND del = 0 ORDER BY sort.
        String sql = "SELECT " + valueField + " AS value," + nameField + " AS text FROM " + table + " WHERE 1=1 ";
        if (!StringUtils.isEmpty(delField)) {
            sql += " AND " + delField + " = 0";
        }
        if (!StringUtils.isEmpty(closeField)) {
            sql += " AND " + closeField + " = 0";
        }
        if (!StringUtils.isEmpty(sortField)) {
            sql += " ORDER BY " + sortField;
        }

        //从数据库中载入
        List<Record> records = Db.find(sql);
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        for (Record record : records) {
            // A null column is read as the empty string; a later row with the same value replaces
            // the earlier label but keeps its position.
            String value = record.getObj("value", "").toString();
            String name = record.getObj("text", "").toString();
            map.put(value, name);
        }
        //存缓存
        if (map != null) {
            //防止字典为空的情况下任何负面效果
            if (map.size() == 0) {
                // A query with no rows removes the key instead of writing an empty map, so lookups
                // miss and fall back to a reload or the default.
                CacheUtils.Redis().del("dict:" + dictName);
            } else {
                CacheUtils.Redis().addMap("dict:" + dictName, map);
            }
            // 设置过期时间
            if (null != seconds && seconds > 0) {
                CacheUtils.Redis().expire("dict:" + dictName, seconds);
            } else {
                //放入json缓存
                loadDictToJson(dictName, map);
            }
        }
    }

    /**
     * Builds the same query as loadTable, with customField appended after the filters and before
     * ORDER BY. It is joined by a single space, so the fragment must carry its own AND or OR, e.g.
     * "AND type = 1".
     */
    public static void loadTableCustom(String table, String valueField, String nameField, String sortField, String delField, String closeField, String customField, String dictName, Integer seconds) {
        if (StringUtils.isEmpty(dictName)) {
            dictName = "dict_table_" + table + "_" + valueField + "_" + nameField;
        }
        //清除原来的缓存
        clearCache(dictName);

        String sql = "SELECT " + valueField + " AS value," + nameField + " AS text FROM " + table + " WHERE 1=1 ";
        if (!StringUtils.isEmpty(delField)) {
            sql += " AND " + delField + " = 0";
        }
        if (!StringUtils.isEmpty(closeField)) {
            sql += " AND " + closeField + " = 0";
        }
        if (!StringUtils.isEmpty(customField)) {
            sql += " " + customField;
        }
        if (!StringUtils.isEmpty(sortField)) {
            sql += " ORDER BY " + sortField;
        }

        //从数据库中载入
        List<Record> records = Db.find(sql);
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        for (Record record : records) {
            String value = record.getObj("value", "").toString();
            String name = record.getObj("text", "").toString();
            map.put(value, name);
        }
        //存缓存
        if (map != null) {
            //防止字典为空的情况下任何负面效果
            if (map.size() == 0) {
                CacheUtils.Redis().del("dict:" + dictName);
            } else {
                CacheUtils.Redis().addMap("dict:" + dictName, map);
            }
            // 设置过期时间
            if (null != seconds && seconds > 0) {
                CacheUtils.Redis().expire("dict:" + dictName, seconds);
            } else {
                //放入json缓存
                loadDictToJson(dictName, map);
            }
        }
    }

    /**
     * 从表中获取字典label
     *
     * @param table        表名
     * @param valueField   字典值字段
     * @param nameField    字典label字段
     * @param key          字典值
     * @param defaultValue 默认值
     * @return 字典label
     */
    public static String getTableValue(String table, String valueField, String nameField, String key, String defaultValue) {
        // The cache name comes from the table and columns alone, so only dictionaries loaded
        // without an explicit name match it.
        String dict = "dict_table_" + table + "_" + valueField + "_" + nameField;
        String result = null;

        //1.从缓存中获取
        Map<String, String> map = CacheUtils.Redis().getMap("dict:" + dict);
        if (map != null) {
            result = map.get(key);
        }
        //2.缓存中没有，从数据库重新载入
        if (map == null || result == null) {
            // Throttled per derived dictionary name rather than under "all_dicts", so different
            // tables reload independently.
            long _t = lastLoadTime.getOrDefault(dict, 0L);
            if ((System.currentTimeMillis() - _t) / 1000 > loadTimeOut) {
                //按名称从数据库中载入
                DictUtils.loadTable(table, valueField, nameField, null, null, null, null,180);
                lastLoadTime.put(dict, System.currentTimeMillis());
            }
            //从缓存中再次获取
            map = CacheUtils.Redis().getMap("dict:" + dict);
            if (map != null) {
                result = map.get(key);
            }
        }
        //3.数据库也没这个字典，返回默认值
        if (result == null) {
            return defaultValue;
        }
        return result;
    }

    /**
     * 从表中获取字典label
     *
     * @param table        表名
     * @param valueField   字典值字段
     * @param nameField    字典label字段
     * @param keys         字典值
     * @param defaultValue 默认值
     * @return 字典label
     */
    public static String getTableValues(String table, String valueField, String nameField, String keys, String defaultValue) {
        // Same splitting and joining as getNames, with each key resolved through getTableValue.
        if (StringUtils.isEmpty(keys)) {
            return defaultValue;
        }

        String value = "";
        String[] keyArray = keys.split(",");

        for (int i = 0; i < keyArray.length; i++) {
            String val = getTableValue(table, valueField, nameField, keyArray[i], defaultValue);
            value += "," + val;
        }

        if (StringUtils.isEmpty(value)) {
            value = defaultValue;
        } else {
            while (value.startsWith(",")) {
                value = value.substring(1);
            }
        }

        return value;

    }

    /**
     * 从表中获取字典label
     *
     * @param table      表名
     * @param valueField 字典值字段
     * @param nameField  字典label字段
     * @param key        字典值
     * @return 字典label
     */
    public static String getTableValue(String table, String valueField, String nameField, String key) {
        return getTableValue(table, valueField, nameField, key, null);
    }


    /**
     * 获取字典列表
     *
     * @param key 字典key值
     * @return 字典值与label的映射
     */
    public static Map<String, String> getDictOptions(String key) {
        // Reads options straight from the dictionary service, bypassing Redis; an unknown key
        // yields an empty map, and options keep their order.
        Dictionary dict = dictionaryService.getByCode(key);
        Map<String, String> map = new LinkedHashMap<>();
        if (dict == null) {
            return map;
        }
        for (DictionaryOption option : dict.getOptions()) {
            map.put(option.getValue(), option.getName());
        }
        return map;

    }


    /**
     * Stores the JSON form of the map under "dict:json:" plus the name, with no expiry; a null map
     * writes nothing.
     */
    public static void loadDictToJson(String dict, LinkedHashMap<String, String> map) {
        if (map != null) {
            String value = JsonUtils.toJson(map);
            CacheUtils.Redis().set("dict:json:" + dict, value);
        }
    }

    /**
     * 清空字典
     */
    public static void clearCache() {
        // The pattern dict* covers the map keys, the JSON keys and any other key starting with
        // dict.
        Set<String> keys = CacheUtils.Redis().getKeys("dict*");
        if (keys != null && !keys.isEmpty()) {
            CacheUtils.Redis().del(keys.toArray(new String[keys.size()]));
        }
    }

    /**
     * 清空指定字典
     *
     * @param dictKey 字典key
     */
    public static void clearCache(String dictKey) {
        // The pattern has no wildcard, so only the map key itself matches and the JSON key stays;
        // loadDict removes that one through clearCacheJson.
        Set<String> keys = CacheUtils.Redis().getKeys("dict:" + dictKey);
        if (keys != null && !keys.isEmpty()) {
            CacheUtils.Redis().del(keys.toArray(new String[keys.size()]));
        }
    }

    public static void clearCacheJson(String dictKey) {
        Set<String> JsonKeys = CacheUtils.Redis().getKeys("dict:json:" + dictKey);
        if (JsonKeys != null && !JsonKeys.isEmpty()) {
            CacheUtils.Redis().del(JsonKeys.toArray(new String[JsonKeys.size()]));
        }
    }

    public static List<Map<String, Object>> getAllDictOptions(String key) {
        new Dictionary();
        // Resolves the dictionary id from its key, then has the option service list the options
        // for that id.
        List<Map<String, Object>> allOptionsList = dictionaryOptionService.allOptionsList(dictionaryService.getIdByKey(key));
        return allOptionsList;
    }

    public static List<String>  allOptionsNameList(String key) {
        new Dictionary();
        List<String> allOptionsList = dictionaryOptionService.allOptionsNameList(dictionaryService.getIdByKey(key));
        return allOptionsList;
    }

    public static List<String> getDictListLabels(String dict){
        List<String> list = new ArrayList<>();
        // Reads only the cache and never reloads; if getMap returns null for an uncached
        // dictionary, the loop throws NullPointerException. Labels come back in map order.
        Map<String, String> map = CacheUtils.Redis().getMap("dict:" + dict);
        for (Map.Entry<String, String> dictEntry : map.entrySet()) {
            list.add(dictEntry.getValue());
        }
        return list;
    }
}
