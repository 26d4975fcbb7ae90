/*
 * Gives access to print templates through the inherited DAO's entity-based autoGet, autoQuery and
 * autoSave, plus direct DAO calls for deletion, the upload flag and single-field updates. Unlike
 * the notify services, delete does not save a del flag: it passes the "print_template" table and
 * "id" column to deleteByTable for each id.
 */
package net.renrotor.jeee.admin.service;

import java.util.List;

import net.renrotor.jeee.admin.dao.PrintTemplateDao;
import net.renrotor.jeee.admin.entity.PrintTemplate;
import net.renrotor.jeee.core.common.BaseJeeeService;
import net.renrotor.jeee.core.common.Page;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class PrintTemplateService extends BaseJeeeService<PrintTemplateDao, PrintTemplate> {

    @Override
    public PrintTemplate get(String id) {
        PrintTemplate entity = new PrintTemplate();
        entity.setId(id);
        return dao.autoGet(entity);
    }

    @Override
    public PrintTemplate get(PrintTemplate entity) {
        return dao.autoGet(entity);
    }

    @Override
    public Page<PrintTemplate> findPage(Page<PrintTemplate> page, PrintTemplate entity) {
        // The page travels inside the query entity, and the result list is stored on that same
        // page, which is returned.
        entity.setPage(page);
        page.setList(dao.autoQuery(entity));

        return page;
    }


    @Override
    public List<PrintTemplate> findList(PrintTemplate entity) {
        return dao.autoQuery(entity);
    }

    @Override
    public void save(PrintTemplate entity) {
        autoSave(entity);
    }

    /**
     * Each id gets its own deleteByTable call, and an empty array makes no calls.
     */
    public void delete(String[] ids) {
        for (String id : ids) {
            dao.deleteByTable("print_template", "id", id);
        }
    }

    public void setHasUpload(String id, Integer value) {
        dao.setHasUpload(id,value);
    }

    /**
     * Table, field, value and id are passed through unchanged, and the DAO's int result is
     * returned as is.
     */
    public int updateOnValueById(String table, String field, Object value, Object id) {
        return dao.updateOnValueById(table, field, value, id);
    }
}
