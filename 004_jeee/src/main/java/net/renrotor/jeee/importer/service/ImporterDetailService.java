/*
 * Service for import column details. The class-level @Transactional wraps each public method in a
 * transaction, and lookups and deletes pass probe entities to the dao's generated statements.
 */
package net.renrotor.jeee.importer.service;

import java.util.List;

import net.renrotor.jeee.core.common.BaseJeeeService;
import net.renrotor.jeee.core.common.Page;
import net.renrotor.jeee.importer.dao.ImporterDetailDao;
import net.renrotor.jeee.importer.entity.ImporterDetail;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 导入配置明细管理
 */
@Service
@Transactional
public class ImporterDetailService extends BaseJeeeService<ImporterDetailDao, ImporterDetail> {
    @Override
    public ImporterDetail get(String id) {
        ImporterDetail entity = new ImporterDetail();
        entity.setId(id);
        return get(entity);
    }

    /**
     * 某个导入配置的明细，按排序号
     */
    public List<ImporterDetail> getByPid(String pid) {
        ImporterDetail entity = new ImporterDetail();
        entity.setPid(pid);
        // Sort is a text column, so "10" sorts before "2" unless values are zero-padded as in
        // ImporterServiceTest.
        entity.order("sort", "asc");
        return dao.autoQuery(entity);
    }

    @Override
    public ImporterDetail get(ImporterDetail t) {
        return dao.autoGet(t);
    }

    @Override
    public Page<ImporterDetail> findPage(Page<ImporterDetail> page, ImporterDetail entity) {
        entity.setPage(page);
        page.setList(dao.autoQuery(entity));
        return page;
    }

    @Override
    public List<ImporterDetail> findList(ImporterDetail entity) {
        return dao.autoQuery(entity);
    }

    @Override
    public void save(ImporterDetail entity) {
        autoSave(entity);
    }

    @Override
    public void delete(String... ids) {
        for (String id : ids) {
            // Each id is loaded first, and an id with no row is skipped.
            ImporterDetail entity = get(id);
            if (entity != null) {
                dao.autoDeleteById(entity);
            }
        }
    }
}
