/*
 * Maps one option of a dictionary in sys_dict_option, linked to its parent dictionary through pid,
 * with a flag for list display that is not stored.
 */
package net.renrotor.jeee.admin.entity;

import net.renrotor.jeee.core.annotation.JeeeCol;
import net.renrotor.jeee.core.annotation.JeeeTable;
import net.renrotor.jeee.core.common.BaseJeeeEntity;

/**
 * <p>数据字典选项实体</p>
 *
 */
@JeeeTable("sys_dict_option")
public class DictionaryOption extends BaseJeeeEntity<DictionaryOption> {
	private static final long serialVersionUID = 1L;

	//所属字典ID
	@JeeeCol private String pid;
	//选项名称
	@JeeeCol private String name;
	//选项值
	@JeeeCol private String value;
	//排序
	@JeeeCol private String sort;

	//标记（非数据库字段，"1"表示列表首行插入空白新增行）
	private String flag;

	public DictionaryOption() {
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Sort is a String, so ordering is by text: "10" comes before "9" unless the values are
	 * padded.
	 */
	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	/**
	 * Not a column, so it is null on rows read from the table until a caller sets it.
	 */
	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
}
