package net.renrotor.jeee.admin.service;

import java.util.List;

import net.renrotor.jeee.admin.dao.LoggingEventExceptionDao;
import net.renrotor.jeee.admin.entity.LoggingEventException;
import net.renrotor.jeee.core.common.BaseJeeeService;
import net.renrotor.jeee.core.common.Page;
import net.renrotor.jeee.core.util.ExceptionUtils;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * 异常日志堆栈（logback DBAppender 的 logging_event_exception 表，logging 数据源由控制器上的 @DbSource 切换）
 * <p>
 * The table has no id column: rows are keyed by (event_id, i), so lookups and deletes go by
 * eventId.
 */
@Service
@Transactional
public class LoggingEventExceptionService extends BaseJeeeService<LoggingEventExceptionDao, LoggingEventException> {

    /**
     * First stack line of the event.
     *
     * @param id event_id
     */
    @Override
    public LoggingEventException get(String id) {
        if (StringUtils.isEmpty(id)) {
            return null;
        }
        LoggingEventException entity = new LoggingEventException();
        entity.setEventId(Long.valueOf(id.trim()));
        return get(entity);
    }

    /**
     * Looks up by eventId (and i when set); null when eventId is not set or nothing matches.
     */
    @Override
    public LoggingEventException get(LoggingEventException entity) {
        if (entity.getEventId() == null) {
            return null;
        }
        LoggingEventException query = new LoggingEventException();
        query.setEventId(entity.getEventId());
        query.setI(entity.getI());
        query.order("i", "asc");
        List<LoggingEventException> list = dao.autoQuery(query);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public Page<LoggingEventException> findPage(Page<LoggingEventException> page, LoggingEventException entity) {
        entity.setPage(page);
        page.setList(dao.autoQuery(entity));
        return page;
    }

    @Override
    public List<LoggingEventException> findList(LoggingEventException entity) {
        return dao.autoQuery(entity);
    }

    /**
     * Rows are written by logback only; auto:insert would also write the id and audit columns the
     * table does not have.
     */
    @Override
    public void save(LoggingEventException entity) {
        ExceptionUtils.throwProjectException("异常日志由日志组件写入，不能保存");
    }

    /**
     * 删除，可批量：删除这些日志的全部堆栈行
     *
     * @param ids event_id
     */
    public void delete(String[] ids) {
        for (String id : ids) {
            if (StringUtils.isEmpty(id) || id.trim().isEmpty()) {
                continue;
            }
            dao.deleteByTable("logging_event_exception", "event_id", Long.valueOf(id.trim()));
        }
    }
}
