/*
 * Admin CRUD for DataPermission rules through DataPermissionService, all guarded by
 * @RequiresAuthentication. The form handler differs from the rest: when no record exists for the
 * id, it supplies a new rule prefilled with default column names. Paging, field edit, delete and
 * save are passed to the service without extra checks.
 */
package net.renrotor.jeee.admin.web;

import net.renrotor.jeee.admin.entity.DataPermission;
import net.renrotor.jeee.admin.service.DataPermissionService;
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
@RequestMapping("admin/datapermission")
public class DataPermissionController extends BaseJeeeController {
    @Autowired
    DataPermissionService dataPermissionService;

    @RequestMapping("index")
    @RequiresAuthentication
    public String index() {
        return "datapermission-list";
    }

    /**
     * 编辑
     *
     * @param id 表id
     */
    @RequestMapping("form")
    @RequiresAuthentication
    public String form(String id) {
        // get is called even for a null or empty id, and a null result falls through to a fresh
        // object instead of an error.
        DataPermission permission = dataPermissionService.get(id);
        if (permission == null) {
            permission = new DataPermission();
            // Default column names for a new rule are depart_id for the department, inst_id for
            // the institution and create_id for the user.
            permission.setFieldDepartId("depart_id");
            permission.setFieldInstId("inst_id");
            permission.setFieldUserId("create_id");
        }
        setAttr("permission", permission);

        return "datapermission-form";
    }

    /**
     * 分页查询
     *
     * @param dataPermission 对象
     */
    @RequestMapping("page")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson page(DataPermission dataPermission) {
        // The base controller's page() parameters are combined with the filter fields bound into
        // dataPermission.
        Page<DataPermission> page = dataPermissionService.findPage(page(), dataPermission);
        return apiJson(page);
    }

    /**
     * 编辑字段
     *
     * @param id    表id
     * @param field 字段名
     * @param value 字段值
     */
    @RequestMapping("edit")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson edit(String id, String field, String value) {
        // Generic single-field update; id, field and value are passed to the service unchanged.
        dataPermissionService.edit(id, field, value);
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
        // rejected before the split.
        dataPermissionService.delete(ids.split(","));
        return apiJson("删除成功");
    }

    /**
     * 保存
     *
     * @param dataPermission 对象
     */
    @RequestMapping("save")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson save(@RequestBody DataPermission dataPermission) {
        // The rule is read from the JSON body and saved as sent, with no duplicate check unlike
        // the constants' save.
        dataPermissionService.save(dataPermission);
        return apiJson("保存成功");
    }

}
