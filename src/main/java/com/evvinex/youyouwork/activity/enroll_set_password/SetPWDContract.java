/*
 * Declares the quick-registration contract: the presenter takes the form values, and the view
 * receives a success flag with a message through onQuickRegister.
 */
package com.evvinex.youyouwork.activity.enroll_set_password;

import com.evvinex.youyouwork.base.BasePresenter;
import com.evvinex.youyouwork.base.BaseView;

/**
 * 功能描述：MVP框架中 中间桥梁 连接Model和View,P通过持有的接口对象调用M层的加载数据方法，
 * 调用V的更新UI方法，他们都是接口回调形式。
 */

public interface SetPWDContract {
	interface Presenter extends BasePresenter {
		/**
		 * 快速注册
		 */
		void doQuickRegister(final String phone, String password, int codeId,
				String code, String referrer);

	}

	interface View extends BaseView<Presenter> {
		/**
		 * 快速注册回调
		 * 
		 * @param result
		 * @param msg
		 */
		void onQuickRegister(boolean result, String msg);
	}
}
