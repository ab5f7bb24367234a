/*
 * Result callback where both the success path and the error path deliver a value of type T.
 */
package com.evvinex.youyouwork.base;

/**
 *请求结果接口回调
 */

public interface HandlerListener<T> {
    void onSuccess(T t);
    void onError(T t);
}
