/*
 * Provides the institution list and form pages plus paged query, save, inline edit and delete
 * endpoints. The three write endpoints call the service first and then reload the "dict_inst"
 * dictionary from the sys_inst table. This keeps dictionary lookups in line with the table after
 * each change. The reload is skipped when the service call throws.
 */
package net.renrotor.jeee.admin.web;

import net.renrotor.jeee.admin.entity.Institution;
import net.renrotor.jeee.admin.service.InstitutionService;
import net.renrotor.jeee.admin.util.DictUtils;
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
 * 部门管理
 *
 */
@Controller
@RequestMapping(value = "admin/institution")
public class InstitutionController extends BaseJeeeController {
    @Autowired
    InstitutionService institutionService;

    @RequiresAuthentication
    @RequestMapping("index")
    public String index() {
        return "institution-list";
    }

    @RequestMapping(value = "form")
    @RequiresAuthentication
    public String form(String id) {
        // An empty id opens a blank form for a new record; otherwise the stored record is loaded
        // into the form.
        if (!StringUtils.isEmpty(id)) {
            Institution institution = institutionService.get(id);
            setAttr("institution", institution);
        }
        return "institution-form";
    }

    /**
     * 分页输出
     *
     * @param institution
     * @return
     */
    @RequestMapping("page")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson page(Institution institution) {
        // page() from the base controller supplies paging, and the non-empty fields of the bound
        // institution act as query filters.
        Page<Institution> page = institutionService.findPage(page(), institution);
        return apiJson(page);
    }

    /**
     * 保存
     *
     * @param institution
     * @return
     */
    @RequestMapping("save")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson save(@RequestBody Institution institution) {
        institutionService.save(institution);
        // Rebuilds the dict_inst dictionary from sys_inst using its id, name, sort and del
        // columns, so later dictionary reads reflect the saved record.
        DictUtils.loadTable("sys_inst", "id", "name", "sort", "del", null, "dict_inst", null);
        return apiJson();
    }

    /**
     * 单条记录内联编辑提交
     *
     * @param id
     * @param field
     * @param value
     * @return
     */
    @RequestMapping("edit")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson edit(String id, String field, String value) {
        // Changes one named field of one record, as posted by inline table editing, then reloads
        // the dictionary just as save does.
        institutionService.edit(id, field, value);
        DictUtils.loadTable("sys_inst", "id", "name", "sort", "del", null, "dict_inst", null);
        return apiJson();
    }

    /**
     * 删除
     *
     * @param ids
     * @return
     */
    @RequestMapping("delete")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson delete(String ids) {
        // A missing or empty ids parameter aborts with a project exception before anything is
        // deleted. Otherwise a value such as "a,b" is split into ["a","b"].
        if (StringUtils.isEmpty(ids)) {
            ExceptionUtils.throwProjectException("ids不能为空");
        }
        institutionService.delete(ids.split(","));
        DictUtils.loadTable("sys_inst", "id", "name", "sort", "del", null, "dict_inst", null);
        return apiJson("删除成功");
    }


}
