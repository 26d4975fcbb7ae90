/*
 * Admin CRUD for Constant entries through ConstantService. It provides list and form views, a
 * paged query, save, single-field edit and delete. Keys must be unique: save consults isExist
 * before storing. After a single-field edit, ConstUtils.loadConst reloads the constants, and the
 * paged query always forces hide to 0.
 */
package net.renrotor.jeee.admin.web;

import net.renrotor.jeee.admin.entity.Constant;
import net.renrotor.jeee.admin.service.ConstantService;
import net.renrotor.jeee.admin.util.ConstUtils;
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
@RequestMapping("admin/constant")
public class ConstantController extends BaseJeeeController {
    @Autowired
    ConstantService constantService;

    /**
     * 常量首页
     */
    @RequestMapping("index")
    @RequiresAuthentication
    public String index() {
        return "constant-list";
    }

    /**
     * 常量编辑
     */
    @RequestMapping("form")
    @RequiresAuthentication
    public String form(String id) {
        // Without an id the form renders with no constant attribute, which gives the blank create
        // form.
        if (!StringUtils.isEmpty(id)) {
            Constant constant = constantService.get(id);
            setAttr("constant", constant);
        }
        return "constant-form";
    }

    /**
     * 常量分页
     */
    @RequestMapping("page")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson page(Constant constant) {
        // Any hide value bound from the request is overwritten with 0 before the query.
        constant.setHide(0);
        Page<Constant> page = constantService.findPage(page(), constant);
        return apiJson(page);
    }

    /**
     * 保存常量
     */
    @RequestMapping("save")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson save(@RequestBody Constant constant) {
        // Both the key and the current id go to isExist; a true result stops the save, naming the
        // key in the message.
        if (constantService.isExist(constant.getKey(), constant.getId())) {
            ExceptionUtils.throwProjectException("标识[" + constant.getKey() + "]已经存在");
        }

        // Unlike edit, neither save nor delete calls ConstUtils.loadConst.
        constantService.save(constant);
        return apiJson();
    }

    /**
     * 编辑常量
     *
     * @param id    常量id
     * @param field 字段名称
     * @param value 字段值
     */
    @RequestMapping("edit")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson edit(String id, String field, String value) {
        // Generic single-field update; id, field and value are passed to the service unchanged.
        constantService.edit(id, field, value);
        // Reload runs after the update, so the reloaded constants include the new value.
        ConstUtils.loadConst();//重新加载常量
        return apiJson();
    }

    /**
     * 删除常量
     *
     * @param ids 常量id
     */
    @RequestMapping("delete")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson delete(String ids) {
        if (StringUtils.isEmpty(ids)) {
            ExceptionUtils.throwProjectException("ids不能为空");
        }
        // The comma-separated ids are split into an array, for example "a,b" becomes ["a","b"]; an
        // empty value is rejected first.
        constantService.delete(ids.split(","));
        return apiJson("删除成功");
    }

}
