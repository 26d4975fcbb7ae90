/*
 * Provides browsing and deleting of stored logging events. The paged query accepts an optional
 * time range and a special "access" level. A trace page receives an event id, and listByEventId
 * returns that event's exception rows in order. Every data endpoint carries @DbSource(value =
 * "logging").
 */
package net.renrotor.jeee.admin.web;

import java.util.Date;
import java.util.List;

import net.renrotor.jeee.admin.entity.LoggingEvent;
import net.renrotor.jeee.admin.entity.LoggingEventException;
import net.renrotor.jeee.admin.service.LoggingEventExceptionService;
import net.renrotor.jeee.admin.service.LoggingEventService;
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
@RequestMapping(value = "admin/logging")
public class LoggingController extends BaseJeeeController {
    @Autowired
    LoggingEventService loggingEventService;
    @Autowired
    LoggingEventExceptionService  loggingEventExceptionService;

    @RequestMapping("index")
    @RequiresAuthentication
    public String index() {
        return "logging-list";
    }

    @RequestMapping("logging/trace")
    @RequiresAuthentication
    public String trace(String eventId) {
        // Passes the eventId straight to the logging-trace view without loading anything.
        setAttr("eventId", eventId);
        return "logging-trace";
    }

    /**
     * 分页输出
     *
     * @param loggingEvent
     * @return
     */
    @RequestMapping("page")
    @ResponseBody
    @DbSource(value = "logging")
    @RequiresAuthentication
    public ApiJson page(LoggingEvent loggingEvent, Date timestmpBegin, Date timestmpEnd) {
        // "access" is not treated as a level. It is moved into the arg0 filter and the level
        // filter is cleared, so the query matches arg0 = "access" across all levels.
        if("access".equals(loggingEvent.getLevelString())){
            loggingEvent.setArg0("access");
            loggingEvent.setLevelString(null);
        }
        // Both bounds are inclusive and compared as epoch milliseconds via getTime(). Either bound
        // may be omitted to leave that side of the range open.
        if (timestmpBegin != null) {
            loggingEvent.where("GE", "timestmp", timestmpBegin.getTime());
        }
        if (timestmpEnd != null) {
            loggingEvent.where("LE", "timestmp", timestmpEnd.getTime());
        }
        Page<LoggingEvent> page = loggingEventService.findPage(page(), loggingEvent);
        return apiJson(page);
    }

    /**
     * 根据eventId获取错误日志详细堆栈数据
     *
     * @param loggingEventException
     * @return
     */
    @RequestMapping("listByEventId")
    @ResponseBody
    @DbSource(value = "logging")
    @RequiresAuthentication
    public ApiJson listByEventId(LoggingEventException loggingEventException) {
        // Aborts when no eventId is bound, so the query never lists exception rows across all
        // events.
        if(loggingEventException.getEventId() == null){
            ExceptionUtils.throwProjectException("eventId不能为空");
        }
        // Sorts by column i ascending so the rows come back in their stored order.
        loggingEventException.order("i", "asc");
        List<LoggingEventException> list = loggingEventExceptionService.findList(loggingEventException);
        return apiJson(list);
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
        // Rejects a missing or empty ids value. Otherwise each comma-separated event id is passed
        // to the service for deletion.
        if (StringUtils.isEmpty(ids)) {
            ExceptionUtils.throwProjectException("ids不能为空");
        }
        loggingEventService.delete(ids.split(","));
        return apiJson("删除成功");
    }

}
