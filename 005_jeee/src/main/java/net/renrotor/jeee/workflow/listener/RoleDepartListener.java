/*
 * Workflow listener that fills a task's assignees from its role names and the departId process
 * variable. It queries the usernames of users who hold any listed role and whose own depart_id
 * equals departId. It then appends the task's fixed users and passes the list to
 * DelegateTask.addAssignees.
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
 * 基于角色和部门的监听器
 *
 */
@Service
public class RoleDepartListener implements WorkflowListener {

    @Override
    public void notify(DelegateTask delegateTask) {
        ProcessService processService = SpringUtils.getBean(ProcessService.class);

        List<String> assignees = new ArrayList<>();
        String users = delegateTask.getTask().getUsers();
        String roles = delegateTask.getTask().getRoles();

        //获取当前任务的部门id
        String departId = (String) delegateTask.getVar("departId");
        // Checked before the query; an absent or empty value goes to
        // ExceptionUtils.throwProjectException.
        if (StringUtils.isEmpty(departId)) {
            ExceptionUtils.throwProjectException("无法获取流程变量：部门id(departId)");
        }

        List<String> params = new ArrayList<>();
        StringBuilder placeholders = new StringBuilder();
        // Gives one placeholder per comma-separated role with its spaces removed, so "a, b" gives
        // "?,?" with parameters a and b. departId is added last for the final placeholder.
        for (String role : roles.split(",")) {
            placeholders.append(placeholders.length() > 0 ? ",?" : "?");
            params.add(role.replace(" ", ""));
        }
        params.add(departId);
        String sql = "SELECT sys_user.id,sys_user.username,sys_user.realname FROM sys_role LEFT JOIN sys_user_role ON sys_user_role.role_id = sys_role.id LEFT JOIN sys_user ON sys_user.id = sys_user_role.user_id WHERE sys_role.role IN (" + placeholders + ") and sys_user.depart_id=?";
        List<Record> records = processService.querySql(sql, params.toArray(new String[0]));
        for (Record record : records) {
            assignees.add(record.getString("username"));
        }
        // Fixed users are appended after the query results without removing duplicates, so a user
        // found both ways is listed twice.
        if (!StringUtils.isEmpty(users)) {
            assignees.addAll(Arrays.asList(users.split(",")));
        }
        delegateTask.addAssignees(assignees);
    }
}
