/*
 * Maps an export definition in sys_exporter: a lookup key, a name used for the file, and the
 * source table, plus its column details as a list that is not stored.
 */
package net.renrotor.jeee.admin.entity;

import java.util.List;

import net.renrotor.jeee.core.annotation.JeeeCol;
import net.renrotor.jeee.core.annotation.JeeeTable;
import net.renrotor.jeee.core.common.BaseJeeeEntity;

/**
 * <p>导出配置实体</p>
 *
 */
@JeeeTable("sys_exporter")
public class Exporter extends BaseJeeeEntity<Exporter> {
	private static final long serialVersionUID = 1L;

	//导出关键字
	@JeeeCol private String key;
	//名称（导出文件名）
	@JeeeCol private String name;
	//数据表名
	@JeeeCol private String table;

	//导出明细（非数据库字段）
	private List<ExporterDetail> detailList;

	public Exporter() {
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	/**
	 * Null until set; the details live in their own table and are linked back through their pid.
	 */
	public List<ExporterDetail> getDetailList() {
		return detailList;
	}

	public void setDetailList(List<ExporterDetail> detailList) {
		this.detailList = detailList;
	}
}
