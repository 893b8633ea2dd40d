package com.allefen.core_virtual.model;

/**
 * Result block of a storage API answer; code 1 means success.
 */
public class CVResult {

    /**
     * A missing code stays 0, so an answer without one is not ok.
     */
    private int code;
    private String message;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isOk() {
        return code == 1;
    }
}
