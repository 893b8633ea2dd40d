package com.allefen.core_copernico.model;

/**
 * The API wraps every answer in "data".
 */
public class DataResponse<T> {

    protected T data;

    /**
     * Subclasses fix T so each answer type has its own payload class.
     */
    public T getData() {
        return data;
    }
}
