/*
 * Parses a YAML-style process definition into a map of Task objects keyed by node key, then drives
 * one process instance through it. nextTask is the entry point: from begin or a given task key,
 * runTask picks the goto list by task type and agree flag, asks Interpreter for the next key,
 * closes the current task, saves it through TaskService and creates the next task with createTask,
 * recursing through consecutive auto tasks. Task objects in the shared tasks map are mutated in
 * place and saved, so one Workflow instance serves one run. nextTaskTest walks the same graph
 * without saving anything, to preview approvers.
 */
package net.renrotor.jeee.workflow.core;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.renrotor.jeee.core.common.JeeeFoundation;
import net.renrotor.jeee.core.util.DateUtils;
import net.renrotor.jeee.core.util.ExceptionUtils;
import net.renrotor.jeee.core.util.ID;
import net.renrotor.jeee.core.util.JsonUtils;
import net.renrotor.jeee.core.util.SpringUtils;
import net.renrotor.jeee.workflow.entity.Task;
import net.renrotor.jeee.workflow.service.TaskService;
import net.renrotor.jeee.workflow.utils.YmlNode;

import org.springframework.util.StringUtils;

/**
 * 流程引擎
 */
public class Workflow extends JeeeFoundation {
    /**
     * 保留字
     */
    private static String RESERVED_WORD = "name,key,version,author,date,description";

    /**
     * 任务信息操作服务
     */
    private TaskService taskService = SpringUtils.getBean(TaskService.class);

    /**
     * 工作流名称
     */
    private String name;
    /**
     * 唯一标识
     */
    private String key;
    /**
     * 版本
     */
    private Integer version;
    /**
     * 作者
     */
    private String author;
    /**
     * 日期
     */
    private String date;
    /**
     * 描述
     */
    private String description;

    /**
     * 任务列表
     */
    private Map<String, Task> tasks = new HashMap<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Map<String, Task> getTasks() {
        return tasks;
    }

    public void setTasks(Map<String, Task> tasks) {
        this.tasks = tasks;
    }

    /**
     * Rebuilds the definition, then copies the persisted runtime fields of currTask onto the
     * matching definition entry, so runTask sees the stored id, creation date, assignees,
     * countersign record (param1), state and back flag; currTask's key must exist in the parsed
     * definition, because the looked-up entry is used without a null check.
     */
    public Workflow(YmlNode root, Task currTask) {
        this(root);
        Task task = this.tasks.get(currTask.getKey());
        task.setComplete(currTask.getComplete());
        task.setProcessInsId(currTask.getProcessInsId());
        task.setProcessKey(currTask.getProcessKey());
        task.setProcessVersion(currTask.getProcessVersion());
        task.setBussId(currTask.getBussId());
        task.setBussTable(currTask.getBussTable());
        task.setId(currTask.getId());
        task.setCreateDate(currTask.getCreateDate());
        task.setComment(currTask.getComment());
        task.setAssignees(currTask.getAssignees());
        task.setParam1(currTask.getParam1());
        task.setState(currTask.getState());
        task.setNum(currTask.getNum());
        task.setIsBack(currTask.getIsBack());
    }

    /**
     * 解析工作流节点
     *
     * @param root 节点
     */
    public Workflow(YmlNode root) {
        this.name = root.getChild("name").getValue();
        this.key = root.getChild("key").getValue();
        // A missing or empty version node yields 0; any other value must parse as an integer, e.g.
        // "3" gives 3, otherwise Integer.parseInt throws.
        this.version = Integer.parseInt((root.getChild("version") != null &&
                !StringUtils.isEmpty(root.getChild("version").getValue()) ?
                root.getChild("version").getValue() : "0"));
        this.author = root.getChild("author").getValue();
        this.date = root.getChild("date").getValue();
        this.description = root.getChild("description").getValue();
        //节点配置
        for (YmlNode node : root.getChilds()) {
            //不是保留字的，就是任务
            if (!RESERVED_WORD.contains(node.getKey())) {
                // The reserved-word test is String.contains on the comma-joined list, so a key is
                // skipped when it appears anywhere in that text; every other top-level node
                // becomes a task.
                Task task = new Task();
                task.setKey(node.getKey());
                task.setName(node.getChildNotNull("name").getValue());
                task.setType(node.getChildNotNull("type").getValue());
                task.setUsers(node.getChildNotNull("users").getValue());
                task.setRoles(node.getChildNotNull("roles").getValue());
                task.setSpecialSign(node.getChildNotNull("specialSign").getValue());
                // Create and complete listeners are read from a listener child, while pass and
                // back listeners sit under the pass and back branches.
                task.setListenerCreate(node.getChildNotNull("listener").getChildNotNull("create").getValue());
                task.setListenerPass(node.getChildNotNull("pass").getChildNotNull("listener").getValue());
                task.setListenerBack(node.getChildNotNull("back").getChildNotNull("listener").getValue());
                task.setListenerComplete(node.getChildNotNull("listener").getChildNotNull("complete").getValue());
                // Auto tasks route on all children of the task node, while other tasks route on
                // the children of pass or back, chosen in runTask by the agree flag.
                task.setGotos(node.getChilds());
                task.setGotoPass(node.getChildNotNull("pass").getChilds());
                task.setGotoBack(node.getChildNotNull("back").getChilds());

                // Validation runs before the put, so a failing task never enters the map; a later
                // node with the same key replaces the earlier one.
                checkTask(task);
                this.tasks.put(task.getKey(), task);
            }
        }
    }

    /**
     * 校验任务必输项
     *
     * @param task
     */
    private void checkTask(Task task) {
        if (StringUtils.isEmpty(task.getKey())) {
            ExceptionUtils.throwProjectException("Task配置:key不能为空");
        }
        // Forcing auto before the empty-type default means begin and end never receive the default
        // type "one", whatever their configuration says.
        if ("begin".equals(task.getKey()) || "end".equals(task.getKey())) {
            task.setType("auto");//强制类型begin和end是自动任务
        }
        if (StringUtils.isEmpty(task.getName())) {
            ExceptionUtils.throwProjectException("Task[" + task.getKey() + "]配置:name不能为空");
        }
        if (StringUtils.isEmpty(task.getType())) {
            task.setType("one");
        }
    }

    /**
     * 启动工作流
     *
     * @return 下一个任务
     */
    public Task start(Map<String, Object> vars) {
        // A null key makes nextTask take the begin branch, which creates the begin task with a new
        // process instance id before running it.
        return nextTask(null, vars);
    }

    /**
     * 下一个任务处理
     *
     * @param currTaskKey 当前任务key
     * @param vars        全局变量
     * @return 运行结果
     */
    public Task nextTask(String currTaskKey, Map<String, Object> vars) {
        // Defaults agree to true, so non-auto tasks follow their pass branch.
        return nextTask(currTaskKey, vars, true);
    }

    /**
     * 下一个任务处理
     *
     * @param currTaskKey 当前任务key
     * @param vars        全局变量
     * @param agree       是否通过
     * @return 运行结果
     */
    public Task nextTask(String currTaskKey, Map<String, Object> vars, boolean agree) {
        //当前任务
        Task currTask = null;

        //判断是不是初始化
        if (StringUtils.isEmpty(currTaskKey) || "begin".equalsIgnoreCase(currTaskKey)) {
            currTask = this.tasks.get("begin");
            if (currTask == null) {
                ExceptionUtils.throwProjectException("任务:begin不存在");
            }
            //执行任务创建监听
            ListenerRunner.run(currTask, vars, currTask.getListenerCreate(), WorkflowListener.LISTENER_TYPE_CREATE);

            //塞入相关信息
            currTask.setProcessKey(this.getKey());
            currTask.setProcessVersion(this.getVersion());
            // Business id, table and starting user come from the WORKFLOW: entries that
            // WorkflowService puts into vars; String.valueOf stores a missing entry as the text
            // "null".
            currTask.setBussId(String.valueOf(vars.get("WORKFLOW:bussId")));
            currTask.setBussTable(String.valueOf(vars.get("WORKFLOW:bussTable")));
            currTask.setComplete(String.valueOf(vars.get("WORKFLOW:beginuser")));

            //第几个任务
            currTask.setNum(1);

            //是否被打回过
            currTask.setIsBack(agree ? "0" : "1");//0表示没有被打回过，1表示被打回过

            //创建第一个任务
            createTask(null, currTask);
        } else {
            //当前任务不为空，取得当前任务和下一个任务并运行
            currTask = this.tasks.get(currTaskKey);
            if (currTask == null) {
                ExceptionUtils.throwProjectException("下一任务:[" + currTaskKey + "]不存在");
            }

        }

        // runTask returns the key of the next task that waits for people, or the current key when
        // the instance cannot advance (end reached or a countersign still open); the lookup
        // returns that definition entry.
        String nextTaskKey = runTask(currTask, vars, agree);
        Task nextTask = this.tasks.get(nextTaskKey);
        return nextTask;
    }

    /**
     * 执行任务
     *
     * @param task 任务
     * @return 下一个任务
     */
    public String runTask(Task task, Map<String, Object> vars, boolean agree) {
        echo(("auto".equalsIgnoreCase(task.getType()) ? "自动" : "") + "执行任务:", task.getKey());
        String nextTaskKey = null;

        //获取下一个任务的key
        List<YmlNode> pass = null;
        // Auto tasks ignore agree and take the full child list; other types choose pass or back by
        // agree.
        if ("auto".equalsIgnoreCase(task.getType())) {//自动任务
            pass = task.getGotos();
        } else {//会签、或签，分通过和不通过
            if (agree) {//通过流程
                pass = task.getGotoPass();
            } else {//不通过流程
                pass = task.getGotoBack();
            }
        }
        //跳转节点不能为空
        if (pass == null || pass.size() == 0) {
            ExceptionUtils.throwProjectException("任务:" + task.getKey() + " pass节点不存在");
        }
        //解析获得下一个任务key
        nextTaskKey = Interpreter.run(task, pass, vars, false);

        //执行完成后节点监听
        ListenerRunner.run(task, vars, task.getListenerComplete(), WorkflowListener.LISTENER_TYPE_CPMPLETE);

        //会签需要分开考虑
        if ("all".equalsIgnoreCase(task.getType())) {
            //记录审批信息
            String complete = task.getComplete();
            // Countersign bookkeeping: param1 holds a JSON array with one record per approver
            // (complete, completeDate, comment, pass); an approver already present is rejected,
            // then the new record is appended and the task comment cleared so the next approver
            // starts empty.
            String comment = task.getComment();
            String json = task.getParam1();//这个字段保存所有人的审批结果
            //不可重复审批
            json = StringUtils.isEmpty(json) ? "[]" : json;
            // An empty param1 is read as an empty array, and a decode that returns null also falls
            // back to an empty list.
            List<Map<String, String>> params = JsonUtils.decode(json, List.class);
            params = params == null ? new ArrayList<>() : params;
            for (Map<String, String> map : params) {
                if (complete.equals(map.get("complete"))) {
                    ExceptionUtils.throwProjectException("不可重复审批");
                }
            }
            Map<String, String> param = new HashMap<>();
            param.put("complete", complete);
            param.put("completeDate", DateUtils.parseDate(new Date()));
            param.put("comment", comment);
            param.put("pass", String.valueOf(agree));
            params.add(param);
            task.setComment("");
            task.setParam1(JsonUtils.toJson(params));

            //判断是不是所有人都审批过了
            boolean isAgreeAll = true;
            // An assignee counts as done when its name appears in double quotes anywhere in the
            // JSON. Example: assignees "ann,bob" with only ann's record gives isAgreeAll false, so
            // the task keeps its open state and runTask returns its own key without creating a
            // next task; once bob approves, the task closes and the flow advances. A single reject
            // closes it at once.
            String[] assignees = task.getAssignees().split(",");
            for (String assignee : assignees) {
                if (!task.getParam1().contains("\"" + assignee + "\"")) {
                    isAgreeAll = false;
                    break;
                }
            }
            //如果任务被拒绝或者所有人都审批完了，则结束当前任务
            if (!agree || isAgreeAll) {
                task.setPass(agree);
                task.setState(1);
                task.setCompleteDate(new Date());
                task.setDurTime(DateUtils.diff(task.getCreateDate(), task.getCompleteDate()));
            }
        } else {
            //设置结束状态
            task.setState(1);
            task.setPass(agree);//设置是否通过
            task.setCompleteDate(new Date());
            task.setDurTime(DateUtils.diff(task.getCreateDate(), task.getCompleteDate()));

            //未设置完成人时以任务类型作为完成人
            task.setComplete(StringUtils.isEmpty(task.getComplete()) ? task.getType() : task.getComplete());

            //是否被打回过，只能从0->1
            task.setIsBack(agree && !"1".equals(task.getIsBack()) ? "0" : "1");
        }

        //保存
        taskService.autoSave(task);

        //更新该业务之前任务的打回标识
        taskService.updateBackByBusiId(agree, task.getBussId());

        //判断下一个任务是否存在
        if (!"end".equalsIgnoreCase(task.getKey()) && task.getState() == 1) {
            // Only a closed, non-end task advances; the next task's create listener runs before
            // createTask copies instance data onto it and saves it. A following auto task runs at
            // once with the same vars and agree, so a chain of auto tasks collapses into one call
            // and the returned key is the first non-auto task reached.
            Task nextTask = this.tasks.get(nextTaskKey);
            if (nextTask == null) {
                ExceptionUtils.throwProjectException("下一任务:" + nextTaskKey + "不存在");
            }

            //创建下一个任务
            ListenerRunner.run(nextTask, vars, nextTask.getListenerCreate(), WorkflowListener.LISTENER_TYPE_CREATE);
            createTask(task, nextTask);
            if ("auto".equalsIgnoreCase(nextTask.getType())) {//定义该任务为自动任务，开始任务链式调用
                return runTask(nextTask, vars, agree);
            } else {
                return nextTask.getKey();
            }
        } else {
            // An end task, or a countersign still waiting for approvers, returns its own key.
            return task.getKey();
        }
    }

    /**
     * 任务创建
     *
     * @param task     当前任务
     * @param lastTask 上一任务
     */
    private void createTask(Task lastTask, Task task) {
        //如果是刚开始的，生成一个流水号，否则的话从上一个继承
        if (lastTask == null) {
            // Only the begin task reaches here with no predecessor; it keeps the process key,
            // version and business fields set in nextTask and takes its instance id from
            // ID.UUID().
            task.setProcessInsId(ID.UUID());
        } else {
            task.setProcessInsId(lastTask.getProcessInsId());
            task.setProcessKey(lastTask.getProcessKey());
            task.setProcessVersion(lastTask.getProcessVersion());
            task.setBussId(lastTask.getBussId());
            task.setBussTable(lastTask.getBussTable());

            //第几个任务
            task.setNum((Integer) ifnull(lastTask.getNum(), 1) + 1);

            //获取审批人
            if (StringUtils.isEmpty(task.getAssignees())) {
                // Assignees already present from an earlier round are kept; otherwise the
                // configured users list becomes the approver list.
                task.setAssignees(task.getUsers());
            }


            //初始化状态
            task.setState(0);

            //是否被打回过
            if ("back".equals(task.getKey())) {
                //如果是打回节点，取上一个节点状态设置
                task.setIsBack(lastTask.getPass() ? "0" : "1");
            } else {
                // Every task not keyed back starts unflagged; a back task instead takes "1" when
                // its predecessor was rejected.
                task.setIsBack("0");
            }

            //不是自动任务，自动任务会自动计算。
            if (!"auto".equalsIgnoreCase(task.getType())) {
                //非返回任务
                if (!"back".equalsIgnoreCase(task.getKey())) {
                    //审批人不能为空
                    if (StringUtils.isEmpty(task.getAssignees())) {
                        // Tasks that wait for people, other than back and auto tasks, must have at
                        // least one approver here, or creation fails before anything is saved.
                        ExceptionUtils.throwProjectException("无法获取任务[" + task.getName() + "]的审批人");
                    }
                }
            }
        }
        // For non-begin tasks, state 0 marks the saved task as open, which
        // WorkflowService.completeTask looks for when no task id is given.
        taskService.save(task);
        echo("创建任务:", task);
        echo("");
    }

    /**
     * 下一个任务处理
     *
     * @param currTaskKey 当前任务的key
     * @param vars        全局业务需要的参数 ,可能会进行解析
     * @param agree       true-同意，false-拒绝
     * @return 下一个任务
     */
    public Task nextTaskTest(String currTaskKey, Map<String, Object> vars, boolean agree) {
        //判断是不是初始化
        if (StringUtils.isEmpty(currTaskKey)) {
            // Dry run used for review: same goto choice as runTask, but Interpreter is called with
            // true, nothing is saved and no task is closed.
            currTaskKey = "begin";
        }

        //当前任务不为空，取得当前任务和下一个任务并运行
        Task currTask = this.tasks.get(currTaskKey);
        if (currTask == null) {
            ExceptionUtils.throwProjectException("任务:[" + currTaskKey + "]不存在");
        }

        String nextTaskKey = null;
        //获取下一个任务的key
        List<YmlNode> pass = null;
        if ("auto".equalsIgnoreCase(currTask.getType())) {//自动任务
            pass = currTask.getGotos();
        } else {//会签、或签，分通过和不通过
            if (agree) {//通过流程
                pass = currTask.getGotoPass();
            } else {//不通过流程
                pass = currTask.getGotoBack();
            }
        }
        //跳转节点不能为空
        if (pass == null || pass.size() == 0) {
            ExceptionUtils.throwProjectException("任务:" + currTask.getKey() + " pass节点不存在");
        }
        //解析获得下一个任务key
        nextTaskKey = Interpreter.run(currTask, pass, vars, true);
        // A missing target or a failing create listener does not throw; an error task keyed end is
        // returned instead, which stops the review loop in WorkflowService.
        Task nextTask = this.tasks.get(nextTaskKey);
        if (nextTask == null) {
            return newErrorTask("无法获取下一个审批任务[" + nextTaskKey + "]");
        }
        try {
            // Assignees are reset to the configured users on the shared definition object before
            // the create listener runs.
            nextTask.setAssignees(nextTask.getUsers());
            ListenerRunner.run(nextTask, vars, nextTask.getListenerCreate(), WorkflowListener.LISTENER_TYPE_CREATE);
            return nextTask;
        } catch (Exception e) {
            e.printStackTrace();
            return newErrorTask("任务[" + nextTask.getKey() + "]:" + e.getMessage());
        }
    }

    /**
     * Builds a placeholder task: key end ends a review walk, and the message is carried in the
     * assignees field.
     */
    private Task newErrorTask(String msg) {
        Task t = new Task();
        t.setKey("end");
        t.setName("错误");
        t.setAssignees(msg);
        return t;
    }
}
