/*
 * Entity for the sys_depart table, in which each @JeeeCol field is a column, while checked is a
 * Jackson-only flag sent to clients as "checked" with no @JeeeCol mark. Departments link upward
 * through pid and pids. Several yes/no settings are Integer flags, though isSpecialDepart and
 * contractSign are Strings. Equality and hashing compare a fixed subset of fields that leaves out
 * id, so two rows with different ids but matching data compare equal.
 */
package net.renrotor.jeee.admin.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import net.renrotor.jeee.core.annotation.JeeeCol;
import net.renrotor.jeee.core.annotation.JeeeTable;
import net.renrotor.jeee.core.common.BaseJeeeEntity;

/**
 * <p>Depart table entity.</p>
 *
 */
@JeeeTable("sys_depart")
public class Depart extends BaseJeeeEntity<Depart> {
	private static final long serialVersionUID = 1L;
	
	//ID
	@JeeeCol private String id;
	//父级部门ID
	@JeeeCol private String pid;
	//所有父级部门ID
	@JeeeCol private String pids;
	//部门名称
	@JeeeCol(where = "LIKE") private String name;
	//部门类型：1-报账部门；2-考核部门
	@JeeeCol private String type;
	//预算归属部门ID
	@JeeeCol private String budgetDepartId;
	//预算部门代码
	@JeeeCol(where = "LIKE") private String code;
	//财务部门编码
	@JeeeCol private String financialDepartCode;
	//财务部门名称
	@JeeeCol private String financialDepartName;
	//层级
	@JeeeCol(where = "LIKE") private String level;
	//备注
	@JeeeCol(where = "LIKE") private String memo;
	//法人机构ID
	@JeeeCol(where = "LIKE") private String instId;
	//部门状态
	@JeeeCol private Integer departStatus;
	//排序
	@JeeeCol private String sort;
	//删除标识
	@JeeeCol private Integer del;
	//是否为最末级部门
	@JeeeCol private Integer end;
	//dept_1级部门
	@JeeeCol private String departType;
	//dept_2级部门
	@JeeeCol private String bonusDepartType;
	//是否归口管理部门 0：否，1：是
	@JeeeCol private Integer isWard;
	//是否核心管理部门  0：否，1：是
	@JeeeCol private Integer isIndepd;
	//是否分奖部门 "0":否,"1":是
	@JeeeCol private Integer isBonus;
	//部门描述
	@JeeeCol private String description;
	//是否启用（是1，否0）
	@JeeeCol private Integer isUsable;
    //是否为特殊部门（是1，否0）
    @JeeeCol private String isSpecialDepart;
    //是否需要合同签订 0否，1是
    @JeeeCol private String contractSign;
    //对口领导ID
    @JeeeCol private String sharedLeaderId;

	//是否选中
	@JsonProperty("checked")
	private Boolean checked = false;
	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

    public String getSharedLeaderId() {
        return sharedLeaderId;
    }

    public void setSharedLeaderId(String sharedLeaderId) {
        this.sharedLeaderId = sharedLeaderId;
    }

    public String getBonusDepartType() {
		return bonusDepartType;
	}

    /**
     * isSpecialDepart is a String, unlike the Integer flags isWard, isIndepd, isBonus and
     * isUsable, so a check against it must use the text "1", not the number 1; the same holds for
     * contractSign.
     */
    public String getIsSpecialDepart() {
        return isSpecialDepart;
    }

    public void setIsSpecialDepart(String isSpecialDepart) {
        this.isSpecialDepart = isSpecialDepart;
    }

    public void setBonusDepartType(String bonusDepartType) {
		this.bonusDepartType = bonusDepartType;
	}

	public String getPids() {
		return pids;
	}

	public void setPids(String pids) {
		this.pids = pids;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getBudgetDepartId() {
		return budgetDepartId;
	}

	public void setBudgetDepartId(String budgetDepartId) {
		this.budgetDepartId = budgetDepartId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getInstId() {
		return instId;
	}

	public void setInstId(String instId) {
		this.instId = instId;
	}

	public Integer getDel() {
		return del;
	}

	public void setDel(Integer del) {
		this.del = del;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getSort() {
		return sort;
	}

	public String getFinancialDepartCode() {
		return financialDepartCode;
	}

	public void setFinancialDepartCode(String financialDepartCode) {
		this.financialDepartCode = financialDepartCode;
	}

	public Integer getDepartStatus() {
		return departStatus;
	}

	public void setDepartStatus(Integer departStatus) {
		this.departStatus = departStatus;
	}

	/**
	 * Returns false for a newly built instance because the field starts at false, but it becomes
	 * null after setChecked(null), and unboxing it without a check can then throw.
	 */
	public Boolean getChecked() {
		return checked;
	}

	public void setChecked(Boolean checked) {
		this.checked = checked;
	}

	public String getFinancialDepartName() {
		return financialDepartName;
	}

	public void setFinancialDepartName(String financialDepartName) {
		this.financialDepartName = financialDepartName;
	}

	public Integer getEnd() {
		return end;
	}

	public void setEnd(Integer end) {
		this.end = end;
	}

	public String getDepartType() {
		return departType;
	}

	public void setDepartType(String departType) {
		this.departType = departType;
	}

	public Integer getIsWard() {
		return isWard;
	}

	public void setIsWard(Integer isWard) {
		this.isWard = isWard;
	}

	public Integer getIsIndepd() {
		return isIndepd;
	}

	public void setIsIndepd(Integer isIndepd) {
		this.isIndepd = isIndepd;
	}

	public Integer getIsBonus() {
		return isBonus;
	}

	public void setIsBonus(Integer isBonus) {
		this.isBonus = isBonus;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getIsUsable() {
		return isUsable;
	}

	public void setIsUsable(Integer isUsable) {
		this.isUsable = isUsable;
	}

	public String getContractSign() {
		return contractSign;
	}

	public void setContractSign(String contractSign) {
		this.contractSign = contractSign;
	}

	/**
	 * Leaves every field null except checked, which stays false.
	 */
	public Depart() {
	}

	/**
	 * Sets only id, and equals ignores id, so new Depart("a").equals(new Depart("b")) is true:
	 * every compared field is null or false on both sides.
	 */
	public Depart(String id) {
		this.id = id;
	}

	/**
	 * Overrides the BaseJeeeEntity accessor, so the id that is read and written is this class's
	 * own column field.
	 */
	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Compares pid, name, type, budgetDepartId, code, financialDepartCode, financialDepartName,
	 * level, memo, instId, departStatus, sort, contractSign, del and checked. It ignores id, pids,
	 * end, departType, bonusDepartType, isWard, isIndepd, isBonus, description, isUsable,
	 * isSpecialDepart and sharedLeaderId.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Using getClass rather than instanceof means a subclass instance never equals a plain
		// Depart, which keeps equals symmetric.
		if (o == null || getClass() != o.getClass()) return false;
		Depart depart = (Depart) o;
		// Objects.equals treats two nulls as equal, so fields left unset on both sides do not
		// break equality.
		return Objects.equals(pid, depart.pid) &&
				Objects.equals(name, depart.name) &&
				Objects.equals(type, depart.type) &&
				Objects.equals(budgetDepartId, depart.budgetDepartId) &&
				Objects.equals(code, depart.code) &&
				Objects.equals(financialDepartCode, depart.financialDepartCode) &&
				Objects.equals(financialDepartName, depart.financialDepartName) &&
				Objects.equals(level, depart.level) &&
				Objects.equals(memo, depart.memo) &&
				Objects.equals(instId, depart.instId) &&
				Objects.equals(departStatus, depart.departStatus) &&
				Objects.equals(sort, depart.sort) &&
				Objects.equals(contractSign, depart.contractSign) &&
				Objects.equals(del, depart.del) &&
				Objects.equals(checked, depart.checked);
	}

	/**
	 * Hashes the same fifteen fields that equals compares, so equal objects get equal hashes.
	 * Because these fields are mutable, changing one, checked included, while the object is in a
	 * HashSet or is a HashMap key changes its hash, and the entry can no longer be found.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(pid, name, type, budgetDepartId, code, financialDepartCode, financialDepartName, level, memo, instId, departStatus, sort, del, checked,contractSign);
	}
}
