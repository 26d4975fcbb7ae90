/*
 * Web endpoints under admin/exporter that maintain export configurations and their column rows and
 * produce spreadsheets. Page endpoints return view names and set request attributes, and JSON
 * endpoints wrap their results with apiJson. Template downloads build an .xls header row from the
 * columns flagged tpl. exportXls finds the Spring bean whose JeeeTable value matches the
 * configured table and keeps request parameters named after that class's declared fields. It
 * builds a WHERE clause from them, runs the query through ExporterService and streams the
 * resulting file.
 */
package net.renrotor.jeee.admin.web;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.renrotor.jeee.admin.entity.Exporter;
import net.renrotor.jeee.admin.entity.ExporterDetail;
import net.renrotor.jeee.admin.service.ExporterDetailService;
import net.renrotor.jeee.admin.service.ExporterService;
import net.renrotor.jeee.core.annotation.JeeeCol;
import net.renrotor.jeee.core.annotation.JeeeTable;
import net.renrotor.jeee.core.common.ApiJson;
import net.renrotor.jeee.core.common.BaseJeeeController;
import net.renrotor.jeee.core.common.Page;
import net.renrotor.jeee.core.common.SqlHelper;
import net.renrotor.jeee.core.util.ExcelUtils;
import net.renrotor.jeee.core.util.ExceptionUtils;
import net.renrotor.jeee.core.util.Record;
import net.renrotor.jeee.core.util.ServletUtils;
import net.renrotor.jeee.core.util.SpringUtils;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("admin/exporter")
public class ExporterController extends BaseJeeeController {
    @Autowired
    private ExporterService exporterService;
    @Autowired
    private ExporterDetailService exporterDetailService;

    @RequestMapping("index")
    @RequiresAuthentication
    public String index() {
        return "exporter-list";
    }

    @RequestMapping("form")
    public String form(String id) {
        // With no id the form opens blank for a new configuration; with an id, the header row is
        // preloaded without its details.
        if (!StringUtils.isEmpty(id)) {
            Exporter exporter = exporterService.autoGet(id);
            setAttr("exporter", exporter);
        }
        return "exporter-form";
    }

    @RequestMapping("uploadform")
    @RequiresAuthentication
    public String uploadform() {
        return "exporter-upload-form";
    }

    @RequestMapping("detail")
    @RequiresAuthentication
    public String detail(String pid) {
        // Validation types offered to the detail page, each keyed by code with a display label;
        // LinkedHashMap keeps the order in which they are listed.
        Map<String, String> checkMap = new LinkedHashMap<>();
        checkMap.put("num", "整数");
        checkMap.put("money", "金额");
        checkMap.put("email", "邮箱");
        checkMap.put("date", "日期");
        checkMap.put("idnum", "身份证号");
        checkMap.put("mobile", "手机");
        checkMap.put("phone", "电话");
        checkMap.put("chinese", "汉字");
        checkMap.put("url", "URL");
        checkMap.put("postcode", "中国邮编");
        checkMap.put("ipv4", "IPv4地址");

        // Options for automatically derived values, kept in the order listed.
        Map<String, String> autoMap = new LinkedHashMap<>();
        autoMap.put("parentIds", "所有上级ID");
        autoMap.put("isEnd", "是否末级");
        autoMap.put("level", "等级");

        // pid is read again from the request parameters rather than taken from the bound argument.
        setAttr("pid", getPara("pid"));
        setAttr("checkMap", checkMap);
        setAttr("autoMap", autoMap);
        return "exporter-detail-list";
    }

    @RequestMapping("detailList")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson detailList(String pid, String flag) {
        // Returns the configuration's columns ordered by sort.
        List<ExporterDetail> list = exporterDetailService.getByPid(pid);
        return apiJson(list);
    }

    @RequestMapping("page")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson page(Exporter exporter) {
        // Pages through configurations filtered by the bound entity; the Page from page() receives
        // the rows.
        Page<Exporter> page = exporterService.findPage(page(),exporter);
        return apiJson(page);
    }

    @RequestMapping("save")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson save(@RequestBody Exporter importer) {
        exporterService.save(importer);
        return apiJson();
    }

    @RequestMapping("detail/save")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson saveDetail(@RequestBody ExporterDetail importerDetail) {
        exporterDetailService.save(importerDetail);
        return apiJson();
    }

    @RequestMapping("delete")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson delete(String ids) {
        // Blank ids raise a project exception before anything is deleted. Otherwise ids are
        // comma-separated, so "a,b" deletes a and b together with their detail rows.
        if (StringUtils.isEmpty(ids)) {
            ExceptionUtils.throwProjectException("ids不能为空");
        }
        exporterService.delete(ids.split(","));
        return apiJson("删除成功");
    }

    @RequestMapping("detail/delete")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson deleteDetail(String ids) {
        if (StringUtils.isEmpty(ids)) {
            ExceptionUtils.throwProjectException("ids不能为空");
        }
        // Only detail rows are removed here; their parent configuration is left in place.
        exporterDetailService.delete(ids.split(","));
        return apiJson("删除成功");
    }

    @RequestMapping("edit")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson edit(String id, String field, String value) {
        // Updates one field of one detail row through the inherited edit.
        exporterDetailService.edit(id, field, value);
        return apiJson();
    }

    /**
     * 下载模板
     * @param id
     */
    @RequestMapping("downloadTpl")
    @RequiresAuthentication
    public void downloadTpl(String id) {
        if (StringUtils.isEmpty(id)) {
            ExceptionUtils.throwProjectException("id不能为空");
        }
        Exporter importer = exporterService.get(id);
        List<String> names = new ArrayList<>();

        // Only columns flagged tpl become header cells, in sort order, because get loads the
        // details sorted.
        for (ExporterDetail detail : importer.getDetailList()) {
            if (detail.getTpl()) {
                names.add(detail.getName());
            }
        }

        // The sheet is generated under the configuration key, and the download is named after the
        // configuration with a template suffix.
        File xlsFile = ExcelUtils.exportXlsTpl(importer.getKey(), names);
        renderFile(xlsFile, importer.getName() + "-模板.xls");
    }

    /**
     * 下载模板
     * @param key 导出配置关键字key
     */
    @RequestMapping("downloadTplByKey")
    @RequiresAuthentication
    public void downloadTplByKey(String key) {
        if (StringUtils.isEmpty(key)) {
            ExceptionUtils.throwProjectException("关键字不能为空");
        }
        // Works like downloadTpl but looks the configuration up by key, so the first configuration
        // with that key is used.
        Exporter importer = exporterService.getByKey(key);
        List<String> names = new ArrayList<>();

        for (ExporterDetail detail : importer.getDetailList()) {
            if (detail.getTpl()) {
                names.add(detail.getName());
            }
        }

        File xlsFile = ExcelUtils.exportXlsTpl(importer.getKey(), names);
        renderFile(xlsFile, importer.getName() + "-模板.xls");
    }

    @RequestMapping("exportXls")
    @ResponseBody
    @RequiresAuthentication
    public void exportXls(HttpServletResponse response, HttpServletRequest request,String  tag, @RequestParam Map<String,String> params) throws Exception {
        System.currentTimeMillis();
        Exporter exporter = exporterService.getByKey(tag);
        String table=exporter.getTable();
        Class<?> entityClass = null;
        // Scans every bean annotated with JeeeTable; when several declare the same table, the last
        // one visited wins.
        for (Object entity : SpringUtils.getContext().getBeansWithAnnotation(JeeeTable.class).values()) {
            if (table.equals(entity.getClass().getAnnotation(JeeeTable.class).value())) {
                entityClass = entity.getClass();
            }
        }
        Field[] declaredFields = entityClass.getDeclaredFields();
        Map<Field,String> query=new HashMap<>();
        // Only non-empty parameters named after declared fields become filters, so a parameter
        // such as tag is ignored unless the entity has a field with that name.
        for (Field field: declaredFields){
            String name = field.getName();
            if (params.containsKey(name) && !StringUtils.isEmpty(params.get(name))) {
                query.put(field,params.get(name));
            }
        }
        StringBuilder whereString=new StringBuilder();
        if (query.size()>0){
            whereString.append(" where");
            for (Map.Entry<Field,String> entry :query.entrySet()){
                Field field = entry.getKey();
                final JeeeCol annotation = field.getAnnotation(JeeeCol.class);
                // escape quotes so request values cannot break out of the SQL literal
                String value = entry.getValue().replace("\\", "\\\\").replace("'", "''");
                // Fields whose JeeeCol where value is LIKE match by substring, and all others
                // match by equality. Column names come from SqlHelper.toDbName on the field name,
                // wrapped in backticks.
                if (annotation != null && !StringUtils.isEmpty(annotation.where()) && annotation.where().equals("LIKE")){
                    whereString.append(" `"+SqlHelper.toDbName(field.getName())+"` like '%"+value+"%' and");
                }else{
                    whereString.append(" `"+SqlHelper.toDbName(field.getName())+"` = '"+value+"' and");
                }
            }
            // Cuts the text at the last "and": " where `name` = 'x' and" becomes " where `name` =
            // 'x' ", leaving one trailing space.
            whereString.setLength(whereString.lastIndexOf("and"));
        }
        // With no filters, the whole table is selected.
        String sql="select * from "+table+whereString;
        List<Record> records = exporterService.querySql(sql);
        File file = exporterService.exportXls(exporter, records);
        // The generated file is streamed to the client, with the configuration name as the
        // download name.
        ServletUtils.download(request, response, new FileInputStream(file), exporter.getName());
    }
}
