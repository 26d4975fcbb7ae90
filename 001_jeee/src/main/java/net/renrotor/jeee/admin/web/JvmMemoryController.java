/*
 * Provides JVM memory monitoring: a list page, paged stored samples, chart data and a live
 * snapshot. The chart data reads up to the 720 newest stored samples and keeps every twelfth one
 * in time order, as parallel arrays of times and memory figures. The live snapshot reads the
 * current Runtime figures in megabytes and returns them without storing them.
 */
package net.renrotor.jeee.admin.web;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.renrotor.jeee.admin.entity.JvmMemory;
import net.renrotor.jeee.admin.service.JvmMemoryService;
import net.renrotor.jeee.core.common.ApiJson;
import net.renrotor.jeee.core.common.BaseJeeeController;
import net.renrotor.jeee.core.common.Page;
import net.renrotor.jeee.core.util.DateUtils;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "admin/jvmMemory")
public class JvmMemoryController extends BaseJeeeController {
    @Autowired
    JvmMemoryService jvmMemoryService;

    @RequestMapping("index")
    @RequiresAuthentication
    public String index() {
        return "jvm-memory-index";
    }

    @RequestMapping("page")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson page(JvmMemory m) {
        Page<JvmMemory> page = jvmMemoryService.findPage(page(), m);
        return apiJson(page);
    }

    @RequestMapping("datas")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson datas(JvmMemory m) {
        Page<JvmMemory> page = page();
        // Fetches at most 720 rows, newest first, so the chart covers only the most recent stored
        // samples.
        page.setPageSize(720);
        m.order("date", "desc");
        Page<JvmMemory> list = jvmMemoryService.findPage(page, m);
        List<String> times = new ArrayList<>();
        List<Long> series1 = new ArrayList<>();
        List<Long> series2 = new ArrayList<>();
        List<Long> series3 = new ArrayList<>();
        // Walks the list from the end, so points go from oldest to newest, and keeps only indices
        // divisible by 12. With 720 rows this keeps i = 708, 696, ..., 0, which is 60 points.
        // series1 is max, series2 is total, and series3 is used memory, computed as total minus
        // free.
        for (int i = list.getList().size() - 1; i >= 0; i--) {
            if (i % 12 == 0) {
                JvmMemory jm = list.getList().get(i);
                times.add(DateUtils.parseDate(jm.getDate(), "HH:mm:ss"));
                series1.add(jm.getMax());
                series2.add(jm.getTotal());
                series3.add(jm.getTotal() - jm.getFree());
            }
        }
        Map<String, Object> datas = new HashMap<>();
        datas.put("times", times);
        datas.put("series1", series1);
        datas.put("series2", series2);
        datas.put("series3", series3);
        return apiJson(datas);
    }

    @RequestMapping("memoryInfo")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson memoryInfo(String ids) {
        // Runtime reports bytes. Each figure is divided by 1024 twice into whole megabytes with
        // truncation, so 536870912 bytes becomes 512.
        long max = Runtime.getRuntime().maxMemory();
        long free = Runtime.getRuntime().freeMemory();
        long total = Runtime.getRuntime().totalMemory();

        JvmMemory memory = new JvmMemory();
        memory.setDate(new Date());
        memory.setMax(max / 1024 / 1024);
        memory.setFree(free / 1024 / 1024);
        memory.setTotal(total / 1024 / 1024);
        return apiJson("成功", memory);
    }

}
