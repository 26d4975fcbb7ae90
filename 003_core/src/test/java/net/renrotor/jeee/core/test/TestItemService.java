/*
 * Test service that exposes the dao's generated statements for TestItem. Lookups and deletes build
 * a probe entity that holds only the id.
 */
package net.renrotor.jeee.core.test;

import java.util.List;

import net.renrotor.jeee.core.annotation.DbSource;
import net.renrotor.jeee.core.common.BaseJeeeService;
import net.renrotor.jeee.core.common.Page;
import net.renrotor.jeee.core.util.Db;

import org.springframework.stereotype.Service;

@Service
public class TestItemService extends BaseJeeeService<TestItemDao, TestItem> {
    public TestItem get(String id) {
        TestItem t = new TestItem();
        t.setId(id);
        return dao.autoGet(t);
    }

    public TestItem get(TestItem entity) {
        return dao.autoGet(entity);
    }

    public Page<TestItem> findPage(Page<TestItem> page, TestItem entity) {
        // The page is attached before autoQuery runs so the query can page and count with it; the
        // same page object then receives the list and is returned.
        entity.setPage(page);
        page.setList(dao.autoQuery(entity));
        return page;
    }

    public List<TestItem> findList(TestItem entity) {
        return dao.autoQuery(entity);
    }

    public void save(TestItem entity) {
        autoSave(entity);
    }

    public void delete(String... ids) {
        for (String id : ids) {
            TestItem item = new TestItem();
            item.setId(id);
            dao.autoDeleteById(item);
        }
    }

    /**
     * The annotation runs this method on the "logging" source, so select database() reports that
     * database's name.
     */
    @DbSource("logging")
    public String databaseOfLogging() {
        return Db.findString("select database()");
    }
}
