/*
 * Spring service that starts and advances workflow instances over stored definitions. Definitions
 * are loaded as text lines from ProcessService, parsed into YmlNode and turned into a fresh
 * Workflow on every call, so no engine state is kept between calls; persistent state lives in
 * TaskService (tasks) and VarsService (instance variables). Starting passes business id, table and
 * user into Workflow.start and saves vars under the new instance id; completing picks the open
 * task, checks the user against its assignees, rebuilds the Workflow around that task, merges
 * saved vars and calls nextTask.
 */
package net.renrotor.jeee.workflow.core;

import com.google.common.collect.Lists;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.renrotor.jeee.admin.entity.User;
import net.renrotor.jeee.admin.service.RoleService;
import net.renrotor.jeee.admin.service.UserService;
import net.renrotor.jeee.admin.util.ConstUtils;
import net.renrotor.jeee.core.util.ExceptionUtils;
import net.renrotor.jeee.workflow.entity.Task;
import net.renrotor.jeee.workflow.service.ProcessService;
import net.renrotor.jeee.workflow.service.TaskService;
import net.renrotor.jeee.workflow.service.VarsService;
import net.renrotor.jeee.workflow.utils.YmlNode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * 工作流服务
 */
@Service
public class WorkflowService {

    @Autowired
    private TaskService taskService;
    @Autowired
    private VarsService varsService;
    @Autowired
    private ProcessService processService;
    @Autowired
    private UserService userService;
    @Autowired
    private RoleService roleService;

    /**
     * 根据流程key获取最新版本的配置内容
     *
     * @return 配置内容的各行
     */
    private List<String> getYmlTextByKey(String workflowKey) {
        List<String> list = new ArrayList<String>();
        net.renrotor.jeee.workflow.entity.Process process = processService.getLastVersionByKey(workflowKey);
        if (process == null) {
            ExceptionUtils.throwProjectException("[" + workflowKey + "]不存在");
        }
        String yml = process.getContent(process.getVersion());
        // Content is split on CRLF only, so text that uses bare LF line breaks stays one element.
        String[] ymls = yml.split("\r\n");
        list = Lists.newArrayList(ymls);
        return list;
    }

    /**
     * join by workflowKey
     * @param workflowKey
     * @param bussId
     * @param bussTable
     * @param user
     * @param vars
     * @return
     */
    public String startProcess(String workflowKey, String bussId, String bussTable, String user, Map<String, Object> vars) {
        // Key-based start also goes through the commit-control check of the List overload.
        return startProcess(getYmlTextByKey(workflowKey), bussId, bussTable, user, vars);
    }

    /**
     * join by file
     * @param file
     * @param bussId
     * @param bussTable
     * @param user
     * @param vars
     * @return
     */
    public String startProcess(File file, String bussId, String bussTable, String user, Map<String, Object> vars) {
        // File-based start skips the commit-control check and goes straight to the YmlNode
        // overload.
        YmlNode root = new YmlNode(file);
        return startProcess(root, bussId, bussTable, user, vars);
    }

    /**
     * 流程开始，生成流程实例id
     *
     * @param ymlstr 配置内容
     * @param bussId 业务ID
     * @param bussTable 业务表
     * @param user 开始提交用户
     * @param vars 参数
     * @return 流程实例ID
     */
    public String startProcess(List<String> ymlstr, String bussId, String bussTable, String user, Map<String, Object> vars) {
        //提交审批时的经办人限制，由开关控制
        String commitControl = ConstUtils.getValue("switch.workflow.commit.control", "0");
        // With the switch set to "1", the operator, read from the vars key operator or "-" when
        // absent, is checked against a dry run of the approval path; an operator the user service
        // does not return skips the check.
        if ("1".equals(commitControl)) {
            User operator = userService.get(vars == null || vars.get("operator") == null ? "-" : vars.get("operator").toString());
            if (operator != null) {

                //获取每一个角色的审批人信息
                List<Task> tasksRe = reviewProcess(ymlstr, vars, true);
                String operatorUsername = operator.getUsername();
                for (Task task : tasksRe) {
                    if ("auto".equalsIgnoreCase(task.getType())) {//自动任务跳过审核
                        continue;
                    }
                    // A task is refused only when its sole approver is the operator; e.g.
                    // assignees "ann" with operator ann fails, while "ann,bob" passes.
                    String[] assignees = task.getAssignees().split(",");
                    //只有一个人经办审核
                    if (assignees.length == 1 && assignees[0].equals(operatorUsername)) {
                        ExceptionUtils.throwProjectException("经办人不可与" +
                                "[" + task.getName() + "]角色中的唯一审核人为同一人，提交失败！");
                    }
                }
            }
        }

        //不需要控制了或者不存在这样的情况
        YmlNode root = new YmlNode(ymlstr);
        return startProcess(root, bussId, bussTable, user, vars);
    }

    /**
     * 流程开始，生成流程实例id
     *
     * @param root 配置节点
     * @param bussId 业务ID
     * @param bussTable 业务表
     * @param user 开始提交用户
     * @param vars 参数
     * @return 流程实例ID
     */
    public String startProcess(YmlNode root, String bussId, String bussTable, String user, Map<String, Object> vars) {
        //初始化流程
        Workflow workflow = new Workflow(root);
        // The WORKFLOW: entries go into the caller's map, or a new one, before start, because the
        // begin branch of nextTask reads them; they are then saved with the rest of vars under the
        // instance id.
        if (vars == null) {
            vars = new HashMap<String, Object>();
        }
        vars.put("WORKFLOW:bussId", bussId);
        vars.put("WORKFLOW:bussTable", bussTable);
        vars.put("WORKFLOW:beginuser", user);
        Task task = workflow.start(vars);

        //保存参数
        varsService.save(task.getProcessInsId(), vars);

        return task.getProcessInsId();
    }

    /**
     * 执行下一个任务 without taskId
     *
     * @param procInsId 流程实例
     * @param pass 是否通过
     * @param user 用户
     * @param comment 审批意见
     * @param vars 参数
     */
    public void completeTask(String procInsId, boolean pass, String user, String comment, Map<String, Object> vars) {
        completeTask(null, procInsId, pass, user, comment, vars);
    }

    /**
     * 执行下一个任务
     *
     * @param taskId 任务id
     * @param procInsId 流程实例
     * @param pass 是否通过
     * @param user 用户
     * @param comment 审批意见
     * @param vars 参数
     */
    public void completeTask(String taskId, String procInsId, boolean pass, String user, String comment, Map<String, Object> vars) {
        List<Task> tasks = this.taskService.findListByProcInsId(procInsId);
        if (tasks.size() == 0) {
            ExceptionUtils.throwProjectException("流程实例[" + procInsId + "]不存在");
        }
        Task currTask = null;
        for (Task t : tasks) {
            // Without a task id, the first task in the returned list with state 0 is taken; with
            // one, the task whose id matches ignoring case.
            if (StringUtils.isEmpty(taskId) && t.getState() == 0) {
                currTask = t;
                break;
            }
            if (t.getId().equalsIgnoreCase(taskId)) {
                currTask = t;
                break;
            }
        }
        if (currTask == null) {
            ExceptionUtils.throwProjectException("无法获取当前任务");
        }

        //打回节点无需校验审批人
        currTask.setComplete(user);
        currTask.setComment(comment);
        // The comma wrapping makes the match whole-name: assignees "ann,bob" and user "bo" compare
        // ",ann,bob," with ",bo," and fail. Tasks keyed back skip this check.
        if (!"back".equalsIgnoreCase(currTask.getKey()) && !("," + currTask.getAssignees() + ",").contains("," + currTask.getComplete() + ",")) {
            ExceptionUtils.throwProjectException("不可审批该任务[" + currTask.getName() + "]");
        }

        if (vars == null) {
            vars = new HashMap<String, Object>();
        }
        //获取所有流程信息
        String processKey = tasks.get(0).getProcessKey();
        YmlNode root = new YmlNode(this.getYmlTextByKey(processKey));
        //初始化流程
        Workflow workflow = new Workflow(root, currTask);
        Map<String, Object> savedVars = varsService.getMapByProcInsId(procInsId);
        // Saved vars overwrite caller vars with the same key; the merged map is saved again after
        // the step.
        vars.putAll(savedVars);

        //执行下一个任务
        workflow.nextTask(currTask.getKey(), vars, pass);

        //保存参数
        varsService.save(procInsId, vars);
    }

    /**
     * 流程回顾
     *
     * @param ymls ymls信息
     * @param vars 参数
     * @return 各节点审批人
     */
    public List<Task> reviewProcess(List<String> ymls, Map<String, Object> vars, boolean pass) {
        List<Task> tasks = new ArrayList<Task>();
        Workflow work = new Workflow(new YmlNode(ymls));
        // Starts at the begin definition and follows nextTaskTest until a task keyed end comes
        // back, including the error placeholder; the list holds begin, each reached task with its
        // assignees, and the final end or error task.
        Task task = work.getTasks().get("begin");
        tasks.add(task);
        while (!"end".equals(task.getKey())) {
            task = work.nextTaskTest(task.getKey(), vars, pass);
            tasks.add(task);
        }
        return tasks;
    }
}
