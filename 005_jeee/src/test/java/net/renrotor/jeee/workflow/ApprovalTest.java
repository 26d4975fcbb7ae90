/*
 * Runs the demo expense process through AuditBussService as a business module would. Each call
 * runs inside a Shiro subject built for a named user, and the tests then check the workflow_task
 * rows, the demo_bill row and the audit pages. Before each test, demo_bill is created if missing,
 * earlier demo_bill tasks and their variables are cleared, the boss user is added and the demo
 * process is redeployed. The assertions read an instance's tasks by index in the order
 * findListByProcInsId returns them: begin first, then the steps in the order they were created.
 */
package net.renrotor.jeee.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;

import net.renrotor.jeee.admin.service.UserService;
import net.renrotor.jeee.core.util.Db;
import net.renrotor.jeee.workflow.entity.Task;
import net.renrotor.jeee.workflow.service.AuditBussService;
import net.renrotor.jeee.workflow.service.TaskService;

import org.apache.shiro.subject.SimplePrincipalCollection;
import org.apache.shiro.web.mgt.DefaultWebSecurityManager;
import org.apache.shiro.web.subject.WebSubject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * 审批：业务模块调用的 AuditBussService，由种子中的 admin（角色 admin）和测试加的 boss 审批
 */
class ApprovalTest extends WorkflowTestSupport {
    @Autowired
    AuditBussService auditBussService;
    @Autowired
    TaskService taskService;
    @Autowired
    UserService userService;
    @Autowired
    DefaultWebSecurityManager securityManager;

    /**
     * Variables are deleted before tasks because the subquery finds their instance ids through the
     * task rows. INSERT IGNORE keeps a boss row from an earlier run instead of failing on the
     * duplicate id.
     */
    @BeforeEach
    void billTableAndBoss() {
        Db.update("CREATE TABLE IF NOT EXISTS demo_bill (id varchar(32) PRIMARY KEY, audit int DEFAULT 0, proc_ins_id varchar(64))");
        Db.update("DELETE FROM workflow_vars WHERE process_ins_id IN (SELECT process_ins_id FROM workflow_task WHERE buss_table = 'demo_bill')");
        Db.update("DELETE FROM workflow_task WHERE buss_table = 'demo_bill'");
        Db.update("INSERT IGNORE INTO sys_user (id, username, realname, del, enabled) VALUES ('wf_boss', 'boss', '老板', 0, 0)");
        deployDemo();
    }

    /**
     * 以某用户身份调用（业务模块在该用户的请求中调用）
     */
    private void as(String username, Runnable call) {
        // Builds an authenticated subject whose principal is the user loaded by name under the
        // realm name jeee. It then runs the call with that subject bound to the thread, so the
        // service sees this user as the caller. An exception thrown by the call reaches the
        // caller, which the assertThrows checks rely on.
        new WebSubject.Builder(securityManager, new MockHttpServletRequest(), new MockHttpServletResponse())
                .principals(new SimplePrincipalCollection(userService.getByUsername(username), "jeee")).authenticated(true)
                .buildSubject().execute(call);
    }

    /**
     * 提交一张新单据，返回流程实例id
     */
    private String commit(String billId, String money) {
        // REPLACE resets the bill to audit 0 and an empty instance id, so reusing a bill id from
        // an earlier run starts clean.
        Db.update("REPLACE INTO demo_bill (id, audit, proc_ins_id) VALUES (?, 0, '')", billId);
        as("admin", () -> auditBussService.commit("demo_expense", bill(billId), vars(billId, money)));
        // The begin task created for the bill carries the new instance id; get(0) fails if the
        // commit created none.
        return taskService.querySql("SELECT process_ins_id FROM workflow_task WHERE buss_id = ? AND `key` = 'begin'", billId).get(0).getString("process_ins_id");
    }

    private static DemoBill bill(String id) {
        DemoBill bill = new DemoBill();
        bill.setId(id);
        return bill;
    }

    private static Map<String, Object> vars(String id, String money) {
        // Map.of gives an immutable map, so it is copied into a HashMap so that money, and later
        // procInsId or remark, can be added.
        Map<String, Object> vars = new HashMap<>(Map.of("id", id, "billCode", "FY-" + id, "billType", "demo_bill",
                "billDate", "2024-01-01", "departId", "", "operator", "1"));
        vars.put("money", money);
        return vars;
    }

    private List<Task> tasks(String procInsId) {
        return taskService.findListByProcInsId(procInsId);
    }

    @Test
    void roleApproverThenCountersignUpdatesTheBill() throws Exception {
        // 5000 is above the 1000 in task-1's condition, so agreeing at task-1 must lead to task-2.
        String pid = commit("WF1", "5000");
        assertEquals("admin", tasks(pid).get(1).getAssignees());
        Cookie session = loginAdmin();
        mvc.perform(get("/admin/audit/myToDoPage").param("pageSize", "-1").cookie(session))
                .andExpect(jsonPath("$.data.list[?(@.billCode == 'FY-WF1')].money").value(org.hamcrest.Matchers.hasItem("5000")));
        // boss is not an approver of task-1, so the service refuses the agree.
        assertThrows(RuntimeException.class, () -> as("boss", () -> auditBussService.auditAgree(bill("WF1"), pid, "越权", new HashMap<>())));

        as("admin", () -> auditBussService.auditAgree(bill("WF1"), pid, "同意", new HashMap<>()));
        assertEquals("task-2", tasks(pid).get(2).getKey());
        // task-2 takes its approvers from its users line, kept in the same comma-joined form.
        assertEquals("admin,boss", tasks(pid).get(2).getAssignees());

        // task-2 is type all. One signature leaves it open (state 0), admin cannot sign a second
        // time, and boss's signature closes it (state 1). The pass then runs update(audit,2) on
        // the bill and reaches end.
        as("admin", () -> auditBussService.auditAgree(bill("WF1"), pid, null, new HashMap<>()));
        assertEquals(0, tasks(pid).get(2).getState());
        assertThrows(RuntimeException.class, () -> as("admin", () -> auditBussService.auditAgree(bill("WF1"), pid, null, new HashMap<>())));
        as("boss", () -> auditBussService.auditAgree(bill("WF1"), pid, null, new HashMap<>()));
        assertEquals(1, tasks(pid).get(2).getState());
        assertEquals("end", tasks(pid).get(3).getKey());
        assertEquals("2", Db.findOne("SELECT audit FROM demo_bill WHERE id = 'WF1'").getString("audit"));

        // The log's second entry is task-1, reported with its step name and a finished pass state.
        mvc.perform(get("/admin/audit/auditLog").param("procInstId", pid).cookie(session))
                .andExpect(jsonPath("$.data[1].name").value("部门审批"))
                .andExpect(jsonPath("$.data[1].pass").value("审批完成"));
        // An instance that has reached end cannot be cancelled.
        assertThrows(RuntimeException.class, () -> as("admin", () -> auditBussService.auditCancel(pid)));
    }

    @Test
    void rejectGoesBackAndTheResubmitRunsAgain() throws Exception {
        // 500 is not above 1000, so after the resubmit an agree at task-1 goes straight to end.
        String pid = commit("WF2", "500");
        // Rejecting adds the back step as the third task, prefixes the comment with [驳回] and marks
        // every task of the instance as sent back.
        as("admin", () -> auditBussService.auditReject(bill("WF2"), pid, "金额不对", new HashMap<>()));
        assertEquals("back", tasks(pid).get(2).getKey());
        assertEquals("[驳回]金额不对", tasks(pid).get(1).getComment());
        assertTrue(tasks(pid).stream().allMatch(t -> "1".equals(t.getIsBack())));

        // Passing the existing procInsId makes the commit continue this instance instead of
        // starting a new one; back's pass leads to task-1 again.
        Map<String, Object> resubmit = vars("WF2", "500");
        resubmit.put("procInsId", pid);
        resubmit.put("remark", "补上发票");
        as("admin", () -> auditBussService.commit("demo_expense", bill("WF2"), resubmit));
        assertEquals("task-1", tasks(pid).get(3).getKey());
        assertEquals(0, tasks(pid).get(3).getState());

        as("admin", () -> auditBussService.auditAgree(bill("WF2"), pid, null, new HashMap<>()));
        assertEquals("end", tasks(pid).get(4).getKey());
        // The remark given on resubmit is kept in the instance's stored variables.
        assertTrue(taskService.querySql("SELECT vars FROM workflow_vars WHERE process_ins_id = ?", pid).get(0).getString("vars").contains("补上发票"));
    }

    @Test
    void cancelReopensTheStepAndInsertTaskAddsASigner() throws Exception {
        // Agreeing with 5000 opens task-2. Cancel is refused for boss, an approver of task-2, and
        // allowed for admin, who acted on task-1.
        String pid = commit("WF3", "5000");
        as("admin", () -> auditBussService.auditAgree(bill("WF3"), pid, null, new HashMap<>()));
        assertThrows(RuntimeException.class, () -> as("boss", () -> auditBussService.auditCancel(pid)));
        as("admin", () -> auditBussService.auditCancel(pid));
        // Cancel removes task-2 and reopens task-1, leaving begin and task-1.
        assertEquals(2, tasks(pid).size());
        assertEquals(0, tasks(pid).get(1).getState());

        // Inserting a signer renames the open step to task-1-temp and adds a step after it for
        // boss alone.
        as("admin", () -> auditBussService.auditInsertTask(pid, "请老板看看", "boss"));
        assertEquals("task-1-temp", tasks(pid).get(1).getKey());
        assertEquals("boss", tasks(pid).get(2).getAssignees());
    }
}
