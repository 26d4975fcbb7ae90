/*
 * Import configuration entity stored in sys_importer. It holds a lookup key, the target table and
 * the class name used for export queries, plus a list of column details that has no column of its
 * own.
 */
package net.renrotor.jeee.importer.entity;

import java.util.List;

import net.renrotor.jeee.core.annotation.JeeeCol;
import net.renrotor.jeee.core.annotation.JeeeTable;
import net.renrotor.jeee.core.common.BaseJeeeEntity;

/**
 * <p>导入配置实体</p>
 *
 */
@JeeeTable("sys_importer")
public class Importer extends BaseJeeeEntity<Importer> {
	private static final long serialVersionUID = 1L;

	//导入关键字
	@JeeeCol private String key;
	//导入的数据表名
	@JeeeCol private String table;
	//导出时查询用的实体类（全名）
	@JeeeCol private String clazz;

	//导入明细（非数据库字段）
	private List<ImporterDetail> detailList;

	public Importer() {
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public String getClazz() {
		return clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	/**
	 * ImporterServiceTest expects importerService.get to return this list already filled and
	 * ordered by sort.
	 */
	public List<ImporterDetail> getDetailList() {
		return detailList;
	}

	public void setDetailList(List<ImporterDetail> detailList) {
		this.detailList = detailList;
	}
}
