/*
 * Maps one row of sys_data_permission, which names the columns in a table that hold department,
 * institution and user ids.
 */
package net.renrotor.jeee.admin.entity;

import net.renrotor.jeee.core.annotation.JeeeCol;
import net.renrotor.jeee.core.annotation.JeeeTable;
import net.renrotor.jeee.core.common.BaseJeeeEntity;

/**
 * <p>表字段数据权限实体</p>
 *
 */
@JeeeTable("sys_data_permission")
public class DataPermission extends BaseJeeeEntity<DataPermission> {
	private static final long serialVersionUID = 1L;

	//部门字段名（默认 depart_id）
	@JeeeCol private String fieldDepartId;
	//机构字段名（默认 inst_id）
	@JeeeCol private String fieldInstId;
	//用户字段名（默认 create_id）
	@JeeeCol private String fieldUserId;

	public DataPermission() {
	}

	/**
	 * Holds a column name such as depart_id, not a department id. The default in the field comment
	 * is not applied in this class, so an unset field stays null.
	 */
	public String getFieldDepartId() {
		return fieldDepartId;
	}

	public void setFieldDepartId(String fieldDepartId) {
		this.fieldDepartId = fieldDepartId;
	}

	public String getFieldInstId() {
		return fieldInstId;
	}

	public void setFieldInstId(String fieldInstId) {
		this.fieldInstId = fieldInstId;
	}

	public String getFieldUserId() {
		return fieldUserId;
	}

	public void setFieldUserId(String fieldUserId) {
		this.fieldUserId = fieldUserId;
	}
}
