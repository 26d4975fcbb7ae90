/*
 * Reads, pages, saves and deletes notice attachment rows through the DAO's auto methods. There is
 * no del condition, and delete removes rows by id rather than flagging them.
 */
package net.renrotor.jeee.admin.service;

import java.util.List;

import net.renrotor.jeee.admin.dao.NotifyEnclosureDao;
import net.renrotor.jeee.admin.entity.NotifyEnclosure;
import net.renrotor.jeee.core.common.BaseJeeeService;
import net.renrotor.jeee.core.common.Page;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 公告附件
 */
@Service
@Transactional
public class NotifyEnclosureService extends BaseJeeeService<NotifyEnclosureDao, NotifyEnclosure> {

    @Override
    public NotifyEnclosure get(String id) {
        NotifyEnclosure entity = new NotifyEnclosure();
        entity.setId(id);
        return dao.autoGet(entity);
    }

    @Override
    public NotifyEnclosure get(NotifyEnclosure entity) {
        return dao.autoGet(entity);
    }

    @Override
    public Page<NotifyEnclosure> findPage(Page<NotifyEnclosure> page, NotifyEnclosure entity) {
        // The page is set on the entity before autoQuery so the query is paged. The rows are
        // stored in and returned with the same page object.
        entity.setPage(page);
        page.setList(dao.autoQuery(entity));
        return page;
    }

    @Override
    public List<NotifyEnclosure> findList(NotifyEnclosure entity) {
        return dao.autoQuery(entity);
    }

    @Override
    public void save(NotifyEnclosure entity) {
        autoSave(entity);
    }

    /**
     * 删除，可批量
     */
    public void delete(String[] ids) {
        // Each id is looked up first. An id with no row is skipped instead of failing the batch.
        for (String id : ids) {
            NotifyEnclosure entity = get(id);
            if (entity != null) {
                dao.autoDeleteById(entity);
            }
        }
    }
}
