/*
 * Controller mapped under admin/notifyRecord with a NotifyRecordService injected; it declares no
 * handler methods of its own.
 */
package net.renrotor.jeee.admin.web;

import net.renrotor.jeee.admin.service.NotifyRecordService;
import net.renrotor.jeee.core.common.BaseJeeeController;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("admin/notifyRecord")
public class NotifyRecordController extends BaseJeeeController {
    @Autowired
    private NotifyRecordService notifyRecordService;
}
