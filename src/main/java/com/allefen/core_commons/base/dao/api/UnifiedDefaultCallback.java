/*
 * Funnels both outcomes into onResult: success gives true, the entity, a null error and code 0;
 * failure gives false, a null result, the message and the code.
 */
package com.allefen.core_commons.base.dao.api;

/**
 * Callback that handles success and failure in one method.
 */
public abstract class UnifiedDefaultCallback<T> implements DefaultCallback<T> {

    public abstract void onResult(boolean success, T result, String error, int code);

    @Override
    public void onSuccess(T entity) {
        onResult(true, entity, null, 0);
    }

    @Override
    public void onFailure(String message, int code) {
        onResult(false, null, message, code);
    }
}
