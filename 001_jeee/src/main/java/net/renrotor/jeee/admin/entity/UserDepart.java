/*
 * Entity for table sys_user_depart that links one user to a role and a department by their ids;
 * each of the three id fields is mapped to a column through @JeeeCol, with plain getters and
 * setters and nothing computed.
 */
package net.renrotor.jeee.admin.entity;

import net.renrotor.jeee.core.annotation.JeeeCol;
import net.renrotor.jeee.core.annotation.JeeeTable;
import net.renrotor.jeee.core.common.BaseJeeeEntity;

/**
 * <p>用户角色岗位（部门）关联实体</p>
 *
 */
@JeeeTable("sys_user_depart")
public class UserDepart extends BaseJeeeEntity<UserDepart> {
	private static final long serialVersionUID = 1L;

	//用户ID
	@JeeeCol private String userId;
	//角色ID
	@JeeeCol private String roleId;
	//部门ID
	@JeeeCol private String departId;

	public UserDepart() {
	}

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
}
