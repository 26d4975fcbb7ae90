/*
 * Serves files stored under the configured jeee.upload-path. It offers list views, paged queries,
 * deletion, download, base64 retrieval, upload and invoice recognition. Stored paths are relative
 * to uploadPath: a yyyy/MM/dd/ folder plus a generated file name. The download, queryFile and
 * resolveInvoice methods each join the root with a path and pass the result through isInUploadPath
 * before reading it. A file is located either by attachment id through AttachmentService or by its
 * stored path, and upload writes the file first and then saves the Attachment record that points
 * to it.
 */
package net.renrotor.jeee.admin.web;

import com.google.common.collect.Lists;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.renrotor.jeee.admin.entity.Attachment;
import net.renrotor.jeee.admin.service.AttachmentService;
import net.renrotor.jeee.admin.util.ImgUtils;
import net.renrotor.jeee.admin.util.InvoiceUtils;
import net.renrotor.jeee.core.common.ApiJson;
import net.renrotor.jeee.core.common.BaseJeeeController;
import net.renrotor.jeee.core.common.Page;
import net.renrotor.jeee.core.util.DateUtils;
import net.renrotor.jeee.core.util.ExceptionUtils;
import net.renrotor.jeee.core.util.ID;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * 附件接口
 */
@Controller
@RequestMapping("admin/attachment")
@Api(tags = "公共上传接口")
public class AttachmentController extends BaseJeeeController {

    /**
     * Root directory for stored files; it may lack a trailing "/", so each method that joins paths
     * adds one when needed.
     */
    @Value("${jeee.upload-path}")
    private String uploadPath;

    @Autowired
    private AttachmentService attachmentService;

    /**
     * 文件首页
     */
    @RequestMapping("index")
    public String index() {
        // These handlers only return a view name for the template engine to render.
        return "attachement-list";
    }

    /**
     * 文件首页
     */
    @RequestMapping("index2")
    public String index2() {
        return "attachement-list2";
    }

    /**
     * 申请单对应来款单
     */
    @RequestMapping("noteReimbursement")
    public String noteReimbursement() {
        return "note-reimbursement-list";
    }

    /**
     * 文件form
     */
    @RequestMapping("form")
    public String form() {
        return "attachement-form";
    }
    @RequestMapping("form2")
    public String form2() {
        return "attachement-form2";
    }
    @RequestMapping("form3")
    public String form3() {
        return "attachement-form3";
    }

    /**
     * 文件分页
     */
    @RequestMapping("page")
    @ResponseBody
    public ApiJson page(Attachment attachment) {
        // Combines the base controller's page() with the filter fields bound into attachment, and
        // returns the resulting page as JSON.
        Page<Attachment> page = attachmentService.findPage(page(), attachment);
        return apiJson(page);
    }

    /**
     * 删除文件
     *
     * @param ids 文件id
     */
    @RequestMapping("delete")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson delete(String ids) {
        if (StringUtils.isEmpty(ids)) {
            ExceptionUtils.throwProjectException("ids不能为空");
        }
        // ids is a comma-separated list; for example "a,b" becomes ["a","b"]. An empty value is
        // rejected before the split.
        attachmentService.delete(ids.split(","));
        return apiJson("删除成功");
    }

    /**
     * 删除文件
     *
     * @param path 文件路径
     */
    @RequestMapping("deleteByPath")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson deleteByPath(String path) {
        if (StringUtils.isEmpty(path)) {
            ExceptionUtils.throwProjectException("ids不能为空");
        }
        attachmentService.deleteByPath(path);
        return apiJson("删除成功");
    }

    /**
     * 下载文件
     *
     * @param id   文件id
     * @param path 文件路径
     */
    @RequestMapping(value = {"download", "downloadByPath"})
    @RequiresAuthentication
    public void download(String id, String path, String downPath) {
        // The trailing slash is added to a local copy, so a root of "uploads" and a path of
        // "x.pdf" join as "uploads/x.pdf" rather than "uploadsx.pdf".
        String uploadPath = this.uploadPath;
        if (!uploadPath.endsWith("/")) {
            uploadPath += "/";
        }

        String name = "";
        // An id takes priority over path: the stored path and the original file name both come
        // from the record.
        if (isNotEmpty(id)) {
            Attachment attachment = attachmentService.get(id);
            if (attachment == null) {
                ExceptionUtils.throwProjectException("文件不存在");
                return;
            }
            path = attachment.getPath();
            name = attachment.getName();
        } else {
            // With no id, the lookup uses path, or downPath through ifEmpty. A path that matches
            // no record still proceeds with an empty name.
            path = ifEmpty(path, downPath);
            Attachment attachment = attachmentService.getByPath(path);
            if (attachment != null) {
                path = attachment.getPath();
                name = attachment.getName();
            }
        }

        File file = new File(uploadPath + path);
        // A file must both exist and stay inside the upload root. A path such as "a/../../x"
        // normalizes to a location outside the root and is reported as not existing.
        if (file.exists() && isInUploadPath(file)) {
            // An empty name falls back to the name of the file on disk.
            renderFile(file, ifEmpty(name, file.getName()));
        } else {
            ExceptionUtils.throwProjectException("文件不存在");
        }
    }

    /**
     * 根据文件路径获取文件流(图片转码成base64)
     */
    @RequestMapping(value = "queryFile",method = RequestMethod.POST)
    @ResponseBody
    @RequiresAuthentication
    public ApiJson queryFile(String path) {
        String uploadPath = this.uploadPath.endsWith("/") ? this.uploadPath : this.uploadPath + "/";
        // Only containment under the upload root is checked here, not existence.
        if (!isInUploadPath(new File(uploadPath + path))) {
            ExceptionUtils.throwProjectException("文件不存在");
        }
        // The response data is whatever ImgUtils.getImageStr returns for the joined path.
        return apiJson(ImgUtils.getImageStr(uploadPath + path));
    }

    /**
     * 文件上传接口
     *
     * @param request request对象
     * @throws Exception
     */
    @ApiOperation("文件上传")
    @RequestMapping(value = {"upload", "pro/upload"}, method = RequestMethod.POST)
    @ResponseBody
    @RequiresAuthentication
    public ApiJson proUpload(HttpServletRequest request, @RequestParam("file") MultipartFile file) throws Exception {
        ApiJson json = new ApiJson();
        String path = uploadPath;
        Map<String, Object> map = new HashMap<>();


        // An empty upload is rejected. Otherwise the date folder is created first, and
        // createAttachmentDir's return value becomes the directory to write into.
        if (!file.isEmpty()) {
            //创建文件夹
            String path2 = DateUtils.parseDate(new Date(), "yyyy/MM/dd/");
            path = attachmentService.createAttachmentDir(path, path2);

            //写入文件
            String extension = file.getOriginalFilename().substring(file.getOriginalFilename().lastIndexOf("."));
            // Takes characters 8 to 23 of ID.UUID(), 16 characters in all, so the stored name
            // never reuses the uploaded one.
            String filename = ID.UUID().substring(8, 24) + extension;
            // The file is written to disk before its record is saved.
            file.transferTo(new File(path + File.separator + filename));

            //写入附件记录
            Attachment entity = new Attachment();
            entity.setName(file.getOriginalFilename());
            // The path is stored relative to uploadPath, so download and resolveInvoice can join
            // it to the root again.
            entity.setPath(path2 + filename);
            entity.setSize(file.getSize());
            entity.setType(file.getContentType());
            // The extension is stored without its dot; for example ".pdf" becomes "pdf".
            entity.setExtend(extension.substring(1));

            attachmentService.save(entity);
            json.setMsg("上传成功");
            json.setData(entity);
        } else {
            ExceptionUtils.throwProjectException("文件上传出错");
        }

        return json;
    }

    /**
     * The notes string documents the position of each field in the returned list; the handler
     * itself only splits the recognizer's output.
     */
    @ApiOperation(value = "发票识别", notes = "[0]01[1]10增值税电子普通发票04增值税普通发票01增值税专用发票[2]发票代码[3]发票号码[4]合计金额[5]开票日期[6]校验码[7]随机码")
    @GetMapping("resolveInvoice")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson resolveInvoice(String id, String path) {

        String uploadPath = this.uploadPath;
        if (!uploadPath.endsWith("/")) {
            uploadPath += "/";
        }

        // As in download, an id overrides the path argument with the record's stored path.
        if (isNotEmpty(id)) {
            Attachment attachment = attachmentService.get(id);
            if (attachment == null) {
                ExceptionUtils.throwProjectException("文件不存在");
            }
            path = attachment.getPath();
        }

        File file = new File(uploadPath + path);

        // The same existence and containment rule as in download applies before the file is handed
        // to the recognizer.
        if (!file.exists() || !isInUploadPath(file)) {
            ExceptionUtils.throwProjectException("文件不存在");
        }
        String code = InvoiceUtils.resolveInvoice(file);
        // An empty result from InvoiceUtils.resolveInvoice is treated as unrecognized and asks for
        // manual entry.
        if (isEmpty(code)) {
            ExceptionUtils.throwProjectException("不能识别发票代码，请手动输入");
        }
        // The recognizer output is comma-separated, so "a,b,c" becomes ["a","b","c"] in the order
        // described in the notes above.
        String[] codes = code.split(",");


        return apiJson("success", Lists.newArrayList(codes));
    }

    /**
     * 判断文件是否位于上传目录内
     */
    private boolean isInUploadPath(File file) {
        // Both sides are made absolute and normalized, so "." and ".." segments and a relative
        // root compare correctly. Path.startsWith matches whole name elements, so "/data/up" does
        // not contain "/data/upload2/x".
        Path base = Paths.get(uploadPath).toAbsolutePath().normalize();
        return file.toPath().toAbsolutePath().normalize().startsWith(base);
    }

}
