/*
 * Admin endpoints for BussContrast records, plus a tree of workflow processes. index and form
 * return view names, and form first puts the record loaded by id into the model. page, edit,
 * delete and save each hand off to BussContrastService and wrap the result in ApiJson. treeData
 * builds a flat node list in which process-type dictionary entries are parents and deployed
 * processes are their children.
 */
package net.renrotor.jeee.workflow.web;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.renrotor.jeee.admin.util.DictUtils;
import net.renrotor.jeee.core.common.ApiJson;
import net.renrotor.jeee.core.common.BaseJeeeController;
import net.renrotor.jeee.core.common.Page;
import net.renrotor.jeee.core.util.ExceptionUtils;
import net.renrotor.jeee.workflow.entity.BussContrast;
import net.renrotor.jeee.workflow.service.BussContrastService;
import net.renrotor.jeee.workflow.service.ProcessService;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 审批业务关联
 */
@Controller
@RequestMapping("admin/process/contrast")
public class BussContrastController extends BaseJeeeController {
    @Autowired
    BussContrastService bussContrastService;
    @Autowired
    ProcessService processService;

    @RequestMapping("index")
    public String index() {
        return "contrast-list";
    }

    @RequestMapping("form")
    public String form(String id) {
        BussContrast contrast = bussContrastService.get(id);
        setAttr("contrast", contrast);
        return "contrast-form";
    }

    @RequestMapping("page")
    @ResponseBody
    public ApiJson page(BussContrast contrast) {
        Page<BussContrast> page = bussContrastService.findPage(page(), contrast);
        return apiJson(page);
    }

    @RequestMapping("edit")
    @ResponseBody
    public ApiJson edit(String id, String field, String value) {
        // Changes one field of one record; field and value are passed to the service as received.
        bussContrastService.edit(id, field, value);
        return apiJson();
    }

    @RequestMapping("delete")
    @ResponseBody
    public ApiJson delete(String ids) {
        // Empty ids are rejected; otherwise the comma-separated list is split, so "a,b" deletes
        // two records.
        if (StringUtils.isEmpty(ids)) {
            ExceptionUtils.throwProjectException("ids不能为空");
        }
        bussContrastService.delete(ids.split(","));

        return apiJson("删除成功");
    }

    @RequestMapping("save")
    @ResponseBody
    public ApiJson save(@RequestBody BussContrast contrast) {
        // The record arrives as a JSON request body, unlike the other endpoints here, which bind
        // request parameters.
        bussContrastService.save(contrast);
        return apiJson("保存成功");
    }


    @RequiresAuthentication
    @RequestMapping("treeData")
    @ResponseBody
    public ApiJson treeData() {

        List<Map<String, Object>> tree = new ArrayList<>();

        // Only processes that are deployed and not marked old are listed.
        net.renrotor.jeee.workflow.entity.Process process = new net.renrotor.jeee.workflow.entity.Process();
        process.setDeploy(true);
        process.setOld(false);
        List<net.renrotor.jeee.workflow.entity.Process> list = processService.findList(process);

        // Each entry of the dict_activiti_type dictionary becomes a root with pId "0" and _type 1;
        // a null dictionary gives no roots, yet the processes are still added.
        Map<String, String> types = DictUtils.getDictOptions("dict_activiti_type");
        if (types != null) {
            for (Map.Entry<String, String> entry : types.entrySet()) {
                Map<String, Object> map = new HashMap<>();
                map.put("id", entry.getKey());
                map.put("name", entry.getValue());
                map.put("pId", "0");
                map.put("open", true);
                map.put("_type", 1);
                tree.add(map);
            }
        }

        for (net.renrotor.jeee.workflow.entity.Process p : list) {
            Map<String, Object> map = new HashMap<>();
            map.put("id", p.getKey());
            map.put("name", p.getName());
            // pId is the process type, linking the process to the root whose id is that type code;
            // _type 0 tells process nodes apart from type nodes.
            map.put("pId", p.getType());
            map.put("open", true);
            map.put("_type", 0);
            tree.add(map);
        }
        return apiJson(tree);
    }

}
