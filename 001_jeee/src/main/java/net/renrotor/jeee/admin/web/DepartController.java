/*
 * Serves the department admin pages and their JSON data: list, form, tree, Excel import and
 * export, and edits. Every write reloads the "dict_depart" dictionary from sys_depart, so lookups
 * by id show the change. When page or export gets a name filter, it widens the matches. It adds
 * every department whose code starts with a match's code, and every ancestor found by following
 * pid up to "0". For that, each request reloads the shared fields all and departs, which
 * getStartingWithCode and getAllSuperior read. Tree endpoints reset each parent id not in the
 * result to "0", so a filtered list still shows as a rooted tree.
 */
package net.renrotor.jeee.admin.web;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.renrotor.jeee.admin.entity.Depart;
import net.renrotor.jeee.admin.entity.UserDepart;
import net.renrotor.jeee.admin.service.DepartService;
import net.renrotor.jeee.admin.service.InstitutionService;
import net.renrotor.jeee.admin.service.UserDepartService;
import net.renrotor.jeee.admin.util.ConstUtils;
import net.renrotor.jeee.admin.util.DictUtils;
import net.renrotor.jeee.core.common.ApiJson;
import net.renrotor.jeee.core.common.BaseJeeeController;
import net.renrotor.jeee.core.util.Db;
import net.renrotor.jeee.core.util.ExcelUtils;
import net.renrotor.jeee.core.util.ExceptionUtils;
import net.renrotor.jeee.core.util.JsonUtils;
import net.renrotor.jeee.core.util.RedisUtils;
import net.renrotor.jeee.core.util.ServletUtils;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * 功 能：部门管理
 */
@Controller
@RequestMapping("admin/depart")
public class DepartController extends BaseJeeeController {
    @Autowired
    DepartService departService;
    @Autowired
    UserDepartService userDepartService;

    @Autowired
    private InstitutionService institutionService;
    /**
     * Full department list that getAllSuperior and getStartingWithCode search. page and export
     * reload it before calling either helper.
     */
    private List<Depart> all;
    /**
     * 列表
     */
    @RequestMapping("index")
    @RequiresAuthentication
    public String index(){
        // Institution choices are sent as a JSON string for the page script. instControl falls
        // back to "0" when the constant is empty.
        setAttr("instList",JsonUtils.toJson(institutionService.getInstitution(getRequest())));
        setAttr("instControl", StringUtils.isEmpty(ConstUtils.getValue("instControl"))?"0":ConstUtils.getValue("instControl"));
        return "depart-list";
    }

    /**
     * 选择部门页面
     * @return
     */
    @RequestMapping("selectDepart")
    @RequiresAuthentication
    public String selectDepart(String selectId) {
    	// The selectId parameter is replaced by the value that addSelectId stored under
    	// "dict_depart_selectId". The key is deleted right after, so a second visit without a new
    	// addSelectId gets no stored selection.
    	selectId = RedisUtils.getInstance().get("dict_depart_selectId", "selectId");
    	setAttr("selectId", selectId);
    	RedisUtils.getInstance().del("dict_depart_selectId");// 删除缓存中的selectId
        return "depart-select-list";
    }
    
    @RequestMapping("addSelectId")
    @ResponseBody
    @RequiresAuthentication
    public void addSelectId(String selectId) {
        RedisUtils.getInstance().set("dict_depart_selectId", selectId);
    }
    
    /**
     * 表单
     */
    @RequestMapping("form")
    @RequiresAuthentication
    public String form(String id,String pid){
        // Starts from a blank Depart, so the view always has a depart object. An id that matches
        // no row also falls back to a blank one.
        Depart depart=new Depart();
        if (!StringUtils.isEmpty(id)) {
            depart=departService.get(id);
            if(depart==null){
                depart=new Depart();
            }
            setAttr("depart",depart);
            // When editing, an explicit pid wins; otherwise the parent comes from the record
            // itself.
            if(StringUtils.isEmpty(pid)){
                pid=depart.getPid();
            }
        }

        Depart pdepart=null;
        if(!StringUtils.isEmpty(pid)){
            pdepart=departService.get(pid);
            // A new child is prefilled with its parent's code, so the user only extends it. For
            // example, parent code "01" gives a starting code of "01", to be edited to something
            // like "0103".
            if(pdepart!=null && StringUtils.isEmpty(depart.getCode())){
                depart.setCode(pdepart.getCode());
                setAttr("depart",depart);
            }
        }
        // With no parent, the form shows a root placeholder with id "0" and name "-". That matches
        // the "0" pid that the tree endpoints and getAllSuperior treat as the top.
        if(pdepart==null || StringUtils.isEmpty(pid)){
            pdepart=new Depart();
            pdepart.setId("0");
            pdepart.setName("-");
        }

        setAttr("instList",JsonUtils.toJson(institutionService.getInstitution(getRequest())));
        setAttr("instControl", StringUtils.isEmpty(ConstUtils.getValue("instControl"))?"0":ConstUtils.getValue("instControl"));
        setAttr("pdepart",pdepart);

        return "depart-form";
    }

    /**
     * 导入页面
     * @return
     */
    @RequestMapping("importPage")
    @RequiresAuthentication
    public String importPage(){
        setAttr("importUrl","admin/depart/importXls");
        setAttr("downloadUrl","admin/depart/exportTemplate");
        return "common/common-import";
    }

    /**
     * 数据
     */
    @RequestMapping("page")
    @RequiresAuthentication
    @ResponseBody
    public ApiJson page(Depart depart , String isDepartListFtl , String selectId){
        depart.order("sort","asc");
//        判断是否为列表页面
    	if(!"yes".equals(isDepartListFtl)){
    		// The status filter is forced to 0 unless the request comes from the list page, marked
    		// isDepartListFtl="yes". Selector pages therefore only see departments with status 0.
    		depart.setDepartStatus(0);
    	}
        List<Depart> list = departService.findList(depart);
        if(!StringUtils.isEmpty(selectId)){
            for (Depart d : list) {
                // This is a text-contains test on the whole selectId string. A comma-joined
                // "a1,b2" marks the departments with ids a1 and b2.
                if (selectId.contains(d.getId())) {
                    d.setChecked(true);
                }
            }
        }
		
        //查询
        if(depart.getName() != null && !"".equals(depart.getName())){
            // departs must be emptied and all reloaded before the loop, because getAllSuperior
            // appends to the field and searches all. The list gathered so far is handed back on
            // each iteration.
            departs = new ArrayList<Depart>();
            all = departService.findAll();
            // The HashSet drops repeats by Depart's equals/hashCode. It also drops the sort order
            // requested above, so the widened result comes back unordered.
            Set<Depart> toHeavyList =new HashSet<Depart>();
            for (Depart dep : list) {
				// Collects the department and, by code prefix, those under it. Code "01" brings in
				// "01", "0101" and "0102".
				List<Depart> departs2 = getStartingWithCode(dep.getCode());
				toHeavyList.addAll(departs2);
                List<Depart> allSuperior = getAllSuperior(dep.getPid());
                toHeavyList.addAll(allSuperior);
			}
            toHeavyList.addAll(list);
            ArrayList<Depart> departs3 = new ArrayList<>();
            departs3.addAll(toHeavyList);
            return apiJson(departs3);
        }
        return apiJson(list);
    }
    
    /**
     * 导出
     * @param depart
     * @param request
     * @param response
     * @throws FileNotFoundException
     */
    @RequestMapping("export")
    @ResponseBody
    @RequiresAuthentication
    public void export(Depart depart , String isDepartListFtl , String selectId, HttpServletRequest request, HttpServletResponse response) throws FileNotFoundException {
        // Builds the same list as page, then writes it to an .xls file with six columns. The
        // column titles line up by position with the field names.
        depart.order("sort","asc");
        
//        判断是否为列表页面
    	if(!"yes".equals(isDepartListFtl)){
    		depart.setDepartStatus(0);
    	}
        List<Depart> list = departService.findList(depart);
        if(!StringUtils.isEmpty(selectId)){
            for (Depart d : list) {
                if (selectId.contains(d.getId())) {
                    d.setChecked(true);
                }
            }
        }
        List<Depart> exportList = null;  
        //查询
        if(depart.getName() != null && !"".equals(depart.getName())){
            // Same widening as in page: reset departs, reload all, and merge prefix matches,
            // ancestors and direct hits through a set.
            departs = new ArrayList<Depart>();
            all = departService.findAll();
            Set<Depart> toHeavyList =new HashSet<Depart>();
            for (Depart dep : list) {
				List<Depart> departs2 = getStartingWithCode(dep.getCode());
				toHeavyList.addAll(departs2);
                List<Depart> allSuperior = getAllSuperior(dep.getPid());
                toHeavyList.addAll(allSuperior);
			}
            toHeavyList.addAll(list);
            ArrayList<Depart> departs3 = new ArrayList<>();
            departs3.addAll(toHeavyList);
            exportList = departs3;
        }else{
        	exportList = list;
        }
        File xlsFile = ExcelUtils.exportXls("部门档案", Lists.newArrayList("部门编码", "部门名称", "科室属性", "科室状态", "科室级别", "财务部门名称"),
                Lists.newArrayList("code", "name", "type", "departStatus", "level", "financialDepartName"), exportList, null);
        // The workbook is streamed to the client as 部门档案.xls.
        ServletUtils.download(request, response, new FileInputStream(xlsFile), "部门档案.xls");
    }
    /**
     * Output list for getAllSuperior, shared across its recursive calls. Each request must clear
     * it before the first call.
     */
    private List<Depart> departs = new ArrayList<>();
    
    /**
     * Walks up the parent chain through the all list and appends each ancestor to departs. For
     * example, pid p1 whose parent is p0, whose parent is "0", appends p1 and then p0. The break
     * stops after the first id match, once the chain reaches "0" or the recursion returns.
     */
    public List<Depart> getAllSuperior(String pid) {
        for (Depart depart : all) {
            if (pid.equals(depart.getId())) {
            	departs.add(depart);
				if ("0".equals(depart.getPid())) {
					break;
				}else {
					getAllSuperior(depart.getPid());
					break;
				}
            }
        }
		return departs;
    }

    /**
     * 查询以参数为开头的单位
     *
     * @param code
     * @return
     */
    public List<Depart> getStartingWithCode(String code) {
    	// This local list hides the departs field, so prefix results never mix with the ancestor
    	// chain.
    	ArrayList<Depart> departs = new ArrayList<>();
        for (Depart depart : all) {
            // Prefix matching on codes. A department's own code starts with itself, so the
            // department is always part of its own result.
            if (depart.getCode().startsWith(code)) {
            	departs.add(depart);
            }
        }
        return departs;
    }
    /**
     * 保存或是修改数据
     */
    @RequestMapping("save")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson save(@RequestBody Depart depart){
        Depart entity=new Depart();
        // Looks up existing departments with the same code. Only the first hit is compared.
        entity.where("EQ","code",depart.getCode());
        List<Depart> list=departService.findList(entity);
        // Rejects the save when that hit belongs to a different id. For a new department with no
        // id, any existing row with the same code causes the rejection.
        if(list!=null && list.size()>0 && !list.get(0).getId().equals(depart.getId())){
            ExceptionUtils.throwProjectException("编号"+depart.getCode()+"在系统中已存在");
        }
        departService.save(depart);
        //修改缓存中的数据
        DictUtils.loadTable("sys_depart","id","name","sort","del", null,"dict_depart",null);
        return apiJson();
    }

    /**
     * 导出模板
     * @param entity
     * @param ids
     * @param request
     * @param response
     * @throws FileNotFoundException
     */
    @RequestMapping("exportTemplate")
    @ResponseBody
    @RequiresAuthentication
    public void exportTemplate(Depart entity, String ids, HttpServletRequest request, HttpServletResponse response) throws FileNotFoundException {
        List<String> names = Lists.newArrayList("部门编码*", "部门名称*","上级部门编码","上级部门名称", "所属机构*" ,"科室属性*" , "预算部门编码" , "预算部门" , "科室状态*" , "科室级别*" ,"财务部门名称");
        // Eleven fields line up by position with the eleven titles. An empty string marks a column
        // with no bound field, and the empty data list leaves only the header row.
        List<String> fields = Lists.newArrayList("code", "name", "pid", "", "","type","","","","","");
        File xlsFile = ExcelUtils.exportXls("部门档案", names, fields, new ArrayList<>(),null);
        ServletUtils.download(request, response, new FileInputStream(xlsFile), "部门档案.xls");
    }

    /**
     * 导入上传
     */
    @RequestMapping(value = "/importXls")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson upload(HttpServletRequest request, @RequestParam("file") MultipartFile file) throws Exception {
        ApiJson json = new ApiJson();
        // The message from importList becomes the response message. The cache is reloaded
        // afterwards, so imported rows are visible in lookups.
        json.setMsg(departService.importList(file));
        //修改缓存中的数据
        DictUtils.loadTable("sys_depart","id","name","sort","del", null,"dict_depart",null);
        return json;
    }
    
    @RequestMapping("edit")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson edit(String id, String field, String value){
        // Changes one field of one department. The cache reload that follows keeps the dictionary
        // in step.
        departService.edit(id, field, value);
        //修改缓存中的数据
        DictUtils.loadTable("sys_depart","id","name","sort","del", null,"dict_depart",null);
        return apiJson();
    }

    /**
     * 删除多个数据
     */
    @RequestMapping("delete")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson delete(String ids){
        if (StringUtils.isEmpty(ids)) {
            ExceptionUtils.throwProjectException("ids不能为空");
        }
        // ids is a comma-separated list. Empty input is rejected above, before any delete runs.
        departService.delete(ids.split(","));
        //修改缓存中的数据
        DictUtils.loadTable("sys_depart","id","name","sort","del", null,"dict_depart",null);
        return apiJson("删除成功");
    }

    @RequestMapping(value = "treeData")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson treeData(Depart data, String extId) {
        // A null extId becomes "", so the equals test below never fails on null. The department
        // whose id equals extId is left out of the tree.
        extId = extId == null ? "" : extId;
        List<Map<String, String>> datas = new ArrayList<>();
        data.order("sort","asc");
        List<Depart> list = departService.findList(data);

        // Ids in the result, used to check whether a node's parent is present.
        List<String> ids = new ArrayList<>();
        for (Depart m : list) {
            ids.add(m.getId());
        }

        for (Depart m : list) {
            if (!extId.equals(m.getId())) {
                Map<String, String> map = new HashMap<>();
                map.put("id", m.getId());
                map.put("name", m.getName());
                map.put("pId", m.getPid());
                map.put("code",m.getCode());
                // A parent not in the result is replaced by "0", so the node shows at the top
                // level instead of being orphaned.
                if (ids.contains(m.getPid())) {
                    map.put("pId", m.getPid());
                } else {
                    map.put("pId", "0");
                }
                datas.add(map);
            }
        }
        return apiJson(datas);
    }

    /**
     * departForm页面的单位名称支持查询
     *
     * @param data
     * @param extId
     * @return
     */
    @RequestMapping(value = "treeData2")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson treeData2(Depart data, String extId) {
        extId = extId == null ? "" : extId;
        List<Map<String, String>> datas = new ArrayList<>();
        data.order("sort","asc");
        List<Depart> list = departService.findList(data);

        List<String> ids = new ArrayList<>();
        for (Depart m : list) {
            ids.add(m.getId());
        }

        for (Depart m : list) {
            if (!extId.equals(m.getId())) {
                Map<String, String> map = new HashMap<>();
                map.put("id", m.getId());
                // Display name is code/name, for example "0101/Surgery". The bare name is kept
                // under _name.
                map.put("name", m.getCode() + "/" + m.getName());
                map.put("_name", m.getName());
                map.put("pId", m.getPid());
                map.put("code",m.getCode());
                if (ids.contains(m.getPid())) {
                    map.put("pId", m.getPid());
                } else {
                    map.put("pId", "0");
                }
                datas.add(map);
            }
        }
        return apiJson(datas);
    }

    /**
     * 用于用户选择科室
     * @param data
     * @param extId
     * @return
     */
    @RequestMapping(value = "userDepartTreeData")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson userDepartTreeData(Depart data, String extId, String userId , String roleId) {
        // The departments already linked to this user under this role. Their tree nodes are marked
        // checked below.
        List<UserDepart> userDeparts = userDepartService.getByUserIdAndRoleId(userId , roleId);
        extId = extId == null ? "" : extId;
        List<Map<String, Object>> datas = new ArrayList<>();
        data.order("sort","asc");
        List<Depart> list = departService.findList(data);

        List<String> ids = new ArrayList<>();
        for (Depart m : list) {
            ids.add(m.getId());
        }

        for (Depart m : list) {
            if (!extId.equals(m.getId())) {
                Map<String, Object> map = new HashMap<>();
                map.put("id", m.getId());
                map.put("name", m.getName());
                // roleId is copied onto each node, so the page can tell which role the choices
                // belong to.
                map.put("roleId", roleId);
                map.put("pId", m.getPid());
                if (ids.contains(m.getPid())) {
                    map.put("pId", m.getPid());
                } else {
                    map.put("pId", "0");
                }
                for (UserDepart userDepart : userDeparts) {
                    if(userDepart.getDepartId().equals(m.getId())){
                        map.put("checked",true);
                    }
                }
                datas.add(map);
            }
        }
        return apiJson(datas);
    }

    @RequestMapping("departContractSign")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson departContractSign(HttpServletRequest request, Depart depart){
        // Saves the bound department directly.
        departService.save(depart);
        return apiJson();
    }

    /**
     * App调用部门查询
     * @return
     */
    @RequestMapping("getDepartListForApp")
    @ResponseBody
    public ApiJson getDepartListForApp(){
        ApiJson json = new ApiJson();
        try{
            // Lists each department with its parent's code and name. It adds comma-joined
            // usernames and real names of users holding the role named 科室负责人, gathered from both
            // user-role and user-department links. The UNION ALL combines the two link sources,
            // and GROUP_CONCAT(DISTINCT …) removes repeated names per department.
            String sql = "SELECT aa.name,aa.code,cc.userName,cc.realName,bb.code parentCode,bb.`name` parentName,aa.create_date createDate from sys_depart aa LEFT JOIN sys_depart bb on aa.pid = bb.id \n" +
                    "LEFT JOIN (\n" +
                    "SELECT GROUP_CONCAT(DISTINCT username)  userName,GROUP_CONCAT(DISTINCT realname) realName,depart_id from (\n" +
                    "SELECT cc.username,cc.realname,cc.depart_id from sys_role aa LEFT JOIN sys_user_role bb on aa.id = bb.role_id\n" +
                    "LEFT JOIN sys_user cc on bb.user_id = cc.id\n" +
                    "where aa.`name` = '科室负责人'\n" +
                    "UNION ALL\n" +
                    "SELECT cc.username,cc.realname,bb.depart_id from sys_role aa \n" +
                    "LEFT JOIN sys_user_depart bb on bb.role_id = aa.id\n" +
                    "LEFT JOIN sys_user cc on bb.user_id = cc.id \n" +
                    "where aa.`name` = '科室负责人'\n" +
                    ") aa  GROUP BY depart_id\n" +
                    ") cc on aa.id = cc.depart_id \n" ;
            List<Map<String, Object>> list = Db.findList(sql);
            json.setData(list);
        }catch (Exception e){
            e.printStackTrace();
            json.setCode(ApiJson.CODE_FAIL);
            json.setMsg("查询失败!" + e.getMessage());
        }

        return json;
    }
}
