/*
 * Runs a workflow call written as name(args) against the task's data. At present only update is
 * acted on, and it sets one column of a table row through TaskService, obtained from Spring. run
 * parses the call, substitutes ${procInstId} and converts the arguments with toParamsList before
 * dispatching to update. Any exception is printed and rethrown through ExceptionUtils.
 */
package net.renrotor.jeee.workflow.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.renrotor.jeee.core.common.SqlHelper;
import net.renrotor.jeee.core.util.ExceptionUtils;
import net.renrotor.jeee.core.util.SpringUtils;
import net.renrotor.jeee.workflow.entity.Task;
import net.renrotor.jeee.workflow.service.TaskService;

import org.springframework.util.StringUtils;

public class FunctionRunner {
    /**
     * 运行函数
     *
     * @param task      工作流任务
     * @param vars      流程变量
     * @param functions 函数
     */
    public static void run(Task task, Map<String, Object> vars, String functions) {
        if (StringUtils.isEmpty(functions)) {
            return;
        }
        functions = functions.trim();
        // The text must contain "(" and end with ")", e.g. update('status',2).
        if (!functions.contains("(") || !functions.endsWith(")")) {
            ExceptionUtils.throwProjectException("函数:[" + functions + "]有误");
        }
        try {
            System.out.println("执行函数：" + functions);
            // The name is the text before the first "(", and funs[1] with its trailing ")" removed
            // is the argument list.
            String[] funs = functions.split("\\(");
            String funcName = funs[0];
            String param = funs[1];
            param = param.substring(0, param.length() - 1);
            param = param.replace("${procInstId}", task.getProcessInsId());
            List<Object> params = toParamsList(param);
            // Function names other than update are accepted and do nothing.
            if ("update".equals(funcName)) {
                if (params.size() == 5) {
                    update((String) params.get(0), (String) params.get(1), params.get(2), (String) params.get(3), params.get(4));
                } else if (params.size() == 2) {
                    // The two-argument form targets the task's business table by its id.
                    // update('status',2) runs "update <bussTable> set status = ? where id = ?"
                    // with [2, bussId].
                    update(task.getBussTable(), (String) params.get(0), params.get(1), "id", task.getBussId());
                } else {
                    ExceptionUtils.throwProjectException("update函数参数有误");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ExceptionUtils.throwProjectException(e.getMessage());
        }
    }

    /**
     * 转换参数
     *
     * @param param 参数
     * @return 返回list
     */
    private static List<Object> toParamsList(String param) {
        List<Object> list = new ArrayList<>();
        if (StringUtils.isEmpty(param)) {
            return list;
        }
        // Arguments are split on commas without trimming, so spaces stay part of a value.
        String[] params = param.split(",");
        for (String p : params) {
            if (p.length() >= 2 && (p.startsWith("'") && p.endsWith("'") || p.startsWith("\"") && p.endsWith("\""))) {
                list.add(p.substring(1, p.length() - 1));
            } else if (org.apache.commons.lang3.StringUtils.isNumeric(p)) {
                list.add(Integer.parseInt(p));
            } else {
                list.add(p);
            }
        }
        return list;
    }

    /**
     * 调用update方法
     */
    private static void update(String table, String field, Object value, String idField, Object idValue) {
        // Table and column names are concatenated into the SQL, so each is checked with
        // checkSqlCol first. Both values are bound as parameters.
        if (!SqlHelper.checkSqlCol(table) || !SqlHelper.checkSqlCol(field) || !SqlHelper.checkSqlCol(idField)) {
            ExceptionUtils.throwProjectException("非法字符串");
        }
        TaskService taskService = (TaskService) SpringUtils.getBean(TaskService.class);
        taskService.execSql("update " + table + " set " + field + " = ? where " + idField + " = ?", new Object[]{value, idValue});
    }
}
