/*
 * Maps a system announcement in sys_notify: title, content, publish status, module type, must-read
 * flag and soft delete. It also carries four fields that are not stored: the attachment list and
 * recipient list, each with a matching JSON string, and the reading flag of the current user,
 * which is filled from a query alias. Stored fields have @JeeeCol; the others do not.
 */
package net.renrotor.jeee.admin.entity;

import java.util.List;

import net.renrotor.jeee.core.annotation.JeeeCol;
import net.renrotor.jeee.core.annotation.JeeeTable;
import net.renrotor.jeee.core.common.BaseJeeeEntity;

/**
 * <p>系统公告实体</p>
 *
 */
@JeeeTable("sys_notify")
public class Notify extends BaseJeeeEntity<Notify> {
	private static final long serialVersionUID = 1L;

	//标题
	@JeeeCol private String title;
	//内容
	@JeeeCol private String content;
	//状态 1-已发布（已发布的公告不可修改）
	@JeeeCol private String status;
	//模块类型 tzgg-通知公告 xtts-系统提示
	@JeeeCol private String moduleType;
	//是否必读 1-是
	@JeeeCol private String isMustRead;
	//删除标识 0-正常 1-删除
	@JeeeCol private Integer del;

	//附件列表（非数据库字段）
	private List<NotifyEnclosure> enclosuresList;
	//附件列表JSON（非数据库字段）
	private String enclosuresStr;
	//接收权限列表（非数据库字段）
	private List<NotifyPermissions> notifyPermissions;
	//接收权限列表JSON（非数据库字段）
	private String notifyPermissionsStr;
	//当前用户阅读标识（非数据库字段，查询别名）
	private String readFlagStr;

	public Notify() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Status is a String, so compare it to "1" as text. The no-edit rule after publishing is not
	 * enforced in this class.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Text code: tzgg or xtts. Nothing here limits it to those two.
	 */
	public String getModuleType() {
		return moduleType;
	}

	public void setModuleType(String moduleType) {
		this.moduleType = moduleType;
	}

	public String getIsMustRead() {
		return isMustRead;
	}

	public void setIsMustRead(String isMustRead) {
		this.isMustRead = isMustRead;
	}

	public Integer getDel() {
		return del;
	}

	public void setDel(Integer del) {
		this.del = del;
	}

	/**
	 * The list and enclosuresStr hold the same attachments in two forms; this class does not keep
	 * them in step.
	 */
	public List<NotifyEnclosure> getEnclosuresList() {
		return enclosuresList;
	}

	public void setEnclosuresList(List<NotifyEnclosure> enclosuresList) {
		this.enclosuresList = enclosuresList;
	}

	public String getEnclosuresStr() {
		return enclosuresStr;
	}

	public void setEnclosuresStr(String enclosuresStr) {
		this.enclosuresStr = enclosuresStr;
	}

	/**
	 * As with the attachments, the list and notifyPermissionsStr are separate fields, and setting
	 * one leaves the other unchanged.
	 */
	public List<NotifyPermissions> getNotifyPermissions() {
		return notifyPermissions;
	}

	public void setNotifyPermissions(List<NotifyPermissions> notifyPermissions) {
		this.notifyPermissions = notifyPermissions;
	}

	public String getNotifyPermissionsStr() {
		return notifyPermissionsStr;
	}

	public void setNotifyPermissionsStr(String notifyPermissionsStr) {
		this.notifyPermissionsStr = notifyPermissionsStr;
	}

	/**
	 * Null unless a query fills it through its alias.
	 */
	public String getReadFlagStr() {
		return readFlagStr;
	}

	public void setReadFlagStr(String readFlagStr) {
		this.readFlagStr = readFlagStr;
	}
}
