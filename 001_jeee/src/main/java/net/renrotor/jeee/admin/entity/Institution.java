/*
 * Maps a legal-entity institution in sys_inst with its name, text sort key and Integer soft-delete
 * flag.
 */
package net.renrotor.jeee.admin.entity;

import net.renrotor.jeee.core.annotation.JeeeCol;
import net.renrotor.jeee.core.annotation.JeeeTable;
import net.renrotor.jeee.core.common.BaseJeeeEntity;

/**
 * <p>法人机构实体</p>
 *
 */
@JeeeTable("sys_inst")
public class Institution extends BaseJeeeEntity<Institution> {
	private static final long serialVersionUID = 1L;

	//机构名称
	@JeeeCol private String name;
	//排序
	@JeeeCol private String sort;
	//删除标识 0-正常 1-删除
	@JeeeCol private Integer del;

	public Institution() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Compared as text, so "2" orders after "10".
	 */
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
