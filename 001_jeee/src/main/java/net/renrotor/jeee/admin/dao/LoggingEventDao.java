package net.renrotor.jeee.admin.dao;

import net.renrotor.jeee.admin.entity.LoggingEvent;
import net.renrotor.jeee.core.common.JeeeDao;

/**
 * 登录日志
 */
public interface LoggingEventDao extends JeeeDao<LoggingEvent> {

}
