/*
 * Two image endpoints. billQrCode renders a QR code for a bill number straight into the response
 * stream. resolve saves an uploaded picture under a per-day directory of the upload path, runs
 * InvoiceUtils.resolveInvoice on the saved file and returns that result inside ApiJson.
 */
package net.renrotor.jeee.admin.web;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import javax.servlet.http.HttpServletResponse;

import net.renrotor.jeee.admin.service.AttachmentService;
import net.renrotor.jeee.admin.util.InvoiceUtils;
import net.renrotor.jeee.admin.util.QrCodeUtils;
import net.renrotor.jeee.core.common.ApiJson;
import net.renrotor.jeee.core.common.BaseJeeeController;
import net.renrotor.jeee.core.util.DateUtils;
import net.renrotor.jeee.core.util.ExceptionUtils;
import net.renrotor.jeee.core.util.ID;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping("admin/qrcode")
public class QrCodeController extends BaseJeeeController {

    @Value("${jeee.upload-path}")
    private String uploadPath;

    @Autowired
    private AttachmentService attachmentService;

    @RequiresAuthentication
    @RequestMapping("billCode")
    public void billQrCode(String code, HttpServletResponse resp) throws IOException {
        // An empty code still produces a QR image, with the error text encoded in it, rather than
        // an HTTP error status.
        if (StringUtils.isEmpty(code)) {
            QrCodeUtils.printBillQrCodeToServlet("ERROR:code不能为空", resp.getOutputStream());
            return;
        }
        // The encoded text is the "单据号:" label, the code and a CRLF.
        QrCodeUtils.printBillQrCodeToServlet("单据号:" + code + "\r\n", resp.getOutputStream());
    }

    @RequestMapping(value = "resolve", method = RequestMethod.POST)
    @ResponseBody
    @RequiresAuthentication
    public ApiJson resolve(@RequestParam("file") MultipartFile file) throws Exception {
        if (file.isEmpty()) ExceptionUtils.throwProjectException("文件上传出错");

        String data = null;
        String path = uploadPath;
        // The extension is taken from the last dot of the original name and lowercased, so
        // "Scan.PNG" yields ".png" and passes the check below.
        String extension = file.getOriginalFilename().substring(file.getOriginalFilename().lastIndexOf(".")).toLowerCase();
        // Only .png, .jpg, .jpeg, .gif and .img are saved and parsed. Any other extension goes to
        // the project exception, and data stays null.
        if (!".png".equals(extension) && !".jpg".equals(extension) && !".jpeg".equals(extension) && !".gif".equals(extension) && !".img".equals(extension)) {
            ExceptionUtils.throwProjectException("图片类型有误");
        } else {
            // The pattern "yyyy/MM/dd/" makes a nested year/month/day path, so files uploaded on
            // the same day share one directory.
            String path2 = DateUtils.parseDate(new Date(), "yyyy/MM/dd/");
            path = attachmentService.createAttachmentDir(path, path2);
            // The stored name is the 16 characters at positions 8 to 23 of ID.UUID()'s string,
            // plus the lowercased extension.
            String filename = ID.UUID().substring(8, 24) + extension;
            File imgFile = new File(path + File.separator + filename);
            file.transferTo(imgFile);
            // The two 1 arguments are passed to resolveInvoice as given, and its returned string
            // becomes the data of the response.
            data = InvoiceUtils.resolveInvoice(imgFile.getAbsoluteFile(), 1, 1);
        }

        return apiJson("success", data);
    }
}
