package com.evvinex.youyouwork.activity.company_info;

import com.evvinex.youyouwork.base.BasePresenter;
import com.evvinex.youyouwork.base.BaseView;
import com.evvinex.youyouwork.javabean.CompanyInfo;
import com.evvinex.youyouwork.javabean.CompanyWork;

import java.util.List;

/**
 * This is the contract between the company page and its presenter. All results come back through
 * the View callbacks.
 */
public interface CompanyInfoContract {

    /**
     * On failure the presenter passes null as the payload, so implementations must read the
     * payload only when isState is true.
     */
    interface View extends BaseView<Presenter> {
        /**
         * 请求单位信息结果
         *
         * @param isState     true是正常，false是异常
         * @param errorMsg    错误消息
         * @param companyInfo 单位信息
         */
        void onCompanyInfoResult(boolean isState, String errorMsg, CompanyInfo companyInfo);

        /**
         * 请求单位工作列表结果
         *
         * @param isState     true是正常，false是异常
         * @param errorMsg    错误消息
         * @param workListNow 单位现在正在招聘的工作列表
         */
        void onCompanyWorkListResult(boolean isState, String errorMsg, List<CompanyWork> workListNow);
    }

    /**
     * Load methods depend on initData having created the model first.
     */
    interface Presenter extends BasePresenter {
        /**
         * 查询单位信息
         *
         * @param companyID 单位ID
         */
        void loadCompanyInfo(String companyID);

        /**
         * 查询单位工作列表
         * @param companyID 单位ID
         * @param page 页数
         */
        void loadCompanyWorkList(String companyID, int page);
    }
}
