/*
 * Base for Spring MVC controllers that turns the current request into typed values and replies.
 * The request, response and session helpers read the servlet objects Spring binds to the current
 * thread, so they work only while a request is being handled. page() turns query parameters into a
 * Page, apiJson builds reply objects, and the download helpers stream a file or text through
 * ServletUtils. Date parameters in every subclass go through the binder registered here.
 */
package net.renrotor.jeee.core.common;

import java.beans.PropertyEditorSupport;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.renrotor.jeee.core.util.DateUtils;
import net.renrotor.jeee.core.util.ServletUtils;

import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 控制器基类
 */
public abstract class BaseJeeeController extends JeeeFoundation {

    /**
     * 日期参数绑定：yyyy-MM-dd 或 yyyy-MM-dd HH:mm:ss
     */
    @InitBinder
    protected void initDateBinder(WebDataBinder binder) {
        binder.registerCustomEditor(Date.class, new PropertyEditorSupport() {
            @Override
            public void setAsText(String text) {
                // Null, empty or blank input binds as null instead of failing, so optional date
                // fields can be left empty.
                if (isEmpty(text) || text.trim().isEmpty()) {
                    setValue(null);
                } else if (DateUtils.isDate(text.trim())) {
                    setValue(DateUtils.toDate(text.trim(), "yyyy-MM-dd"));
                } else {
                    setValue(DateUtils.toDate(text.trim(), "yyyy-MM-dd HH:mm:ss"));
                }
            }
        });
    }

    /**
     * 从请求参数构造分页对象：pageNo、pageSize（-1不分页）、order.字段=asc|desc，其它非空参数放入sqlMap（where.操作.字段）
     */
    protected <T> Page<T> page() {
        HttpServletRequest request = getRequest();
        Page<T> page = new Page<>();
        Enumeration<String> names = request.getParameterNames();
        while (names.hasMoreElements()) {
            String name = names.nextElement();
            String[] values = request.getParameterValues(name);
            // Only the first value decides whether the parameter is skipped, so ?a=&a=1 is dropped
            // as empty.
            String value = values[0];
            if (isEmpty(value)) {
                continue;
            }
            if ("pageNo".equals(name)) {
                // A non-numeric pageNo or pageSize throws NumberFormatException; when they are
                // missing, the Page defaults 1 and 10 stay.
                page.setPageNo(Integer.parseInt(value));
            } else if ("pageSize".equals(name)) {
                page.setPageSize(Integer.parseInt(value));
            } else if (name.startsWith("order.")) {
                // e.g. order.createDate=desc puts createDate -> desc; the direction text is stored
                // exactly as sent.
                page.getOrderMap().put(name.substring("order.".length()), value);
            } else {
                // A repeated parameter is kept as the whole String[] and a single one as a String,
                // so ?status=1&status=2 stores an array under status.
                page.getSqlMap().put(name, values.length > 1 ? values : value);
            }
        }
        return page;
    }

    protected ApiJson apiJson() {
        return new ApiJson();
    }

    protected ApiJson apiJson(Object data) {
        ApiJson json = new ApiJson();
        json.setData(data);
        return json;
    }

    /**
     * A String argument resolves to this overload rather than apiJson(Object), so apiJson("text")
     * sets the message and leaves data null.
     */
    protected ApiJson apiJson(String msg) {
        ApiJson json = new ApiJson();
        json.setMsg(msg);
        return json;
    }

    protected ApiJson apiJson(String msg, Object data) {
        ApiJson json = apiJson(data);
        json.setMsg(msg);
        return json;
    }

    /**
     * Builds through the shorter overloads, so data, message and code are all set; pass
     * ApiJson.CODE_FAIL to report an error.
     */
    protected ApiJson apiJson(String msg, int code, Object data) {
        ApiJson json = apiJson(msg, data);
        json.setCode(code);
        return json;
    }

    /*-------- 请求、响应、会话 ----------*/
    protected HttpServletRequest getRequest() {
        // currentRequestAttributes throws IllegalStateException when no request is bound to the
        // thread, e.g. in a background task.
        return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
    }

    protected HttpServletResponse getResponse() {
        return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getResponse();
    }

    /**
     * 设置页面属性
     */
    protected void setAttr(String name, Object value) {
        getRequest().setAttribute(name, value);
    }

    protected String getPara(String name) {
        return getRequest().getParameter(name);
    }

    protected String getPara(String name, String def) {
        // Falls back to def for a missing or empty parameter, but a whitespace-only value is
        // returned as is.
        return ifEmpty(getPara(name), def);
    }

    protected String[] getParaValues(String name) {
        return getRequest().getParameterValues(name);
    }

    protected String getHeader(String name) {
        return getRequest().getHeader(name);
    }

    protected <T> T getSessionAttr(String name, T def) {
        // getSession() creates a session when none exists, so even a read can start one.
        HttpSession session = getRequest().getSession();
        Object value = session.getAttribute(name);
        // The cast is unchecked; a value of another type shows up as ClassCastException only where
        // the caller uses it as T.
        return value == null ? def : (T) value;
    }

    protected void setSessionAttr(String name, Object value) {
        getRequest().getSession().setAttribute(name, value);
    }

    protected void removeSessionAttr(String name) {
        getRequest().getSession().removeAttribute(name);
    }

    /*-------- 文件下载 ----------*/
    protected void renderFile(File file) {
        renderFile(file, file.getName());
    }

    protected void renderFile(File file, String downloadName) {
        try {
            // A missing file becomes an unchecked RuntimeException that keeps the original
            // message.
            ServletUtils.download(getRequest(), getResponse(), new FileInputStream(file), downloadName);
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    protected void renderTxtFile(String content, String fileName) {
        // The text is sent as UTF-8 bytes whatever the request encoding is.
        ServletUtils.download(getRequest(), getResponse(), new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), fileName);
    }
}
