/*
 * Writes audit records of user actions when the logging.audit constant is switched on. log fills a
 * LoggingAudit from the current user and the current HTTP request, then saves it with the thread's
 * data source set to logging. The typed wrappers only fix the type string.
 */
package net.renrotor.jeee.admin.util;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import net.renrotor.jeee.admin.entity.LoggingAudit;
import net.renrotor.jeee.admin.service.LoggingAuditService;
import net.renrotor.jeee.core.common.DynamicDataSource;
import net.renrotor.jeee.core.util.SpringUtils;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 安全日志记录工具
 *
 */
public class LoggingAuditUtils {
    static LoggingAuditService loggingAuditService = SpringUtils.getBean(LoggingAuditService.class);
    public static String
            TYPE_VIEW = "view",
            TYPE_LIST = "list",
            TYPE_ADD = "add",
            TYPE_EDIT = "edit",
            TYPE_DEL = "del";

    /**
     * Works only on a thread bound to a servlet request; elsewhere the attributes are null and
     * this throws NullPointerException.
     */
    private static HttpServletRequest getRequest() {
        ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        return servletRequestAttributes.getRequest();
    }

    /**
     * 记录安全日志
     *
     * @param type   操作类型
     * @param module 模块
     * @param menu   菜单
     * @param desc   内容
     */
    public static void log(String type, String module, String menu, String desc) {
        // Defaults to "0" when the constant is unset, so auditing stays off unless the constant
        // holds some other value.
        if (ConstUtils.getValue("logging.audit", "0").equals("0")) {
            return;
        }
        LoggingAudit log = new LoggingAudit();

        log.setUsername(UserUtils.getUser().getUsername());
        log.setRealname(UserUtils.getUser().getRealname());
        log.setDepartId(UserUtils.getUser().getDepartId());
        log.setType(type);
        // The remote address is that of the direct peer, and the request URL excludes the query
        // string.
        log.setIp(getRequest().getRemoteAddr());
        log.setUri(getRequest().getRequestURL().toString());
        log.setDate(new Date());
        log.setModule(module);
        log.setMenu(menu);
        log.setDesc(desc);

        // The save below uses the logging data source; the thread switches back afterwards.
        DynamicDataSource.setDb("logging");
        // The finally clears the data source choice even when save throws, so later queries on
        // this thread do not go to the logging database.
        try {
            loggingAuditService.save(log);
        } finally {
            DynamicDataSource.clearDb();
        }
    }


   public static void logView(String module, String menu, String desc){
        log(TYPE_VIEW,module,menu,desc);
    }
    /*列表操作日志*/
    public static void logList(String module, String menu, String desc){
        log(TYPE_LIST,module,menu,desc);
    }
    /*新增操作日志*/
    public static void logAdd(String module, String menu, String desc){
        log(TYPE_ADD,module,menu,desc);
    }
    /*编辑操作日志*/
    public static void logEdit(String module, String menu, String desc){
        log(TYPE_EDIT,module,menu,desc);
    }
    /*删除操作日志*/
    public static void logDel(String module, String menu, String desc){
        log(TYPE_DEL,module,menu,desc);
    }

}
