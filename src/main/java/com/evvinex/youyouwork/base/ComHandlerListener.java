/*
 * Result callback that delivers a typed value on success or a message string on error.
 */
package com.evvinex.youyouwork.base;

public interface ComHandlerListener<T> {
    void onSuccess(T t);

    void onError(String errStr);
}
