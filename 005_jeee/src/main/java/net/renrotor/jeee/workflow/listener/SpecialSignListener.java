/*
 * Works out the usernames that should handle a workflow task from the task's special sign, then
 * passes them to the delegate task in one addAssignees call. The sign is parsed into key/value
 * pairs whose values name process variables. A "person" entry reads user ids and looks up their
 * usernames in sys_user. Otherwise a "depart" entry reads department ids, which are matched
 * together with the task's roles against the user, role and department tables. Usernames set
 * directly on the task are appended after the query results.
 */
package net.renrotor.jeee.workflow.listener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


import net.renrotor.jeee.core.util.Db;
import net.renrotor.jeee.core.util.ExceptionUtils;
import net.renrotor.jeee.core.util.Record;
import net.renrotor.jeee.core.util.SpringUtils;
import net.renrotor.jeee.workflow.core.DelegateTask;
import net.renrotor.jeee.workflow.core.WorkflowListener;
import net.renrotor.jeee.workflow.entity.Task;
import net.renrotor.jeee.workflow.service.ProcessService;

import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * @description 特殊标识得到处理人员
 **/
@Service
public class SpecialSignListener implements WorkflowListener {
    @Override
    public void notify(DelegateTask delegateTask) {
        // Fetched from the Spring context on every call; only the department branch uses it.
        ProcessService processService = SpringUtils.getBean(ProcessService.class);
        List<String> assignees = new ArrayList<>();
        Task task = delegateTask.getTask();

        String users = task.getUsers();//用户
        String roles = task.getRoles();//角色
        String directPersonSign = "person";
        String directDepartSign = "depart";
        String multiDepart = "multiDepart";
        String pre = "流程[" + task.getName() + "]";

        String specialSign = task.getSpecialSign();
        // Spaces are stripped before the emptiness check, so a null sign or one made only of
        // spaces is rejected with the same message.
        specialSign = specialSign == null ? "" : specialSign.replaceAll(" ","");
        if (StringUtils.isEmpty(specialSign)) {
            ExceptionUtils.throwProjectException(pre + "特殊标识不能为空");
        }
        //处理特殊标识
        String[] specialSignArray = specialSign.split(";");
        // Values in this map are process variable names, not ids; the ids are read from the task's
        // variables further down.
        Map<String, String> map = new HashMap<>(specialSignArray.length);

        //特殊标识不包含-，默认是部门编号
        if (!specialSign.contains("-")) {
            // With no "-" the whole sign, including any ';', becomes the department variable name,
            // e.g. "deptVar" gives {depart=deptVar}.
            map.put(directDepartSign, specialSign);
        } else {
            //特殊标识包含多个符号-,得到个对应的key,value,放入联合map中
            for (String ss : specialSignArray) {
                // Each ';' segment is split at its first "-", e.g.
                // "person-applicants;multiDepart-1" gives {person=applicants, multiDepart=1}; a
                // repeated key keeps the later value.
                map.put(ss.substring(0, ss.indexOf("-")), ss.substring(ss.indexOf("-") + 1));
            }
        }

        // A "person" entry takes precedence, so any depart or multiDepart entries are ignored when
        // it is present.
        if (map.containsKey(directPersonSign)) {
            //直接指定审批人员
            String personIds = (String) delegateTask.getVar(map.get(directPersonSign));
            if (StringUtils.isEmpty(personIds)) {
                ExceptionUtils.throwProjectException(pre + "直接指派审批人员为空，请检查！");
            }

            // Ids are trimmed and blanks dropped, then one placeholder is emitted per id, e.g. "3,
            // 7" binds as "id in (?,?)".
            List<String> personIdList = splitValues(personIds);
            String sql = "select username from sys_user where id in ("
                       + placeholders(personIdList.size()) + ")";

            List<Record> records = Db.find(sql, personIdList.toArray());
            for (Record record : records) {
                assignees.add(record.getString("username"));
            }
        } else {
            String departId = (String) delegateTask.getVar(map.get(directDepartSign));
            // A null or blank department value still yields one empty id from splitValues, so the
            // IN list is never empty.
            List<String> departIdList = splitValues(departId);
            String multiDepartValue = map.get(multiDepart);

            List<String> roleList = splitValues(roles == null ? null : roles.replace(" ", ""));
            String roleHolders = placeholders(roleList.size());
            String departHolders = placeholders(departIdList.size());
            // Parameters are bound in SQL order: role values first, then department ids.
            List<Object> params = new ArrayList<>(roleList);
            List<Record> records = null;
            String sql = null;
            // Only the exact string "1" selects the wider query; a missing multiDepart entry falls
            // through to the plain query.
            if ("1".equals(multiDepartValue)) {
                //是-部门、角色、审批人员来定
                sql = "SELECT sys_user.id,sys_user.username,sys_user.realname FROM sys_role LEFT JOIN sys_user_role ON sys_user_role.role_id = sys_role.id LEFT JOIN sys_user ON sys_user.id = sys_user_role.user_id LEFT JOIN sys_user_depart ON sys_user.id = sys_user_depart.user_id AND sys_user_depart.role_id = sys_role.id WHERE sys_role.role IN ("
                      + roleHolders + ") and (sys_user.depart_id in (" + departHolders + ") OR sys_user_depart.depart_id in (" + departHolders + ") )";
                // The department list is added twice because its placeholders appear twice; roles
                // [r1] and departments [d1,d2] bind as r1,d1,d2,d1,d2.
                params.addAll(departIdList);
                params.addAll(departIdList);
            } else {
                //使用部门、角色、审批人员来定
                sql = "SELECT sys_user.id,sys_user.username,sys_user.realname FROM sys_role LEFT JOIN sys_user_role ON sys_user_role.role_id = sys_role.id LEFT JOIN sys_user ON sys_user.id = sys_user_role.user_id WHERE sys_role.role IN ("
                      + roleHolders + ") and sys_user.depart_id in (" + departHolders + ")";
                // This query matches only the user's primary depart_id.
                params.addAll(departIdList);
            }

            records = processService.querySql(sql, params.toArray());
            // Rows are appended as returned with no de-duplication, so a user matched through
            // several roles can appear more than once.
            for (Record record : records) {
                assignees.add(record.getString("username"));
            }
        }
        //流程中手动设置的用户
        if (!StringUtils.isEmpty(users)) {
            // Task users are split on commas without trimming and are always appended, even when a
            // query branch already found the same names.
            assignees.addAll(Arrays.asList(users.split(",")));
        }
        //最后添加处理人员
        delegateTask.addAssignees(assignees);
    }

    /**
     * Splits on commas, trims each part and drops blanks, e.g. "a, ,b" gives [a,b]; an empty
     * result becomes [""] so callers never build "IN ()", which SQL rejects.
     */
    private static List<String> splitValues(String value) {
        List<String> list = new ArrayList<>();
        if (value != null) {
            for (String s : value.split(",")) {
                s = s.trim();
                if (!s.isEmpty()) {
                    list.add(s);
                }
            }
        }
        if (list.isEmpty()) {
            list.add("");
        }
        return list;
    }

    private static String placeholders(int count) {
        // Count 3 gives "?,?,?"; count 0 gives an empty string.
        return String.join(",", Collections.nCopies(count, "?"));
    }
}
