<#assign var = className?uncap_first>
<#assign path = className?lower_case>
package ${package}.web;

import ${package}.entity.${className};
import ${package}.service.${className}Service;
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
 * ${classDesc}
 */
@Controller
@RequestMapping("${module}/${path}")
public class ${className}Controller extends BaseJeeeController {
    @Autowired
    ${className}Service ${var}Service;

    @RequestMapping("index")
    @RequiresAuthentication
    public String index() {
        return "${path}-list";
    }

    /**
     * 编辑
     *
     * @param id 表id
     */
    @RequestMapping("form")
    @RequiresAuthentication
    public String form(String id) {
        if (!StringUtils.isEmpty(id)) {
            ${className} ${path} = ${var}Service.get(id);
            setAttr("${path}", ${path});
        }
        return "${path}-form";
    }

    @RequestMapping("page")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson page(${className} ${path}) {
        Page<${className}> page = ${var}Service.findPage(page(), ${path});
        return apiJson(page);
    }

    /**
     * 保存
     *
     * @param ${path} 对象
     */
    @RequestMapping("save")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson save(@RequestBody ${className} ${path}) {
        ${var}Service.save(${path});
        return apiJson();
    }

    @RequestMapping("edit")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson edit(String id, String field, String value) {
        ${var}Service.edit(id, field, value);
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
        ${var}Service.delete(ids.split(","));
        return apiJson("删除成功");
    }
}
