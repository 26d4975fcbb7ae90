/*
 * Runs bill approval on top of WorkflowService and the workflow_task rows held by TaskService. It
 * covers submitting or approving, rejecting, withdrawing recent steps, inserting an extra approval
 * step and building the audit trail. Withdrawal walks the task history from its end to find where
 * to stop, then deletes or resets rows and rewrites the bill's audit column. The audit log merges
 * stored history with a replay of the process definition for the steps still ahead. Other methods
 * build to-do list query fragments or delegate status lookups to TaskService.
 */
package net.renrotor.jeee.workflow.service;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.renrotor.jeee.admin.util.UserUtils;
import net.renrotor.jeee.core.annotation.JeeeTable;
import net.renrotor.jeee.core.common.BaseJeeeEntity;
import net.renrotor.jeee.core.common.JeeeBatisInterceptor;
import net.renrotor.jeee.core.common.JeeeFoundation;
import net.renrotor.jeee.core.util.DateUtils;
import net.renrotor.jeee.core.util.Db;
import net.renrotor.jeee.core.util.ExceptionUtils;
import net.renrotor.jeee.core.util.JsonUtils;
import net.renrotor.jeee.core.util.Record;
import net.renrotor.jeee.core.util.Reflections;
import net.renrotor.jeee.workflow.core.WorkflowService;
import net.renrotor.jeee.workflow.entity.Task;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * @description 审批流服务
 **/
@Service
public class AuditBussService extends JeeeFoundation {
    @Autowired
    WorkflowService workflowService;

    @Autowired
    BussContrastService bussContrastService;

    @Autowired
    ProcessService processService;

    @Autowired
    VarsService varsService;

    @Autowired
    TaskService taskService;

    @Autowired
    JeeeBatisInterceptor jeeeBatisInterceptor;

    /**
     * 提交单据审批
     *
     * @param workflowKey 流程key
     * @param bill        单据实体
     * @param vars        流程参数
     */
    public void commit(String workflowKey, BaseJeeeEntity bill, Map<String, Object> vars) {
        // Only the presence of the keys is checked; a key mapped to null still passes.
        if (!vars.containsKey("id")
                || !vars.containsKey("billCode")
                || !vars.containsKey("billType")
                || !vars.containsKey("billDate")
                || !vars.containsKey("departId")
                || !vars.containsKey("operator")
                || !vars.containsKey("money")) {
            ExceptionUtils.throwProjectException("流程变量必须有以下字段:id(ID),billCode(单据编码),billType(单据类型)," +
                                                 "billDate(单据日期),departId(经办部门id),operator(经办人id),money(金额)。");
        }

        // A non-empty procInsId means the bill is already in a running process, so committing
        // again approves its current step instead of starting a new instance.
        if (vars.containsKey("procInsId") && !StringUtils.isEmpty(vars.get("procInsId"))) {
            //流程实例不为空，说明存在
            String procInsId = vars.get("procInsId").toString();
            // Removed so the instance id is not forwarded to completeTask as a process variable.
            vars.remove("procInsId");
            auditAgree(bill, procInsId, null, vars);//同意流程
        } else {
            //如果没有流程实例，则开启
            String billId = bill.getId();
            // The bill class must carry @JeeeTable; its value is the business table recorded with
            // the process.
            String tableName = bill.getClass().getAnnotation(JeeeTable.class).value();
            workflowService.startProcess(workflowKey, billId, tableName, UserUtils.getUser().getUsername(), vars);
        }
    }

    /**
     * 审核同意
     *
     * @param bill        单据
     * @param procInsId   流程实例id
     * @param comment     同意理由
     * @param vars        流程变量
     */
    public void auditAgree(BaseJeeeEntity bill, String procInsId, String comment, Map<String, Object> vars) {
        // The bill argument is not used; a missing comment falls back to "[通过]" through ifEmpty.
        workflowService.completeTask(procInsId, true, UserUtils.getUser().getUsername(), ifEmpty(comment, "[通过]"), vars);
    }

    /**
     * 审核驳回
     *
     * @param bill        单据
     * @param procInsId   流程实例id
     * @param comment     意见
     * @param vars        流程变量
     */
    public void auditReject(BaseJeeeEntity bill, String procInsId, String comment, Map<String, Object> vars) {
        // The recorded comment always starts with "[驳回]", with ifnull supplying "" for a null
        // comment.
        workflowService.completeTask(procInsId, false, UserUtils.getUser().getUsername(), "[驳回]" + (String) ifnull(comment, ""), vars);
    }


    /**
     * 审核撤销
     *
     * @param procInstId  流程实例id
     */
    public void auditCancel(String procInstId) {
        // Collects ids of tasks after the stopping point; they are deleted only in the non-begin
        // withdrawal branch.
        List<String> delIds = new ArrayList<>();
        Task cancelTask = null;//撤销到位置
        List<Task> tasksHi = taskService.findListByProcInsId(procInstId);

        // Walks from the last history row back and stops at the first begin or end step, a
        // countersign step with at least one recorded signer, or a completed single-sign step.
        // With [begin, A(one, state 1), B(one, state 0)], B is queued for deletion and A becomes
        // the step to withdraw.
        for (int i = tasksHi.size() - 1; i >= 0; i--) {
            Task task = tasksHi.get(i);

            if ("begin".equalsIgnoreCase(task.getKey()) || "end".equalsIgnoreCase(task.getKey())) {
                //撤回第一个或者回到最后一个
                cancelTask = task;
                break;
            }
            // A param1 of "[]" or empty means no signer has acted yet, so the step is deleted like
            // an unfinished one.
            if ("all".equalsIgnoreCase(task.getType()) && !"[]".equals(task.getParam1()) && !StringUtils.isEmpty(task.getParam1())) {
                //会签任务，并且完成过一个人
                cancelTask = task;
                break;
            }
            if ("one".equalsIgnoreCase(task.getType()) && task.getState() == 1) {
                //单签到完成的任务那一步
                cancelTask = task;
                break;
            }
            //删除该任务
            delIds.add(task.getId());
        }
        // Reaching begin means every step is withdrawn: all tasks and variables of the instance
        // are removed and the bill has to be submitted again.
        if ("begin".equalsIgnoreCase(cancelTask.getKey())) {
            //要重新提交
            taskService.deleteByTable("workflow_task", "process_ins_id", procInstId);
            varsService.deleteByTable("workflow_vars", "process_ins_id", procInstId);
            //单据设置成未审核
            updateBillAudit(tasksHi, cancelTask);
        } else if ("end".equalsIgnoreCase(cancelTask.getKey())) {
            //审核完成
            ExceptionUtils.throwProjectException("审核完成，不可撤销");
        } else {
            //设置该任务为未审核
            if ("one".equalsIgnoreCase(cancelTask.getType())) {
                // Only the user recorded in complete may withdraw a single-sign step.
                if (!UserUtils.getUser().getUsername().equals(cancelTask.getComplete())) {
                    ExceptionUtils.throwProjectException("任务[" + cancelTask.getName() + "]不是由您审批，不可撤销");
                }
                //单据撤销
                updateBillAudit(tasksHi, cancelTask);

                cancelTask.setState(0);
                cancelTask.setComment("");
                cancelTask.setComplete("");
                cancelTask.setCompleteDate(new Date());
                cancelTask.setDurTime(0L);
                cancelTask.setPass(false);
                taskService.autoSave(cancelTask);
            } else if ("all".equalsIgnoreCase(cancelTask.getType())) {
                // A countersign step is reset as a whole, and only the current user's own entry is
                // removed from its signer list.
                cancelTask.setState(0);
                cancelTask.setComment("");
                cancelTask.setComplete("");
                cancelTask.setCompleteDate(new Date());
                cancelTask.setDurTime(0L);
                cancelTask.setPass(false);

                //处理结果json
                String json = cancelTask.getParam1();
                json = StringUtils.isEmpty(json) ? "[]" : json;

                // The ownership check is a text search for the username in quotes on the raw JSON,
                // done before decoding.
                if (!json.contains("\"" + UserUtils.getUser().getUsername() + "\"")) {
                    ExceptionUtils.throwProjectException("任务[" + cancelTask.getName() + "]不是由您审批，不可撤销");
                }
                List<Map<String, String>> params = (List<Map<String, String>>) JsonUtils.decode(json, List.class);
                params = params == null ? new ArrayList<>() : params;
                // Removes only the first entry signed by the current user; the entries of other
                // signers are kept.
                for (int i = 0; i < params.size(); i++) {
                    Map<String, String> map = params.get(i);
                    if (UserUtils.getUser().getUsername().equals(map.get("complete"))) {
                        params.remove(i);
                        break;
                    }
                }
                cancelTask.setParam1(JsonUtils.toJson(params));
                taskService.autoSave(cancelTask);
            }
            // Later steps are deleted only after the withdrawn step has been saved.
            taskService.delete(delIds.toArray(new String[delIds.size()]));
        }
    }

    /**
     * 根据撤销的步骤，更新单据审核标识
     *
     * @param tasksHi    撤销后剩下的任务
     * @param cancelTask 撤销的任务
     */
    private void updateBillAudit(List<Task> tasksHi, Task cancelTask) {
        //如果撤销到财务审批，审核状态为3（财务审批）
        int state;
        //全部撤销时同时清空单据的流程实例id
        String sql = "";
        // Keys beginning with "task-finance" always map to audit state 3.
        if (cancelTask.getKey().startsWith("task-finance")) {
            state = 3;
        } else {
            // Counts completed, non-back steps other than begin: 0 gives audit 0, 1 gives 1, two
            // or more give 2. For example begin plus two completed steps gives 2.
            int i = 0;
            for (Task task : tasksHi) {
                if ("0".equals(task.getIsBack()) && !"begin".equals(task.getKey()) && 1 == task.getState()) {
                    ++i;
                }
            }
            if (i == 0) {
                state = 0;
                // Only the fully withdrawn case also blanks the bill's proc_ins_id.
                sql = ",proc_ins_id = ''";
            } else if (i == 1) {
                state = 1;
            } else {
                state = 2;
            }
        }

        // The table and row come from the task itself, e.g. "UPDATE t SET audit = ?,proc_ins_id =
        // '' WHERE id = ?" binding 0 and the bill id.
        taskService.execSql("UPDATE " + cancelTask.getBussTable() + " SET audit = ?" + sql + " WHERE id = ?", state, cancelTask.getBussId());
    }

    /**
     * 根据单据信息得到审批流流程key
     * @param billType 单据类型
     * @return
     */
    public String getProcessKeyByBillInfo(String billType) {
        String info = bussContrastService.getProcessKeyByBillInfo(billType);
        // A null or empty key from the contrast table is reported as an unconfigured approval
        // flow.
        if (StringUtils.isEmpty(info)) {
            ExceptionUtils.throwProjectException("单据未设置审批流，请先设置审批流");
        }
        return info;
    }


    /**
     * 审核日志
     *
     * @param procInstId 流程实例id
     * @return
     */
    public List<Task> auditLog(String procInstId) {
        List<Task> tasks = new ArrayList<>();
        // Starts as "begin" so that an instance with no history is replayed from its start.
        String lastKey = "begin";//得到最后一个需要执行

        List<Task> tasksHi = taskService.findListByProcInsId(procInstId);
        for (Task task : tasksHi) {
            // Set before the back check, so lastKey ends as the key of the final history row, even
            // if that row is a back row.
            lastKey = task.getKey();
            if ("back".equals(lastKey)) {
                continue;
            }
            // A countersign step is expanded into one entry per signer stored in param1; pass is
            // true only when the stored text is "true".
            if ("all".equals(task.getType())) {
                //如果是会签流程，具体记录在param1中
                List<Map<String, String>> mapList = StringUtils.isEmpty(task.getParam1()) ? new ArrayList<>()
                        : (List<Map<String, String>>) JsonUtils.decode(task.getParam1(), List.class);
                for (Map<String, String> map : mapList) {
                    Task newTask = new Task();
                    newTask.setName(task.getName());
                    newTask.setAssignees(map.get("complete"));
                    newTask.setComplete(map.get("complete"));
                    newTask.setCompleteDate(DateUtils.toDate(map.get("completeDate"), "yyyy-MM-dd HH:mm:ss"));
                    newTask.setComment(map.get("comment"));
                    newTask.setState(1);
                    newTask.setPass(Boolean.valueOf(map.get("pass")));
                    newTask.setType(task.getType());
                    newTask.setKey(task.getKey());
                    tasks.add(newTask);
                }
            } else {
                tasks.add(task);
            }
        }
        // Unless the last row is the end step, the steps still ahead are added from a replay of
        // the process definition.
        if (!"end".equals(lastKey)) {
            //查询该流程实例
            net.renrotor.jeee.workflow.entity.Process process = processService.getByProcessInstId(procInstId);
            // The definition is split into lines on "\r\n" only, as input for reviewProcess.
            List<String> ymls = Lists.newArrayList(process.getContent().split("\r\n"));

            Map<String, Object> vars = varsService.getMapByProcInsId(procInstId);
            //需要流程参数，查看流程是否需要继续，比如金额小于多少就不需要经理审批了，直接到 基本结束。

            boolean afterLastKey = false;
            List<Task> tasksRe = workflowService.reviewProcess(ymls, vars, true);
            // Replayed steps up to and including the one whose key matches lastKey are skipped.
            // For a replay [begin, A, B, C] with lastKey A, only B and C are added.
            for (Task task : tasksRe) {
                if (afterLastKey) {
                    // For a pending countersign step, signers already in param1 are listed as done
                    // and each remaining assignee is listed as pending with state 0.
                    if ("all".equals(task.getType())) {
                        List<String> completes = new ArrayList<>();
                        if (!StringUtils.isEmpty(task.getParam1())) {
                            List<Map<String, String>> mapList = (List<Map<String, String>>) JsonUtils.decode(task.getParam1(), List.class);
                            for (Map<String, String> map : mapList) {
                                Task newTask = new Task();
                                newTask.setName(task.getName());
                                newTask.setAssignees(map.get("complete"));
                                newTask.setComplete(map.get("complete"));
                                newTask.setCompleteDate(DateUtils.toDate(map.get("completeDate"), "yyyy-MM-dd HH:mm:ss"));
                                newTask.setComment(map.get("comment"));
                                newTask.setState(1);
                                newTask.setPass(Boolean.valueOf(map.get("pass")));
                                newTask.setType(task.getType());
                                newTask.setKey(task.getKey());
                                tasks.add(newTask);
                                completes.add(map.get("complete"));
                            }
                        }
                        String assignees = task.getAssignees();
                        if (!StringUtils.isEmpty(assignees)) {
                            for (String a : assignees.split(",")) {
                                // The match is exact and untrimmed, so "a, b" leaves " b" as a
                                // separate name.
                                if (!completes.contains(a)) {
                                    //该人尚未审批
                                    Task newTask = new Task();
                                    newTask.setName(task.getName());
                                    newTask.setAssignees(a);
                                    newTask.setComplete(a);
                                    newTask.setCompleteDate(null);
                                    newTask.setComment(null);
                                    newTask.setState(0);
                                    newTask.setPass(false);
                                    newTask.setType(task.getType());
                                    newTask.setKey(task.getKey());
                                    tasks.add(newTask);
                                }
                            }
                        }
                    } else {
                        tasks.add(task);
                    }
                }
                // The flag is set after the add check, so the step matching lastKey is never added
                // twice.
                if (lastKey.equalsIgnoreCase(task.getKey())) {
                    afterLastKey = true;
                }
            }
        }
        return tasks;
    }

    /**
     * 加载查询代办列表的条件
     *
     * @param paramEntity entity
     * @param keys        审批节点key
     */
    public void setQueryAuditListParam(BaseJeeeEntity paramEntity, List<String> keys) {
        // The entity class must carry @JeeeTable with a non-empty value, because the table name is
        // embedded into the join below.
        JeeeTable table = paramEntity.getClass().getAnnotation(JeeeTable.class);
        String tableName = null;
        if (table == null) {
            ExceptionUtils.throwProjectException("无法获取表名");
        }
        tableName = table.value();
        if (tableName == null || tableName.length() == 0) {
            ExceptionUtils.throwProjectException("无法获取表名");
        }

        //设置代办列表专用列 isAudit
        paramEntity.select("`" + tableName + "`.*,`a`.state AS isAudit");
        Object isAudit = Reflections.invokeGetter(paramEntity, "isAudit");
        // An empty filter defaults to "2", which shows both pending and already handled bills.
        if (StringUtils.isEmpty(isAudit)) {
            isAudit = "2";
        }

        // Escaped with quoteLiteral because the username is placed directly inside LIKE patterns.
        String userName = quoteLiteral(UserUtils.getUser().getUsername());

        // Finds this table's tasks whose assignees contain the user and pairs them with open
        // (state 0) tasks of the same instance. The reported state is the open task's state when
        // the user is among its assignees, and otherwise the user's own task state.
        StringBuffer sql = new StringBuffer("(SELECT workflow_task.id, workflow_task.process_ins_id, "
                + "CASE WHEN wt2.assignees LIKE '%" + userName + "%' THEN wt2.state ELSE workflow_task.state END state, wt2.`key` AS `key` "
                + "FROM workflow_task INNER JOIN workflow_task wt2 ON workflow_task.process_ins_id = wt2.process_ins_id AND wt2.state = 0 AND wt2.buss_table ='" + tableName + "' "
                + "WHERE `workflow_task`.`buss_table` ='" + tableName
                + "' AND `workflow_task`.`assignees` LIKE '%" + userName + "%'"
        );

        //选择条件
        if (keys != null && keys.size() > 0) {
            String keyString = "";
            for (String key : keys) {
                // Builds a quoted list, e.g. keys [a,b] give "'a','b'"; the loop below trims the
                // trailing comma.
                keyString += "'" + quoteLiteral(key) + "',";
            }
            while (keyString.endsWith(",")) {
                keyString = keyString.substring(0, keyString.length() - 1);
            }
            sql.append(" AND `workflow_task`.`key` IN (" + keyString + ")");
        }

        // Any value other than "0", "1" or "2" adds no state filter.
        if ("2".equals(isAudit)) {
            sql.append(" AND `workflow_task`.`state` IN (0,1) ");//可审可已审
        } else if ("1".equals(isAudit)) {
            sql.append(" AND `workflow_task`.`state` = 1 ");//已审
        } else if ("0".equals(isAudit)) {
            sql.append(" AND `workflow_task`.`state` = 0 ");//可审
        }
        // Grouping gives one row per process instance, joined to the bill on its proc_ins_id.
        sql.append("GROUP BY workflow_task.process_ins_id ) a on a.process_ins_id =" + tableName + ".proc_ins_id ");

        paramEntity.innerJoin(sql.toString());
    }

    private static String quoteLiteral(String value) {
        // Doubles backslashes, then single quotes, e.g. O'Neil becomes O''Neil; null becomes an
        // empty string.
        return value == null ? "" : value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * 查找审核的单据ids
     *
     * @param billList     单据列表
     * @param type 审核类别，0可审，1已审，2可审可已审
     * @return 返回结果map,key = billId
     */
    public Map<String, String> findAuditBillIds(List<Class> billList, String type) {
        List<String> list=new ArrayList<>();
        for (Class c : billList) {
            // Every listed class must carry @JeeeTable; the collected table names select the
            // tasks.
            JeeeTable table = (JeeeTable) c.getAnnotation(JeeeTable.class);
            if (table == null || table.value() == null) {
                ExceptionUtils.throwProjectException("无法获取表名");
            }
            list.add(table.value());
        }
        Map<String, String> id2StateMap;
        // "1" means audited and "2" means all; any other value, including null, falls through to
        // not yet audited.
        if ("1".equals(type)) {
            id2StateMap =  taskService.findAudited(list);
        } else if ("2".equals(type)) {
            id2StateMap =  taskService.findAuditAll(list);
        } else {
            id2StateMap =  taskService.findNotAudit(list);
        }
        // An empty or null result is replaced by the single entry {"-":"-"}, so callers always
        // receive a non-empty map.
        if (id2StateMap == null || id2StateMap.size() == 0) {
            id2StateMap=new HashMap<>(1);
            id2StateMap.put("-","-");
        }
        return id2StateMap;
    }
    /**
     * 查找审核的单据ids
     *
     * @param clazz     单据类型class
     * @param type 审核类别，0可审，1已审，2可审可已审
     * @return 返回结果map,key = billId
     */
    public Map<String, String> findAuditBillIds(Class clazz, String type) {
        // Single-class form that wraps the class in a one-element list.
        List<Class> billList = new ArrayList<>(1);
        billList.add(clazz);
        return findAuditBillIds(billList,type);
    }


    /**
     * 查找该单据所在流程的第几步
     *
     * @param clazz 单据class
     * @param id    单据id
     * @return 返回已到达的步数（不含开始节点），找不到抛出异常
     */
    public int findIndex(Class clazz, String id) {
        JeeeTable table = (JeeeTable) clazz.getAnnotation(JeeeTable.class);
        // The annotation is only validated here; the count below filters by bill id alone.
        if (table == null || table.value() == null) {
            ExceptionUtils.throwProjectException("无法获取表名");
        }
        // Counts non-begin, non-back rows for the bill, e.g. begin plus two reached steps gives 2;
        // zero is reported as no approval flow.
        Record record = Db.findOne("SELECT COUNT(*) AS cont FROM workflow_task WHERE buss_id = ? AND `key` != 'begin' AND is_back = '0' ", id);
        int index = record.getLong("cont").intValue();
        if (index == 0) {
            ExceptionUtils.throwProjectException("找不到id为[" + id + "]单据的审批流");
        }
        return index;
    }


    /**
     * 根据单据Id查找该流程的最后一个节点的key
     *
     * @param billId 单据id
     * @return
     */
    public String getLastKey(String billId) {
        return taskService.getLastKey(billId);
    }

    /**
     * 查询单据是否审核通过
     *
     * @param billId 单据id
     * @return true 同意，false 驳回
     */
    public boolean checkIsPass(String billId, String key) {
        // Delegates to TaskService for one bill and node key.
        return taskService.checkIsPass(billId, key);
    }
    /**
     * 查询单据是否审核通过
     *
     * @param billIds 单据ids
     * @return map,key billId,value 是否通过
     */
    public Map<String,Boolean> checkIsPass(List<String> billIds, String key) {
        return taskService.checkIsPass(billIds, key);
    }



    /**
     * 更新流程，动态加签
     * @param procInsId 流程实例id
     * @param comment 意见
     * @param assignees 插签审批人
     */
    public void auditInsertTask(String procInsId, String comment, String assignees) {
        // The last history row is taken as the current step.
        List<Task> tasks = taskService.findListByProcInsId(procInsId);
        Task currTask = tasks.get(tasks.size() - 1);//当前任务
        String currTaskKey = currTask.getKey();

        //更新当前流程为完成
        currTask.setComment(comment);
        currTask.setCompleteDate(new Date());
        currTask.setState(1);
        currTask.setPass(true);
        currTask.setDurTime(DateUtils.diff(currTask.getCreateDate(), currTask.getCompleteDate()));
        // The current step is closed as passed and its key gets a "-temp" suffix, so the inserted
        // step can take over the original key.
        currTask.setKey(currTask.getKey() + "-temp");
        taskService.save(currTask);


        //插入下一步
        Task insertTask = currTask;
        insertTask.setNum(insertTask.getNum() + 1);
        insertTask.setKey(currTaskKey);
        insertTask.setName(insertTask.getName() + "-插签");
        //重置id、审批时间、是否通过状态
        insertTask.setId(null);
        insertTask.setComment(null);
        insertTask.setCompleteDate(null);
        insertTask.setState(0);
        insertTask.setPass(null);
        insertTask.setDurTime(null);

        //插签审批人
        insertTask.setUsers(null);
        insertTask.setRoles(null);
        insertTask.setAssignees(assignees);

        taskService.autoSave(insertTask);//保存
    }

}
