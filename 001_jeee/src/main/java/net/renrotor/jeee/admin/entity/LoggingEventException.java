/*
 * Maps one stack-trace line of a logged exception in logging_event_exception. Lines are tied to
 * their event by eventId and ordered by i.
 */
package net.renrotor.jeee.admin.entity;

import net.renrotor.jeee.core.annotation.JeeeCol;
import net.renrotor.jeee.core.annotation.JeeeTable;
import net.renrotor.jeee.core.common.BaseJeeeEntity;

/**
 * <p>异常日志堆栈实体（logback DBAppender 的 logging_event_exception 表，logging 数据源；表中没有 id 列）</p>
 *
 */
@JeeeTable("logging_event_exception")
public class LoggingEventException extends BaseJeeeEntity<LoggingEventException> {
	private static final long serialVersionUID = 1L;

	//日志ID
	@JeeeCol private Long eventId;
	//堆栈行序号
	@JeeeCol private Integer i;
	//堆栈行内容
	@JeeeCol private String traceLine;

	public LoggingEventException() {
	}

	public Long getEventId() {
		return eventId;
	}

	public void setEventId(Long eventId) {
		this.eventId = eventId;
	}

	/**
	 * To rebuild a full trace, select all rows of one eventId and sort them by i in ascending
	 * order.
	 */
	public Integer getI() {
		return i;
	}

	public void setI(Integer i) {
		this.i = i;
	}

	public String getTraceLine() {
		return traceLine;
	}

	public void setTraceLine(String traceLine) {
		this.traceLine = traceLine;
	}
}
