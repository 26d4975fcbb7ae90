/*
 * Drives the department and institution admin screens through MockMvc against the live database
 * and the dictionary cache. clean() removes every department coded T5… and every institution named
 * t5… before each test, then logs in and stores the session cookie. The private get and post
 * helpers attach that cookie and the X-Requested-With header, so they only work after clean() has
 * run. One test covers department save, list, tree, select popup and soft delete. Another builds
 * .xls workbooks in memory to import departments and then reads the export back. A third covers
 * institution CRUD and its dictionary.
 */
package net.renrotor.jeee.admin;

import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;

import net.renrotor.jeee.admin.util.DictUtils;
import net.renrotor.jeee.core.util.Db;
import net.renrotor.jeee.core.util.JsonUtils;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * 部门管理（含树、选择弹窗、导入导出）与机构管理
 */
class DepartInstAdminTest extends AdminTestSupport {
    /**
     * Session cookie of the logged-in admin, replaced before each test and read by the private
     * request helpers.
     */
    Cookie session;

    /**
     * Deletes by prefix because every department code here starts with T5 and every institution
     * name with t5, so leftovers from earlier runs cannot upset exact counts such as the 3 rows at
     * the list check.
     */
    @BeforeEach
    void clean() throws Exception {
        Db.update("DELETE FROM sys_depart WHERE code LIKE ?", "T5%");
        Db.update("DELETE FROM sys_inst WHERE name LIKE ?", "t5%");
        // Login runs after the cleanup; the get and post helpers would otherwise send a null
        // cookie.
        session = loginAdmin();
    }

    @Test
    void departsCrudTreesAndSelectPopup() throws Exception {
        mvc.perform(get("/admin/depart/index")).andExpect(view().name("depart-list"));
        // pid "0" saves a top-level department.
        postJson("/admin/depart/save", Map.of("pid", "0", "code", "T5", "name", "t5 top", "departStatus", "0", "sort", "1"))
                .andExpect(jsonPath("$.code").value(0));
        String top = Db.findString("SELECT id FROM sys_depart WHERE code = ?", "T5");
        // Saving also refreshes the dict_depart dictionary, so the new id resolves to its name at
        // once.
        assertEquals("t5 top", DictUtils.getName("dict_depart", top));
        // Opening the form with a parent id renders that parent's code in the form.
        mvc.perform(get("/admin/depart/form").param("pid", top)).andExpect(content().string(containsString("value=\"T5\"")));
        postJson("/admin/depart/save", Map.of("pid", top, "code", "T501", "name", "t5 child", "departStatus", "0", "sort", "2"));
        postJson("/admin/depart/save", Map.of("pid", top, "code", "T502", "name", "t5 stopped", "departStatus", "1", "sort", "3"));
        // A new record reusing code T501 is refused with a message naming the code.
        postJson("/admin/depart/save", Map.of("pid", top, "code", "T501", "name", "t5 twin")).andExpect(jsonPath("$.msg").value("编号T501在系统中已存在"));
        String child = Db.findString("SELECT id FROM sys_depart WHERE code = ?", "T501");
        // The same code with the record's own id is accepted, so the uniqueness check skips the
        // record being edited.
        postJson("/admin/depart/save", Map.of("id", child, "pid", top, "code", "T501", "name", "t5 child")).andExpect(jsonPath("$.code").value(0));
        mvc.perform(get("/admin/depart/form").param("id", child)).andExpect(content().string(containsString("t5 top")));

        // 列表页含停用的；按名称查询带出上级
        mvc.perform(get("/admin/depart/page").param("isDepartListFtl", "yes").param("code", "T5"))
                .andExpect(jsonPath("$.data.length()").value(3));
        // Without isDepartListFtl the stopped T502 (departStatus 1) is left out, giving 2 rows
        // instead of 3.
        mvc.perform(get("/admin/depart/page").param("code", "T5")).andExpect(jsonPath("$.data.length()").value(2));
        mvc.perform(get("/admin/depart/page").param("isDepartListFtl", "yes").param("name", "t5 chi"))
                .andExpect(jsonPath("$.data[*].code", containsInAnyOrder("T5", "T501")));
        // Inline edit changes one field; the next line shows it also updates the dictionary.
        mvc.perform(post("/admin/depart/edit").param("id", child).param("field", "name").param("value", "t5 child2"));
        assertEquals("t5 child2", DictUtils.getName("dict_depart", child));

        // Filtering by T50 matches the child but not its parent T5, and the child's pId comes back
        // as "0".
        mvc.perform(get("/admin/depart/treeData").param("code", "T50"))
                .andExpect(jsonPath("$.data[?(@.id == '" + child + "')].pId").value("0"));
        // extId removes the top department from the tree, while the remaining nodes are labelled
        // "code/name".
        mvc.perform(get("/admin/depart/treeData2").param("code", "T5").param("extId", top))
                .andExpect(jsonPath("$.data[?(@.id == '" + child + "')].name").value("T501/t5 child2"))
                .andExpect(jsonPath("$.data[?(@.id == '" + top + "')]").isEmpty());

        // 选择弹窗：先存当前选中，再打开
        mvc.perform(post("/admin/depart/addSelectId").param("selectId", child)).andExpect(status().isOk()).andExpect(forwardedUrl(null));
        // The popup shows the id stored by addSelectId in the same session, so addSelectId must be
        // called first.
        mvc.perform(get("/admin/depart/selectDepart")).andExpect(view().name("depart-select-list")).andExpect(content().string(containsString(child)));
        mvc.perform(get("/admin/depart/selectDepart")).andExpect(content().string(containsString("selectId: 'selectId'")));
        // Passing selectId marks the matching row as checked in the page data.
        mvc.perform(get("/admin/depart/page").param("selectId", child).param("code", "T501")).andExpect(jsonPath("$.data[0].checked").value(true));

        // Delete is soft: the row stays with del = 1, and its dictionary entry is dropped.
        mvc.perform(post("/admin/depart/delete").param("ids", child)).andExpect(jsonPath("$.msg").value("删除成功"));
        assertEquals(1, Db.findOne("SELECT del FROM sys_depart WHERE id = ?", child).getInteger("del"));
        assertNull(DictUtils.getName("dict_depart", child));
        mvc.perform(post("/admin/depart/delete")).andExpect(jsonPath("$.msg").value("ids不能为空"));

        // Uses the raw builder, so this request goes without the session cookie or the header.
        mvc.perform(MockMvcRequestBuilders.get("/admin/depart/getDepartListForApp"))
                .andExpect(jsonPath("$.data[?(@.code == 'T5')].name").value("t5 top"));
    }

    @Test
    void departTemplateImportAndExport() throws Exception {
        // Creates the institution that the import rows name as their owner; clean() removes it
        // next time.
        postJson("/admin/institution/save", Map.of("name", "t5 inst"));
        mvc.perform(get("/admin/depart/importPage")).andExpect(view().name("common/common-import"))
                .andExpect(content().string(containsString("admin/depart/exportTemplate")));
        // The downloaded template is parsed and its first heading is checked.
        Sheet template = sheet(mvc.perform(get("/admin/depart/exportTemplate")).andReturn().getResponse().getContentAsByteArray());
        assertEquals("部门编码*", template.getRow(0).getCell(0).getStringCellValue());

        HSSFWorkbook book = new HSSFWorkbook();
        Sheet sheet = book.createSheet();
        row(sheet, 0, "部门编码*", "部门名称*", "上级部门编码", "上级部门名称", "所属机构*", "科室属性*", "预算部门编码", "预算部门", "科室状态*", "科室级别*", "财务部门名称");
        // The child T5A comes before its parent T5B, yet the later check finds them linked, so
        // parent codes are resolved across the whole file regardless of row order.
        row(sheet, 1, "T5A", "t5 imported child", "T5B", "", "t5 inst", "1", "", "", "0", "2", "");
        row(sheet, 2, "T5B", "t5 imported top", "", "", "t5 inst", "1", "", "", "0", "1", "");
        ByteArrayOutputStream xls = new ByteArrayOutputStream();
        book.write(xls);
        importXls(xls.toByteArray()).andExpect(jsonPath("$.msg").value("导入成功：新增2条，修改0条"));
        assertEquals(Db.findString("SELECT id FROM sys_depart WHERE code = ?", "T5B"), Db.findString("SELECT pid FROM sys_depart WHERE code = ?", "T5A"));
        assertEquals("t5 imported child", DictUtils.getName("dict_depart", Db.findString("SELECT id FROM sys_depart WHERE code = ?", "T5A")));

        // Overwrites the third sheet row (index 2) with a blank name and an unknown institution;
        // errors report it as row 3, that is index 2 + 1, and several messages are joined in one
        // msg.
        row(sheet, 2, "T5C", "", "", "", "nowhere", "1", "", "", "0", "1", "");
        // Resets the stream so the second workbook does not append to the first one's bytes.
        xls.reset();
        book.write(xls);
        importXls(xls.toByteArray()).andExpect(jsonPath("$.msg").value(containsString("第3行部门名称不能为空")))
                .andExpect(jsonPath("$.msg").value(containsString("所属机构[nowhere]不存在")));

        Sheet export = sheet(mvc.perform(get("/admin/depart/export").param("isDepartListFtl", "yes").param("code", "T5"))
                .andReturn().getResponse().getContentAsByteArray());
        // Last row index 2 means a header plus T5A and T5B only, so the failed import added no
        // T5C.
        assertEquals(2, export.getLastRowNum());
        assertEquals(List.of("T5A", "T5B"), List.of(export.getRow(1).getCell(0).getStringCellValue(), export.getRow(2).getCell(0).getStringCellValue()));
    }

    @Test
    void institutionsAndTheirDictionary() throws Exception {
        mvc.perform(get("/admin/institution/index")).andExpect(view().name("institution-list"));
        postJson("/admin/institution/save", Map.of("name", "t5 north", "sort", "1")).andExpect(jsonPath("$.code").value(0));
        String id = Db.findString("SELECT id FROM sys_inst WHERE name = ?", "t5 north");
        assertEquals("t5 north", DictUtils.getName("dict_inst", id));
        mvc.perform(get("/admin/institution/form").param("id", id)).andExpect(content().string(containsString("t5 north")));
        mvc.perform(get("/admin/institution/page").param("name", "t5 north")).andExpect(jsonPath("$.data.list[0].id").value(id));
        mvc.perform(post("/admin/institution/edit").param("id", id).param("field", "name").param("value", "t5 south"));
        assertEquals("t5 south", DictUtils.getName("dict_inst", id));
        mvc.perform(get("/admin/depart/form")).andExpect(content().string(containsString("t5 south")));
        mvc.perform(post("/admin/institution/delete").param("ids", id)).andExpect(jsonPath("$.msg").value("删除成功"));
        assertNull(DictUtils.getName("dict_inst", id));
        mvc.perform(post("/admin/institution/delete")).andExpect(jsonPath("$.msg").value("ids不能为空"));
    }

    /**
     * Writes one row of string cells, left to right from column 0.
     */
    private static void row(Sheet sheet, int r, String... cells) {
        Row row = sheet.createRow(r);
        for (int c = 0; c < cells.length; c++) {
            row.createCell(c).setCellValue(cells[c]);
        }
    }

    /**
     * Parses .xls bytes and returns the first sheet.
     */
    private static Sheet sheet(byte[] xls) throws Exception {
        return new HSSFWorkbook(new ByteArrayInputStream(xls)).getSheetAt(0);
    }

    /**
     * Uploads the workbook as multipart field "file", with the session and the header.
     */
    private ResultActions importXls(byte[] xls) throws Exception {
        return mvc.perform(MockMvcRequestBuilders.multipart("/admin/depart/importXls")
                .file(new MockMultipartFile("file", "depart.xls", "application/vnd.ms-excel", xls))
                .cookie(session).header("X-Requested-With", "XMLHttpRequest"));
    }

    /**
     * Goes through the private post, so the JSON body is sent with the session cookie and the
     * header.
     */
    private ResultActions postJson(String url, Map<String, String> body) throws Exception {
        return mvc.perform(post(url).contentType(MediaType.APPLICATION_JSON).content(JsonUtils.toJson(body)));
    }

    /**
     * 页面发出的请求：带会话和 X-Requested-With
     */
    private MockHttpServletRequestBuilder get(String url) {
        return MockMvcRequestBuilders.get(url).cookie(session).header("X-Requested-With", "XMLHttpRequest");
    }

    /**
     * Same as get, for POST requests.
     */
    private MockHttpServletRequestBuilder post(String url) {
        return MockMvcRequestBuilders.post(url).cookie(session).header("X-Requested-With", "XMLHttpRequest");
    }
}
