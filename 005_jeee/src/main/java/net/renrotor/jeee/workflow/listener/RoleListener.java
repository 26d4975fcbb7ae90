/*
 * Workflow listener that fills a task's assignees with the usernames of every user holding any of
 * the task's comma-separated roles, in any department. It then appends the task's fixed users and
 * passes the list to DelegateTask.addAssignees.
 */
package net.renrotor.jeee.workflow.listener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.renrotor.jeee.core.util.Record;
import net.renrotor.jeee.core.util.SpringUtils;
import net.renrotor.jeee.workflow.core.DelegateTask;
import net.renrotor.jeee.workflow.core.WorkflowListener;
import net.renrotor.jeee.workflow.service.ProcessService;

import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * 工作流角色监听器
 *
 */
@Service
public class RoleListener implements WorkflowListener {

    @Override
    public void notify(DelegateTask delegateTask) {
        ProcessService processService = SpringUtils.getBean(ProcessService.class);

        List<String> assignees = new ArrayList<>();
        String users = delegateTask.getTask().getUsers();
        String roles = delegateTask.getTask().getRoles();

        List<String> params = new ArrayList<>();
        StringBuilder placeholders = new StringBuilder();
        // Role names lose all spaces and get one placeholder each, so " a , b" becomes parameters
        // a and b with IN (?,?). roles must be non-null.
        for (String role : roles.split(",")) {
            placeholders.append(placeholders.length() > 0 ? ",?" : "?");
            params.add(role.replace(" ", ""));
        }
        String sql = "SELECT sys_user.id,sys_user.username,sys_user.realname FROM sys_role LEFT JOIN sys_user_role ON sys_user_role.role_id = sys_role.id LEFT JOIN sys_user ON sys_user.id = sys_user_role.user_id WHERE sys_role.role IN (" + placeholders + ")";
        List<Record> records = processService.querySql(sql, params.toArray(new String[0]));
        for (Record record : records) {
            assignees.add(record.getString("username"));
        }
        // Fixed users are not trimmed, and duplicates of the query results are kept.
        if (!StringUtils.isEmpty(users)) {
            assignees.addAll(Arrays.asList(users.split(",")));
        }
        delegateTask.addAssignees(assignees);
    }
}
