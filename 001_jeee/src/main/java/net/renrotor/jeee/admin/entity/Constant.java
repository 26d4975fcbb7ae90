/*
 * Maps a key/value system constant in sys_constant, with Integer flags for soft delete and for
 * hiding it.
 */
package net.renrotor.jeee.admin.entity;

import net.renrotor.jeee.core.annotation.JeeeCol;
import net.renrotor.jeee.core.annotation.JeeeTable;
import net.renrotor.jeee.core.common.BaseJeeeEntity;

/**
 * <p>系统常量实体</p>
 *
 */
@JeeeTable("sys_constant")
public class Constant extends BaseJeeeEntity<Constant> {
	private static final long serialVersionUID = 1L;

	//常量标识
	@JeeeCol private String key;
	//常量值
	@JeeeCol private String value;
	//删除标识 0-正常 1-删除
	@JeeeCol private Integer del;
	//是否隐藏 0-显示 1-隐藏
	@JeeeCol private Integer hide;

	public Constant() {
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * del and hide are boxed Integers: an unset flag is null, not 0, so unboxing it without a
	 * check throws.
	 */
	public Integer getDel() {
		return del;
	}

	public void setDel(Integer del) {
		this.del = del;
	}

	public Integer getHide() {
		return hide;
	}

	public void setHide(Integer hide) {
		this.hide = hide;
	}
}
