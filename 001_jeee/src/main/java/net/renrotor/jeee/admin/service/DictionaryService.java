/*
 * Manages data dictionaries, each owning options in sys_dict_option linked by pid. save reloads
 * the DictUtils cache, and delete removes the options and then the dictionary row through direct
 * table deletes. findAll and getByCode return dictionaries with their options attached, loaded
 * through DictionaryOptionService and sorted by sort.
 */
package net.renrotor.jeee.admin.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.renrotor.jeee.admin.dao.DictionaryDao;
import net.renrotor.jeee.admin.entity.Dictionary;
import net.renrotor.jeee.admin.entity.DictionaryOption;
import net.renrotor.jeee.admin.util.DictUtils;
import net.renrotor.jeee.core.common.BaseJeeeService;
import net.renrotor.jeee.core.common.Page;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * 数据字典
 */
@Service
@Transactional
public class DictionaryService extends BaseJeeeService<DictionaryDao, Dictionary> {

    /**
     * Used by findAll and getByCode to load options, so those lists come from its findList.
     */
    @Autowired
    private DictionaryOptionService dictionaryOptionService;

    @Override
    public Dictionary get(String id) {
        Dictionary entity = new Dictionary();
        entity.setId(id);
        return dao.autoGet(entity);
    }

    @Override
    public Dictionary get(Dictionary entity) {
        return dao.autoGet(entity);
    }

    @Override
    public Page<Dictionary> findPage(Page<Dictionary> page, Dictionary entity) {
        entity.setPage(page);
        page.setList(dao.autoQuery(entity));
        return page;
    }

    @Override
    public List<Dictionary> findList(Dictionary entity) {
        return dao.autoQuery(entity);
    }

    /**
     * Saving also reloads the dictionary cache, as ConstantService does for constants.
     */
    @Override
    public void save(Dictionary entity) {
        autoSave(entity);

        //更新字典缓存
        DictUtils.loadDict();
    }

    /**
     * 是否存在一样的key
     *
     * @param key key
     * @param id  id
     * @return true存在
     */
    public boolean isExist(String key, String id) {
        Dictionary entity = new Dictionary();
        entity.where("EQ", "key", key);
        // When editing, the record's own id is excluded so it does not count as a duplicate of
        // itself.
        if (!StringUtils.isEmpty(id)) {
            entity.where("NE", "id", id);
        }
        // autoQuery loads the matching rows only to test whether at least one exists.
        return dao.autoQuery(entity).size() > 0;
    }

    /**
     * 根据id获取字典，不存在时返回空对象（不返回null）
     */
    public Dictionary findByid(String id) {
        Dictionary entity = get(id);
        return entity == null ? new Dictionary() : entity;
    }

    /**
     * 删除，可批量（连同字典选项一起删除）
     */
    public void delete(String[] ids) {
        for (String id : ids) {
            // Options are removed by pid before the dictionary row itself; neither statement
            // reloads the DictUtils cache.
            dao.deleteByTable("sys_dict_option", "pid", id);
            dao.deleteByTable("sys_dictionary", "id", id);
        }
    }

    /**
     * 全部字典，每个字典的选项已按 sort 排序装入 options（没有选项时为空列表）
     */
    @Transactional(readOnly = true)
    public List<Dictionary> findAll() {
        // Two queries in all, rather than one option query per dictionary.
        List<Dictionary> dicts = dao.autoQuery(new Dictionary());

        DictionaryOption query = new DictionaryOption();
        query.order("sort", "asc");
        Map<String, List<DictionaryOption>> optionMap = new HashMap<>();
        // Options arrive sorted and are appended to their dictionary's list in that order, so
        // every list stays sorted. Options whose pid matches no dictionary are grouped but never
        // attached. Example: options (d1,s1), (d2,s1), (d1,s2) give d1 → [s1, s2] and d2 → [s1].
        for (DictionaryOption option : dictionaryOptionService.findList(query)) {
            optionMap.computeIfAbsent(option.getPid(), k -> new ArrayList<>()).add(option);
        }

        for (Dictionary dict : dicts) {
            List<DictionaryOption> options = optionMap.get(dict.getId());
            dict.setOptions(options == null ? new ArrayList<>() : options);
        }
        return dicts;
    }

    /**
     * 根据字典标识获取字典（含选项），不存在时返回null
     *
     * @param key 字典标识
     */
    @Transactional(readOnly = true)
    public Dictionary getByCode(String key) {
        if (StringUtils.isEmpty(key)) {
            return null;
        }
        Dictionary entity = new Dictionary();
        // If several dictionaries share the key, the first one returned is used.
        entity.where("EQ", "key", key);
        List<Dictionary> list = dao.autoQuery(entity);
        if (list.isEmpty()) {
            return null;
        }
        Dictionary dict = list.get(0);

        DictionaryOption query = new DictionaryOption();
        // Options are filtered by this dictionary's id and sorted in ascending sort order.
        query.setPid(dict.getId());
        query.order("sort", "asc");
        dict.setOptions(dictionaryOptionService.findList(query));
        return dict;
    }

    /**
     * 根据字典标识获取字典id，不存在时返回null
     *
     * @param key 字典标识
     */
    @Transactional(readOnly = true)
    public String getIdByKey(String key) {
        return dao.getIdByKey(key);
    }
}
