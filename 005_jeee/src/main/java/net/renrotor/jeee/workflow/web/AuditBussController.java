/*
 * Serves two authenticated JSON endpoints over workflow tasks. auditLog asks AuditBussService for
 * the tasks of one process instance and turns each into a row with its completer, department,
 * completion date and a status label. myToDoPage sets up the bound Task as a query for the current
 * user's open tasks, joined with their process variables. It pages that query through TaskService
 * and copies chosen bill fields out of each task's variables JSON into a new page object.
 */
package net.renrotor.jeee.workflow.web;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.renrotor.jeee.admin.util.DictUtils;
import net.renrotor.jeee.admin.util.UserUtils;
import net.renrotor.jeee.core.common.ApiJson;
import net.renrotor.jeee.core.common.BaseJeeeController;
import net.renrotor.jeee.core.common.Page;
import net.renrotor.jeee.core.util.ExceptionUtils;
import net.renrotor.jeee.core.util.JsonUtils;
import net.renrotor.jeee.workflow.entity.Task;
import net.renrotor.jeee.workflow.service.AuditBussService;
import net.renrotor.jeee.workflow.service.TaskService;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 审批业务关联
 */
@Controller
@RequestMapping("admin/audit")
@Api(tags = "流程模块-业务与审批流对照")
public class AuditBussController extends BaseJeeeController {
    @Autowired
    AuditBussService auditBussService;
    @Autowired
    TaskService taskService;


    /**
     * 查看审批记录
     */
    @ApiOperation(value = "审批记录查看", httpMethod = "GET", notes = "procInstId 流程实例ID")
    @RequiresAuthentication
    @GetMapping("auditLog")
    @ResponseBody
    public ApiJson auditLog(String procInstId) {
        // A blank or missing id is rejected through a project exception before any lookup.
        if (StringUtils.isEmpty(procInstId)) {
            ExceptionUtils.throwProjectException("procInstId不能为空");
        }

        List<Task> tasks = auditBussService.auditLog(procInstId);

        List<Map<String, Object>> list = new ArrayList<>();

        for (Task task : tasks) {
            Map<String, Object> map = new HashMap<>();

            // The completer shown falls back to the assignee list when no completer is recorded.
            map.put("name", task.getName());

            //审核人
            if (!StringUtils.isEmpty(task.getComplete())) {
                map.put("complete", task.getComplete());
            } else {
                map.put("complete", task.getAssignees());
            }

            //去掉最后的,号
            String complete = (String) map.get("complete");
            // Trailing commas are stripped from either source, e.g. "u1,u2,," becomes "u1,u2".
            while (complete.endsWith(",")) {
                complete = complete.substring(0, complete.length() - 1);
            }
            map.put("complete", complete);

            //部门
            map.put("departId", DictUtils.getTableValue("sys_user", "username", "depart_id", task.getComplete(), ""));
            // The department id above comes from the sys_user lookup keyed by task.getComplete()
            // as recorded, not by the stripped text; this line maps that id to a name through
            // dict_depart, defaulting to empty.
            map.put("depart", DictUtils.getName("dict_depart", String.valueOf(map.get("departId")), ""));


            map.put("completeDate", ifnull(task.getCompleteDate(), "未审核"));

            // No state gives 待审批; state 1 is finished and splits on the pass flag into 审批完成 or 驳回;
            // any other state gives 审批中.
            if (task.getState() != null) {
                if (task.getState() == 1) {
                    if (task.getPass()) {
                        map.put("pass", "审批完成");
                    } else {
                        map.put("pass", "驳回");
                    }
                } else {
                    map.put("pass", "审批中");
                }
            } else {
                map.put("pass", "待审批");
            }


            map.put("comment", task.getComment());
            map.put("durTime", task.getDurTime());
            map.put("type", task.getType());
            map.put("key", task.getKey());

            // The row for the task keyed end is built but dropped here, so that node never appears
            // in the log.
            if ("end".equals(task.getKey())) {
                continue;
            }
            list.add(map);

        }
        return apiJson(list);
    }

    /**
     * 我的待办列表
     */
    @RequiresAuthentication
    @GetMapping("myToDoPage")
    @ResponseBody
    public ApiJson myToDoPage(Task task) {

        // The select, state 0, newest-first order, LIKE filter on assignees with the current
        // username and left join on workflow_vars are all set on the request-bound task before
        // findPage runs, so each row's vars column reaches t.getVars().
        task.select("workflow_task.*,v.vars");

        task.setState(0);
        task.order("create_date","desc");
        task.where("LIKE","assignees", UserUtils.getUser().getUsername());

        task.leftJoin("workflow_vars v ON v.process_ins_id=workflow_task.process_ins_id");

        Page<Task> page = taskService.findPage(page(), task);


        List<Map<String,Object>> list=new ArrayList<>();

        int i=0;
        for (Task t:page.getList()) {
            // Tasks with no joined variables decode from "{}", so every field copied below is then
            // null.
            Map<String,Object> vars = (Map<String, Object>) JsonUtils.decode(StringUtils.isEmpty(t.getVars()) ? "{}" : t.getVars(), Map.class);

            Map<String,Object> map=new HashMap<>();
            map.put("id",vars.get("id"));
            map.put("billCode",vars.get("billCode"));
            map.put("billType",vars.get("billType"));
            map.put("billDate",vars.get("billDate"));
            map.put("departId",vars.get("departId"));
            map.put("operator",vars.get("operator"));
            map.put("money",vars.get("money"));


            list.add(map);

            i++;
        }

        // A fresh page from page() takes the query's page number, page size and total count, but
        // holds the mapped rows instead of the tasks.
        Page<Map<String,Object>> result= page();
        result.setPageNo(page.getPageNo());
        result.setPageSize(page.getPageSize());
        result.setCount(page.getCount());
        result.setList(list);

        return apiJson(result);
    }


}
