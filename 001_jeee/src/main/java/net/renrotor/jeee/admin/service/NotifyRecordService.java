/*
 * Serves read-tracking records that link a notify to a user, through the inherited DAO's
 * entity-based autoGet, autoQuery and autoSave. When a notify is marked as read, the user id comes
 * from UserUtils rather than from the caller, so a caller cannot name another user.
 */
package net.renrotor.jeee.admin.service;

import java.util.List;

import net.renrotor.jeee.admin.dao.NotifyRecordDao;
import net.renrotor.jeee.admin.entity.NotifyRecord;
import net.renrotor.jeee.admin.util.UserUtils;
import net.renrotor.jeee.core.common.BaseJeeeService;
import net.renrotor.jeee.core.common.Page;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class NotifyRecordService extends BaseJeeeService<NotifyRecordDao, NotifyRecord> {

    @Override
    public NotifyRecord get(String id) {
        NotifyRecord entity = new NotifyRecord();
        entity.setId(id);
        return dao.autoGet(entity);
    }

    @Override
    public NotifyRecord get(NotifyRecord entity) {
        return dao.autoGet(entity);
    }

    @Override
    public Page<NotifyRecord> findPage(Page<NotifyRecord> page, NotifyRecord entity) {
        // Paging works by setting the page on the filter entity before autoQuery, then storing the
        // results on the same page object that is returned.
        entity.setPage(page);
        page.setList(dao.autoQuery(entity));

        return page;
    }


    @Override
    public List<NotifyRecord> findList(NotifyRecord entity) {
        return dao.autoQuery(entity);
    }

    @Override
    public void save(NotifyRecord entity) {
        autoSave(entity);
    }

    public void delete(String[] ids) {

    }

    /**
     * Only the notify id is taken from the caller. The user id is whatever UserUtils reports as
     * the current user.
     */
    public void tagHaveRead(String notifyId){
        dao.tagHaveRead(notifyId,UserUtils.getUser().getId());
    }
}
