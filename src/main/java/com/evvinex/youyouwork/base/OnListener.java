/*
 * Groups two generic item-click callbacks, each receiving an int index and the clicked item.
 */
package com.evvinex.youyouwork.base;

/**
 * OnListener是item点击事件接口
 */

public interface OnListener {
    interface OnClickItemListener<T>{
        void clickItem(int integer,T bean);
    }
    interface OnItemClickListener<T> {
        void onItemClick(int position, T data);
    }
}
