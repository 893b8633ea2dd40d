package com.allefen.core_sportmaniacs.model;

/**
 * The envelope of every answer of the results API: {@code {"status":"ok","data":...}}.
 */
public class SmResponse<T> {

    protected String status;
    protected T data;

    public String getStatus() {
        return status;
    }

    /**
     * False for any status other than exactly "ok", including null and "OK".
     */
    public boolean isOk() {
        return "ok".equals(status);
    }

    public T getData() {
        return data;
    }
}
