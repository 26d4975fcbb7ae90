/*
 * One column of an import configuration, stored in sys_importer_detail and linked to its
 * configuration through pid. Its flags and rule strings decide how a cell is checked, how it
 * becomes a stored value, which values are derived from other rows, and what is written back on
 * export.
 */
package net.renrotor.jeee.importer.entity;

import net.renrotor.jeee.core.annotation.JeeeCol;
import net.renrotor.jeee.core.annotation.JeeeTable;
import net.renrotor.jeee.core.common.BaseJeeeEntity;

/**
 * <p>导入配置明细实体</p>
 *
 */
@JeeeTable("sys_importer_detail")
public class ImporterDetail extends BaseJeeeEntity<ImporterDetail> {
	private static final long serialVersionUID = 1L;

	//所属导入配置ID
	@JeeeCol private String pid;
	//排序
	@JeeeCol private String sort;
	//列标题
	@JeeeCol private String name;
	//字段名
	@JeeeCol private String field;
	//是否必填
	@JeeeCol private Boolean check;
	//验证规则：num,money,email,idnum,date,mobile,phone,chinese,url,postcode,ipv4
	@JeeeCol private String checkRegular;
	//是否验证重复（表中及本次导入中）
	@JeeeCol private Boolean checkRepeat;
	//字典：字典名或 表,值字段,名称字段，前加 s: 为多值
	@JeeeCol private String dict;
	//字典或上级的值是否必须存在
	@JeeeCol private Boolean checkDict;
	//取值规则：{固定值} 或 取值字段,关联字段,本表字段
	@JeeeCol private String parentDict;
	//是否为上级ID字段
	@JeeeCol private Boolean parentKey;
	//自动维护：parentIds,isEnd,level
	@JeeeCol private String valueRegular;
	//是否导出该列
	@JeeeCol private Boolean tpl2;
	//导出取值：返回字段,关联字段,本表字段
	@JeeeCol private String exportRegular;

	public ImporterDetail() {
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	/**
	 * Sort is text, so ImporterServiceTest pads it ("01" to "11") to make text order follow
	 * numeric order.
	 */
	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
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

	/**
	 * An unset check flag reads back as false after loading, as ImporterServiceTest asserts for
	 * the 类型 column.
	 */
	public Boolean getCheck() {
		return check;
	}

	public void setCheck(Boolean check) {
		this.check = check;
	}

	public String getCheckRegular() {
		return checkRegular;
	}

	public void setCheckRegular(String checkRegular) {
		this.checkRegular = checkRegular;
	}

	public Boolean getCheckRepeat() {
		return checkRepeat;
	}

	public void setCheckRepeat(Boolean checkRepeat) {
		this.checkRepeat = checkRepeat;
	}

	public String getDict() {
		return dict;
	}

	public void setDict(String dict) {
		this.dict = dict;
	}

	public Boolean getCheckDict() {
		return checkDict;
	}

	public void setCheckDict(Boolean checkDict) {
		this.checkDict = checkDict;
	}

	/**
	 * Example "id,code,pid": the cell is matched against code in the same table, and the found
	 * row's id is stored in pid. "{0}" stores the fixed value 0.
	 */
	public String getParentDict() {
		return parentDict;
	}

	public void setParentDict(String parentDict) {
		this.parentDict = parentDict;
	}

	public Boolean getParentKey() {
		return parentKey;
	}

	public void setParentKey(Boolean parentKey) {
		this.parentKey = parentKey;
	}

	/**
	 * Example from ImporterServiceTest: for T9C, "parentIds" gives the ids of T9B, then T9A, then
	 * 0; "level" gives 3; "isEnd" gives 1 for a row without children.
	 */
	public String getValueRegular() {
		return valueRegular;
	}

	public void setValueRegular(String valueRegular) {
		this.valueRegular = valueRegular;
	}

	public Boolean getTpl2() {
		return tpl2;
	}

	public void setTpl2(Boolean tpl2) {
		this.tpl2 = tpl2;
	}

	/**
	 * Example "code,id,pid": export writes the code of the row whose id equals pid, so T9C exports
	 * 上级编码 T9B.
	 */
	public String getExportRegular() {
		return exportRegular;
	}

	public void setExportRegular(String exportRegular) {
		this.exportRegular = exportRegular;
	}
}
