/*
 * Serves the pages and JSON endpoints for notices: listing, editing and saving announcements, the
 * current user's own notice list, unread and system-prompt queries, marking as read, and choosing
 * who receives a notice. Each endpoint hands off to NotifyService in a single call, except
 * selectSendUser. selectSendUser reads the stored permission rows through NotifyPermissionsService
 * and turns them into three comma-joined id strings for the recipient picker. The picker's choices
 * come back through updateSendUser. Page endpoints return view names, and @ResponseBody endpoints
 * return ApiJson.
 */
package net.renrotor.jeee.admin.web;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.renrotor.jeee.admin.entity.Notify;
import net.renrotor.jeee.admin.entity.NotifyPermissions;
import net.renrotor.jeee.admin.service.NotifyPermissionsService;
import net.renrotor.jeee.admin.service.NotifyService;
import net.renrotor.jeee.admin.util.UserUtils;
import net.renrotor.jeee.core.common.ApiJson;
import net.renrotor.jeee.core.common.BaseJeeeController;
import net.renrotor.jeee.core.common.Page;
import net.renrotor.jeee.core.util.ExceptionUtils;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 消息通知
 *
 */
@Controller
@RequestMapping("admin/notify")
public class NotifyController extends BaseJeeeController {

    @Autowired
    private NotifyService notifyService;
    @Autowired
    private NotifyPermissionsService notifyPermissionsService;


    @RequestMapping("index")
    @RequiresAuthentication
    public String index() {
        return "notify-list";
    }

    @RequestMapping("form")
    @RequiresAuthentication
    public String form(String id) {
        // The notice is loaded only when an id is given, so an empty id opens a blank form for a
        // new notice. The userId attribute from UserUtils.getUser() is set in both cases.
        if (!StringUtils.isEmpty(id)) {
            Notify notify = notifyService.get(id);
            setAttr("notify", notify);
        }
        setAttr("userId", UserUtils.getUser().getId());
        return "notify-form";
    }

    /**
     * 消息通知分页查询
     *
     * @param notify
     * @return
     */
    @RequestMapping("page")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson page(Notify notify) {
        // page() supplies the paging settings from BaseJeeeController, and the notify argument
        // carries the bound request fields used as filters.
        Page<Notify> page = notifyService.findPage(page(), notify);
        return apiJson(page);
    }

    /**
     * 我的消息通知 分页查询
     *
     * @param notify
     * @return
     */
    @RequestMapping("myNotifyPage")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson myNotifyPage(Notify notify) {
        // Only the paging settings are passed to myNotifyPage; the bound notify fields are not
        // used in this query.
        Page<Notify> page = notifyService.myNotifyPage(page());
        return apiJson(page);
    }


    /**
     * 我的消息通知列表页
     *
     * @return
     */
    @RequestMapping("myNotify")
    @RequiresAuthentication
    public String myNotify() {
        return "notify-my-list";
    }

    /**
     * 合同预警列表页
     *
     * @return
     */
    @RequestMapping("contractWarningIndex")
    @RequiresAuthentication
    public String contractWarningIndexCon() {
        return "contract-list";
    }

    /**
     * 按类型获取用户、角色或部门id
     *
     * @return
     */
    private String getUserIds(NotifyPermissions notifyPermissions, String type) {
        // Returns the id field that matches type, but only when that field is non-empty. A null
        // row, an empty field or a type other than "user", "role" or "depart" gives null. For
        // example, a row with only roleId "r1" gives null for "user" and "r1" for "role".
        if (notifyPermissions != null) {
            if ("user".equals(type)) {
                if (!StringUtils.isEmpty(notifyPermissions.getUserId())) {
                    return notifyPermissions.getUserId();
                }
            } else if ("role".equals(type)) {
                if (!StringUtils.isEmpty(notifyPermissions.getRoleId())) {
                    return notifyPermissions.getRoleId();
                }
            } else if ("depart".equals(type)) {
                if (!StringUtils.isEmpty(notifyPermissions.getDepartId())) {
                    return notifyPermissions.getDepartId();
                }
            }
        }
        return null;
    }

    /**
     * 接收通知的人信息。
     *
     * @param notifyId
     * @return
     */
    @RequestMapping("selectSendUser")
    @RequiresAuthentication
    public String selectSendUser(String notifyId) {
        setAttr("notifyId", notifyId);
        List<String> uIds = new ArrayList<>();
        List<String> rIds = new ArrayList<>();
        List<String> dIds = new ArrayList<>();
        //根据notifyId查询权限集合
        NotifyPermissions notifyPermissions = new NotifyPermissions();
        // The query matches permission rows for this notice whose del flag is 0.
        notifyPermissions.setNotifyId(notifyId);
        notifyPermissions.setDel(0);
        List<NotifyPermissions> notifyPermissionList = notifyPermissionsService.findList(notifyPermissions);
        if (notifyPermissionList != null && notifyPermissionList.size() > 0) {
            // Each permission row goes through all three mappings, so each list has one entry per
            // row and is null wherever the row lacks that kind of id.
            uIds = notifyPermissionList.stream().map(notifyPermissions1 -> getUserIds(notifyPermissions1, "user")).collect(Collectors.toList());
            rIds = notifyPermissionList.stream().map(notifyPermissions12 -> getUserIds(notifyPermissions12, "role")).collect(Collectors.toList());
            dIds = notifyPermissionList.stream().map(notifyPermissions13 -> getUserIds(notifyPermissions13, "depart")).collect(Collectors.toList());

            // removeAll drops every occurrence of null and "" from the three lists. This has to
            // happen before getIds, because Guava's Joiner throws on null elements. For example,
            // rows [user u1, role r1, user u2] give uIds [u1, null, u2], which becomes [u1, u2]
            // and then "u1,u2".
            List<String> list2 = new ArrayList<>();
            list2.add(null);
            list2.add("");
            uIds.removeAll(list2);
            rIds.removeAll(list2);
            dIds.removeAll(list2);
        }
        List<String> list2 = new ArrayList<>();
        list2.add(null);

        // The picker page receives three comma-separated strings, one each for users, roles and
        // departments. Each is "" when there are no matching rows.
        setAttr("uIds", getIds(uIds));
        setAttr("rIds", getIds(rIds));
        setAttr("dIds", getIds(dIds));
        return "select-send-user";
    }

    private String getIds(List<String> list) {
        // A null or empty list gives "" instead of joining, so the view never gets null.
        if (list == null || list.size() == 0) {
            return "";
        } else {
            return Joiner.on(",").join(list);
        }
    }

    /**
     * 更新消息通知权限
     *
     * @return
     */
    @RequestMapping("updateSendUser")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson updateSendUser(String notifyId, String userIdsStr, String roleIdsStr, String departIdsStr) {
        // The three id strings are passed to the service unchanged, in the same comma-separated
        // form the picker was given.
        notifyService.updateSendUser(notifyId, userIdsStr, roleIdsStr, departIdsStr);
        return apiJson();
    }

    /**
     * 删除消息通知
     *
     * @return
     */
    @RequestMapping("delete")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson delete(String ids) {
        // An empty or missing ids value is reported through the project exception before any split
        // is attempted.
        if (StringUtils.isEmpty(ids)) {
            ExceptionUtils.throwProjectException("ids不能为空");
        }
        // ids is a comma-separated list, for example "a,b" becomes ["a","b"]. Each element goes to
        // the service as given, with no trimming.
        notifyService.delete(ids.split(","));
        return apiJson("删除成功");
    }

    /**
     * 查询通知公告
     *
     * @return
     */
    @RequestMapping("queryNotifyList")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson queryNotifyList() {
        Notify notify = new Notify();
        // The "tzgg" module type is the one save stamps on notices, so this lists notices created
        // through save.
        notify.setModuleType("tzgg");
        return apiJson(notifyService.queryNotifyList(notify));
    }

    /**
     * 查询未读通知
     *
     * @return
     */
    @RequestMapping("queryNoReadNotify")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson queryNoReadNotify() {
        return apiJson(notifyService.queryNoReadNotify());
    }

    /**
     * 查询通知详情
     *
     * @param id
     * @return
     */
    @RequestMapping("queryInfo")
    @RequiresAuthentication
    public String queryInfo(String id, String isMustRead) {
        // isMustRead is passed through to the detail view unchanged.
        setAttr("notify", notifyService.get(id));
        setAttr("isMustRead", isMustRead);
        return "notify-info";
    }

    /**
     * 保存通知公告
     *
     * @return
     */
    @RequestMapping("save")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson save(@RequestBody Notify notify) {
        // Any module type sent by the client is overwritten, so every notice saved here is stored
        // as "tzgg".
        notify.setModuleType("tzgg");
        notifyService.save(notify);
        return apiJson();
    }

    /**
     * 标记为已读
     *
     * @param notifyId
     * @return
     */
    @RequestMapping("tagHaveRead")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson tagHaveRead(String notifyId) {
        notifyService.tagHaveRead(notifyId);
        return apiJson();
    }

    @RequestMapping("querySystemPrompt")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson querySystemPrompt() {
        Notify notify = new Notify();
        // Same query pattern as queryNotifyList but filtered on module type "xtts" and served by a
        // separate service method.
        notify.setModuleType("xtts");
        List<Notify> notifies = notifyService.querySystemPromptList(notify);
        return apiJson(notifies);
    }
}
