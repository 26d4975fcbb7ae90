/*
 * Resolves a workflow listener by class name and notifies it with a DelegateTask carrying the
 * task, class name, listener type and variables. A Spring bean is tried first, and a reflective
 * no-argument instance is the fallback. An unknown class is silently ignored; any other failure is
 * printed and rethrown through ExceptionUtils.
 */
package net.renrotor.jeee.workflow.core;

import java.util.Map;

import net.renrotor.jeee.core.util.ExceptionUtils;
import net.renrotor.jeee.core.util.SpringUtils;
import net.renrotor.jeee.workflow.entity.Task;

import org.springframework.util.StringUtils;

public class ListenerRunner {
    /**
     * 运行监听器
     *
     * @param task      工作流任务
     * @param vars      流程变量
     * @param className 监听器
     */
    public static void run(Task task, Map<String, Object> vars, String className, String type) {
        if (StringUtils.isEmpty(className)) {
            return;
        }
        try {
            // The bean name is the substring from the last "." onward, so "a.b.MyListener" looks
            // up ".MyListener".
            WorkflowListener listener = (WorkflowListener) SpringUtils.getBean(className.substring(className.lastIndexOf(".")));
            if (listener == null) {
                Class<?> cls = Class.forName(className);
                // This fallback needs an accessible no-argument constructor.
                listener = (WorkflowListener) cls.newInstance();
            }
            DelegateTask delegateTask = new DelegateTask();
            delegateTask.setTask(task);
            delegateTask.setClassName(className);
            delegateTask.setListenerType(type);
            delegateTask.setVars(vars);
            // The type value passed in by Interpreter is "task-run" or "task-iftrue".
            listener.notify(delegateTask);
        } catch (ClassNotFoundException ignored) {
        } catch (Exception e) {
            e.printStackTrace();
            ExceptionUtils.throwProjectException(e.getMessage());
        }
    }
}
