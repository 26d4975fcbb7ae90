/*
 * Spring MVC controller under admin/process for editing, deploying and test-running workflow
 * process definitions; every endpoint carries @RequiresAuthentication. Page endpoints put request
 * attributes and return a view name, while @ResponseBody endpoints wrap their result in ApiJson. A
 * process definition is YAML text kept in the content field. saveProcess seeds or rewrites that
 * text, save and json2yml turn a YmlNode tree into YAML, and getProcessJson and yml2json parse
 * YAML back into a tree. viewProcess stores preview variables before it reloads the process and
 * runs it through WorkflowService.
 */
package net.renrotor.jeee.workflow.web;

import com.google.common.collect.Lists;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.renrotor.jeee.admin.util.DictUtils;
import net.renrotor.jeee.admin.util.UserUtils;
import net.renrotor.jeee.core.common.ApiJson;
import net.renrotor.jeee.core.common.BaseJeeeController;
import net.renrotor.jeee.core.common.Page;
import net.renrotor.jeee.core.util.DateUtils;
import net.renrotor.jeee.core.util.ExceptionUtils;
import net.renrotor.jeee.core.util.JsonUtils;
import net.renrotor.jeee.workflow.core.WorkflowService;
import net.renrotor.jeee.workflow.entity.Process;
import net.renrotor.jeee.workflow.entity.Task;
import net.renrotor.jeee.workflow.service.ProcessService;
import net.renrotor.jeee.workflow.utils.YmlNode;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("admin/process")
public class ProcessController extends BaseJeeeController {

	@Autowired
	ProcessService processService;
	@Autowired
	WorkflowService workflowService;

	/**
	 * 模型列表
	 */
	@RequestMapping("index")
	@RequiresAuthentication
	public String index() {
		return "process-list";
	}

	/**
	 * 已部署流程列表
	 */
	@RequestMapping("deploy/index")
	@RequiresAuthentication
	public String deployIndex() {
		return "process-deploy-list";
	}

	/**
	 * 表单
	 */
	@RequestMapping("form")
	@RequiresAuthentication
	public String form(String id) {
		// A given id loads the stored process; otherwise a fresh one is prefilled with the current
		// date and the logged-in user's real name as author.
		Process process = null;
		if (!StringUtils.isEmpty(id)) {
			process = processService.get(id);
		} else {
			process = new Process();
			process.setDate(new Date());
			process.setAuthor(UserUtils.getUser().getRealname());
		}
		setAttr("process", process);

		return "process-form";
	}

	/**
	 * 保存
	 */
	@RequestMapping("saveProcess")
	@ResponseBody
	@RequiresAuthentication
	public ApiJson saveProcess(@RequestBody Process process) {

		// No id means a new model, so its content is seeded with a YAML skeleton: a header built
		// from the submitted key, name, author and date, then begin, end and back nodes whose goto
		// targets are the placeholder task_xxx for the designer to replace.
		if (process != null && StringUtils.isEmpty(process.getId())) {
			StringBuffer sb = new StringBuffer();
			sb.append("#").append(process.getKey()).append("\r\n");
			sb.append("name: ").append(process.getName()).append("\r\n");
			sb.append("key: ").append(process.getKey()).append("\r\n");
			sb.append("author: ").append(process.getAuthor()).append("\r\n");
			sb.append("date: ").append(DateUtils.parseDate(process.getDate(), "yyyy-MM-dd")).append("\r\n");
			sb.append("description: 干啥的审批流").append("\r\n");
			sb.append("\r\n");

			sb.append("#开始").append("\r\n");
			sb.append("begin: ").append("\r\n");
			sb.append("  name: 提交").append("\r\n");
			sb.append("  goto: task_xxx").append("\r\n");
			sb.append("  type: auto").append("\r\n");
			sb.append("  users: ").append("\r\n");
			sb.append("  roles: ").append("\r\n");
			sb.append("  listener: ").append("\r\n");
			sb.append("    create: ").append("\r\n");
			sb.append("    complete: ").append("\r\n");
			sb.append("\r\n");

			sb.append("#结束").append("\r\n");
			sb.append("end: ").append("\r\n");
			sb.append("  name: 审核完成").append("\r\n");
			sb.append("  type: auto").append("\r\n");
			sb.append("  users: ").append("\r\n");
			sb.append("  roles: ").append("\r\n");
			sb.append("  listener: ").append("\r\n");
			sb.append("    create: ").append("\r\n");
			sb.append("    complete: ").append("\r\n");

			sb.append("#退回时指向这个节点").append("\r\n");
			sb.append("back: ").append("\r\n");
			sb.append("  name: 经办人重新提交").append("\r\n");
			sb.append("  pass: ").append("\r\n");
			sb.append("    goto: task_xxx").append("\r\n");
			sb.append("  type: one").append("\r\n");
			sb.append("  users: ").append("\r\n");
			sb.append("  roles: ").append("\r\n");
			sb.append("  listener: ").append("\r\n");
			sb.append("    create: ").append("\r\n");
			sb.append("    complete: ").append("\r\n");

			process.setContent(sb.toString());
		} else {
			// For an existing model the content is rewritten only when the key changed; renaming
			// alone leaves the YAML header as it was.
			Process processOld = processService.get(process.getId());
			if (!processOld.getKey().equals(process.getKey())) {
				String content = processOld.getContent();
				// Keeps everything from the first "author: " onward and rebuilds the three lines
				// before it. For example, old "#a / name: A / key: a / author: x ..." saved with
				// key b and name B becomes "#b / name: B / key: b / author: x ...".
				String houbian = content.substring(content.indexOf("author: "));
				StringBuffer sb = new StringBuffer();
				sb.append("#").append(process.getKey()).append("\r\n");
				sb.append("name: ").append(process.getName()).append("\r\n");
				sb.append("key: ").append(process.getKey()).append("\r\n");
				sb.append(houbian);

				process.setContent(sb.toString());
			}
		}

		// Both branches end here, so new and edited models are persisted the same way.
		processService.save(process);

		return apiJson("保存成功");
	}

	/**
	 * 设计页面
	 */
	@RequestMapping("design")
	@RequiresAuthentication
	public String design(String id) {
		setAttr("id", id);
		//java监听实现类（创建）
		Map<String, String> listenerCreate = DictUtils.getDictOptions("dict_workflow_listener");
		if (listenerCreate == null || listenerCreate.size() == 0) {
			listenerCreate = new LinkedHashMap<String, String>();
			listenerCreate.put("net.renrotor.jeee.workflow.listener.RoleListener", "按照角色");
			listenerCreate.put("net.renrotor.jeee.workflow.listener.RoleDepartListener", "按照角色部门");
			listenerCreate.put("net.renrotor.jeee.workflow.listener.RoleDepartVariableListener", "按照角色部门（可配置：部门取值字段，是否根据角色分管部门取值）");
			listenerCreate.put("net.renrotor.jeee.workflow.listener.RoleChargeListener", "按照角色分管部门");
			listenerCreate.put("net.renrotor.jeee.workflow.listener.SpecialSignListener", "按照特殊标识指派人员");
		}

		//java监听实现类（完成）
		Map<String, String> listenerComplete = new LinkedHashMap<String, String>();

		setAttr("listenerCreate", listenerCreate);
		setAttr("listenerComplete", listenerComplete);
		return "process-design";
	}


	/**
	 * 流程的yml
	 */
	@RequestMapping("yml")
	@RequiresAuthentication
	public String yml(String id, String edit) {
		// An empty id is rejected through a project exception before any lookup.
		if (StringUtils.isEmpty(id)) {
			ExceptionUtils.throwProjectException("id不能为空");
		}
		Process process = processService.get(id);

		setAttr("process", process);
		setAttr("edit", edit);
		return "process-yml";
	}

	/**
	 * 流程预览
	 */
	@RequestMapping("review")
	@RequiresAuthentication
	public String review(String id) {
		setAttr("id", id);
		return "process-review";
	}

	/**
	 * 获取流程的json
	 */
	@RequestMapping("getProcessJson")
	@ResponseBody
	@RequiresAuthentication
	public ApiJson getProcessJson(String id) {
		Process process = processService.get(id);
		YmlNode node = null;
		if (process != null) {
			// Null content is treated as empty text and split on "\r\n" into lines for YmlNode. If
			// no process is found, node stays null and is returned as the data.
			String yml = process.getContent() == null ? "" : process.getContent();
			node = new YmlNode(Arrays.asList(yml.split("\r\n")));
		}

		return apiJson(node);
	}

	/**
	 * 获取流程模型列表
	 */
	@RequestMapping("page")
	@ResponseBody
	@RequiresAuthentication
	public ApiJson page(Process process) {
		// Forcing deploy to false limits this list to undeployed models; the explicit column list
		// leaves out the potentially large content field.
		process.setDeploy(false);
		process.select("workflow_process.id,workflow_process.name,workflow_process.key,workflow_process.type,workflow_process.date," +
				"workflow_process.author,workflow_process.description,workflow_process.version,workflow_process.deploy");

		Page<Process> page = processService.findPage(page(), process);
		return apiJson(page);
	}

	/**
	 * 获取已部署流程列表
	 */
	@RequestMapping("pageDeploy")
	@ResponseBody
	@RequiresAuthentication
	public ApiJson pageDeploy(Process process) {
		// Deployed list: deploy true and old false, with the same column list as page.
		process.setDeploy(true);
		process.setOld(false);
		process.select("workflow_process.id,workflow_process.name,workflow_process.key,workflow_process.type,workflow_process.date," +
				"workflow_process.author,workflow_process.description,workflow_process.version,workflow_process.deploy");

		Page<Process> page = processService.findPage(page(), process);
		return apiJson(page);
	}

	/**
	 * 编辑
	 */
	@RequestMapping("edit")
	@ResponseBody
	@RequiresAuthentication
	public ApiJson edit(String id, String field, String value) {
		processService.edit(id, field, value);
		return apiJson();
	}

	/**
	 * 删除
	 */
	@RequestMapping("delete")
	@ResponseBody
	@RequiresAuthentication
	public ApiJson delete(String ids) {
		if (StringUtils.isEmpty(ids)) {
			ExceptionUtils.throwProjectException("ids不能为空");
		}
		// ids is a comma-separated list, for example "a,b" deletes two records.
		processService.delete(ids.split(","));
		return apiJson("删除成功");
	}
	/**
	 * 删除已部署流程
	 */
	@RequestMapping("deleteDeploy")
	@ResponseBody
	@RequiresAuthentication
	public ApiJson deleteDeploy(String ids) {
		if (StringUtils.isEmpty(ids)) {
			ExceptionUtils.throwProjectException("ids不能为空");
		}
		processService.deleteDeploy(ids.split(","));
		return apiJson("删除成功");
	}

	/**
	 * 部署
	 */
	@RequestMapping("deploy")
	@ResponseBody
	@RequiresAuthentication
	public ApiJson deploy(String id) {
		if (StringUtils.isEmpty(id)) {
			ExceptionUtils.throwProjectException("id不能为空");
		}

		processService.deploy(id);
		return apiJson("部署成功");
	}

	/**
	 * 导出
	 */
	@RequestMapping("export")
	@RequiresAuthentication
	public void export(String id) {
		if (StringUtils.isEmpty(id)) {
			ExceptionUtils.throwProjectException("id不能为空");
		}

		Process process = processService.get(id);
		// Null content becomes an empty download named after the process key, for example key
		// leave gives leave.yml.
		renderTxtFile((String) ifnull(process.getContent(), ""), process.getKey() + ".yml");
	}

	/**
	 * 保存
	 */
	@RequestMapping("save")
	@ResponseBody
	@RequiresAuthentication
	public ApiJson save(@RequestBody YmlNode node) {
		if (node == null) {
			ExceptionUtils.throwProjectException("json不能为空");
		}
		// The tree is serialized starting at indent level 0. The id comes from a request parameter
		// because the body is the node itself.
		String yml = node.toYmlString(0);

		// Only id and content are set, so the save is given nothing else of the record.
		Process process = new Process();
		process.setId(getPara("id"));
		process.setContent(yml);
		processService.save(process);

		return apiJson("保存成功", yml);
	}

	/**
	 * 把json转成yml格式的字符串
	 */
	@RequestMapping("json2yml")
	@ResponseBody
	@RequiresAuthentication
	public ApiJson json2yml(@RequestBody YmlNode node) {
		if (node == null) {
			ExceptionUtils.throwProjectException("json不能为空");
		}
		// A synthetic root collects just the children relevant to the node's type: for type auto
		// the keys goto, call*, if* and else*, and for any other type listener* as well. For
		// example, type one with children name, users, goto and listener keeps goto and listener.
		YmlNode root = new YmlNode("root", null, null, null, null);
		String type = node.getChildNotNull("type").getValue();
		for (YmlNode n : node.getChilds()) {
			if ("auto".equals(type)) {
				if (n.getKey().equalsIgnoreCase("goto") || n.getKey().startsWith("call") || n.getKey().startsWith("if") || n.getKey().startsWith("else")) {
					root.addChild(n);
				}
			} else {
				if (n.getKey().equalsIgnoreCase("goto") || n.getKey().startsWith("listener") || n.getKey().startsWith("call") || n.getKey().startsWith("if") || n.getKey().startsWith("else")) {
					root.addChild(n);
				}
			}
		}

		// The serialized fragment is then de-indented: the leading-space count of the first
		// non-comment line is stripped from every line.
		String ymlstr = root.toYmlString(0);
		List<String> yml = Arrays.asList(ymlstr.split("\r\n"));
		int space = 0;
		String firstLine = "";
		for (String s : yml) {
			if (!s.trim().startsWith("#")) {
				firstLine = s;
				break;
			}
		}
		// If that line is all spaces or no such line exists, space stays 0 and nothing is
		// stripped.
		for (int i = 0; i < firstLine.length(); i++) {
			if (firstLine.charAt(i) != ' ') {
				space = i;
				break;
			}
		}
		// Blank lines are dropped, and lines shorter than space are kept unchanged. For example,
		// with space 2, "    x" becomes "  x".
		ymlstr = "";
		for (String s : yml) {
			if (s.trim().length() == 0) {
				continue;
			}
			if (s.length() >= space) {
				s = s.substring(space);
			}
			ymlstr += s + "\r\n";
		}

		return apiJson("转换成功", ymlstr);
	}

	/**
	 * 把yml格式的字符串转成json
	 */
	@RequestMapping("yml2json")
	@ResponseBody
	@RequiresAuthentication
	public ApiJson json2yml(String ymlstr, Integer level) throws UnsupportedEncodingException {
		// Mapped to yml2json but sharing the Java name json2yml with the method above; the two are
		// told apart by their parameter lists.
		if (StringUtils.isEmpty(ymlstr)) {
			ExceptionUtils.throwProjectException("ymlstr不能为空");
		}
		// The text arrives URL-encoded and is decoded as UTF-8. It is split on "\n" only, so any
		// carriage return before a newline stays at the end of its line.
		ymlstr = URLDecoder.decode(ymlstr, "utf-8");
		List<String> ymls = Arrays.asList(ymlstr.split("\n"));
		// level is handed to YmlNode as is, including when it is null.
		YmlNode root = new YmlNode(ymls, level);

		return apiJson("转换成功", root);
	}

	/**
	 * 获取流程变量
	 */
	@RequestMapping("getProcessVars")
	@ResponseBody
	@RequiresAuthentication
	public ApiJson getProcessVars(String id) {
		// Returns the service's variable map for the process under the message "success".
		Map<String, Object> vars = processService.findProcessVars(id);
		return apiJson("success", vars);
	}

	/**
	 * 测试运行流程yml
	 */
	@RequestMapping("viewProcess")
	@ResponseBody
	@RequiresAuthentication
	public ApiJson viewProcess(String id, String vars) throws UnsupportedEncodingException {
		// Variables arrive URL-encoded JSON. They are stored as the process's review variables
		// first, via a Process carrying only id and reviewVars, and the process is reloaded
		// afterwards.
		vars = URLDecoder.decode(vars, "utf-8");

		Process process = new Process();
		process.setId(id);
		process.setReviewVars(vars);
		processService.autoSave(process);

		Map<String, Object> var = JsonUtils.decode(vars, Map.class);
		process = processService.get(id);
		List<String> ymls = Lists.newArrayList(process.getContent().split("\r\n"));
		// The stored YAML lines and the decoded variable map drive a review run in WorkflowService
		// with the flag set to true.
		List<Task> tasks = workflowService.reviewProcess(ymls, var, true);
		// Filters the returned path in place: auto tasks other than begin and end are removed, and
		// the names of begin and end are wrapped in brackets. For example, begin(auto), t1(auto),
		// t2(one), end(auto) becomes [begin], t2, [end].
		int i = 0;
		for (i = 0; i < tasks.size(); i++) {
			if ("auto".equals(tasks.get(i).getType())
					&& !"end".equals(tasks.get(i).getKey())
					&& !"begin".equals(tasks.get(i).getKey())) {
				tasks.remove(i);
				// re-check the element that moved into this position
				i--;
				continue;
			}
			if ("end".equals(tasks.get(i).getKey()) || "begin".equals(tasks.get(i).getKey())) {
				tasks.get(i).setName("[" + tasks.get(i).getName() + "]");
			}
		}

		return apiJson("success", tasks);
	}

}
