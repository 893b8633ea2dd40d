package com.allefen.core_commons.base.dao.api;

/**
 * Callback for calls whose answer nobody waits for.
 */
public class EmptyDefaultCallback<T> implements DefaultCallback<T> {

    /**
     * Both answers are dropped, so a failure reaches no one.
     */
    @Override
    public void onSuccess(T entity) {
    }

    @Override
    public void onFailure(String message, int code) {
    }
}
