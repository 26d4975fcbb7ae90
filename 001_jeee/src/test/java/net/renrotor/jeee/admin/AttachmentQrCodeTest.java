/*
 * Drives the attachment and QR code endpoints as a logged-in admin. It generates a bill QR image,
 * uploads it, checks listing, download, preview and decoding, then builds an invoice image,
 * decodes it and deletes both uploads. A second test checks the error message for empty uploads,
 * non-image QR files, missing files and missing ids.
 */
package net.renrotor.jeee.admin;

import static org.hamcrest.Matchers.matchesPattern;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jayway.jsonpath.JsonPath;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Base64;

import javax.imageio.ImageIO;
import javax.servlet.http.Cookie;

import net.renrotor.jeee.admin.util.InvoiceUtils;
import net.renrotor.jeee.admin.web.AttachmentController;
import net.renrotor.jeee.core.util.Db;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * 附件：上传、列表、下载、预览、发票识别、删除；二维码：生成与识别
 */
class AttachmentQrCodeTest extends AdminTestSupport {
    /**
     * The configured upload directory, used to find uploaded files on disk.
     */
    @Value("${jeee.upload-path}")
    String uploadPath;
    @Autowired
    AttachmentController attachmentController;

    @Test
    void uploadListDownloadPreviewResolveAndDelete() throws Exception {
        Cookie session = loginAdmin();
        // Each entry is "path:view", and the second part is the view name the GET must render.
        for (String page : new String[]{"index:attachement-list", "index2:attachement-list2", "form:attachement-form",
                "form2:attachement-form2", "form3:attachement-form3", "noteReimbursement:note-reimbursement-list"}) {
            String[] p = page.split(":");
            mvc.perform(get("/admin/attachment/" + p[0]).cookie(session)).andExpect(view().name(p[1]));
        }

        // 单据二维码，上传后原样下载、预览，并能识别回单据号
        byte[] png = mvc.perform(get("/admin/qrcode/billCode").param("code", "BX001").cookie(session))
                .andReturn().getResponse().getContentAsByteArray();
        // The stored path must be year/month/day folders and a 16-hex-digit name that keeps the
        // .png extension.
        String json = mvc.perform(multipart("/admin/attachment/upload").file(new MockMultipartFile("file", "单据.png", "image/png", png))
                        .cookie(session))
                .andExpect(jsonPath("$.msg").value("上传成功"))
                .andExpect(jsonPath("$.data.path").value(matchesPattern("\\d{4}/\\d{2}/\\d{2}/[0-9a-f]{16}\\.png")))
                .andReturn().getResponse().getContentAsString();
        String aId = JsonPath.read(json, "$.data.id"), aPath = JsonPath.read(json, "$.data.path");
        File file = new File(uploadPath, aPath);
        assertTrue(file.exists());

        // Sent without the session cookie. The list filtered by name must report a size equal to
        // the PNG's byte count.
        mvc.perform(get("/admin/attachment/page").param("where.like.name", "单据").param("pageSize", "100"))
                .andExpect(jsonPath("$.data.list[?(@.id=='" + aId + "')].size").value((int) png.length));
        // Downloading by id and downloading by path must both return the uploaded bytes unchanged.
        assertArrayEquals(png, mvc.perform(get("/admin/attachment/download").param("id", aId).cookie(session))
                .andReturn().getResponse().getContentAsByteArray());
        assertArrayEquals(png, mvc.perform(get("/admin/attachment/downloadByPath").param("path", aPath).cookie(session))
                .andReturn().getResponse().getContentAsByteArray());
        // 上传目录不以 / 结尾时，预览一样找得到文件
        ReflectionTestUtils.setField(attachmentController, "uploadPath", uploadPath.replaceAll("/+$", ""));
        // The finally block restores the original path so later requests and tests see the
        // configured value.
        try {
            // The preview returns the file as plain base64 in msg, with no data URL prefix.
            mvc.perform(post("/admin/attachment/queryFile").param("path", aPath).cookie(session))
                    .andExpect(jsonPath("$.msg").value(Base64.getEncoder().encodeToString(png)));
        } finally {
            ReflectionTestUtils.setField(attachmentController, "uploadPath", uploadPath);
        }
        // An upper-case .PNG extension is accepted, and the decoded text comes back with a label
        // and a trailing CRLF.
        mvc.perform(multipart("/admin/qrcode/resolve").file(new MockMultipartFile("file", "a.PNG", "image/png", png)).cookie(session))
                .andExpect(jsonPath("$.data").value("单据号:BX001\r\n"));

        // 发票二维码在图片的左上四分之一
        String invoice = "01,10,044001900111,12345678,100.00,20240102,12345678901234567890,abcd";
        // A 600 by 600 white canvas with a 250-pixel code drawn at (20, 20) places the code
        // entirely within the 300 by 300 top-left quarter.
        BufferedImage img = new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 600, 600);
        g.drawImage(MatrixToImageWriter.toBufferedImage(new QRCodeWriter().encode(invoice, BarcodeFormat.QR_CODE, 250, 250)), 20, 20, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        String invoiceJson = mvc.perform(multipart("/admin/attachment/pro/upload")
                .file(new MockMultipartFile("file", "fp.png", "image/png", out.toByteArray())).cookie(session))
                .andReturn().getResponse().getContentAsString();
        String bId = JsonPath.read(invoiceJson, "$.data.id"), bPath = JsonPath.read(invoiceJson, "$.data.path");
        // The invoice text is split on commas. Index 2 and index 7, the last of the 8 fields, are
        // checked.
        mvc.perform(get("/admin/attachment/resolveInvoice").param("path", bPath).cookie(session))
                .andExpect(jsonPath("$.data[2]").value("044001900111"))
                .andExpect(jsonPath("$.data[7]").value("abcd"));

        // 按 id 删除：行与文件；按路径删除：行
        mvc.perform(post("/admin/attachment/delete").param("ids", aId).cookie(session)).andExpect(jsonPath("$.msg").value("删除成功"));
        assertNull(Db.findString("SELECT id FROM sys_attachment WHERE id = ?", aId));
        assertFalse(file.exists());
        mvc.perform(post("/admin/attachment/deleteByPath").param("path", bPath).cookie(session)).andExpect(jsonPath("$.msg").value("删除成功"));
        assertNull(Db.findString("SELECT id FROM sys_attachment WHERE id = ?", bId));
    }

    @Test
    void refusesEmptyUploadWrongImageTypeAndMissingFiles() throws Exception {
        Cookie session = loginAdmin();
        // An empty file is refused with the upload error message.
        mvc.perform(multipart("/admin/attachment/upload").file(new MockMultipartFile("file", "a.txt", "text/plain", new byte[0]))
                .cookie(session).header("X-Requested-With", "XMLHttpRequest")).andExpect(jsonPath("$.msg").value("文件上传出错"));
        // A text file sent for QR decoding is refused as the wrong image type.
        mvc.perform(multipart("/admin/qrcode/resolve").file(new MockMultipartFile("file", "a.txt", "text/plain", "x".getBytes()))
                .cookie(session).header("X-Requested-With", "XMLHttpRequest")).andExpect(jsonPath("$.msg").value("图片类型有误"));
        // Each URL must fail with code 1. The delete URLs carry no ids and get the ids message.
        // The others point at a missing id or a path that does not resolve to a stored file,
        // including one that climbs with "..", and all get 文件不存在.
        for (String url : new String[]{"/admin/attachment/download?id=nope", "/admin/attachment/downloadByPath?path=../../etc/passwd",
                "/admin/attachment/resolveInvoice?path=none.png", "/admin/attachment/delete", "/admin/attachment/deleteByPath"}) {
            mvc.perform(get(url).cookie(session).header("X-Requested-With", "XMLHttpRequest"))
                    .andExpect(jsonPath("$.code").value(1))
                    .andExpect(jsonPath("$.msg").value(url.contains("delete") ? "ids不能为空" : "文件不存在"));
        }
        mvc.perform(post("/admin/attachment/queryFile").param("path", "../../etc/passwd").cookie(session)
                .header("X-Requested-With", "XMLHttpRequest")).andExpect(jsonPath("$.msg").value("文件不存在"));
        // Without a code parameter, billCode still returns an image. The error text is encoded in
        // it as a QR code and read back with InvoiceUtils.
        byte[] error = mvc.perform(get("/admin/qrcode/billCode").cookie(session)).andReturn().getResponse().getContentAsByteArray();
        assertEquals("ERROR:code不能为空", InvoiceUtils.resolveQrCode(ImageIO.read(new ByteArrayInputStream(error))));
    }
}
