/*
 * Maps /shutdown to a handler that calls SpringUtils.closeSpringBoot only when the token parameter
 * equals the fixed constant; the reply text is returned either way.
 */
package net.renrotor.jeee.core.web;

import net.renrotor.jeee.core.common.BaseJeeeController;
import net.renrotor.jeee.core.util.SpringUtils;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 系统关闭
 */
@Controller
public class ShutdownController extends BaseJeeeController {
	@RequestMapping("/shutdown")
	@ResponseBody
	private String shutdown(Model model, String token) {
		if ("SHUTDOWN_TOKEN_PLACEHOLDER".equals(token)) {
			SpringUtils.closeSpringBoot();
		}
		return "byebye!!!\n";
	}
}
