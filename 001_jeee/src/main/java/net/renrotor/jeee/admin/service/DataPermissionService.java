/*
 * Service for field-level data permission records. get, findList and findPage query through the
 * dao's auto statements with the entity as filter, save goes through autoSave, and delete looks
 * each id up before removing it.
 */
package net.renrotor.jeee.admin.service;

import java.util.List;

import net.renrotor.jeee.admin.dao.DataPermissionDao;
import net.renrotor.jeee.admin.entity.DataPermission;
import net.renrotor.jeee.core.common.BaseJeeeService;
import net.renrotor.jeee.core.common.Page;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * 表字段数据权限
 */
@Service
@Transactional
public class DataPermissionService extends BaseJeeeService<DataPermissionDao, DataPermission> {

    /**
     * An empty id (the form opened for a new record) returns null without a query.
     */
    @Override
    public DataPermission get(String id) {
        if (StringUtils.isEmpty(id)) {
            return null;
        }
        DataPermission entity = new DataPermission();
        entity.setId(id);
        return dao.autoGet(entity);
    }

    @Override
    public DataPermission get(DataPermission entity) {
        return dao.autoGet(entity);
    }

    @Override
    public Page<DataPermission> findPage(Page<DataPermission> page, DataPermission entity) {
        // The page is attached to the filter entity before the query so autoQuery can use it, and
        // the rows it returns become the page's list.
        entity.setPage(page);
        page.setList(dao.autoQuery(entity));
        return page;
    }

    @Override
    public List<DataPermission> findList(DataPermission entity) {
        return dao.autoQuery(entity);
    }

    @Override
    public void save(DataPermission entity) {
        autoSave(entity);
    }

    /**
     * 删除，可批量（表中没有删除标识，直接删除记录）
     */
    public void delete(String[] ids) {
        // Each id is looked up through get first. An empty id, or one that get returns null for,
        // is skipped and never reaches autoDeleteById.
        for (String id : ids) {
            DataPermission entity = get(id);
            if (entity != null) {
                dao.autoDeleteById(entity);
            }
        }
    }
}
