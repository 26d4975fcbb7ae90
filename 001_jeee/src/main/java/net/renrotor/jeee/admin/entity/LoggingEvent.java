/*
 * Maps a row of the logback logging_event table on the logging data source. It reads the event id,
 * timestamp, message, level and first argument. Because the table has no id column, eventId is the
 * key to use for lookups and links.
 */
package net.renrotor.jeee.admin.entity;

import net.renrotor.jeee.core.annotation.JeeeCol;
import net.renrotor.jeee.core.annotation.JeeeTable;
import net.renrotor.jeee.core.common.BaseJeeeEntity;

/**
 * <p>系统日志实体（logback DBAppender 的 logging_event 表，logging 数据源；主键为 event_id，表中没有 id 列）</p>
 *
 */
@JeeeTable("logging_event")
public class LoggingEvent extends BaseJeeeEntity<LoggingEvent> {
	private static final long serialVersionUID = 1L;

	//日志ID（主键）
	@JeeeCol private Long eventId;
	//时间戳（毫秒）
	@JeeeCol private Long timestmp;
	//日志内容
	@JeeeCol private String formattedMessage;
	//日志级别
	@JeeeCol private String levelString;
	//第一个参数（access 表示访问日志）
	@JeeeCol private String arg0;

	public LoggingEvent() {
	}

	/**
	 * Links an event to its stack lines in logging_event_exception, whose rows carry the same
	 * eventId.
	 */
	public Long getEventId() {
		return eventId;
	}

	public void setEventId(Long eventId) {
		this.eventId = eventId;
	}

	/**
	 * Milliseconds since the epoch as a Long; 1500 means 1.5 s after the epoch. Pass it to new
	 * Date(...) for display.
	 */
	public Long getTimestmp() {
		return timestmp;
	}

	public void setTimestmp(Long timestmp) {
		this.timestmp = timestmp;
	}

	public String getFormattedMessage() {
		return formattedMessage;
	}

	public void setFormattedMessage(String formattedMessage) {
		this.formattedMessage = formattedMessage;
	}

	public String getLevelString() {
		return levelString;
	}

	public void setLevelString(String levelString) {
		this.levelString = levelString;
	}

	/**
	 * A value of access marks a request log entry; any other value is an ordinary log line.
	 */
	public String getArg0() {
		return arg0;
	}

	public void setArg0(String arg0) {
		this.arg0 = arg0;
	}
}
