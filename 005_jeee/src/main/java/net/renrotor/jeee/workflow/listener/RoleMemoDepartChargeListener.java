/*
 * Picks task assignees by role and department. The node key chooses which process variable holds
 * the department id. The node's comma-separated roles and that department are bound into one
 * sys_role/sys_user join, and the matching usernames plus the node's configured users go to the
 * task.
 */
package net.renrotor.jeee.workflow.listener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
 * 按角色及部门确定办理人的任务节点监听器；节点另配的用户以半角逗号隔开
 *
 */
@Service
public class RoleMemoDepartChargeListener implements WorkflowListener {

    @Override
    public void notify(DelegateTask delegateTask) {
        ProcessService processService = SpringUtils.getBean(ProcessService.class);

        List<String> assignees = new ArrayList<>();
        String users = delegateTask.getTask().getUsers();
        String roles = delegateTask.getTask().getRoles();
        String key = delegateTask.getTask().getKey();
        String departKey = null;
        // Keys are matched by prefix, so a key such as "task-4a" also uses
        // budgetSubjectGkDepartId; a key with neither prefix leaves departKey null.
        if (key.startsWith("task-4")) {
            departKey = "budgetSubjectGkDepartId";
        } else if (key.startsWith("task-8")) {
            departKey = "projectGkDepartId";
        }

        String departId = (String) delegateTask.getVar(departKey);
        if (StringUtils.isEmpty(departId)) {
            ExceptionUtils.throwProjectException("无法获取流程变量：部门id(" + departKey + ")");
        }

        List<String> roleList = Arrays.asList(roles.split(","));
        List<String> params = new ArrayList<>();
        for (String role : roleList) {
            // Every space is removed, not only leading and trailing ones, so " fin ance" becomes
            // "finance".
            params.add(role.replace(" ", ""));
        }
        String rolePlaceholders = String.join(",", Collections.nCopies(roleList.size(), "?"));
        // departId is added twice because it fills both placeholders of the department condition,
        // and the roles must come first to match placeholder order: roles "admin, audit" give
        // params [admin, audit, D, D] for "IN (?,?) ... =? OR ...=?".
        params.add(departId);
        params.add(departId);
        String sql = "SELECT sys_user.id,sys_user.username,sys_user.realname FROM sys_role " +
                "LEFT JOIN sys_user_role ON sys_user_role.role_id = sys_role.id " +
                "LEFT JOIN sys_user ON sys_user.id = sys_user_role.user_id " +
                "LEFT JOIN sys_user_depart ON sys_user.id = sys_user_depart.user_id AND sys_user_depart.role_id = sys_role.id " +
                "WHERE sys_role.role IN (" + rolePlaceholders + ") and (sys_user.depart_id=? OR sys_user_depart.depart_id=?)";

        List<Record> records = processService.querySql(sql, params.toArray(new String[0]));
        // No rows is not treated as an error here; the task then gets only the configured users,
        // or an empty list when none are set.
        for (Record record : records) {
            assignees.add(record.getString("username"));
        }

        if (!StringUtils.isEmpty(users)) {
            assignees.addAll(Arrays.asList(users.split(",")));
        }
        delegateTask.addAssignees(assignees);
    }
}
