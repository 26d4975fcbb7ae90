/*
 * Base class for workflow tests. It boots AppWorkflow on top of the admin test setup, so
 * subclasses also get mvc and loginAdmin. It adds the demo definition text, a helper that saves
 * and deploys that text, and a decoder for JSON response bodies.
 */
package net.renrotor.jeee.workflow;

import java.util.Map;

import net.renrotor.jeee.AppWorkflow;
import net.renrotor.jeee.admin.AdminTestSupport;
import net.renrotor.jeee.core.util.JsonUtils;
import net.renrotor.jeee.workflow.entity.Process;
import net.renrotor.jeee.workflow.service.ProcessService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MvcResult;

/**
 * 流程测试：启动 AppWorkflow（管理端加流程部分）
 */
@SpringBootTest(classes = AppWorkflow.class)
public abstract class WorkflowTestSupport extends AdminTestSupport {
    /**
     * 演示流程：部门审批（单签，金额大于1000再到领导会签），退回到经办人重新提交；会签通过时回写单据
     */
    protected static final String DEMO = String.join("\r\n",
            "#demo_expense", "name: 演示报销审批", "key: demo_expense", "author: admin", "date: 2024-01-01", "description: 演示流程", "",
            "begin:", "  name: 提交", "  type: auto", "  goto: task-1", "",
            "task-1:", "  name: 部门审批", "  type: one", "  roles: admin", "  listener:",
            "    create: net.renrotor.jeee.workflow.listener.RoleListener", "  pass:",
            "    if: (${money}>1000)", "      goto: task-2", "    else:", "      goto: end", "  back:", "    goto: back", "",
            "task-2:", "  name: 领导会签", "  type: all", "  users: admin,boss", "  pass:", "    call: update(audit,2)",
            "    goto: end", "  back:", "    goto: back", "",
            "back:", "  name: 经办人重新提交", "  type: one", "  pass:", "    goto: task-1", "  back:", "    goto: end", "",
            "end:", "  name: 审核完成", "  type: auto", "");

    @Autowired
    protected ProcessService processService;

    /**
     * 保存演示流程的草稿并部署，返回草稿
     */
    protected Process deployDemo() {
        // Removing every demo_expense row, drafts and deployed copies alike, makes the next deploy
        // version 1 again, which the version assertions rely on.
        processService.execSql("DELETE FROM workflow_process WHERE `key` = 'demo_expense'");
        Process draft = new Process();
        draft.setName("演示报销审批");
        draft.setKey("demo_expense");
        draft.setContent(DEMO);
        // save must come before deploy because it gives the draft the id that deploy looks up.
        processService.save(draft);
        processService.deploy(draft.getId());
        // Returns the draft, not the deployed copy, so callers pass its id to the draft endpoints.
        return draft;
    }

    protected static Map<String, Object> json(MvcResult result) throws Exception {
        // Reads the body as UTF-8 explicitly so Chinese messages decode correctly. Callers cast
        // the nested values themselves.
        return JsonUtils.decode(result.getResponse().getContentAsString(java.nio.charset.StandardCharsets.UTF_8), Map.class);
    }
}
