/*
 * Keeps workflow process definitions as drafts and published versions. On save, the content is
 * scanned for ${name} placeholders, and any values already stored for the same id are carried
 * over. The resulting map is stored as JSON in reviewVars. Publishing copies a stored row into a
 * deployed row whose version is one above the latest deployed version of its key, after flagging
 * rows of that key as old. Deleting a published row clears the old flag on the version just below
 * it.
 */
package net.renrotor.jeee.workflow.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.renrotor.jeee.core.common.BaseJeeeService;
import net.renrotor.jeee.core.common.Page;
import net.renrotor.jeee.core.util.JsonUtils;
import net.renrotor.jeee.workflow.dao.ProcessDao;
import net.renrotor.jeee.workflow.entity.Process;

import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * 流程
 */
@Service
public class ProcessService extends BaseJeeeService<ProcessDao, Process> {

    /**
     * 获取流程信息
     *
     * @param id id
     * @return 流程信息
     */
    @Override
    public Process get(String id) {
        Process process = new Process();
        process.setId(id);
        return get(process);
    }

    /**
     * 获取流程信息
     *
     * @param entity entity
     * @return 流程信息
     */
    @Override
    public Process get(Process entity) {
        return dao.autoGet(entity);
    }

    /**
     * 根据实例ID获取流程信息
     *
     * @param procInstId 实例ID
     * @return 流程信息
     */
    public Process getByProcessInstId(String procInstId) {
        return dao.getByProcInstId(procInstId);
    }

    /**
     * 分页查询列表
     *
     * @param page   page
     * @param entity entity
     * @return 列表
     */
    @Override
    public Page<Process> findPage(Page<Process> page, Process entity) {
        // Newest updates come first; this ordering is set on the caller's entity before the page
        // is attached.
        entity.order("update_date", "DESC");
        entity.setPage(page);
        page.setList(dao.autoQuery(entity));
        return page;
    }

    /**
     * 查询列表
     *
     * @param entity entity
     * @return 列表
     */
    @Override
    public List<Process> findList(Process entity) {
        return dao.autoQuery(entity);
    }

    /**
     * 保存
     *
     * @param entity entity
     */
    @Override
    public void save(Process entity) {
        // The content may be null; findVars treats null as empty text, so no variables are found.
        String yml = entity.getContent();

        //从流程文件中找变量
        List<String> varNames = findVars(yml);

        //获取已经配置的参数
        Map<String, Object> oldVars = new LinkedHashMap<>();
        // A new process has no id and so no stored values, and every variable starts as an empty
        // string.
        if (!StringUtils.isEmpty(entity.getId())) {
            oldVars = findProcessVars(entity.getId());
        }

        // The LinkedHashMap keeps the order in which placeholders first appear and collapses
        // repeats. For example, "${a} ${b} ${a}" with a stored value x for a gives
        // {"a":"x","b":""}. Stored names that no longer appear in the content are dropped.
        Map<String, Object> vars = new LinkedHashMap<>();
        for (String name : varNames) {
            vars.put(name, oldVars.getOrDefault(name, ""));
        }

        entity.setReviewVars(JsonUtils.toJson(vars));
        echo(entity.getReviewVars());

        autoSave(entity);
    }

    /**
     * 删除
     *
     * @param ids id列表
     */
    public void delete(String[] ids) {
        for (String id : ids) {
            Process process = new Process();
            process.setId(id);
            autoDeleteById(process);
        }
    }

    /**
     * 判断是否存在（根据KEY）
     *
     * @param key 流程定义KEY
     * @param id  排除的流程ID
     * @return true存在 false不存在
     */
    public boolean isExist(String key, String id) {
        Process process = new Process();
        // Only drafts are checked, so a draft may share its key with its own published versions.
        process.setDeploy(false);
        // When editing, the process's own id is excluded so that it does not count as a clash with
        // itself.
        if (!StringUtils.isEmpty(id)) {
            process.where("NE", "id", id);
        }
        process.where("EQ", "key", key);
        return dao.autoQuery(process).size() > 0;
    }

    /**
     * 从文本内容中取流程变量${}
     *
     * @param str str
     * @return 流程变量
     */
    public List<String> findVars(String str) {
        str = str == null ? "" : str;
        List<String> list = new ArrayList<>();
        // The non-greedy group stops at the first closing brace. For example, "${a}-${b}" yields a
        // and b, not one match running from a to b.
        Pattern p = Pattern.compile("\\$\\{(.*?)\\}");
        Matcher m = p.matcher(str);
        while (m.find()) {
            // The result keeps duplicates and document order; callers that need unique names must
            // collapse them.
            list.add(m.group().replace("${", "").replace("}", ""));
        }
        return list;
    }

    /**
     * 取流程配置的参数
     *
     * @param id 流程ID
     * @return map
     */
    public Map<String, Object> findProcessVars(String id) {
        Map<String, Object> vars = new LinkedHashMap<>();
        // An empty or missing JSON string gives an empty map rather than null.
        String json = dao.findProcessVars(id);
        if (!StringUtils.isEmpty(json)) {
            vars = JsonUtils.decode(json, Map.class);
        }
        return vars;
    }

    /**
     * 发布流程
     *
     * @param id id
     */
    public void deploy(String id) {
        Process process = this.get(id);
        // The draft is read first, and then its id is cleared so that the published copy is saved
        // apart from the draft row it was read from.
        process.setId(null);
        process.setDeploy(true);
        process.setOld(false);
        process.setDate(new Date());

        // Version numbering is per key. If the latest deployed version is 3, the new copy becomes
        // 4; with no deployed version it becomes 1.
        Process deploy = getLastVersionByKey(process.getKey());
        if (deploy == null) {
            process.setVersion(1);
        } else {
            process.setVersion(deploy.getVersion() + 1);
        }

        // The existing rows are flagged old before the new row is saved, so the new row, saved
        // with old = false, is not caught by this update.
        execSql("UPDATE workflow_process SET old = 1 WHERE `key` = ? and old = 0", process.getKey());
        this.autoSave(process);
    }

    /**
     * 删除发布的流程
     *
     * @param ids 流程ID
     */
    public void deleteDeploy(String[] ids) {
        for (String id : ids) {
            // Ids that no longer resolve to a process are skipped.
            Process process = this.get(id);
            if (process != null) {
                autoDeleteById(process);
                // This restores the version just below the deleted one. For example, deleting
                // version 4 clears the old flag on version 3 of the same key.
                execSql("UPDATE workflow_process SET old = 0 WHERE `key` = ? and version=? and old = 1",
                        process.getKey(), process.getVersion() - 1);
            }
        }
    }

    /**
     * 根据流程KEY获取最新流程定义计划
     *
     * @param key key
     * @return 流程定义计划
     */
    public Process getLastVersionByKey(String key) {
        return dao.getNewDeployProcess(key);
    }
}
