/*
 * Service for data grant records. get, findList and findPage query through the dao's auto
 * statements with the entity as filter, save goes through autoSave, and delete looks each id up
 * before removing it.
 */
package net.renrotor.jeee.admin.service;

import java.util.List;

import net.renrotor.jeee.admin.dao.DataToGrantDao;
import net.renrotor.jeee.admin.entity.DataToGrant;
import net.renrotor.jeee.core.common.BaseJeeeService;
import net.renrotor.jeee.core.common.Page;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 数据授权
 */
@Service
@Transactional
public class DataToGrantService extends BaseJeeeService<DataToGrantDao, DataToGrant> {

    @Override
    public DataToGrant get(String id) {
        // There is no empty-id check here, unlike DataPermissionService.get, so an empty or null
        // id still goes to autoGet.
        DataToGrant entity = new DataToGrant();
        entity.setId(id);
        return dao.autoGet(entity);
    }

    @Override
    public DataToGrant get(DataToGrant entity) {
        return dao.autoGet(entity);
    }

    /**
     * createBy, when the caller sets it, filters like any other column.
     */
    @Override
    public Page<DataToGrant> findPage(Page<DataToGrant> page, DataToGrant entity) {
        entity.setPage(page);
        page.setList(dao.autoQuery(entity));
        return page;
    }

    @Override
    public List<DataToGrant> findList(DataToGrant entity) {
        return dao.autoQuery(entity);
    }

    @Override
    public void save(DataToGrant entity) {
        autoSave(entity);
    }

    /**
     * 删除，可批量（data_to_grant 没有删除标识，直接删除记录）
     */
    public void delete(String[] ids) {
        for (String id : ids) {
            // Ids that get cannot find are skipped rather than passed to autoDeleteById.
            DataToGrant entity = get(id);
            if (entity != null) {
                dao.autoDeleteById(entity);
            }
        }
    }
}
