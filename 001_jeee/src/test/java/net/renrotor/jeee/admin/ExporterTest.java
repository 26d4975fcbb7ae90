/*
 * Tests the exporter configuration end to end. It creates a config under a random key for table
 * print_template, adds three column details, renames one, and downloads the template by id and by
 * key. It then exports filtered rows and deletes the detail and the config. Each request adds the
 * session cookie explicitly because the static MockMvc builders are used. xls() turns a downloaded
 * workbook into rows of displayed cell text for list comparison.
 */
package net.renrotor.jeee.admin;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.jayway.jsonpath.JsonPath;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.Cookie;

import net.renrotor.jeee.core.util.Db;
import net.renrotor.jeee.core.util.ID;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

/**
 * 导出配置：配置与列的增删改、模板下载、按关键字导出表中（按请求参数筛选的）行
 */
class ExporterTest extends AdminTestSupport {

    @Test
    void configureColumnsDownloadTemplatesExportAndDelete() throws Exception {
        Cookie session = loginAdmin();
        mvc.perform(get("/admin/exporter/index").cookie(session)).andExpect(view().name("exporter-list"));
        mvc.perform(get("/admin/exporter/uploadform").cookie(session)).andExpect(view().name("exporter-upload-form"));

        // A random 8-character suffix keeps the key unique, since nothing cleans these configs up
        // beforehand.
        String key = "print_" + ID.UUID().substring(0, 8);
        postJson(session, "/admin/exporter/save", "{\"key\":\"" + key + "\",\"name\":\"打印模板\",\"table\":\"print_template\"}");
        // The new config's id is read from the first row of the page JSON filtered by key.
        String pid = JsonPath.read(mvc.perform(get("/admin/exporter/page").param("key", key).cookie(session))
                .andReturn().getResponse().getContentAsString(), "$.data.list[0].id");
        mvc.perform(get("/admin/exporter/form").param("id", pid).cookie(session))
                .andExpect(view().name("exporter-form")).andExpect(content().string(containsString(key)));
        mvc.perform(get("/admin/exporter/detail").param("pid", pid).cookie(session))
                .andExpect(view().name("exporter-detail-list")).andExpect(content().string(containsString("idnum：身份证号")));

        // Detail JSON template: tpl is inserted unquoted as a boolean, while sort is a string.
        String detail = "{\"pid\":\"" + pid + "\",\"name\":\"%s\",\"field\":\"%s\",\"dict\":\"%s\",\"tpl\":%s,\"sort\":\"%s\"}";
        postJson(session, "/admin/exporter/detail/save", String.format(detail, "文件", "uploadFile", "", true, "2"));
        postJson(session, "/admin/exporter/detail/save", String.format(detail, "已上传", "has_upload", "dict_yes_no", true, "1"));
        // The ID column has tpl false; it shows up in neither the template nor the export below.
        postJson(session, "/admin/exporter/detail/save", String.format(detail, "ID", "id", "", false, "3"));
        String fileCol = Db.findString("SELECT id FROM sys_exporter_detail WHERE pid = ? AND field = 'uploadFile'", pid);
        mvc.perform(post("/admin/exporter/edit").param("id", fileCol).param("field", "name").param("value", "文件名").cookie(session))
                .andExpect(jsonPath("$.code").value(0));
        // Details come back ordered by sort, so the renamed sort-2 column is at index 1.
        mvc.perform(get("/admin/exporter/detailList").param("pid", pid).cookie(session))
                .andExpect(jsonPath("$.data.length()").value(3))
                .andExpect(jsonPath("$.data[1].name").value("文件名"));

        // Header order follows sort: has_upload (1) before uploadFile (2).
        List<String> header = Arrays.asList("已上传", "文件名");
        // Wrapping header in a one-element list asserts the template holds only the header row.
        assertEquals(Arrays.asList(header), xls(session, "/admin/exporter/downloadTpl?id=" + pid));
        assertEquals(Arrays.asList(header), xls(session, "/admin/exporter/downloadTplByKey?key=" + key));

        // 导出：列为配置中导出的列，行按请求参数（实体属性名）筛选
        String mark = ID.UUID();
        // Two rows with marked file names; the export below filters by the entity property
        // uploadFile, so only the "a" row matches, and its has_upload 1 shows as "是" through
        // dict_yes_no.
        Db.update("INSERT INTO print_template (id, has_upload, upload_file) VALUES (?, 1, ?), (?, 0, ?)", ID.UUID(), mark + "a", ID.UUID(), mark + "b");
        assertEquals(Arrays.asList(header, Arrays.asList("是", mark + "a")),
                xls(session, "/admin/exporter/exportXls?tag=" + key + "&uploadFile=" + mark + "a"));

        mvc.perform(post("/admin/exporter/detail/delete").param("ids", fileCol).cookie(session)).andExpect(jsonPath("$.msg").value("删除成功"));
        // count is cast to CHAR because findString returns text; after one detail is deleted, 2
        // are left.
        assertEquals("2", Db.findString("SELECT CAST(count(*) AS CHAR) FROM sys_exporter_detail WHERE pid = ?", pid));
        mvc.perform(post("/admin/exporter/delete").param("ids", pid).cookie(session)).andExpect(jsonPath("$.msg").value("删除成功"));
        assertNull(Db.findString("SELECT id FROM sys_exporter WHERE id = ?", pid));
        // Deleting the config also removes all its details.
        assertEquals("0", Db.findString("SELECT CAST(count(*) AS CHAR) FROM sys_exporter_detail WHERE pid = ?", pid));
    }

    @Test
    void refusesMissingIdsIdAndKey() throws Exception {
        Cookie session = loginAdmin();
        // Each pair holds an endpoint and the message expected when its required parameter is
        // missing.
        String[][] cases = {{"/admin/exporter/delete", "ids不能为空"}, {"/admin/exporter/detail/delete", "ids不能为空"},
                {"/admin/exporter/downloadTpl", "id不能为空"}, {"/admin/exporter/downloadTplByKey", "关键字不能为空"}};
        for (String[] c : cases) {
            // Sent as GET with the header so the refusal comes back as JSON.
            mvc.perform(get(c[0]).cookie(session).header("X-Requested-With", "XMLHttpRequest")).andExpect(jsonPath("$.msg").value(c[1]));
        }
    }

    private void postJson(Cookie session, String url, String json) throws Exception {
        // Every save made through this helper must answer code 0.
        mvc.perform(post(url).contentType(MediaType.APPLICATION_JSON).content(json).cookie(session)).andExpect(jsonPath("$.code").value(0));
    }

    /**
     * 下载的 .xls 第一张表的各行文字
     */
    private List<List<String>> xls(Cookie session, String url) throws Exception {
        // Downloads the file and reads every row of the first sheet.
        byte[] bytes = mvc.perform(get(url).cookie(session)).andReturn().getResponse().getContentAsByteArray();
        List<List<String>> rows = new ArrayList<>();
        try (HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(bytes))) {
            for (Row row : book.getSheetAt(0)) {
                List<String> cells = new ArrayList<>();
                // DataFormatter gives each cell's text as displayed, so numbers and strings
                // compare as strings.
                row.forEach(cell -> cells.add(new DataFormatter().formatCellValue(cell)));
                rows.add(cells);
            }
        }
        return rows;
    }
}
