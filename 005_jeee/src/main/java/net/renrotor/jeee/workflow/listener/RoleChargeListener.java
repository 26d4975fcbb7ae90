/*
 * Workflow listener that fills a task's assignees from its role names and the departId process
 * variable. It queries the usernames of users who hold any listed role and whose own department,
 * or a department linked to them for that role, is departId. It then appends the task's fixed
 * users and passes the list to DelegateTask.addAssignees.
 */
package net.renrotor.jeee.workflow.listener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.renrotor.jeee.core.util.ExceptionUtils;
import net.renrotor.jeee.core.util.Record;
import net.renrotor.jeee.core.util.SpringUtils;
import net.renrotor.jeee.workflow.core.DelegateTask;
import net.renrotor.jeee.workflow.core.WorkflowListener;
import net.renrotor.jeee.workflow.service.ProcessService;

import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * 基于角色和办事处的监听器
 *
 */
@Service
public class RoleChargeListener implements WorkflowListener {

    @Override
    public void notify(DelegateTask delegateTask) {
        ProcessService processService = SpringUtils.getBean(ProcessService.class);

        List<String> assignees = new ArrayList<>();
        String users = delegateTask.getTask().getUsers();
        String roles = delegateTask.getTask().getRoles();

        //获取当前任务的部门id
        String departId = (String) delegateTask.getVar("departId");
        // A missing or empty departId goes to ExceptionUtils.throwProjectException before any SQL
        // runs.
        if (StringUtils.isEmpty(departId)) {
            ExceptionUtils.throwProjectException("无法获取流程变量：部门id(departId)");
        }

        List<String> params = new ArrayList<>();
        StringBuilder placeholders = new StringBuilder();
        // Builds one placeholder per role: roles "admin, hr" gives "?,?" and parameters admin and
        // hr. The role parameters must come first so that they fill the IN list.
        for (String role : roles.split(",")) {
            placeholders.append(placeholders.length() > 0 ? ",?" : "?");
            params.add(role.replace(" ", ""));
        }
        // Added twice because the OR clause has two placeholders, one for each department check.
        params.add(departId);
        params.add(departId);
        String sql = "SELECT sys_user.id,sys_user.username,sys_user.realname FROM sys_role LEFT JOIN sys_user_role ON sys_user_role.role_id = sys_role.id LEFT JOIN sys_user ON sys_user.id = sys_user_role.user_id LEFT JOIN sys_user_depart ON sys_user.id = sys_user_depart.user_id AND sys_user_depart.role_id = sys_role.id WHERE sys_role.role IN (" + placeholders + ") and (sys_user.depart_id=? OR sys_user_depart.depart_id=?)";
        List<Record> records = processService.querySql(sql, params.toArray(new String[0]));
        for (Record record : records) {
            assignees.add(record.getString("username"));
        }
        if (!StringUtils.isEmpty(users)) {
            assignees.addAll(Arrays.asList(users.split(",")));
        }
        delegateTask.addAssignees(assignees);
    }
}
