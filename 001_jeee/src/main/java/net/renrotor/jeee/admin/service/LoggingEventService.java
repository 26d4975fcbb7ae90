package net.renrotor.jeee.admin.service;

import java.util.List;

import net.renrotor.jeee.admin.dao.LoggingEventDao;
import net.renrotor.jeee.admin.entity.LoggingEvent;
import net.renrotor.jeee.core.common.BaseJeeeService;
import net.renrotor.jeee.core.common.Page;
import net.renrotor.jeee.core.util.ExceptionUtils;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * 系统日志（logback DBAppender 的 logging_event 表，logging 数据源由控制器上的 @DbSource 切换）
 * <p>
 * The table has no id column: its key is event_id, so get and delete go by eventId and the
 * id-based auto statements (auto:get, auto:deleteById) are never used.
 */
@Service
@Transactional
public class LoggingEventService extends BaseJeeeService<LoggingEventDao, LoggingEvent> {

    /**
     * @param id event_id
     */
    @Override
    public LoggingEvent get(String id) {
        if (StringUtils.isEmpty(id)) {
            return null;
        }
        LoggingEvent entity = new LoggingEvent();
        entity.setEventId(Long.valueOf(id.trim()));
        return get(entity);
    }

    /**
     * Looks the row up by eventId; null when eventId is not set or nothing matches.
     */
    @Override
    public LoggingEvent get(LoggingEvent entity) {
        if (entity.getEventId() == null) {
            return null;
        }
        LoggingEvent query = new LoggingEvent();
        query.setEventId(entity.getEventId());
        List<LoggingEvent> list = dao.autoQuery(query);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Newest first unless the page asks for another order.
     */
    @Override
    public Page<LoggingEvent> findPage(Page<LoggingEvent> page, LoggingEvent entity) {
        entity.setPage(page);
        if (entity.getOrderMap() == null || entity.getOrderMap().isEmpty()) {
            entity.order("event_id", "desc");
        }
        page.setList(dao.autoQuery(entity));
        return page;
    }

    @Override
    public List<LoggingEvent> findList(LoggingEvent entity) {
        return dao.autoQuery(entity);
    }

    /**
     * Rows are written by logback only; auto:insert would also write the id and audit columns the
     * table does not have.
     */
    @Override
    public void save(LoggingEvent entity) {
        ExceptionUtils.throwProjectException("系统日志由日志组件写入，不能保存");
    }

    /**
     * 删除，可批量。先删除该日志的异常堆栈行和属性行（logback 表结构中二者以外键引用 logging_event）
     *
     * @param ids event_id
     */
    public void delete(String[] ids) {
        for (String id : ids) {
            if (StringUtils.isEmpty(id) || id.trim().isEmpty()) {
                continue;
            }
            Long eventId = Long.valueOf(id.trim());
            dao.deleteByTable("logging_event_exception", "event_id", eventId);
            dao.deleteByTable("logging_event_property", "event_id", eventId);
            dao.deleteByTable("logging_event", "event_id", eventId);
        }
    }
}
