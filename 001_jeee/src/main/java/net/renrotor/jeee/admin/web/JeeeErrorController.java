/*
 * Handles the /error path. Requests whose X-Requested-With header is "XMLHttpRequest" get a JSON
 * body with code and msg. All other requests get an error view chosen by the response status.
 */
package net.renrotor.jeee.admin.web;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.renrotor.jeee.core.common.ApiJson;

import org.springframework.boot.web.servlet.error.ErrorController;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.view.json.MappingJackson2JsonView;

@Controller
public class JeeeErrorController implements ErrorController {

    /**
     * The view name "common/error" reported through the ErrorController interface.
     */
    public String getErrorPath() {
        return "common/error";
    }

    @RequestMapping("/error")
    public ModelAndView error(HttpServletRequest request, HttpServletResponse response) {
        String requestType = request.getHeader("X-Requested-With");
        // The JSON is rendered by MappingJackson2JsonView from the attributes map. A 404 status
        // keeps code 404, and every other status reports ApiJson.CODE_FAIL with a generic
        // server-error message.
        if ("XMLHttpRequest".equals(requestType)) {
            Map<String, Object> attributes = new HashMap<>();
            if (response.getStatus() == 404) {
                attributes.put("code", 404);
                attributes.put("msg", "请求接口不存在");
            } else {
                attributes.put("code", ApiJson.CODE_FAIL);
                attributes.put("msg", "服务器出错了");
            }
            ModelAndView mav = new ModelAndView();
            MappingJackson2JsonView view = new MappingJackson2JsonView();
            view.setAttributesMap(attributes);
            mav.setView(view);
            return mav;
        } else {
            // Status 404 maps to common/error-404 and 500 to common/error-500. Any other status,
            // such as 403, falls back to common/error.
            if (response.getStatus() == 404) {
                return new ModelAndView("common/error-404");
            } else if (response.getStatus() == 500) {
                return new ModelAndView("common/error-500");
            } else {
                return new ModelAndView("common/error");
            }
        }
    }
}
