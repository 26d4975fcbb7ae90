/*
 * Test-only bill entity bound to demo_bill, which ApprovalTest creates. It holds the audit state
 * and the instance id next to the base entity's id, and its fields have getters only.
 */
package net.renrotor.jeee.workflow;

import net.renrotor.jeee.core.annotation.JeeeCol;
import net.renrotor.jeee.core.annotation.JeeeTable;
import net.renrotor.jeee.core.common.BaseJeeeEntity;

/**
 * 测试用的业务单据（业务模块不在本项目中）：审核状态和流程实例id
 */
@JeeeTable("demo_bill")
public class DemoBill extends BaseJeeeEntity<DemoBill> {
    @JeeeCol
    private Integer audit;
    @JeeeCol
    private String procInsId;

    public Integer getAudit() {
        return audit;
    }

    public String getProcInsId() {
        return procInsId;
    }
}
