/*
 * Serves test/item/page. Spring binds the request parameters onto a TestItem, the base
 * controller's page() supplies the paging, and apiJson wraps the result, which PersistenceTest
 * reads as code and data.
 */
package net.renrotor.jeee.core.test;

import net.renrotor.jeee.core.common.ApiJson;
import net.renrotor.jeee.core.common.BaseJeeeController;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("test/item")
public class TestItemController extends BaseJeeeController {
    @Autowired
    TestItemService testItemService;

    @RequestMapping("page")
    @ResponseBody
    public ApiJson page(TestItem item) {
        return apiJson(testItemService.findPage(page(), item));
    }
}
