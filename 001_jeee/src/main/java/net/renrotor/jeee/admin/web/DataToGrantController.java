/*
 * Admin CRUD for DataToGrant records through DataToGrantService, with a list view, form, paged
 * query, save, single-field edit and delete. The paged query is scoped by the current user: unless
 * their id is "1", results are filtered by createBy equal to that user's id. All other handlers
 * pass their input to the service unchanged.
 */
package net.renrotor.jeee.admin.web;

import net.renrotor.jeee.admin.entity.DataToGrant;
import net.renrotor.jeee.admin.entity.User;
import net.renrotor.jeee.admin.service.DataToGrantService;
import net.renrotor.jeee.admin.service.UserService;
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

@Controller
@RequestMapping("admin/datatogrant")
public class DataToGrantController extends BaseJeeeController {
    @Autowired
    DataToGrantService dataToGrantService;
    @Autowired
    UserService userService;

    @RequestMapping("index")
    @RequiresAuthentication
    public String index() {
        return "datatogrant-list";
    }

    /**
     * 编辑
     *
     * @param id 表id
     */
    @RequestMapping("form")
    @RequiresAuthentication
    public String form(String id) {
        // Without an id the form renders with no datatogrant attribute, which gives the blank
        // create form.
        if (!StringUtils.isEmpty(id)) {
            DataToGrant datatogrant = dataToGrantService.get(id);
            setAttr("datatogrant", datatogrant);
        }
        return "datatogrant-form";
    }

    @RequestMapping("page")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson page(DataToGrant datatogrant) {
        //只显示管理员自己添加进来的规则状态
        User user = UserUtils.getUser();
        // Only the user whose id is "1" sees every record. For any other user, createBy is
        // overwritten with their own id, replacing any value bound from the request.
        if (!user.getId().equals("1")) {
            datatogrant.setCreateBy(user.getId());
        }
        Page<DataToGrant> page = dataToGrantService.findPage(page(), datatogrant);
        return apiJson(page);
    }

    /**
     * 保存
     *
     * @param datatogrant 对象
     */
    @RequestMapping("save")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson save(@RequestBody DataToGrant datatogrant) {
        // The record is read from the JSON body and saved with no validation here.
        dataToGrantService.save(datatogrant);
        return apiJson();
    }

    @RequestMapping("edit")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson edit(String id, String field, String value) {
        // Generic single-field update; id, field and value are passed to the service unchanged.
        dataToGrantService.edit(id, field, value);
        return apiJson();
    }

    /**
     * 删除
     *
     * @param ids 表id
     */
    @RequestMapping("delete")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson delete(String ids) {
        if (StringUtils.isEmpty(ids)) {
            ExceptionUtils.throwProjectException("ids不能为空");
        }
        // The comma-separated ids are split, so "a,b" becomes ["a","b"]; an empty value is
        // rejected first.
        dataToGrantService.delete(ids.split(","));
        return apiJson("删除成功");
    }
}
