package net.renrotor.jeee.admin.dao;

import net.renrotor.jeee.admin.entity.LoggingAudit;
import net.renrotor.jeee.core.common.JeeeDao;

/**
 * 操作日志
 */
public interface LoggingAuditDao extends JeeeDao<LoggingAudit> {

}
