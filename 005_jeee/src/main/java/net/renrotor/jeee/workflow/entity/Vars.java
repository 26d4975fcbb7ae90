/*
 * Entity for a workflow_vars row that stores a process instance's variables as one string keyed by
 * processInsId; VarsDao lists and fetches these rows.
 */
package net.renrotor.jeee.workflow.entity;

import net.renrotor.jeee.core.annotation.JeeeCol;
import net.renrotor.jeee.core.annotation.JeeeTable;
import net.renrotor.jeee.core.common.BaseJeeeEntity;

@JeeeTable("workflow_vars")
public class Vars extends BaseJeeeEntity<Vars> {
    @JeeeCol
    private String processInsId;
    /**
     * Held as raw text; nothing in this class parses it.
     */
    @JeeeCol
    private String vars;

    public String getProcessInsId() {
        return processInsId;
    }

    public void setProcessInsId(String processInsId) {
        this.processInsId = processInsId;
    }

    public String getVars() {
        return vars;
    }

    public void setVars(String vars) {
        this.vars = vars;
    }
}
