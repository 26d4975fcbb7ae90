/*
 * Resolves the assignees of a designated-person task node. It reads comma-separated user ids from
 * a process variable, looks up their usernames in sys_user through ProcessService, appends the
 * node's own configured users and passes the combined list to the task.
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

import org.apache.commons.collections.CollectionUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * 指定人任务节点监听器
 *
 */
@Service
public class DesignationListener implements WorkflowListener {

    @Override
    public void notify(DelegateTask delegateTask) {
        ProcessService processService = SpringUtils.getBean(ProcessService.class);

        List<String> assignees = new ArrayList<>();
        String users = delegateTask.getTask().getUsers();
        // 从流程变量中获取指定人
        String key = "designationPersonId";
        // task-6 节点改用项目库人员变量
        if ("task-6".equals(delegateTask.getTask().getKey())) {
            key = "projectRepoPersonIds";
        }
        String personId = (String) delegateTask.getVar(key);
        if (StringUtils.isEmpty(personId)) {
            ExceptionUtils.throwProjectException("无法获取流程变量：用户id(" + key + ")");
        }
        // The ids are trimmed, so a value such as "7, 9" becomes ["7","9"] and the query below
        // gets "in (?,?)", with one bound parameter per id.
        String[] personIds = personId.split(",");
        for (int i = 0; i < personIds.length; i++) {
            personIds[i] = personIds[i].trim();
        }
        String sql = "select username from sys_user where id in ("
                + String.join(",", Collections.nCopies(personIds.length, "?")) + ")";
        List<Record> records = processService.querySql(sql, personIds);
        if (CollectionUtils.isEmpty(records)) {
            ExceptionUtils.throwProjectException("无法获取用户：用户id(" + personId + ")");
        }
        for (Record record : records) {
            assignees.add(record.getString("username"));
        }

        // Configured users are split on commas without trimming and appended after the looked-up
        // usernames; the list is not deduplicated.
        if (!StringUtils.isEmpty(users)) {
            assignees.addAll(Arrays.asList(users.split(",")));
        }
        delegateTask.addAssignees(assignees);
    }
}
