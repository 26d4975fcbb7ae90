/*
 * Provides a list page, paged query and delete for logging audit records. Both data endpoints
 * carry @DbSource(value = "logging"), while the index endpoint only returns a view name.
 */
package net.renrotor.jeee.admin.web;

import net.renrotor.jeee.admin.entity.LoggingAudit;
import net.renrotor.jeee.admin.service.LoggingAuditService;
import net.renrotor.jeee.core.annotation.DbSource;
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
@RequestMapping(value = "admin/loggingAudit")
public class LoggingAuditController extends BaseJeeeController {
    @Autowired
    LoggingAuditService loggingAuditService;

    @RequestMapping("index")
    @RequiresAuthentication
    public String index() {
        return "logging-audit-list";
    }

    /**
     * 分页输出
     *
     * @param loggingAudit
     * @return
     */
    @RequestMapping("page")
    @ResponseBody
    @DbSource(value = "logging")
    @RequiresAuthentication
    public ApiJson page(LoggingAudit loggingAudit) {
        // The non-empty fields of the bound loggingAudit act as filters, with paging taken from
        // the base controller's page().
        Page<LoggingAudit> page = loggingAuditService.findPage(page(), loggingAudit);
        return apiJson(page);
    }

    /**
     * 删除
     *
     * @param ids
     * @return
     */
    @RequestMapping("delete")
    @ResponseBody
    @DbSource(value = "logging")
    @RequiresAuthentication
    public ApiJson delete(String ids) {
        // Rejects a missing or empty ids value before deleting. Otherwise comma-separated ids such
        // as "3,7" are deleted together.
        if (StringUtils.isEmpty(ids)) {
            ExceptionUtils.throwProjectException("ids不能为空");
        }
        loggingAuditService.delete(ids.split(","));
        return apiJson("删除成功");
    }

}
