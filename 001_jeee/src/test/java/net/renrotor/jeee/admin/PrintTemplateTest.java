/*
 * Drives the admin print-template screens end to end through MockMvc with an admin session cookie.
 * The list, form, generate and upload pages render their views. A template row is created, a file
 * is uploaded as an attachment, its returned path is saved into that row, and the download returns
 * the uploaded bytes. A second flow builds a one-cell .xls in memory with POI, posts it to the
 * generator and checks that the downloaded target.ftl holds the cell text as a table cell. The
 * other test checks that download answers three bad requests with the same not-found message.
 */
package net.renrotor.jeee.admin;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.jayway.jsonpath.JsonPath;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.Cookie;

import net.renrotor.jeee.core.util.Db;
import net.renrotor.jeee.core.util.ID;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;

/**
 * 打印模板：列表、新建、上传后下载、由 Excel 生成模板并下载
 */
class PrintTemplateTest extends AdminTestSupport {

    @Test
    void createUploadDownloadAndGenerateFromExcel() throws Exception {
        // The session cookie from the support class is attached to every request below.
        Cookie session = loginAdmin();
        mvc.perform(get("/admin/print/index").cookie(session)).andExpect(view().name("print-list"));
        mvc.perform(get("/admin/print/form").cookie(session)).andExpect(view().name("print-form"));
        mvc.perform(get("/admin/print/goGenerate").cookie(session)).andExpect(view().name("print-generate"));
        // The id is echoed into the upload page, so finding p-42 in the body shows the parameter
        // reaches the view.
        mvc.perform(get("/admin/print/goUpload").param("id", "p-42").cookie(session))
                .andExpect(view().name("print-upload")).andExpect(content().string(containsString("p-42")));

        // 新建，再在上传页把文件存为附件、路径存进模板（has_upload 总取字典 dict_yes_no 的“否”）
        String mark = ID.UUID();
        // A random UUID is saved as uploadFile so the new row can be found again by it on the next
        // line; code 0 in the reply marks success.
        mvc.perform(post("/admin/print/save").contentType(MediaType.APPLICATION_JSON).cookie(session)
                .content("{\"uploadFile\":\"" + mark + "\"}")).andExpect(jsonPath("$.code").value(0));
        // The save reply is checked only for its code, so the generated id is read back from the
        // table.
        String id = Db.findString("SELECT id FROM print_template WHERE upload_file = ?", mark);
        // The template bytes are kept so the download can be compared with them byte for byte.
        byte[] tpl = "<p>${name!}</p>".getBytes();
        // Uploads the bytes as an attachment and takes data.path from the JSON reply; that path is
        // what the second save stores.
        String path = JsonPath.read(mvc.perform(multipart("/admin/attachment/upload")
                .file(new MockMultipartFile("file", "tpl.ftl", "text/plain", tpl)).cookie(session))
                .andReturn().getResponse().getContentAsString(), "$.data.path");
        // Saving with the id updates the created row; the check that follows finds the row by both
        // id and path, so the update hit that row and did not add a new one.
        mvc.perform(post("/admin/print/save").contentType(MediaType.APPLICATION_JSON).cookie(session)
                .content("{\"id\":\"" + id + "\",\"uploadFile\":\"" + path + "\",\"hasUpload\":1}")).andExpect(jsonPath("$.code").value(0));
        // CAST to CHAR lets findString compare the numeric column with the string 0.
        assertEquals("0", Db.findString("SELECT CAST(has_upload AS CHAR) FROM print_template WHERE id = ? AND upload_file = ?", id, path));
        // Filtering the page by the attachment path gives the row just updated as the first entry.
        mvc.perform(get("/admin/print/page").param("uploadFile", path).cookie(session)).andExpect(jsonPath("$.data.list[0].id").value(id));
        // The download serves the file behind the stored path, so its bytes must equal tpl
        // exactly.
        assertArrayEquals(tpl, mvc.perform(get("/admin/print/download").param("id", id).cookie(session))
                .andReturn().getResponse().getContentAsByteArray());

        // 由 .xls 生成 ftl
        HSSFWorkbook book = new HSSFWorkbook();
        // One sheet, one row and one cell hold the text that the generated template is searched
        // for later.
        book.createSheet("单据").createRow(0).createCell(0).setCellValue("报销单");
        ByteArrayOutputStream xls = new ByteArrayOutputStream();
        // HSSFWorkbook writes the binary .xls format, which matches the a.xls name and the
        // ms-excel content type below.
        book.write(xls);
        mvc.perform(multipart("/admin/print/generateFtl").file(new MockMultipartFile("file", "a.xls", "application/vnd.ms-excel", xls.toByteArray()))
                .cookie(session)).andExpect(jsonPath("$.msg").value("生成成功"));
        // downloadFtl takes no id; here it returns the output of the generateFtl call just made,
        // so the two calls must stay in this order.
        MockHttpServletResponse ftl = mvc.perform(get("/admin/print/downloadFtl").cookie(session))
                .andExpect(header().string("Content-Disposition", containsString("target.ftl"))).andReturn().getResponse();
        // Decoding as UTF-8 keeps the Chinese cell text intact; the cell becomes a td with class
        // c1.
        assertTrue(ftl.getContentAsString(StandardCharsets.UTF_8).contains("<td class=\"c1\">报销单</td>"));
    }

    @Test
    void downloadRefusesMissingTemplateAndPathsOutsideUploads() throws Exception {
        Cookie session = loginAdmin();
        // The three requests are an unknown id, a path whose ../ segments lead out of the upload
        // area, and a name that does not exist; each gets the same message.
        for (String url : new String[]{"/admin/print/download?id=nope", "/admin/print/download?path=../../etc/passwd",
                "/admin/print/download?path=none.ftl"}) {
            // The X-Requested-With header makes the error come back as JSON, so its msg can be
            // read with jsonPath.
            mvc.perform(get(url).cookie(session).header("X-Requested-With", "XMLHttpRequest")).andExpect(jsonPath("$.msg").value("文件不存在"));
        }
    }
}
