/*
 * Stores the options of data dictionaries. Lookups, paging and lists go through the dao's auto
 * queries. save reloads the DictUtils cache after writing, while delete removes rows by id without
 * calling DictUtils.loadDict. isExist and the two list helpers answer per-dictionary questions,
 * taking the dictionary id as pid or dictId.
 */
package net.renrotor.jeee.admin.service;

import java.util.List;
import java.util.Map;

import net.renrotor.jeee.admin.dao.DictionaryOptionDao;
import net.renrotor.jeee.admin.entity.DictionaryOption;
import net.renrotor.jeee.admin.util.DictUtils;
import net.renrotor.jeee.core.common.BaseJeeeService;
import net.renrotor.jeee.core.common.Page;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * 数据字典选项
 */
@Service
@Transactional
public class DictionaryOptionService extends BaseJeeeService<DictionaryOptionDao, DictionaryOption> {

    @Override
    public DictionaryOption get(String id) {
        DictionaryOption entity = new DictionaryOption();
        entity.setId(id);
        return dao.autoGet(entity);
    }

    @Override
    public DictionaryOption get(DictionaryOption entity) {
        return dao.autoGet(entity);
    }

    @Override
    public Page<DictionaryOption> findPage(Page<DictionaryOption> page, DictionaryOption entity) {
        entity.setPage(page);
        page.setList(dao.autoQuery(entity));
        return page;
    }

    @Override
    public List<DictionaryOption> findList(DictionaryOption entity) {
        return dao.autoQuery(entity);
    }

    /**
     * Saving also reloads the dictionary cache, as ConstantService does for constants.
     */
    @Override
    public void save(DictionaryOption entity) {
        autoSave(entity);

        //更新字典缓存
        DictUtils.loadDict();
    }

    /**
     * 删除，可批量
     */
    public void delete(String[] ids) {
        // Ids that get cannot find are skipped, so a batch that includes stale ids still deletes
        // the others.
        for (String id : ids) {
            DictionaryOption entity = get(id);
            if (entity != null) {
                dao.autoDeleteById(entity);
            }
        }
    }

    /**
     * 同一字典下是否存在一样的值
     *
     * @param value 选项值
     * @param id    选项id（编辑时排除自身）
     * @param pid   字典id
     * @return true存在
     */
    @Transactional(readOnly = true)
    public boolean isExist(String value, String id, String pid) {
        // Every option of the dictionary that has this value is returned. With an empty id, any of
        // them counts; otherwise only an option with a different id counts. Example: when editing
        // option 7 with value M, the result is false when only option 7 has M, and true when
        // option 9 has it too.
        List<DictionaryOption> list = dao.getByValuePid(pid, value);
        for (DictionaryOption option : list) {
            if (StringUtils.isEmpty(id) || !id.equals(option.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 字典的全部选项（name、value）
     *
     * @param dictId 字典id
     */
    @Transactional(readOnly = true)
    public List<Map<String, Object>> allOptionsList(String dictId) {
        return dao.allOptionsList(dictId);
    }

    /**
     * 字典的全部选项名称
     *
     * @param dictId 字典id
     */
    @Transactional(readOnly = true)
    public List<String> allOptionsNameList(String dictId) {
        return dao.allOptionsNameList(dictId);
    }
}
