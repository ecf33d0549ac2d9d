/*
 * Wraps one API reply: status says whether the call succeeded, code and message carry the
 * explanation, and data holds the typed payload. error() builds a local failure with status false,
 * code -1 and no data, so both isSuccess and isDataSuccess report false for it. isDataSuccess also
 * covers replies that succeed but carry no payload.
 */
package com.obtelor.superstock.net;

/**
 * Api接口返回结果：{"status":bool,"code":int,"message":str,"data":...}
 */
public class StockResult<T> {
    private boolean status;
    private int code;
    private String message;
    private T data;

    /**
     * 请求失败（无应答或应答无法解析）
     */
    public static StockResult error() {
        return error("请求失败，请稍后再试!");
    }

    public static StockResult error(String message) {
        // Raw type, so the result can be assigned to any StockResult<T> unchecked; data stays
        // null.
        StockResult result = new StockResult();
        result.setStatus(false);
        result.setCode(-1);
        result.setMessage(message);
        return result;
    }

    public boolean isSuccess() {
        return status;
    }

    /**
     * 成功且带有数据
     */
    public boolean isDataSuccess() {
        return status && data != null;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "StockResult{status=" + status + ", code=" + code + ", message=" + message + ", data=" + data + "}";
    }
}
