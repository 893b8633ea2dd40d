package com.allefen.core_commons.base.dao.api;

/**
 * Answer of an asynchronous call: the entity on success, or a message and a code on failure
 * (the HTTP status, 504 for a network error, -1 for a body that can't be read, 0 for "no data").
 */
public interface DefaultCallback<T> {

    void onSuccess(T entity);

    /**
     * Every IOException, including timeouts, arrives from GenericApiDaoImplAsync as 504.
     */
    void onFailure(String message, int code);
}
