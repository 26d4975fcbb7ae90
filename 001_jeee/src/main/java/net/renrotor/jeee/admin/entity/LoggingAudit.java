/*
 * Maps one operation audit entry in logging_audit on the logging data source. It records who acted
 * (username, real name, department), what kind of action it was, where the request came from and
 * went to, when it happened, and the module, menu and description of the action. Every field is a
 * @JeeeCol column with a plain getter and setter.
 */
package net.renrotor.jeee.admin.entity;

import java.util.Date;

import net.renrotor.jeee.core.annotation.JeeeCol;
import net.renrotor.jeee.core.annotation.JeeeTable;
import net.renrotor.jeee.core.common.BaseJeeeEntity;

/**
 * <p>操作审计日志实体（logging 数据源）</p>
 *
 */
@JeeeTable("logging_audit")
public class LoggingAudit extends BaseJeeeEntity<LoggingAudit> {
	private static final long serialVersionUID = 1L;

	//用户名
	@JeeeCol private String username;
	//姓名
	@JeeeCol private String realname;
	//部门ID
	@JeeeCol private String departId;
	//操作类型 view/list/add/edit/del
	@JeeeCol private String type;
	//IP地址
	@JeeeCol private String ip;
	//请求地址
	@JeeeCol private String uri;
	//操作时间
	@JeeeCol private Date date;
	//模块
	@JeeeCol private String module;
	//菜单
	@JeeeCol private String menu;
	//操作内容
	@JeeeCol private String desc;

	/**
	 * All fields start null; the entry is filled through setters before it is saved.
	 */
	public LoggingAudit() {
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getDepartId() {
		return departId;
	}

	public void setDepartId(String departId) {
		this.departId = departId;
	}

	/**
	 * Plain text expected to be view, list, add, edit or del; nothing in this class checks the
	 * value.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	/**
	 * A java.util.Date, so the time carries no time zone of its own.
	 */
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getMenu() {
		return menu;
	}

	public void setMenu(String menu) {
		this.menu = menu;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
