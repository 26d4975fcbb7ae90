/*
 * Maps one recipient rule of an announcement in sys_notify_permissions, naming a user, a role or a
 * department, with an Integer soft-delete flag.
 */
package net.renrotor.jeee.admin.entity;

import net.renrotor.jeee.core.annotation.JeeeCol;
import net.renrotor.jeee.core.annotation.JeeeTable;
import net.renrotor.jeee.core.common.BaseJeeeEntity;

/**
 * <p>公告接收权限实体（按用户、角色或部门）</p>
 *
 */
@JeeeTable("sys_notify_permissions")
public class NotifyPermissions extends BaseJeeeEntity<NotifyPermissions> {
	private static final long serialVersionUID = 1L;

	//公告ID
	@JeeeCol private String notifyId;
	//用户ID
	@JeeeCol private String userId;
	//角色ID
	@JeeeCol private String roleId;
	//部门ID
	@JeeeCol private String departId;
	//删除标识 0-正常 1-删除
	@JeeeCol private Integer del;

	public NotifyPermissions() {
	}

	public String getNotifyId() {
		return notifyId;
	}

	public void setNotifyId(String notifyId) {
		this.notifyId = notifyId;
	}

	/**
	 * userId, roleId and departId are all optional here. This class does not check that exactly
	 * one of them is set.
	 */
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getDepartId() {
		return departId;
	}

	public void setDepartId(String departId) {
		this.departId = departId;
	}

	public Integer getDel() {
		return del;
	}

	public void setDel(Integer del) {
		this.del = del;
	}
}
