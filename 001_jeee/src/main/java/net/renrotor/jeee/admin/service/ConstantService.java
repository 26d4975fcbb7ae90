/*
 * Manages system constant records with soft deletion and keeps ConstUtils' cached constants in
 * step with every change. Saves and deletes go through autoSave and then reload the cache. Paged
 * and full listings keep only rows whose del flag is 0, while isExist checks for a live duplicate
 * key.
 */
package net.renrotor.jeee.admin.service;

import java.util.List;

import net.renrotor.jeee.admin.dao.ConstantDao;
import net.renrotor.jeee.admin.entity.Constant;
import net.renrotor.jeee.admin.util.ConstUtils;
import net.renrotor.jeee.core.common.BaseJeeeService;
import net.renrotor.jeee.core.common.Page;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Service
@Transactional
public class ConstantService extends BaseJeeeService<ConstantDao,Constant> {
    @Override
    public Constant get(String id) {
        Constant t = new Constant();
        t.setId(id);
        return dao.autoGet(t);
    }

    @Override
    public Constant get(Constant t) {
        return dao.autoGet(t);
    }

    @Override
    public Page<Constant> findPage(Page<Constant> page, Constant t) {
        // Paging lists only rows that are not soft-deleted; findList applies no such filter.
        t.setDel(0);

        t.setPage(page);
        page.setList(dao.autoQuery(t));
        return page;
    }

    @Override
    public List<Constant> findList(Constant t) {
        return dao.autoQuery(t);
    }

    @Override
    public void save(Constant t) {
        // Every save marks the row live and visible, overriding any del and hide values passed in.
        t.setDel(0);
        t.setHide(0);
        autoSave(t);

        //更新系统参数缓存
        ConstUtils.loadConst();
    }

    /**
     * 是否存在一样的key
     * @param key key
     * @param id id
     * @return true存在
     */
    public boolean isExist(String key, String id){
        Constant t = new Constant();
        // When editing, the row's own id is excluded, so keeping an unchanged key is not reported
        // as a duplicate.
        t.where("EQ","key",key);
        t.where("EQ","del",0);
        if(!StringUtils.isEmpty(id)){
            t.where("NE","id",id);
        }
        return dao.autoQuery(t).size()>0;
    }

    /**
     * 删除，可批量
     * @param ids id
     */
    public void delete(String[] ids) {
        for(String id : ids){
            Constant t = new Constant();
            t.setId(id);
            // This is a soft delete: the row stays with del set to 1, and the cache is cleared and
            // reloaded after each id.
            t.setDel(1);
            autoSave(t);

            //更新系统参数缓存
            ConstUtils.clearCache();
            ConstUtils.loadConst();

        }
    }

    public List<Constant> findAll() {
        // Soft-deleted rows are left out, so the cache holds only live constants.
        Constant t = new Constant();
        t.setDel(0);
        return dao.autoQuery(t);
    }
}
