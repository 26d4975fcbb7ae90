/*
 * Runs the core persistence layer through Spring Boot against a real database. It covers generated
 * statements on an entity, paged queries driven by request parameters through MockMvc, batch
 * inserts of plain records with raw SQL queries, and a method bound to a second data source.
 */
package net.renrotor.jeee.core.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.renrotor.jeee.core.util.Db;
import net.renrotor.jeee.core.util.Record;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

/**
 * auto: 语句、分页、记录操作及数据源切换，连真实的MariaDB
 */
@SpringBootTest(classes = CoreTestApp.class)
@AutoConfigureMockMvc
class PersistenceTest {
    @Autowired
    TestItemService service;
    @Autowired
    MockMvc mvc;

    @BeforeEach
    void clean() {
        // Clearing the table first keeps totals such as the page count of 5 independent of other
        // tests.
        service.execSql("DELETE FROM core_test_item");
    }

    @Test
    void autoStatementsInsertGetUpdateDelete() {
        TestItem item = new TestItem("apple", new BigDecimal("1.50"));
        service.save(item);
        // A save without an id inserts the row and fills a 32-character id into the passed object.
        assertEquals(32, item.getId().length());

        TestItem loaded = service.get(item.getId());
        assertEquals("apple", loaded.getName());
        // compareTo is used instead of equals, because BigDecimal.equals also compares scale, and
        // 1.5 differs from 1.50 there.
        assertEquals(0, new BigDecimal("1.50").compareTo(loaded.getAmount()));
        // The save fills create_by; in this test context its value is "system".
        assertEquals("system", loaded.getCreateBy());

        // updateNotNull keeps the columns left null
        TestItem change = new TestItem();
        change.setId(item.getId());
        change.setName("pear");
        // With the id set, save updates the existing row instead of inserting a new one.
        service.save(change);
        loaded = service.get(item.getId());
        assertEquals("pear", loaded.getName());
        assertEquals(0, new BigDecimal("1.50").compareTo(loaded.getAmount()));

        service.delete(item.getId());
        assertNull(service.get(item.getId()));
    }

    @Test
    void pageFromRequestFiltersOrdersAndCounts() throws Exception {
        for (int i = 1; i <= 5; i++) {
            service.save(new TestItem("fruit" + i, new BigDecimal(i)));
        }
        service.save(new TestItem("stone", new BigDecimal(9)));

        // In this request, "fruit" matches fruit1 to fruit5 but not stone, so the count is 5;
        // sorted by amount descending they are 5, 4, 3, 2, 1, and page 2 of size 2 holds fruit3
        // and fruit2. In the next request, amounts 2 to 4 yield 3 rows, so both ends of the range
        // are inclusive.
        mvc.perform(get("/test/item/page").param("where.like.name", "fruit").param("order.amount", "desc")
                        .param("pageNo", "2").param("pageSize", "2"))
                .andExpect(jsonPath("$.code").value(0))
                .andExpect(jsonPath("$.data.count").value(5))
                .andExpect(jsonPath("$.data.list.length()").value(2))
                .andExpect(jsonPath("$.data.list[0].name").value("fruit3"))
                .andExpect(jsonPath("$.data.list[1].name").value("fruit2"));

        // a range from the entity's [] column, and no paging with pageSize -1
        mvc.perform(get("/test/item/page").param("amountBegin", "2").param("amountEnd", "4").param("pageSize", "-1"))
                .andExpect(jsonPath("$.data.list.length()").value(3));
    }

    @Test
    void editQuerySqlAndBatchInsert() {
        Map<String, Object> a = new HashMap<>();
        a.put("id", "a1");
        a.put("name", "one");
        Map<String, Object> b = new HashMap<>();
        b.put("id", "b2");
        b.put("name", "two");
        // Db.toRecords turns plain maps into records for the named table, and the batch insert
        // returns the row count, 2.
        assertEquals(2, service.batchInsertRecord(Db.toRecords("core_test_item", Arrays.asList(a, b))));

        service.edit("b2", "amount", new BigDecimal("7.25"));
        // Only b2 has an amount above 7 (7.25); a1 was inserted without an amount, and NULL fails
        // the comparison.
        List<Record> rows = service.querySql("SELECT name, amount FROM core_test_item WHERE amount > ? ORDER BY name", 7);
        assertEquals(1, rows.size());
        assertEquals("two", rows.get(0).getString("name"));

        // A column name containing ";" must be refused with an exception.
        assertThrows(RuntimeException.class, () -> service.edit("b2", "amount;drop", "1"));
        // A query that matches nothing returns an empty list, not null.
        assertEquals(0, service.querySql("SELECT * FROM core_test_item WHERE name = ?", "none").size());
    }

    @Test
    void dbSourceSwitchesToLoggingAndBack() {
        assertEquals("jeee_test_log", service.databaseOfLogging());
        // This check runs after the annotated call, so the default source must be back in place
        // once that call returns.
        assertEquals("jeee_test", Db.findString("select database()"));
        assertNotNull(Db.findDs("logging", "select 1"));
    }
}
