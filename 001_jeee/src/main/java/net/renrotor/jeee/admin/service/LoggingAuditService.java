/*
 * Reads and maintains operation log records through the dao's auto statements. findPage adds a
 * newest-first order when the caller gave none, findList keeps whatever order the caller set, and
 * delete removes rows by id.
 */
package net.renrotor.jeee.admin.service;

import java.util.List;

import net.renrotor.jeee.admin.dao.LoggingAuditDao;
import net.renrotor.jeee.admin.entity.LoggingAudit;
import net.renrotor.jeee.core.common.BaseJeeeService;
import net.renrotor.jeee.core.common.Page;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 操作日志（logging 数据源，由调用方切换：控制器上的 @DbSource("logging")，或 LoggingAuditUtils）
 */
@Service
@Transactional
public class LoggingAuditService extends BaseJeeeService<LoggingAuditDao, LoggingAudit> {

    @Override
    public LoggingAudit get(String id) {
        LoggingAudit entity = new LoggingAudit();
        entity.setId(id);
        return dao.autoGet(entity);
    }

    @Override
    public LoggingAudit get(LoggingAudit entity) {
        return dao.autoGet(entity);
    }

    /**
     * Newest first unless the page asks for another order.
     */
    @Override
    public Page<LoggingAudit> findPage(Page<LoggingAudit> page, LoggingAudit entity) {
        entity.setPage(page);
        // A missing order map and an empty one both count as no order; any order the caller set is
        // left unchanged.
        if (entity.getOrderMap() == null || entity.getOrderMap().isEmpty()) {
            entity.order("date", "desc");
        }
        page.setList(dao.autoQuery(entity));
        return page;
    }

    @Override
    public List<LoggingAudit> findList(LoggingAudit entity) {
        return dao.autoQuery(entity);
    }

    @Override
    public void save(LoggingAudit entity) {
        autoSave(entity);
    }

    /**
     * 删除，可批量
     */
    public void delete(String[] ids) {
        for (String id : ids) {
            // Ids are not looked up first: each one, even an empty one, goes straight to
            // autoDeleteById.
            LoggingAudit entity = new LoggingAudit();
            entity.setId(id);
            dao.autoDeleteById(entity);
        }
    }
}
