/*
 * Reads and writes notify permission rows, which tie a notify to a user, role or department id. It
 * uses the inherited DAO's entity-based autoGet, autoQuery and autoSave, and deleting saves a del
 * flag of 1 instead of calling a delete.
 */
package net.renrotor.jeee.admin.service;

import java.util.List;

import net.renrotor.jeee.admin.dao.NotifyPermissionsDao;
import net.renrotor.jeee.admin.entity.NotifyPermissions;
import net.renrotor.jeee.core.common.BaseJeeeService;
import net.renrotor.jeee.core.common.Page;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class NotifyPermissionsService extends BaseJeeeService<NotifyPermissionsDao, NotifyPermissions> {

    @Override
    public NotifyPermissions get(String id) {
        // An entity that carries only the id serves as the lookup key for autoGet.
        NotifyPermissions entity = new NotifyPermissions();
        entity.setId(id);
        return dao.autoGet(entity);
    }

    @Override
    public NotifyPermissions get(NotifyPermissions entity) {
        return dao.autoGet(entity);
    }

    @Override
    public Page<NotifyPermissions> findPage(Page<NotifyPermissions> page, NotifyPermissions entity) {
        // The page is carried inside the query entity, and the results are stored on that same
        // page object, which is then returned.
        entity.setPage(page);
        page.setList(dao.autoQuery(entity));

        return page;
    }


    @Override
    public List<NotifyPermissions> findList(NotifyPermissions entity) {
        return dao.autoQuery(entity);
    }

    @Override
    public void save(NotifyPermissions entity) {
        autoSave(entity);
    }

    /**
     * Each id gets its own entity holding just the id and del = 1, saved through autoSave. An
     * empty array saves nothing.
     */
    public void delete(String[] ids) {
        for (String id : ids) {
            NotifyPermissions t = new NotifyPermissions();
            t.setId(id);
            t.setDel(1);
            autoSave(t);
        }
    }
}
