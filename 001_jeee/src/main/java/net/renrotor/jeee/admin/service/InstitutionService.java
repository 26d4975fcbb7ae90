/*
 * Manages institutions in sys_inst with soft deletion. findPage, findList and save force del to 0,
 * so lists skip deleted rows, and delete marks rows with del = 1. get looks up by id without that
 * filter. getInstitution returns the sorted, undeleted list for drop-downs.
 */
package net.renrotor.jeee.admin.service;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.renrotor.jeee.admin.dao.InstitutionDao;
import net.renrotor.jeee.admin.entity.Institution;
import net.renrotor.jeee.core.common.BaseJeeeService;
import net.renrotor.jeee.core.common.Page;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 法人机构（sys_inst，软删除 del=1）
 */
@Service
@Transactional
public class InstitutionService extends BaseJeeeService<InstitutionDao, Institution> {

    @Override
    public Institution get(String id) {
        Institution entity = new Institution();
        entity.setId(id);
        return dao.autoGet(entity);
    }

    @Override
    public Institution get(Institution entity) {
        return dao.autoGet(entity);
    }

    @Override
    public Page<Institution> findPage(Page<Institution> page, Institution entity) {
        entity.setDel(0);
        entity.setPage(page);
        page.setList(dao.autoQuery(entity));
        return page;
    }

    @Override
    public List<Institution> findList(Institution entity) {
        // DepartService.importList resolves institution names through this method, so an import
        // cannot name a soft-deleted institution.
        entity.setDel(0);
        return dao.autoQuery(entity);
    }

    @Override
    public void save(Institution entity) {
        entity.setDel(0);
        autoSave(entity);
    }

    /**
     * 删除，可批量（软删除）
     */
    public void delete(String[] ids) {
        for (String id : ids) {
            // autoSave is called instead of save, because save would reset del to 0.
            Institution entity = new Institution();
            entity.setId(id);
            entity.setDel(1);
            autoSave(entity);
        }
    }

    /**
     * 机构下拉列表：未删除的机构，按 sort 排序
     *
     * @param request 当前请求（未使用）
     */
    public List<Institution> getInstitution(HttpServletRequest request) {
        // Goes through findList, so the del = 0 filter applies.
        Institution entity = new Institution();
        entity.order("sort", "asc");
        return findList(entity);
    }
}
