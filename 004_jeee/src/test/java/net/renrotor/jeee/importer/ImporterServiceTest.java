/*
 * Integration test of the import configuration service on the department table. It saves a
 * configuration with eleven column details, imports three rows that form a tree, and exports them
 * back as labels. It also checks that bad input comes back as one joined list of messages with
 * nothing stored. The services come from ImporterTestSupport, and each test first removes this
 * key's configuration and every department whose code starts with T9.
 */
package net.renrotor.jeee.importer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.renrotor.jeee.admin.entity.Depart;
import net.renrotor.jeee.admin.util.DictUtils;
import net.renrotor.jeee.core.common.Page;
import net.renrotor.jeee.core.util.Db;
import net.renrotor.jeee.importer.entity.Importer;
import net.renrotor.jeee.importer.entity.ImporterDetail;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * 导入配置的增删查，按配置把行导入部门表（树、字典、唯一编码），再按配置导出
 */
class ImporterServiceTest extends ImporterTestSupport {
    private static final String KEY = "test_depart";

    @BeforeEach
    void clean() {
        // Details are deleted first: their subquery finds the parents by key, and it would find
        // nothing once the sys_importer rows were gone, leaving the details behind.
        Db.update("DELETE FROM sys_importer_detail WHERE pid IN (SELECT id FROM sys_importer WHERE `key` = ?)", KEY);
        Db.update("DELETE FROM sys_importer WHERE `key` = ?", KEY);
        Db.update("DELETE FROM sys_depart WHERE code LIKE 'T9%'");
    }

    @Test
    void configurationsSaveGetFindPageAndDelete() {
        Importer importer = saveDepartImporter();
        Importer byId = importerService.get(importer.getId());
        assertEquals("sys_depart", byId.getTable());
        List<String> fields = new ArrayList<>();
        byId.getDetailList().forEach(d -> fields.add(d.getField()));
        // Details come back in sort order, "01" to "11", matching the saveDepartImporter calls.
        assertEquals(List.of("code", "name", "type", "instId", "pid", "budgetDepartId", "sort", "del", "pids", "level", "end"), fields);
        // Detail 03 (类型) never sets check, yet it must read back as false rather than null.
        assertFalse(byId.getDetailList().get(2).getCheck());
        assertNull(importerService.getByKey("no_such_key"));

        Importer filter = new Importer();
        filter.setKey(KEY);
        Page<Importer> page = importerService.findPage(new Page<>(), filter);
        assertEquals(List.of(importer.getId()), List.of(page.getList().get(0).getId()));
        assertEquals(1, page.getCount());

        // An unknown id next to a real one must not throw, and the configuration's details are
        // removed along with it.
        importerService.delete(new String[]{importer.getId(), "no-such-id"});
        assertNull(importerService.get(importer.getId()));
        assertEquals(0, importerDetailService.getByPid(importer.getId()).size());
    }

    @Test
    void importBuildsTheTreeFromCodesAndTranslatesLabels() {
        // Inserted directly without pid, pids or level; after the import these fields are still
        // NULL.
        Db.update("INSERT INTO sys_depart (id, code, name, del) VALUES ('t9_old', 'T9OLD', '旧部门', 0)");
        importDeparts();
        String a = id("T9A");
        String b = id("T9B");
        // T9A: the empty parent code gives pid 0 and pids "0", level 1, and end 0 because T9B sits
        // under it. Type is 1 for 报账部门, inst is t9_inst (found by the name 总行), there is no budget
        // department, and del is 0 from "{0}".
        assertEquals("0|0|1|0|1|t9_inst|~|0", tree("T9A"));
        // T9B: its budget department comes from the cell T9A through "id,code,budgetDepartId".
        assertEquals(a + "|" + a + ",0|2|0|2|t9_inst|" + a + "|0", tree("T9B"));
        // T9C: pids list the parent, the grandparent and root 0 in that order, level is 3, and end
        // is 1 as it has no children. Its missing cells leave type, inst and budget NULL.
        assertEquals(b + "|" + b + "," + a + ",0|3|1|~|~|~|0", tree("T9C"));
        assertEquals("~|~|~|1|~|~|~|0", tree("T9OLD"));
        // Imported rows get create_by filled as well.
        assertEquals("system", Db.findString("SELECT create_by FROM sys_depart WHERE code = 'T9A'"));
    }

    @Test
    void exportGivesLabelsByIdsOrByFilters() {
        Importer importer = importDeparts();
        // The filter is a HashMap because the service changes it; "ids" takes a comma-separated
        // list.
        List<Map<String, Object>> rows = importerService.exporeDatas(importer, new HashMap<>(Map.of("ids", id("T9A") + "," + id("T9C"))));
        // Only tpl2 columns are exported, in sort order, and the titles of required columns carry
        // a leading "*".
        assertEquals(List.of("*编码", "*名称", "类型", "机构", "上级编码"), new ArrayList<>(rows.get(0).keySet()));
        // Stored values are turned back into labels: type 1 becomes 报账部门, t9_inst becomes 总行, and
        // pid becomes the parent's code. T9A's pid 0 matches no row and gives "". Set.copyOf
        // compares content only.
        assertEquals(Set.of(Map.of("*编码", "T9A", "*名称", "总部", "类型", "报账部门", "机构", "总行", "上级编码", ""),
                Map.of("*编码", "T9C", "*名称", "会计科", "类型", "", "机构", "", "上级编码", "T9B")), Set.copyOf(rows));

        Map<String, Object> params = new HashMap<>(Map.of("code", "T9B", "name", ""));
        rows = importerService.exporeDatas(importer, params);
        assertEquals(List.of(Map.of("*编码", "T9B", "*名称", "财务部", "类型", "考核部门", "机构", "总行", "上级编码", "T9A")), rows);
        // The service rewrites the passed filters: the blank name is dropped and del=0 is added.
        assertEquals(Map.of("code", "T9B", "del", 0), params);
    }

    @Test
    void importReportsEveryBadCellTogetherAndStoresNothing() {
        Importer importer = importDeparts();
        // Row 1 breaks the chinese and num rules, reuses the stored T9A and names an unknown type;
        // row 2 lacks the required name; row 3 repeats row 2's T9D.
        List<Map<String, Object>> rows = List.of(
                Map.of("编码", "T9A", "名称", "Dept", "类型", "无此类型", "排序", "x"),
                Map.of("编码", "T9D", "类型", "报账部门"),
                Map.of("编码", "T9D", "名称", "二部"));
        RuntimeException e = assertThrows(RuntimeException.class, () -> importerService.importData(importer, rows));
        // All messages arrive in one exception, joined by "<br />". For a duplicate inside the
        // file, only the later row, 3, is reported.
        assertEquals(Set.of("第1行[名称]不符合规则:汉字格式有误", "第1行[排序]不符合规则:数字格式有误", "第2行[名称]必填，不可为空",
                "第1行[编码:T9A]已经存在", "第3行[编码:T9D]已经存在", "第1行[类型:无此类型]系统中不存在"),
                Set.of(e.getMessage().split("<br />")));

        e = assertThrows(RuntimeException.class, () -> importerService.importData(importer,
                List.of(Map.of("编码", "T9E", "名称", "新部", "上级编码", "T9Z"))));
        // A parent code with no matching row is reported on its own, still ending in "<br />".
        assertEquals("第1行[上级编码:T9Z]上级不存在<br />", e.getMessage());
        e = assertThrows(RuntimeException.class, () -> importerService.importData(importer,
                List.of(Map.of("编码", "T9E", "名称", "新部", "电话", "1"))));
        // An unknown column title fails with a message that has no row number and no "<br />".
        assertEquals("[电话]列未配置", e.getMessage());
        // Still the 3 rows from importDeparts, so none of the failing imports stored anything.
        assertEquals("3", Db.findString("SELECT CAST(COUNT(*) AS CHAR) FROM sys_depart WHERE code LIKE 'T9%'"));
    }

    @Test
    void checkValueRules() {
        // Each case lists the rule, a value that passes, a value that fails and the expected
        // message; checkValue returns "" for a pass.
        String[][] cases = {
                {"num", "-12", "1.5", "数字格式有误"},
                {"money", "12.50", "12.5.0", "金额格式有误"},
                {"email", "a.b@c.com", "a@", "邮箱格式有误"},
                {"idnum", "11010119900101123X", "110101199013011234", "身份证号格式有误"},
                {"date", "2020-01-31", "2020-13-01", "日期号格式有误"},
                {"mobile", "13812345678", "1381234567", "手机号码格式有误"},
                {"phone", "010-62345678", "12345", "电话号码格式有误"},
                {"chinese", "财务部", "Dept", "汉字格式有误"},
                {"url", "https://example.com/a?b=1", "not a url", "URL格式有误"},
                {"postcode", "100010", "01001", "邮编格式有误"},
                {"ipv4", "192.168.1.1", "256.1.1.1", "IP格式有误"}};
        for (String[] c : cases) {
            assertEquals("", importerService.checkValue(c[0], c[1]), c[0]);
            assertEquals(c[3], importerService.checkValue(c[0], c[2]), c[0]);
        }
        assertEquals("", importerService.checkValue("date", new Date()));
        // An unknown rule name returns a message instead of throwing.
        assertEquals("验证规则[zip]不存在", importerService.checkValue("zip", "1"));
    }

    /**
     * 部门表的导入配置：编码必填且唯一，类型走字典，机构走表字典（全角逗号），上级与预算归属部门按编码找，
     * 删除标记固定为0，所有上级、层级、末级自动维护
     */
    private Importer saveDepartImporter() {
        Importer importer = new Importer();
        importer.setKey(KEY);
        importer.setTable("sys_depart");
        importer.setClazz(Depart.class.getName());
        // The importer is saved first so it has an id for the details' pid.
        importerService.save(importer);
        detail(importer, "01", "编码", "code", d -> { d.setCheck(true); d.setCheckRepeat(true); d.setTpl2(true); });
        detail(importer, "02", "名称", "name", d -> { d.setCheck(true); d.setCheckRegular("chinese"); d.setTpl2(true); });
        detail(importer, "03", "类型", "type", d -> { d.setDict("dict_depart_type"); d.setCheckDict(true); d.setTpl2(true); });
        detail(importer, "04", "机构", "instId", d -> { d.setDict("sys_inst，id，name"); d.setCheckDict(true); d.setTpl2(true); });
        detail(importer, "05", "上级编码", "pid", d -> { d.setParentDict("id,code,pid"); d.setParentKey(true);
            d.setCheckDict(true); d.setTpl2(true); d.setExportRegular("code,id,pid"); });
        detail(importer, "06", "预算归属部门编码", "budgetDepartId", d -> d.setParentDict("id,code,budgetDepartId"));
        detail(importer, "07", "排序", "sort", d -> d.setCheckRegular("num"));
        detail(importer, "08", "是否删除", "del", d -> d.setParentDict("{0}"));
        detail(importer, "09", "所有上级", "pids", d -> d.setValueRegular("parentIds"));
        detail(importer, "10", "层级", "level", d -> d.setValueRegular("level"));
        detail(importer, "11", "末级", "end", d -> d.setValueRegular("isEnd"));
        return importerService.getByKey(KEY);
    }

    private void detail(Importer importer, String sort, String name, String field, Consumer<ImporterDetail> flags) {
        ImporterDetail detail = new ImporterDetail();
        detail.setPid(importer.getId());
        detail.setSort(sort);
        detail.setName(name);
        detail.setField(field);
        // The consumer sets only this column's flags before saving; flags it leaves out stay null.
        flags.accept(detail);
        importerDetailService.save(detail);
    }

    /**
     * 三级部门 T9A > T9B > T9C，标题可带*（导出时必填列的写法），空单元格为空串
     */
    private Importer importDeparts() {
        // REPLACE INTO lets these fixed ids be written again on every run without duplicate-key
        // errors.
        Db.update("REPLACE INTO sys_dictionary (id, `key`) VALUES ('t9_type', 'dict_depart_type')");
        Db.update("REPLACE INTO sys_dict_option (id, pid, name, value, sort) VALUES"
                + " ('t9_type_1', 't9_type', '报账部门', '1', '1'), ('t9_type_2', 't9_type', '考核部门', '2', '2')");
        Db.update("REPLACE INTO sys_inst (id, name, del) VALUES ('t9_inst', '总行', 0)");
        // Runs after the dictionary inserts so it sees the new options.
        DictUtils.loadDict();
        Importer importer = saveDepartImporter();
        // T9A has an empty parent code, which the import stores as pid 0; importData returns the
        // count of stored rows, 3.
        List<Map<String, Object>> rows = List.of(
                Map.of("*编码", "T9A", "*名称", "总部", "类型", "报账部门", "机构", "总行", "上级编码", "", "预算归属部门编码", "", "排序", ""),
                Map.of("编码", "T9B", "名称", "财务部", "类型", "考核部门", "机构", "总行", "上级编码", "T9A", "预算归属部门编码", "T9A", "排序", "2"),
                Map.of("编码", "T9C", "名称", "会计科", "上级编码", "T9B", "排序", "3"));
        assertEquals(3, importerService.importData(importer, rows));
        return importer;
    }

    private static String id(String code) {
        return Db.findString("SELECT id FROM sys_depart WHERE code = ?", code);
    }

    /**
     * pid|pids|level|end|type|inst_id|budget_depart_id|del，空值为 ~
     */
    private static String tree(String code) {
        // IFNULL turns NULL into "~", because CONCAT_WS skips NULL arguments, which would shift
        // the positions of the later fields.
        return Db.findString("SELECT CONCAT_WS('|', IFNULL(pid, '~'), IFNULL(pids, '~'), IFNULL(level, '~'), IFNULL(`end`, '~'),"
                + " IFNULL(type, '~'), IFNULL(inst_id, '~'), IFNULL(budget_depart_id, '~'), IFNULL(del, '~')) FROM sys_depart WHERE code = ?", code);
    }
}
