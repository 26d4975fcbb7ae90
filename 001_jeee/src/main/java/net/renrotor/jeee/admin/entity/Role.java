/*
 * Maps a role in sys_role: a display name, a role code, a text sort key and an Integer soft-delete
 * flag.
 */
package net.renrotor.jeee.admin.entity;

import net.renrotor.jeee.core.annotation.JeeeCol;
import net.renrotor.jeee.core.annotation.JeeeTable;
import net.renrotor.jeee.core.common.BaseJeeeEntity;

/**
 * <p>角色实体</p>
 *
 */
@JeeeTable("sys_role")
public class Role extends BaseJeeeEntity<Role> {
	private static final long serialVersionUID = 1L;

	//角色名称
	@JeeeCol private String name;
	//角色编码
	@JeeeCol private String role;
	//排序
	@JeeeCol private String sort;
	//删除标识 0-正常 1-删除
	@JeeeCol private Integer del;

	public Role() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * This is the role code; the display name is in name.
	 */
	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public Integer getDel() {
		return del;
	}

	public void setDel(Integer del) {
		this.del = del;
	}
}
