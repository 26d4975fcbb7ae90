/*
 * Maps a dictionary key in sys_dictionary and carries its options as a list that is not stored as
 * a column.
 */
package net.renrotor.jeee.admin.entity;

import java.util.List;

import net.renrotor.jeee.core.annotation.JeeeCol;
import net.renrotor.jeee.core.annotation.JeeeTable;
import net.renrotor.jeee.core.common.BaseJeeeEntity;

/**
 * <p>数据字典实体</p>
 *
 */
@JeeeTable("sys_dictionary")
public class Dictionary extends BaseJeeeEntity<Dictionary> {
	private static final long serialVersionUID = 1L;

	//字典标识
	@JeeeCol private String key;

	//字典选项（非数据库字段，由字典服务填充）
	private List<DictionaryOption> options;

	public Dictionary() {
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Null until some caller sets it; this class never loads options itself.
	 */
	public List<DictionaryOption> getOptions() {
		return options;
	}

	public void setOptions(List<DictionaryOption> options) {
		this.options = options;
	}
}
