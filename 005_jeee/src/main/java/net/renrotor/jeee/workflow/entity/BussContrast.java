/*
 * Entity for one row of workflow_contrast, linking a business bill type to the key of the process
 * that bills of that type run through. It keeps the base entity's id and common fields.
 */
package net.renrotor.jeee.workflow.entity;

import net.renrotor.jeee.core.annotation.JeeeCol;
import net.renrotor.jeee.core.annotation.JeeeTable;
import net.renrotor.jeee.core.common.BaseJeeeEntity;

/**
 * 业务类型与流程的对应
 */
@JeeeTable("workflow_contrast")
public class BussContrast extends BaseJeeeEntity<BussContrast> {
    @JeeeCol
    private String billType;//业务类型
    @JeeeCol
    private String processKey;//流程key

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public String getProcessKey() {
        return processKey;
    }

    public void setProcessKey(String processKey) {
        this.processKey = processKey;
    }
}
