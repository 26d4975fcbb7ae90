/*
 * Holds the result of an API call as a code, a message, a data payload and an optional footer,
 * each set through plain setters.
 */
package net.renrotor.jeee.core.common;

/**
 * 接口返回的JSON对象
 */
public class ApiJson {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FAIL = 1;

    /**
     * A fresh instance already reports success with code 0 and the default message; only an
     * explicit setCode marks failure, for example with CODE_FAIL.
     */
    private int code = CODE_SUCCESS;
    private String msg = "操作成功";
    private Object data;
    private Object footer;

    public ApiJson() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getFooter() {
        return footer;
    }

    public void setFooter(Object footer) {
        this.footer = footer;
    }
}
