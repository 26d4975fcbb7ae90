/*
 * Integration tests against the test database for calls shared by business modules. They cover
 * bill numbers, change records and whole-list detail saves, moving money between two fields, bean
 * and SQL-string helpers, and CalculateUtils division and multiplication. Each test makes its own
 * random type or uuid keys, so reruns start from fresh counters and rows.
 */
package net.renrotor.jeee.admin;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.renrotor.jeee.admin.entity.UpdateRecord;
import net.renrotor.jeee.admin.service.BillNoService;
import net.renrotor.jeee.admin.util.BusiCommonUtils;
import net.renrotor.jeee.admin.util.CalculateUtils;
import net.renrotor.jeee.admin.util.UpdateRecordService;
import net.renrotor.jeee.core.util.Db;
import net.renrotor.jeee.core.util.ID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 提供给业务模块的公共调用：单号、修改记录、金额增减与辅助方法、计算
 */
class AdminPublicCallsTest extends AdminTestSupport {
    @Autowired
    BillNoService billNoService;
    @Autowired
    UpdateRecordService updateRecordService;
    @Autowired
    BusiCommonUtils busiCommonUtils;
    @Autowired
    TestAccountService testAccountService;

    @Test
    void billNumbersRunInSequencePerTypeAndPeriod() {
        // A random type of "T" plus 8 characters makes every run start its counters at 1.
        String type = "T" + ID.uuid().substring(0, 8);
        String month = new SimpleDateFormat("yyyyMM").format(new Date());
        // The default pattern is the year and month with a 4-digit counter that increases on each
        // call.
        assertEquals(type + month + "0001", billNoService.makeBillNo(type));
        assertEquals(type + month + "0002", billNoService.makeBillNo(type));
        // A yyyy pattern with width 6 uses its own counter, so it starts again at 000001.
        assertEquals(type + month.substring(0, 4) + "000001", billNoService.makeBillNo(type, "yyyy", 6));
        // makeYWNo and the null-pattern call below share one counter under the bare type. The
        // first gives 1, zero-padded to 8 digits. The second gives 2, padded with '#' to width 3.
        // That is why bill_no holds count 2 for that key.
        assertEquals(type + "00000001", billNoService.makeYWNo(type));
        assertEquals(type + "##2", billNoService.makeBillNo(type, null, '#', 3));
        assertEquals(2, Db.findOne("SELECT `count` FROM bill_no WHERE `key` = ?", type).getInteger("count"));
    }

    @Test
    void changeHistoryIsRecordedSavedAndRead() {
        String bill = ID.uuid();
        // At header level, the expected records show only the name change and the handler change,
        // with handler id "1" shown as 管理员. Amount 10 against 10.00, and the other amount change,
        // produce no record.
        updateRecordService.insertUpdateRecord(new TestAccount("a", "A", "1", new BigDecimal("10"), BigDecimal.ONE),
                new TestAccount("a", "B", "", new BigDecimal("10.00"), BigDecimal.TEN), bill);
        List<TestAccount> before = Arrays.asList(new TestAccount("d1", "X", "1", null, null), new TestAccount("d2", null, "1", null, null));
        List<TestAccount> after = Arrays.asList(new TestAccount("d1", "Y", "1", null, null), new TestAccount(null, null, "1", null, null));
        // At detail level, rows are matched by id and labelled by the userId field. d1 records a
        // name change, d2's absence records a deletion, and the row with a null id records an
        // addition.
        updateRecordService.insertUpdateRecord(before, after, bill, "userId");
        // 没有单据ID、三参数传明细列表时不记录；识别字段不存在时报错
        updateRecordService.insertUpdateRecord(before, after, "");
        updateRecordService.insertUpdateRecord(before, after, bill);
        // An identification field missing from the class fails with a message that names the
        // field.
        assertEquals("保存修改记录时未找到字段：nope", assertThrows(RuntimeException.class,
                () -> updateRecordService.insertUpdateRecord(before, after, bill, "nope")).getMessage());

        // containsInAnyOrder demands exactly these five records, so neither call above added any.
        assertThat(updateRecordService.transportList(bill).stream().map(UpdateRecord::getUpdateString).collect(Collectors.toList()),
                containsInAnyOrder("[名称]字段由【A】修改为【B】", "[经办人]字段由【管理员】修改为【】",
                        "管理员的[名称]字段由【X】修改为【Y】", "删除了明细:管理员", "增加了明细:管理员"));
        UpdateRecord first = updateRecordService.getByBillId(bill).get(0);
        assertEquals(bill, updateRecordService.get(first.getId()).getBillId());

        // 整单保存明细：新的插入（带ID），留下的更新，去掉的删除；null 不动
        String bill2 = ID.uuid();
        UpdateRecord kept = new UpdateRecord();
        kept.setName("kept");
        UpdateRecord dropped = new UpdateRecord();
        dropped.setName("dropped");
        // The first save inserts both entries and assigns their ids, which the next assertion
        // reads back.
        updateRecordService.save(bill2, Arrays.asList(kept, dropped));
        assertEquals("kept", updateRecordService.get(kept.getId()).getName());
        kept.setName("kept2");
        UpdateRecord added = new UpdateRecord();
        added.setName("added");
        // The second save updates kept, deletes dropped, because it is no longer in the list, and
        // inserts added.
        updateRecordService.save(bill2, Arrays.asList(kept, added));
        updateRecordService.save(bill2, null);
        assertThat(updateRecordService.getByBillId(bill2).stream().map(r -> r.getId() + r.getName()).collect(Collectors.toList()),
                containsInAnyOrder(kept.getId() + "kept2", added.getId() + "added"));
    }

    @Test
    void moneyMovesBetweenFieldsThroughTheService() {
        // Starts with balance 30 and frozen null, which the move treats as zero.
        TestAccount account = new TestAccount(null, "M", null, new BigDecimal("30"), null);
        testAccountService.save(account);
        String id = account.getId();
        // Moves 20 into the first field and out of the second, giving frozen 20 and balance 10.
        // The trailing "times=2,name=N" sets two further fields in the same update.
        busiCommonUtils.updateMoney(TestAccountService.class, id, "frozen", "balance", new BigDecimal("20"), null, "times=2,name=N");
        // 金额为零不动；余额不足、单据不存在、没有字段时报错
        busiCommonUtils.updateMoney(TestAccountService.class, id, "frozen", "balance", BigDecimal.ZERO, null);
        // Taking 11 from the remaining balance of 10 fails, and the given message "short" is used.
        assertEquals("short", assertThrows(RuntimeException.class, () -> busiCommonUtils.updateMoney(
                TestAccountService.class, id, "frozen", "balance", new BigDecimal("11"), "short")).getMessage());
        // With a null message, the default shortage message is used.
        assertEquals("\u91d1\u989d\u4e0d\u8db3", assertThrows(RuntimeException.class, () -> busiCommonUtils.updateMoney(
                TestAccountService.class, id, null, "balance", new BigDecimal("11"), null)).getMessage());
        // An unknown id fails with the expected message.
        assertEquals("\u5355\u636e\u4e0d\u5b58\u5728", assertThrows(RuntimeException.class, () -> busiCommonUtils.updateMoney(
                TestAccountService.class, "none", "frozen", "balance", BigDecimal.ONE, null)).getMessage());
        // A field without a getter fails with a message that names the missing getter.
        assertEquals("\u6ca1\u6709getNothing\u65b9\u6cd5", assertThrows(RuntimeException.class, () -> busiCommonUtils.updateMoney(
                TestAccountService.class, id, "nothing", null, BigDecimal.ONE, null)).getMessage());

        // The stored values show that only the first move changed anything; both amounts come back
        // with scale 2.
        TestAccount saved = testAccountService.get(id);
        assertEquals(new BigDecimal("10.00"), saved.getBalance());
        assertEquals(new BigDecimal("20.00"), saved.getFrozen());
        assertEquals(2, saved.getTimes());
        assertEquals("N", saved.getName());
    }

    @Test
    void beanAndSqlListHelpers() {
        TestAccount account = new TestAccount("x", "N", null, BigDecimal.ONE, BigDecimal.TEN);
        // Only the BigDecimal fields are set to null; name stays as it was.
        busiCommonUtils.updateBigDecimal2Null(account);
        assertNull(account.getBalance());
        assertNull(account.getFrozen());
        assertEquals("N", account.getName());

        Map<String, String> map = new LinkedHashMap<>();
        map.put("b", "1");
        map.put("a", "2");
        // Keys come back in the map's iteration order.
        assertEquals(Arrays.asList("b", "a"), busiCommonUtils.getMapKeys2List(map));
        // Values are split on commas, each is quoted, and embedded quotes are doubled. An empty
        // string gives '-', while an empty list gives ''.
        assertEquals("'1','a''b'", BusiCommonUtils.transStr2DbVarc("1,a'b"));
        assertEquals("'-'", BusiCommonUtils.transStr2DbVarc(""));
        assertEquals("'1','a''b'", BusiCommonUtils.transList2DbVarc(Arrays.asList("1", "a'b")));
        assertEquals("''", BusiCommonUtils.transList2DbVarc(Collections.emptyList()));
    }

    @Test
    void divideAndMultiply() {
        // 10 / 3 at scale 2 gives 3.33. For Double, 7 / 2 gives 3.5 even with scale 0. For
        // Integer, it gives 3.
        assertEquals(new BigDecimal("3.33"), CalculateUtils.divNum(BigDecimal.class, new BigDecimal("10"), 3, 2));
        assertEquals(3.5, CalculateUtils.divNum(Double.class, 7.0, 2, 0));
        assertEquals(3, CalculateUtils.divNum(Integer.class, 7, 2, 0));
        // A zero or null first value, or an unsupported type such as String, yields null instead
        // of a result.
        assertNull(CalculateUtils.divNum(BigDecimal.class, BigDecimal.ZERO, 3, 2));
        assertNull(CalculateUtils.divNum(Integer.class, null, 2, 0));
        assertNull(CalculateUtils.divNum(String.class, "1", 2, 0));

        // 1.1 times 3 gives 3.3. Null values and unsupported types yield null here too.
        assertEquals(new BigDecimal("3.3"), CalculateUtils.mulNum(BigDecimal.class, new BigDecimal("1.1"), 3));
        assertEquals(3.0, CalculateUtils.mulNum(Double.class, 1.5, 2));
        assertEquals(12, CalculateUtils.mulNum(Integer.class, 4, 3));
        assertNull(CalculateUtils.mulNum(Integer.class, null, 3));
        assertNull(CalculateUtils.mulNum(String.class, "1", 2));
    }
}
