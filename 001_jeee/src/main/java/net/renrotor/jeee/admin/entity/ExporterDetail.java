/*
 * Maps one column of an export definition in sys_exporter_detail: the owning exporter through pid,
 * the heading, the source field, an optional dictionary name, whether the column is exported, and
 * its order.
 */
package net.renrotor.jeee.admin.entity;

import net.renrotor.jeee.core.annotation.JeeeCol;
import net.renrotor.jeee.core.annotation.JeeeTable;
import net.renrotor.jeee.core.common.BaseJeeeEntity;

/**
 * <p>导出配置明细实体</p>
 *
 */
@JeeeTable("sys_exporter_detail")
public class ExporterDetail extends BaseJeeeEntity<ExporterDetail> {
	private static final long serialVersionUID = 1L;

	//所属导出配置ID
	@JeeeCol private String pid;
	//列标题
	@JeeeCol private String name;
	//字段名
	@JeeeCol private String field;
	//字典名称
	@JeeeCol private String dict;
	//是否导出该列
	@JeeeCol private Boolean tpl;
	//排序
	@JeeeCol private String sort;

	public ExporterDetail() {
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

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getDict() {
		return dict;
	}

	public void setDict(String dict) {
		this.dict = dict;
	}

	/**
	 * tpl is a boxed Boolean, so an unset value is null, neither true nor false, and must be
	 * checked before use as a condition.
	 */
	public Boolean getTpl() {
		return tpl;
	}

	public void setTpl(Boolean tpl) {
		this.tpl = tpl;
	}

	/**
	 * Text sort, so "10" orders before "9" unless the values share a width.
	 */
	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}
}
