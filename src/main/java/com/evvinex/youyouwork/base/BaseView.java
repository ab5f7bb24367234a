package com.evvinex.youyouwork.base;

/**
 * MVP View 层对应的基类(act fra implement)
 */

public interface BaseView<T> {
    /**
     * T is the presenter type this view is bound to.
     */
    void setPresenter(T presenter);
}
