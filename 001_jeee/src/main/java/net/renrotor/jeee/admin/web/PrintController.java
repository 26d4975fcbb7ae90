/*
 * Serves the print-template screens and handles the files behind them. Template records are saved
 * and paged through PrintTemplateService. An uploaded spreadsheet is converted by ExcelToFtlUtils
 * into a single HTML file under the configured upload path. Stored files are streamed back.
 * generateFtl and downloadFtl share one fixed file, target.html in uploadPath + subPath, so the
 * download works only after a generate has written it, and each generate replaces the previous
 * result.
 */
package net.renrotor.jeee.admin.web;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.renrotor.jeee.admin.entity.PrintTemplate;
import net.renrotor.jeee.admin.service.PrintTemplateService;
import net.renrotor.jeee.admin.util.DictUtils;
import net.renrotor.jeee.core.common.ApiJson;
import net.renrotor.jeee.core.common.BaseJeeeController;
import net.renrotor.jeee.core.common.Page;
import net.renrotor.jeee.core.util.ExcelToFtlUtils;
import net.renrotor.jeee.core.util.ExceptionUtils;
import net.renrotor.jeee.core.util.ServletUtils;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping("admin/print")
public class PrintController extends BaseJeeeController {

    @Autowired
    PrintTemplateService printTemplateService;

    /**
     * The configured root directory for uploaded files, from jeee.upload-path.
     */
    @Value("${jeee.upload-path}")
    private String uploadPath;

    /**
     * Appended directly to uploadPath with no separator, so generateFtl and downloadFtl use a
     * "print" subdirectory only when uploadPath ends with a separator.
     */
    private String subPath = "print";

    @RequestMapping("index")
    @RequiresAuthentication
    public String index() {
        return "print-list";
    }

    @RequestMapping("goGenerate")
    @RequiresAuthentication
    public String goGenerate() {
        return "print-generate";
    }

    @RequestMapping("goUpload")
    @RequiresAuthentication
    public String goUpload(String id) {
        setAttr("id", id);
        return "print-upload";
    }

    @RequestMapping("form")
    @RequiresAuthentication
    public String form() {
        return "print-form";
    }

    @RequestMapping("save")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson save(@RequestBody PrintTemplate printTemplate) {
        // A new record's hasUpload is set from the dict_yes_no entry labelled "否", parsed as an
        // int. Integer.parseInt throws NumberFormatException if that dictionary value is not
        // numeric.
        printTemplate.setHasUpload(Integer.parseInt(DictUtils.getValue("dict_yes_no", "否")));
        printTemplateService.save(printTemplate);
        return apiJson();
    }

    @RequestMapping("page")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson page(PrintTemplate print, HttpServletRequest request, HttpServletResponse response) {
        Page<PrintTemplate> page = printTemplateService.findPage(page(), print);
        return apiJson(page);
    }

    @RequestMapping("generateFtl")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson generateFtl(HttpServletRequest request, @RequestParam("file") MultipartFile file, HttpServletResponse response) throws Exception {
        // Converts the uploaded spreadsheet and writes target.html into the shared print
        // directory, overwriting any earlier output.
        ExcelToFtlUtils.excelToFtl(file, uploadPath + subPath, "target.html");
        ApiJson json = new ApiJson();
        json.setMsg("生成成功");
        return json;
    }

    @RequestMapping("downloadFtl")
    @ResponseBody
    @RequiresAuthentication
    public void downloadFtl(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Reads the file generateFtl last wrote and sends it to the client under the name
        // target.ftl. If it has never been generated, FileInputStream throws
        // FileNotFoundException.
        File targetFile = new File(uploadPath + subPath, "target.html");
        ServletUtils.download(request, response, new FileInputStream(targetFile), "target.ftl");
    }

    @RequestMapping("download")
    @RequiresAuthentication
    public void download(String id, String path, HttpServletRequest request, HttpServletResponse response) throws FileNotFoundException {
        // A local copy is used so that adding the trailing slash does not change the shared field.
        String uploadPath = this.uploadPath;
        if (!uploadPath.endsWith("/")) {
            uploadPath = uploadPath + "/";
        }
        // When an id is given, the stored record's uploadFile replaces any path argument. A
        // request with only a path uses that path relative to the upload root.
        if (isNotEmpty(id)) {
            PrintTemplate printTemplate = printTemplateService.get(id);
            if (printTemplate == null) {
                ExceptionUtils.throwProjectException("文件不存在");
                return;
            }
            path = printTemplate.getUploadFile();
        }

        // Only a normalized absolute path that starts with the upload root passes. Path.startsWith
        // compares whole name elements. For example, with root "/data/up/", "print/a.xlsx"
        // resolves to /data/up/print/a.xlsx and is allowed. "../x" normalizes to /data/x, and a
        // sibling such as /data/up2 does not match /data/up, so both are rejected.
        File file = new File(uploadPath + path);
        // 只允许下载上传目录内的文件
        if (!file.toPath().toAbsolutePath().normalize().startsWith(new File(uploadPath).toPath().toAbsolutePath().normalize())) {
            ExceptionUtils.throwProjectException("文件不存在");
            return;
        }
        if (file.exists()) {
            renderFile(file);
        } else {
            ExceptionUtils.throwProjectException("文件不存在");
        }
    }
}
