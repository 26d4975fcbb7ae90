/*
 * Exercises the process admin endpoints through MockMvc with an admin session cookie. The tests
 * cover draft create, edit, export and delete, the designer's tree and text conversions, a test
 * run of the demo definition, deployed versions with rollback, and bill-type bindings plus page
 * rendering. Most tests start from deployDemo, so the demo_expense draft and its first deployed
 * version exist. Results are checked in the JSON responses and by reading entities back through
 * processService.
 */
package net.renrotor.jeee.workflow;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;

import net.renrotor.jeee.core.util.JsonUtils;
import net.renrotor.jeee.workflow.entity.Process;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

/**
 * 流程管理的页面和接口：草稿、定义文本、设计器、测试运行、部署、业务对应
 */
class ProcessPagesTest extends WorkflowTestSupport {

    @Test
    void draftsAreCreatedEditedExportedAndDeleted() throws Exception {
        Cookie session = loginAdmin();
        // Clears drafts from earlier runs so the page query below counts exactly 1.
        processService.execSql("DELETE FROM workflow_process WHERE `key` = 'draft_demo'");
        mvc.perform(post("/admin/process/saveProcess").cookie(session).contentType(MediaType.APPLICATION_JSON)
                .content("{\"name\":\"草稿\",\"key\":\"draft_demo\",\"author\":\"admin\",\"date\":\"2024-01-01\"}"))
                .andExpect(jsonPath("$.msg").value("保存成功"));
        Process draft = processService.get(processService.querySql("SELECT id FROM workflow_process WHERE `key` = 'draft_demo'").get(0).getString("id"));
        // Saving without content builds the text from the header fields, one CRLF line each, in
        // key, author, date order.
        assertTrue(draft.getContent().contains("key: draft_demo\r\nauthor: admin\r\ndate: 2024-01-01\r\n"));

        mvc.perform(get("/admin/process/page").param("key", "draft_demo").cookie(session)).andExpect(jsonPath("$.data.count").value(1));
        // edit sets a single named field of the row chosen by id.
        mvc.perform(post("/admin/process/edit").param("id", draft.getId()).param("field", "description").param("value", "新描述").cookie(session));
        assertEquals("新描述", processService.get(draft.getId()).getDescription());

        // edit=1 renders the process-yml view with the stored text.
        mvc.perform(get("/admin/process/yml").param("id", draft.getId()).param("edit", "1").cookie(session))
                .andExpect(view().name("process-yml")).andExpect(content().string(containsString("key: draft_demo")));
        // Saving the demo text fills reviewVars from it: the only variable in the demo's
        // conditions, ${money}, becomes {"money":""}.
        mvc.perform(post("/admin/process/saveProcess").cookie(session).contentType(MediaType.APPLICATION_JSON)
                .content(JsonUtils.toJson(Map.of("id", draft.getId(), "name", "草稿", "key", "draft_demo", "content", DEMO.replace("demo_expense", "draft_demo")))));
        assertEquals("{\"money\":\"\"}", processService.get(draft.getId()).getReviewVars());
        // The export is sent as an attachment named after the key, holding the full text.
        mvc.perform(get("/admin/process/export").param("id", draft.getId()).cookie(session))
                .andExpect(header().string("Content-Disposition", containsString("draft_demo.yml")))
                .andExpect(content().string(containsString("task-2:")));

        // delete takes ids and removes the row, so get then returns null.
        mvc.perform(post("/admin/process/delete").param("ids", draft.getId()).cookie(session)).andExpect(jsonPath("$.msg").value("删除成功"));
        assertNull(processService.get(draft.getId()));
    }

    @Test
    void designerReadsConvertsAndSavesTheDefinition() throws Exception {
        Cookie session = loginAdmin();
        // The designer tree nests nodes by name, and each node holds key, value and its own child
        // nodes.
        Process draft = deployDemo();
        Map<String, Object> root = (Map<String, Object>) json(mvc.perform(get("/admin/process/getProcessJson")
                .param("id", draft.getId()).cookie(session)).andReturn()).get("data");
        Map<String, Object> task1 = (Map<String, Object>) ((Map<String, Object>) root.get("nodes")).get("task-1");
        Map<String, Object> pass = (Map<String, Object>) ((Map<String, Object>) task1.get("nodes")).get("pass");

        // Turning the pass node back into text gives two-space indents and CRLF endings. A node
        // with children, such as else, keeps a trailing space after the colon.
        mvc.perform(post("/admin/process/json2yml").cookie(session).contentType(MediaType.APPLICATION_JSON).content(JsonUtils.toJson(pass)))
                .andExpect(jsonPath("$.data").value("if: (${money}>1000)\r\n  goto: task-2\r\nelse: \r\n  goto: end\r\n"));
        // The fragment is URL-encoded before sending and comes back as a tree whose goto node
        // holds the value end.
        mvc.perform(get("/admin/process/yml2json").param("ymlstr", URLEncoder.encode("goto: end\n", "UTF-8")).param("level", "2").cookie(session))
                .andExpect(jsonPath("$.data.nodes.goto.value").value("end"));

        ((Map<String, Object>) task1.get("nodes")).put("users", Map.of("key", "users", "value", "boss", "nodes", Map.of()));
        mvc.perform(post("/admin/process/save").param("id", draft.getId()).cookie(session).contentType(MediaType.APPLICATION_JSON).content(JsonUtils.toJson(root)))
                .andExpect(jsonPath("$.msg").value("保存成功"));
        assertTrue(processService.get(draft.getId()).getContent().contains("task-1: \r\n  name: 部门审批\r\n"));
        assertTrue(processService.get(draft.getId()).getContent().contains("  users: boss\r\n"));
    }

    @Test
    void testRunShowsEachStepWithItsApprovers() throws Exception {
        Cookie session = loginAdmin();
        Process draft = deployDemo();
        // The variables are sent as URL-encoded JSON.
        String vars = URLEncoder.encode("{\"money\":\"5000\"}", "UTF-8");
        // With money 5000 the run passes both approval steps and shows admin for task-1 and the
        // listed users admin,boss for task-2.
        mvc.perform(get("/admin/process/viewProcess").param("id", draft.getId()).param("vars", vars).cookie(session))
                .andExpect(jsonPath("$.data[*].name").value(org.hamcrest.Matchers.contains("[提交]", "部门审批", "领导会签", "[审核完成]")))
                .andExpect(jsonPath("$.data[1].assignees").value("admin"))
                .andExpect(jsonPath("$.data[2].assignees").value("admin,boss"));
        // getProcessVars returns the variables of the last test run, here 5000.
        mvc.perform(get("/admin/process/getProcessVars").param("id", draft.getId()).cookie(session))
                .andExpect(jsonPath("$.data.money").value("5000"));
        // With 500 the condition is false, so task-2 is skipped.
        mvc.perform(get("/admin/process/viewProcess").param("id", draft.getId()).param("vars", URLEncoder.encode("{\"money\":\"500\"}", "UTF-8")).cookie(session))
                .andExpect(jsonPath("$.data[*].name").value(org.hamcrest.Matchers.contains("[提交]", "部门审批", "[审核完成]")));
    }

    @Test
    void deployedVersionsAndRollback() throws Exception {
        Cookie session = loginAdmin();
        // deployDemo already deployed version 1, so this deploy makes version 2. pageDeploy counts
        // only that one, so the older version is not listed.
        Process draft = deployDemo();
        mvc.perform(post("/admin/process/deploy").param("id", draft.getId()).cookie(session)).andExpect(jsonPath("$.msg").value("部署成功"));
        mvc.perform(get("/admin/process/pageDeploy").param("key", "demo_expense").cookie(session))
                .andExpect(jsonPath("$.data.count").value(1)).andExpect(jsonPath("$.data.list[0].version").value(2));

        String v2 = processService.getLastVersionByKey("demo_expense").getId();
        // Deleting version 2 rolls back: version 1 becomes the latest again.
        mvc.perform(post("/admin/process/deleteDeploy").param("ids", v2).cookie(session));
        assertEquals(1, processService.getLastVersionByKey("demo_expense").getVersion());
        // The returned text opens with the version line, followed by the demo's first line.
        assertTrue(processService.getLastVersionByKey("demo_expense").getContent(1).startsWith("version: 1\r\n#demo_expense"));
    }

    @Test
    void businessTypeBindingAndPages() throws Exception {
        Cookie session = loginAdmin();
        deployDemo();
        // Clears earlier bindings for demo_bill so the first row of the page is the new one.
        processService.execSql("DELETE FROM workflow_contrast WHERE bill_type = 'demo_bill'");
        mvc.perform(post("/admin/process/contrast/save").cookie(session).contentType(MediaType.APPLICATION_JSON)
                .content("{\"billType\":\"demo_bill\",\"processKey\":\"demo_expense\"}")).andExpect(jsonPath("$.msg").value("保存成功"));
        Map<String, Object> page = (Map<String, Object>) json(mvc.perform(get("/admin/process/contrast/page")
                .param("billType", "demo_bill").cookie(session)).andReturn()).get("data");
        String id = (String) ((List<Map<String, Object>>) page.get("list")).get(0).get("id");
        // treeData lists process keys to choose from; both demo_expense and expense must appear.
        mvc.perform(get("/admin/process/contrast/treeData").cookie(session))
                .andExpect(jsonPath("$.data[*].id", hasItem("demo_expense"))).andExpect(jsonPath("$.data[*].id", hasItem("expense")));
        mvc.perform(post("/admin/process/contrast/delete").param("ids", id).cookie(session)).andExpect(jsonPath("$.msg").value("删除成功"));

        // Each page must render a full HTML body, even for the dummy id x.
        for (String url : new String[]{"/admin/process/index", "/admin/process/deploy/index", "/admin/process/form",
                "/admin/process/design?id=x", "/admin/process/review?id=x", "/admin/process/contrast/index", "/admin/process/contrast/form"}) {
            mvc.perform(get(url).cookie(session)).andExpect(content().string(containsString("<body>")));
        }
        // The home page shown to admin contains the 流程设计 entry.
        mvc.perform(get("/home").cookie(session)).andExpect(content().string(containsString("流程设计")));
    }
}
