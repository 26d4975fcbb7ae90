/*
 * Entity mapped through @JeeeTable to the data_to_grant table, holding five @JeeeCol string
 * columns with plain getters and setters and no logic of its own; identity and any shared
 * behaviour come from BaseJeeeEntity, which is parameterised with this class.
 */
package net.renrotor.jeee.admin.entity;

import net.renrotor.jeee.core.annotation.JeeeCol;
import net.renrotor.jeee.core.annotation.JeeeTable;
import net.renrotor.jeee.core.common.BaseJeeeEntity;

/**
 * <p>DataToGrant table entity.</p>
 *
 */
@JeeeTable("data_to_grant")
public class DataToGrant extends BaseJeeeEntity<DataToGrant> {
	private static final long serialVersionUID = 1L;

	@JeeeCol private String billDate;
	@JeeeCol private String grantOperation;
	/**
	 * The grant start and end dates are plain strings; nothing here parses them or checks that the
	 * start comes before the end.
	 */
	@JeeeCol private String grantDateStart;
	@JeeeCol private String grantDateEnd;
	@JeeeCol private String grantMemo;

	public String getBillDate() {
		return billDate;
	}

	public void setBillDate(String billDate) {
		this.billDate = billDate;
	}

	public String getGrantOperation() {
		return grantOperation;
	}

	public void setGrantOperation(String grantOperation) {
		this.grantOperation = grantOperation;
	}

	public String getGrantDateStart() {
		return grantDateStart;
	}

	public void setGrantDateStart(String grantDateStart) {
		this.grantDateStart = grantDateStart;
	}

	public String getGrantDateEnd() {
		return grantDateEnd;
	}

	public void setGrantDateEnd(String grantDateEnd) {
		this.grantDateEnd = grantDateEnd;
	}

	public String getGrantMemo() {
		return grantMemo;
	}

	public void setGrantMemo(String grantMemo) {
		this.grantMemo = grantMemo;
	}
}
