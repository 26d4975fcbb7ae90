/*
 * Handles the column rows of an export configuration, each linked to its parent through pid. Reads
 * go straight to the DAO's autoQuery or autoGet. Paging works by attaching the Page to the query
 * entity before the list query runs. Deletion loads each id first, so unknown ids are skipped.
 */
package net.renrotor.jeee.admin.service;

import java.util.List;

import net.renrotor.jeee.admin.dao.ExporterDetailDao;
import net.renrotor.jeee.admin.entity.ExporterDetail;
import net.renrotor.jeee.core.common.BaseJeeeService;
import net.renrotor.jeee.core.common.Page;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ExporterDetailService extends BaseJeeeService<ExporterDetailDao, ExporterDetail> {
    @Override
    public ExporterDetail get(String id) {
        ExporterDetail entity = new ExporterDetail();
        entity.setId(id);
        return get(entity);
    }

    public List<ExporterDetail> getByPid(String pid) {
        ExporterDetail entity = new ExporterDetail();
        entity.setPid(pid);
        // Sorting by sort ascending returns columns in their configured order.
        entity.order("sort", "asc");
        return dao.autoQuery(entity);
    }

    @Override
    public ExporterDetail get(ExporterDetail t) {
        return dao.autoGet(t);
    }

    @Override
    public Page<ExporterDetail> findPage(Page<ExporterDetail> page, ExporterDetail entity) {
        // The page is attached to the query entity before the query runs, and the rows are then
        // stored back into the same Page object that is returned.
        entity.setPage(page);
        page.setList(dao.autoQuery(entity));
        return page;
    }

    @Override
    public List<ExporterDetail> findList(ExporterDetail entity) {
        return dao.autoQuery(entity);
    }

    @Override
    public void save(ExporterDetail entity) {
        autoSave(entity);
    }

    public void delete(String[] ids) {
        for (String id : ids) {
            ExporterDetail entity = get(id);
            // Ids with no matching row are skipped without error.
            if (entity != null) {
                dao.autoDeleteById(entity);
            }
        }
    }
}
