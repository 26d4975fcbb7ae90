/*
 * Stores the runtime variables of a workflow process instance as one JSON row per instance in
 * workflow_vars. getMapByProcInsId decodes that JSON into a map. save(procInsId, vars) looks up
 * any existing row for the instance and passes its id on before writing the new JSON.
 * deleteByProcInsId removes the instance's rows by process_ins_id.
 */
package net.renrotor.jeee.workflow.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.renrotor.jeee.core.common.BaseJeeeService;
import net.renrotor.jeee.core.common.Page;
import net.renrotor.jeee.core.util.JsonUtils;
import net.renrotor.jeee.core.util.Record;
import net.renrotor.jeee.workflow.dao.VarsDao;
import net.renrotor.jeee.workflow.entity.Vars;

import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * 流程参数
 */
@Service
public class VarsService extends BaseJeeeService<VarsDao, Vars> {

    /**
     * 获取
     *
     * @param id id
     * @return 流程参数
     */
    @Override
    public Vars get(String id) {
        Vars entity = new Vars();
        entity.setId(id);
        return get(entity);
    }

    /**
     * 获取
     *
     * @param entity entity
     * @return 流程参数
     */
    @Override
    public Vars get(Vars entity) {
        return dao.autoGet(entity);
    }

    /**
     * 分页查询
     *
     * @param page   page
     * @param entity entity
     * @return 流程参数分页
     */
    @Override
    public Page<Vars> findPage(Page<Vars> page, Vars entity) {
        return null;
    }

    /**
     * 查询列表
     *
     * @param entity entity
     * @return 流程参数列表
     */
    @Override
    public List<Vars> findList(Vars entity) {
        return dao.autoQuery(entity);
    }

    /**
     * 根据流程实例ID获取参数
     *
     * @param procInstId 流程实例ID
     * @return 流程参数
     */
    public Vars getByProcInsId(String procInstId) {
        Vars entity = new Vars();
        entity.setProcessInsId(procInstId);
        // If several rows share the instance id, only the first row returned is used; with none,
        // the result is null.
        List<Vars> list = dao.autoQuery(entity);
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 根据流程实例ID获取参数Map
     *
     * @param procInstId 流程实例ID
     * @return 流程参数
     */
    public Map<String, Object> getMapByProcInsId(String procInstId) {
        // When there is no row or its JSON is empty, an empty map is returned rather than null, so
        // callers can read from it directly.
        Map<String, Object> map = new HashMap<>();
        Vars entity = getByProcInsId(procInstId);
        if (entity != null && !StringUtils.isEmpty(entity.getVars())) {
            map = JsonUtils.decode(entity.getVars(), Map.class);
        }
        return map;
    }

    /**
     * 保存
     *
     * @param entity entity
     */
    @Override
    public void save(Vars entity) {
        autoSave(entity);
    }

    /**
     * 删除
     *
     * @param ids ids
     */
    public void delete(String[] ids) {
        for (String id : ids) {
            Vars entity = new Vars();
            entity.setId(id);
            autoDeleteById(entity);
        }
    }

    /**
     * 保存参数（根据流程运行时参数修改）
     *
     * @param procInsId 流程实例ID
     * @param vars      变量
     */
    public void save(String procInsId, Map<String, Object> vars) {
        List<Record> records = querySql("select id from workflow_vars where process_ins_id=?", procInsId);
        Vars entity = new Vars();
        entity.setProcessInsId(procInsId);
        // The id of the existing row for this instance is set on the entity, so autoSave receives
        // the same id for later saves. With no row, the id stays unset.
        if (records.size() > 0) {
            entity.setId(records.get(0).getString("id"));
        }
        // The whole variable map is written, so the stored JSON holds exactly the map passed in,
        // and keys missing from it are not kept.
        entity.setVars(JsonUtils.toJson(vars));
        autoSave(entity);
    }

    /**
     * 删除流程参数
     *
     * @param procInsId 流程实例ID
     */
    public void deleteByProcInsId(String procInsId) {
        deleteByTable("workflow_vars", "process_ins_id", procInsId);
    }
}
