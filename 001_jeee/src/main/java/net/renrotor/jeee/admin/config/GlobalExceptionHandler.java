/*
 * Turns exceptions thrown by controllers into responses, choosing JSON for ajax calls and a view
 * otherwise. Spring picks the handler whose exception type is closest to the thrown one. Shiro's
 * UnauthorizedException, a subclass of AuthorizationException, goes to the 403 handler, other
 * AuthorizationExceptions go to the 401 handler, and everything else goes to the generic one. Each
 * handler tests the X-Requested-With header for XMLHttpRequest, and a missing header fails that
 * test and yields the page or the redirect.
 */
package net.renrotor.jeee.admin.config;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.authz.AuthorizationException;
import org.apache.shiro.authz.UnauthorizedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.view.json.MappingJackson2JsonView;

/**
 * 全局异常处理机制
 */
@ControllerAdvice
public class GlobalExceptionHandler {
    /**
     * Named after the runtime class, so a subclass logs under its own name.
     */
    protected Logger logger = LoggerFactory.getLogger(this.getClass());


    /**
     * 处理异常，ajax请求返回json，否则返回错误页面
     */
    @ExceptionHandler(value = Exception.class)
    @ResponseBody
    public ModelAndView jsonErrorHandler(HttpServletRequest request, Exception e) throws Exception {
        // Logged with its stack trace before any response is built, so the trace is kept even
        // though the client only receives the message.
        logger.error(e.getMessage(), e);
        String requestType = request.getHeader("X-Requested-With");

        Map<String, Object> attributes = new HashMap<>();
        attributes.put("code", 1);
        // Null when the exception carries no message; code 1 marks a generic failure, unlike the
        // 403 and 401 codes below.
        attributes.put("msg", e.getMessage());
        //这里可以根据错误消息添加个连接，有利于对解决问题
        attributes.put("how-to-do", "https://stackoverflow.com/search?q=" + e.getMessage());

        if ("XMLHttpRequest".equals(requestType)) {//ajax请求
            ModelAndView mav = new ModelAndView();
            // The JSON view serializes the attributes map as the response body instead of
            // rendering a template.
            MappingJackson2JsonView view = new MappingJackson2JsonView();
            view.setAttributesMap(attributes);
            mav.setView(view);
            return mav;
        } else {
            return new ModelAndView("common/error-500", attributes);
        }
    }

    @ExceptionHandler(UnauthorizedException.class)
    public ModelAndView handleException(UnauthorizedException e, HttpServletRequest request) {
        String requestType = request.getHeader("X-Requested-With");
        if ("XMLHttpRequest".equals(requestType)) {//ajax请求
            Map<String, Object> attributes = new HashMap<>();
            attributes.put("code", 403);
            attributes.put("msg", "您没有权限使用该功能");

            ModelAndView mav = new ModelAndView();
            MappingJackson2JsonView view = new MappingJackson2JsonView();
            view.setAttributesMap(attributes);
            mav.setView(view);
            return mav;
        } else {
            // The 403 page is rendered without a model, so no code or message reaches it.
            return new ModelAndView("common/error-403");
        }
    }

    @ExceptionHandler(AuthorizationException.class)
    public ModelAndView handleException2(AuthorizationException e, HttpServletRequest request) {
        String requestType = request.getHeader("X-Requested-With");
        if ("XMLHttpRequest".equals(requestType)) {//ajax请求
            Map<String, Object> attributes = new HashMap<>();
            attributes.put("code", 401);
            attributes.put("msg", "未登录,请重新登录");

            ModelAndView mav = new ModelAndView();
            MappingJackson2JsonView view = new MappingJackson2JsonView();
            view.setAttributesMap(attributes);
            mav.setView(view);
            return mav;
        } else {
            // Non-ajax callers are redirected to /timeout rather than shown an error page.
            return new ModelAndView("redirect:/timeout");
        }
    }

}
