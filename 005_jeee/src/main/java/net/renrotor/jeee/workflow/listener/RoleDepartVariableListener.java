/*
 * Workflow listener that picks a task's assignees by a per-task rule read from a constant whose
 * name is the constKey process variable. The rule selects which variable holds the department id
 * and whether to match users by their own department or by department links tied to the role. It
 * can also skip the role query and take the users named in another variable. The task's fixed
 * users are appended in every case before the list goes to DelegateTask.addAssignees.
 */
package net.renrotor.jeee.workflow.listener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.renrotor.jeee.admin.util.ConstUtils;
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
public class RoleDepartVariableListener implements WorkflowListener {

    @Override
    public void notify(DelegateTask delegateTask) {
        ProcessService processService = SpringUtils.getBean(ProcessService.class);

        List<String> assignees = new ArrayList<>();
        String users = delegateTask.getTask().getUsers();
        String roles = delegateTask.getTask().getRoles();

        //获取配置文件信息
        String key = "departId";
        String selectType = "0";
        String appointUserKey = "";
        String keys = ConstUtils.getValue((String) delegateTask.getVar("constKey"), "");

        // Entries are separated by ';' and read as taskKey:departVar[:selectType[:userVar]].
        // Entries without ':' are skipped, and the first entry whose taskKey equals this task's
        // key wins. For example, "audit:deptA:1:boss" for task audit sets key to deptA, selectType
        // to 1 and appointUserKey to boss.
        if (!StringUtils.isEmpty(keys)) {
            String[] keyArray = keys.split(";");
            for (String newKey : keyArray) {
                if (newKey.contains(":")) {
                    String[] keyArr = newKey.split(":");
                    if (delegateTask.getTaskKey().equals(keyArr[0])) {
                        if (!StringUtils.isEmpty(keyArr[1])) {
                            key = keyArr[1];
                        }
                        if (keyArr.length >= 3 && !StringUtils.isEmpty(keyArr[2])) {
                            selectType = keyArr[2];
                        }
                        if (keyArr.length >= 4 && !StringUtils.isEmpty(keyArr[3])) {
                            appointUserKey = keyArr[3];
                        }
                        break;
                    }
                }
            }
        }
        // The role query runs only when no appointed-user variable was configured.
        if (StringUtils.isEmpty(appointUserKey)) {
            String departId = (String) delegateTask.getVar(key);
            if (StringUtils.isEmpty(departId)) {
                ExceptionUtils.throwProjectException("无法获取流程变量：部门id(" + key + ")");
            }

            List<String> params = new ArrayList<>();
            StringBuilder placeholders = new StringBuilder();
            for (String role : roles.split(",")) {
                placeholders.append(placeholders.length() > 0 ? ",?" : "?");
                params.add(role.replace(" ", ""));
            }
            params.add(departId);
            String sql;
            // Only "1" selects the sys_user_depart links for the role; any other value, including
            // the default "0", matches the user's own depart_id.
            if ("1".equals(selectType)) {
                sql = "SELECT sys_user.id,sys_user.username,sys_user.realname FROM sys_role LEFT JOIN sys_user_depart ON sys_user_depart.role_id = sys_role.id LEFT JOIN sys_user ON sys_user.id = sys_user_depart.user_id WHERE sys_role.role IN (" + placeholders + ") and sys_user_depart.depart_id=?";
            } else {
                sql = "SELECT sys_user.id,sys_user.username,sys_user.realname FROM sys_role LEFT JOIN sys_user_role ON sys_user_role.role_id = sys_role.id LEFT JOIN sys_user ON sys_user.id = sys_user_role.user_id WHERE sys_role.role IN (" + placeholders + ") and sys_user.depart_id=?";
            }

            List<Record> records = processService.querySql(sql, params.toArray(new String[0]));
            for (Record record : records) {
                assignees.add(record.getString("username"));
            }
        } else {
            // The variable must hold a non-empty comma-separated list of usernames, otherwise
            // ExceptionUtils.throwProjectException is called; roles play no part on this path.
            String appointUser = (String) delegateTask.getVar(appointUserKey);
            if (!StringUtils.isEmpty(appointUser)) {
                assignees.addAll(Arrays.asList(appointUser.split(",")));
            } else {
                ExceptionUtils.throwProjectException("无法获取流程变量：未传入指定人员");
            }
        }
        if (!StringUtils.isEmpty(users)) {
            assignees.addAll(Arrays.asList(users.split(",")));
        }
        delegateTask.addAssignees(assignees);
    }
}
