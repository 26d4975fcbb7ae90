/*
 * Passes a task, a listener class name, a listener type and the process variables to a listener.
 * Setters fill the object first. A listener then reads variables through getVar and rewrites the
 * approvers through addAssignees, which changes the held Task object itself.
 */
package net.renrotor.jeee.workflow.core;

import java.util.List;
import java.util.Map;

import net.renrotor.jeee.workflow.entity.Task;

/**
 * 交给监听器的任务上下文：任务、监听器类名、监听类型、流程变量
 */
public class DelegateTask {
    private Task task;
    private String className;
    private String listenerType;
    private Map<String, Object> vars;

    public Task getTask() {
        return task;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setListenerType(String listenerType) {
        this.listenerType = listenerType;
    }

    public void setVars(Map<String, Object> vars) {
        this.vars = vars;
    }

    /**
     * 取流程变量，变量名或变量表为空时返回null
     */
    public Object getVar(String name) {
        if (name == null || vars == null) {
            return null;
        }
        return vars.get(name);
    }

    public String getTaskKey() {
        // Requires setTask to have been called first; with no task this throws
        // NullPointerException.
        return task.getKey();
    }

    /**
     * 设置任务的审批人（替换原有的），逗号分隔、不含空格
     */
    public void addAssignees(List<String> assignees) {
        // Joins with a bare comma, so ["admin", "boss"] becomes "admin,boss". An empty list sets
        // an empty string.
        task.setAssignees(String.join(",", assignees));
    }
}
