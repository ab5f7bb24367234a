/*
 * Presenter contract: initialise with a context and bundle, then load data.
 */
package com.evvinex.youyouwork.base;

import android.content.Context;
import android.os.Bundle;

/**<p/>
 * 业务请求控制类
 */
public interface BasePresenter {
    void initData(Context context, Bundle bundle);
    void loadData();
}
