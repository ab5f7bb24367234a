/*
 * Links the company screen to CompanyInfoModel. The constructor registers itself with the view
 * through setPresenter, and initData creates the model, so initData must run before either load
 * call. Each load call forwards to the model and maps its onSuccess or onError to the view's
 * result method as (isState, errorMsg, data).
 */
package com.evvinex.youyouwork.activity.company_info;

import android.content.Context;
import android.os.Bundle;

import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.help.StringUtil;
import com.evvinex.youyouwork.javabean.CompanyInfo;
import com.evvinex.youyouwork.javabean.CompanyWork;

import java.util.List;

public class CompanyInfoPresenter implements CompanyInfoContract.Presenter {
    private CompanyInfoContract.View view;
    private CompanyInfoModel model;

    public CompanyInfoPresenter(CompanyInfoContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void initData(Context context, Bundle savedInstanceState) {
        model = new CompanyInfoModel(context);
    }

    @Override
    public void loadData() {

    }

    /**
     * 查询单位信息
     *
     * @param companyID 单位ID
     */
    @Override
    public void loadCompanyInfo(String companyID) {

        model.loadCompanyInfo(companyID, new ComHandlerListener<CompanyInfo>() {
            @Override
            public void onSuccess(CompanyInfo companyInfo) {
                view.onCompanyInfoResult(true, null, companyInfo);
            }

            @Override
            public void onError(String message) {
                // An empty error message is replaced with a default text, and the data is null on
                // failure.
                view.onCompanyInfoResult(false, StringUtil.isNotEmpty(message) ? message : "请求单位信息失败！", null);
            }
        });
    }

    /**
     * 查询单位工作列表
     *
     * @param companyID 单位ID
     * @param page      页数
     */
    @Override
    public void loadCompanyWorkList(String companyID, int page) {

        model.loadCompanyWorkList(companyID, page, new ComHandlerListener<List<CompanyWork>>() {
            @Override
            public void onSuccess(List<CompanyWork> list) {
                view.onCompanyWorkListResult(true, null, list);
            }

            @Override
            public void onError(String message) {
                // The message is passed on unchanged; the activity's work-list handler ignores
                // failures, so no text is shown for them.
                view.onCompanyWorkListResult(false, message, null);
            }
        });
    }
}
