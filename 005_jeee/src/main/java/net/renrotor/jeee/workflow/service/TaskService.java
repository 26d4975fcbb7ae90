/*
 * Reads and writes workflow task rows and derives per-bill audit states for the logged-in user.
 * Each state is a "state,key" string keyed by bill id: 0 means waiting for the user, 1 means the
 * user has handled it, and 2 means the following step is also done. findAuditAll merges the two
 * maps so that pending states win. The is_back flag, which is set when a task is rejected,
 * excludes rows from the audited and passed checks.
 */
package net.renrotor.jeee.workflow.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.renrotor.jeee.admin.util.UserUtils;
import net.renrotor.jeee.core.common.BaseJeeeService;
import net.renrotor.jeee.core.common.Page;
import net.renrotor.jeee.workflow.dao.TaskDao;
import net.renrotor.jeee.workflow.entity.Task;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 流程任务
 */
@Service
public class TaskService extends BaseJeeeService<TaskDao, Task> {

    /**
     * 获取流程任务
     *
     * @param id id
     * @return 流程任务
     */
    @Override
    public Task get(String id) {
        Task task = new Task();
        task.setId(id);
        return get(task);
    }

    /**
     * 获取流程任务
     *
     * @param entity entity
     * @return 流程任务
     */
    @Override
    public Task get(Task entity) {
        return dao.autoGet(entity);
    }

    /**
     * 分页查询
     *
     * @param page   page
     * @param entity entity
     * @return 流程任务分页
     */
    @Override
    public Page<Task> findPage(Page<Task> page, Task entity) {
        entity.setPage(page);
        page.setList(dao.autoQuery(entity));
        return page;
    }

    /**
     * 查询列表
     *
     * @param entity entity
     * @return 流程任务列表
     */
    @Override
    public List<Task> findList(Task entity) {
        return dao.autoQuery(entity);
    }


    /**
     * 根据流程实例ID获取流程任务列表
     *
     * @param procInstId 流程实例ID
     * @return 流程任务列表
     */
    public List<Task> findListByProcInsId(String procInstId) {
        Task entity = new Task();
        // Tasks come back in step order by num, for a timeline of one process instance.
        entity.order("num", "asc");
        entity.setProcessInsId(procInstId);
        return dao.autoQuery(entity);
    }

    /**
     * 保存
     *
     * @param entity entity
     */
    @Override
    public void save(Task entity) {
        autoSave(entity);
    }

    /**
     * 删除
     *
     * @param ids id列表
     */
    public void delete(String[] ids) {
        for (String id : ids) {
            Task task = new Task();
            task.setId(id);
            autoDeleteById(task);
        }
    }

    /**
     * 获取未审核的任务列表
     *
     * @param list billTable
     * @return 未审核的任务列表
     */
    public Map<String, String> findNotAudit(List<String> list) {
        Task task = new Task();
        task.where("IN", "buss_table", list);
        // The current user is matched against the assignees text with LIKE, so the user only needs
        // to appear somewhere in the list.
        task.where("LIKE", "assignees", UserUtils.getUser().getUsername());
        task.where("state = 0");
        List<Task> taskList = dao.autoQuery(task);
        Map<String, String> id2StateMap = new HashMap<>(taskList.size());
        for (Task task1 : taskList) {
            // If a bill has several pending tasks for the user, the last row returned overwrites
            // the others.
            id2StateMap.put(task1.getBussId(), 0 + "," + task1.getKey());//未审核
        }
        return id2StateMap;
    }

    /**
     * 获取已审核 任务列表
     *
     * @param list billTable
     * @return 已审核的任务列表
     */
    public Map<String, String> findAudited(List<String> list) {
        String loginNo = UserUtils.getUser().getUsername();

        Task task = new Task();
        task.where("IN", "buss_table", list);
        task.where("EQ", "complete", loginNo);
        task.where("state = 1");
        task.where("`key` != 'begin'");
        task.where("pass = 1");
        task.where("is_back = '0'");

        List<Task> taskList = dao.autoQuery(task);
        // A placeholder "-" is added first so that the IN list in the second query is never empty,
        // even when the user has audited nothing.
        List<String> bussId = new ArrayList<>(taskList.size() + 1);
        //避免in空的情况
        bussId.add("-");
        for (Task audited : taskList) {
            if (!bussId.contains(audited.getBussId()))
                bussId.add(audited.getBussId());
        }

        // The second query loads every task of those bills, grouped by bill and in step order, so
        // that each task's successor sits next to it.
        task = new Task();
        task.where("IN", "buss_id", bussId);
        task.order("buss_id", "asc");
        task.order("num", "asc");
        taskList = dao.autoQuery(task);

        Map<String, String> id2StateMap = new HashMap<>(taskList.size());
        for (int i = 0; i < taskList.size(); i++) {
            task = taskList.get(i);
            // Assignees are tested by substring, so a username contained in a longer one also
            // matches.
            if (StringUtils.isNotEmpty(task.getAssignees()) && task.getAssignees().contains(loginNo)) {
                // The last row overall has no successor, so it counts as audited.
                if (i == taskList.size() - 1) {
                    id2StateMap.put(task.getBussId(), 1 + "," + task.getKey());//已审核
                } else {
                    Task nextTask = taskList.get(i + 1);
                    if (task.getBussId().equals(nextTask.getBussId())) {
                        // The state checks below run after the end check and can overwrite its
                        // result.
                        if ("end".equals(nextTask.getKey())) {//已经走到最后一个节点了，说明已经审核了
                            id2StateMap.put(task.getBussId(), 1 + "," + task.getKey());//已审核
                        }
                        // For example, with bill B at step 1 assigned to u and step 2 in state 0,
                        // B maps to "1,k1". If step 2 is in state 1, it maps to "2,k1". A later
                        // matching step of the same bill overwrites an earlier one.
                        if (0 == nextTask.getState()) {
                            id2StateMap.put(task.getBussId(), 1 + "," + task.getKey());//当前任务已审核！下一待办人处理中
                        } else if (1 == nextTask.getState()) {
                            id2StateMap.put(task.getBussId(), 2 + "," + task.getKey());//下一环节也已处理
                        }
                    } else {
                        id2StateMap.put(task.getBussId(), 1 + "," + task.getKey());//已审核
                    }
                }
            }
        }
        return id2StateMap;
    }

    /**
     * 获取未审核和已审核的任务，未审核的状态优先
     *
     * @param list billTable
     * @return 任务状态
     */
    public Map<String, String> findAuditAll(List<String> list) {
        Map<String, String> findNotAudit = findNotAudit(list);
        Map<String, String> findAudited = findAudited(list);
        if (findAudited != null && findAudited.size() != 0) {
            if (findNotAudit != null && findNotAudit.size() != 0) {
                // Pending entries overwrite audited ones for the same bill, so state 0 wins.
                findAudited.putAll(findNotAudit);
                return findAudited;
            }
            return findAudited;
        }
        return findNotAudit;
    }

    /**
     * 根据单据ID获取任务过程中最后一个KEY
     *
     * @param billId 关联单据ID
     * @return key
     */
    public String getLastKey(String billId) {
        Task task = dao.getLastKey(billId);
        if (task == null) {
            // A bill with no tasks gives null rather than a key.
            return null;
        }
        return task.getKey();
    }

    /**
     * 不同意时，根据单据ID将任务标记为退回
     *
     * @param agree  agree
     * @param bussId 单据ID
     */
    public void updateBackByBusiId(boolean agree, String bussId) {
        if (agree) {
            return;
        } else {
            // Every task of the bill is marked as sent back. Rows marked this way are excluded
            // from findAudited and checkIsPass.
            execSql("update workflow_task set is_back = '1' where buss_id = ?", bussId);
        }
    }

    /**
     * 根据单据ID和key判断是否已经审核过了
     *
     * @param billId 单据ID
     * @param key    环节key
     * @return true已审核过 false未审核过
     */
    public boolean checkIsPass(String billId, String key) {
        List<String> billIds = new ArrayList<>(1);
        billIds.add(billId);
        Map<String, Boolean> checkIsPass = checkIsPass(billIds, key);
        // The list overload puts an entry for every id it is given, so this lookup always finds
        // one before unboxing.
        return checkIsPass.get(billId);
    }

    /**
     * 根据单据ID集合和key判断是否已经审核过了
     *
     * @param billIds 单据ID列表
     * @param key     环节key
     * @return Map<单据ID, true已审核过 false未审核>
     */
    public Map<String, Boolean> checkIsPass(List<String> billIds, String key) {
        Map<String, Boolean> map = new HashMap<>(billIds.size());
        Task task = new Task();
        // Only tasks at the given step that passed and were not sent back count as passes.
        task.where("IN", "buss_id", billIds);

        task.setIsBack("0");
        task.setKey(key);
        task.setPass(true);
        List<Task> autoQuery = autoQuery(task);

        // The labelled continue stops scanning after the first match. A bill with no matching task
        // falls through to false, and a repeated bill id simply writes the same entry again.
        nextBill:
        for (String billId : billIds) {
            for (Task passed : autoQuery) {
                if (passed.getBussId().equals(billId)) {
                    map.put(billId, true);
                    continue nextBill;
                }
            }
            map.put(billId, false);
        }
        return map;
    }

}
