/*
 * Service for the bill-type to process-key mapping entities. Reads, paging, saving and deleting
 * delegate to the dao's and base class's auto* methods. getProcessKeyByBillInfo reads
 * workflow_contrast directly by bill type.
 */
package net.renrotor.jeee.workflow.service;

import java.util.List;

import net.renrotor.jeee.core.common.BaseJeeeService;
import net.renrotor.jeee.core.common.Page;
import net.renrotor.jeee.core.util.Record;
import net.renrotor.jeee.workflow.dao.BussContrastDao;
import net.renrotor.jeee.workflow.entity.BussContrast;

import org.springframework.stereotype.Service;

/**
 * 对照Service类
 */
@Service
public class BussContrastService extends BaseJeeeService<BussContrastDao, BussContrast> {

    @Override
    public BussContrast get(String id) {
        // Looks a row up by a probe entity that carries only the id.
        BussContrast v=new BussContrast();
        v.setId(id);
        return get(v);
    }

    @Override
    public BussContrast get(BussContrast entity) {
        return dao.autoGet(entity);
    }

    @Override
    public Page<BussContrast> findPage(Page<BussContrast> page, BussContrast entity) {
        // The page is attached to the entity before the query runs, and the result list is then
        // stored in the same page object.
        entity.setPage(page);
        page.setList(dao.autoQuery(entity));
        return page;
    }

    @Override
    public List<BussContrast> findList(BussContrast entity) {
        return dao.autoQuery(entity);
    }

    @Override
    public void save(BussContrast entity) {
        autoSave(entity);
    }

    public void delete(String[] ids) {
        // Deletes row by row, one autoDeleteById call per id.
        for (String id : ids) {
            BussContrast v=new BussContrast();
            v.setId(id);
            autoDeleteById(v);
        }
    }

    public String getProcessKeyByBillInfo(String billType) {
        // Returns the first row for the bill type, or null when there is none; AuditBussService
        // turns that null into an error.
        String sql = "select * from workflow_contrast where bill_type=? limit 1;";
        List<Record> records = querySql(sql, billType);
        if (records.size() > 0) {
            return records.get(0).getString("process_key");
        }
        return null;
    }

}
