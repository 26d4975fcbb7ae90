package ${package}.service;

import java.util.List;

import ${package}.dao.${className}Dao;
import ${package}.entity.${className};
import net.renrotor.jeee.core.common.BaseJeeeService;
import net.renrotor.jeee.core.common.Page;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * ${classDesc}
 */
@Service
@Transactional
public class ${className}Service extends BaseJeeeService<${className}Dao, ${className}> {

    @Override
    public ${className} get(String id) {
        ${className} entity = new ${className}();
        entity.setId(id);
        return dao.autoGet(entity);
    }

    @Override
    public ${className} get(${className} entity) {
        return dao.autoGet(entity);
    }

    @Override
    public Page<${className}> findPage(Page<${className}> page, ${className} entity) {
        entity.setPage(page);
        page.setList(dao.autoQuery(entity));
        return page;
    }

    @Override
    public List<${className}> findList(${className} entity) {
        return dao.autoQuery(entity);
    }

    @Override
    public void save(${className} entity) {
        autoSave(entity);
    }

    /**
     * 删除，可批量
     */
    public void delete(String[] ids) {
        for (String id : ids) {
            ${className} entity = get(id);
            if (entity != null) {
                dao.autoDeleteById(entity);
            }
        }
    }
}
