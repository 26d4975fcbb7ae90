/*
 * Admin endpoints for Backup records managed by BackupService, each one guarded by
 * @RequiresAuthentication. They cover a list view, a paged query, deletion by comma-separated ids,
 * creating a new backup and downloading a backup's file. For a download, the record's path is used
 * exactly as stored, with no root directory joined to it and no containment check.
 */
package net.renrotor.jeee.admin.web;

import java.io.File;
import java.io.FileNotFoundException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.renrotor.jeee.admin.entity.Backup;
import net.renrotor.jeee.admin.service.BackupService;
import net.renrotor.jeee.core.common.ApiJson;
import net.renrotor.jeee.core.common.BaseJeeeController;
import net.renrotor.jeee.core.common.Page;
import net.renrotor.jeee.core.util.ExceptionUtils;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("admin/backup")
public class BackupController extends BaseJeeeController {
    @Autowired
    BackupService backupService;

    @RequestMapping("index")
    @RequiresAuthentication
    public String index() {
        return "backup-list";
    }

    /**
     * 分页
     */
    @RequestMapping("page")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson page(Backup backup) {
        // The base controller's page() parameters are combined with the filter fields bound into
        // backup.
        Page<Backup> page = backupService.findPage(page(), backup);
        return apiJson(page);
    }


    /**
     * 删除
     *
     * @param ids 备份id
     */
    @RequestMapping("delete")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson delete(String ids) {
        if (StringUtils.isEmpty(ids)) {
            ExceptionUtils.throwProjectException("ids不能为空");
        }
        // A comma-separated id list is split into an array for the service, for example "a,b"
        // becomes ["a","b"]. An empty value is rejected first.
        backupService.delete(ids.split(","));
        return apiJson("删除成功");
    }

    /**
     * 新建备份
     */
    @RequestMapping("newbackup")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson newbackup() throws Exception {
        // Any exception from createBackup propagates out of this method, so "创建完成" is returned
        // only after the backup call completes.
        backupService.createBackup();
        return apiJson("创建完成");
    }

    /**
     * 下载备份
     *
     * @param id 备份id
     */
    @RequestMapping("download")
    @RequiresAuthentication
    public void download(String id, HttpServletRequest request, HttpServletResponse response) throws FileNotFoundException {
        Backup back = backupService.get(id);
        if (back == null) {
            ExceptionUtils.throwProjectException("备份不存在");
            return;
        }
        // Backup.getPath is used directly as a filesystem path, either absolute or relative to the
        // process's working directory.
        File file = new File(back.getPath());
        if (file.exists()) {
            // No display name is passed here, unlike attachment download.
            renderFile(file);
        } else {
            ExceptionUtils.throwProjectException("文件不存在");
        }
    }

}
