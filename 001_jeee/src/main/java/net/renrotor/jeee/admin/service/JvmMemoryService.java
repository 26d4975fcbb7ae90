/*
 * Keeps JVM memory samples, each with a date. CRUD goes through the dao's auto statements.
 * getFirstDate finds the oldest sample, and deleteByDate removes everything older than a cut-off;
 * together they can trim the history to a time window.
 */
package net.renrotor.jeee.admin.service;

import java.util.Date;
import java.util.List;

import net.renrotor.jeee.admin.dao.JvmMemoryDao;
import net.renrotor.jeee.admin.entity.JvmMemory;
import net.renrotor.jeee.core.common.BaseJeeeService;
import net.renrotor.jeee.core.common.Page;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * jvm内存监控
 */
@Service
@Transactional
public class JvmMemoryService extends BaseJeeeService<JvmMemoryDao, JvmMemory> {

    @Override
    public JvmMemory get(String id) {
        JvmMemory entity = new JvmMemory();
        entity.setId(id);
        return dao.autoGet(entity);
    }

    @Override
    public JvmMemory get(JvmMemory entity) {
        return dao.autoGet(entity);
    }

    @Override
    public Page<JvmMemory> findPage(Page<JvmMemory> page, JvmMemory entity) {
        entity.setPage(page);
        page.setList(dao.autoQuery(entity));
        return page;
    }

    @Override
    public List<JvmMemory> findList(JvmMemory entity) {
        return dao.autoQuery(entity);
    }

    @Override
    public void save(JvmMemory entity) {
        autoSave(entity);
    }

    /**
     * 删除，可批量
     */
    public void delete(String[] ids) {
        // Ids that get cannot find are skipped.
        for (String id : ids) {
            JvmMemory entity = get(id);
            if (entity != null) {
                dao.autoDeleteById(entity);
            }
        }
    }

    /**
     * 最早一条记录的采样时间，没有记录时返回null
     */
    @Transactional(readOnly = true)
    public Date getFirstDate() {
        JvmMemory entity = new JvmMemory();
        // Ascending date order with a page size of one asks the query for only the oldest sample
        // rather than the whole table.
        entity.order("date", "asc");
        Page<JvmMemory> page = new Page<>();
        page.setPageSize(1);
        entity.setPage(page);
        List<JvmMemory> list = dao.autoQuery(entity);
        if (list.isEmpty()) {
            return null;
        }
        return list.get(0).getDate();
    }

    /**
     * 删除采样时间早于date的记录
     *
     * @param date 时间
     */
    public void deleteByDate(Date date) {
        // The comparison is strict, so a sample taken exactly at date is kept.
        dao.execSql("DELETE FROM `sys_jvm_memory` WHERE `date` < ?", date);
    }
}
