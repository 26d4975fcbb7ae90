/*
 * Spring service over TestAccountDao for test_account rows, and every public method runs in a
 * transaction through the class-level @Transactional. Reads go through the DAO's autoGet and
 * autoQuery, which take an entity as the query probe, and save hands off to the inherited
 * autoSave.
 */
package net.renrotor.jeee.admin;

import java.util.List;

import net.renrotor.jeee.admin.dao.TestAccountDao;
import net.renrotor.jeee.core.common.BaseJeeeService;
import net.renrotor.jeee.core.common.Page;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 测试用业务服务：BusiCommonUtils.updateMoney 通过它读写 test_account
 */
@Service
@Transactional
public class TestAccountService extends BaseJeeeService<TestAccountDao, TestAccount> {
    @Override
    public TestAccount get(String id) {
        // Only the id is set on the probe, so autoGet matches on id alone.
        return dao.autoGet(new TestAccount(id, null, null, null, null));
    }

    @Override
    public TestAccount get(TestAccount entity) {
        return dao.autoGet(entity);
    }

    @Override
    public Page<TestAccount> findPage(Page<TestAccount> page, TestAccount entity) {
        return null;
    }

    @Override
    public List<TestAccount> findList(TestAccount entity) {
        return dao.autoQuery(entity);
    }

    @Override
    public void save(TestAccount entity) {
        autoSave(entity);
    }

    @Override
    public void delete(String... ids) {
    }
}
