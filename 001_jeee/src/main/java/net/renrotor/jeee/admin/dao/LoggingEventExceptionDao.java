package net.renrotor.jeee.admin.dao;

import net.renrotor.jeee.admin.entity.LoggingEventException;
import net.renrotor.jeee.core.common.JeeeDao;

/**
 * 异常日志
 */
public interface LoggingEventExceptionDao extends JeeeDao<LoggingEventException> {

}
