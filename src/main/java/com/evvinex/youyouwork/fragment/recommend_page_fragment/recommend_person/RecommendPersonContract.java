package com.evvinex.youyouwork.fragment.recommend_page_fragment.recommend_person;

import com.evvinex.youyouwork.base.BasePresenter;
import com.evvinex.youyouwork.base.BaseView;
import com.evvinex.youyouwork.javabean.RecommendSelect;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Description:推荐页——推荐找工人Fragment接口类
 */
public interface RecommendPersonContract {
    /**
     * Every callback carries a success flag. On failure the data argument is null, and errMessage
     * may be null or empty. On success errMessage is null or empty.
     */
    interface View extends BaseView<Presenter> {
        /**
         * View——加载推荐找工人订阅信息返回信息
         * @param isSuccess true——成功；false——失败
         * @param errMessage 错误原因
         * @param recommendSelect 订阅信息实体类
         */
        void onLoadRecommendPersonSelected(boolean isSuccess, String errMessage, RecommendSelect recommendSelect);

        /**
         * View——开始根据订阅信息查找接口返回信息
         * @param isSuccess  true——成功；false——失败
         * @param errMessage 错误原因
         * @param recommendSelect 订阅信息实体类
         */
        void onDoRecommendPersonSelected(boolean isSuccess, String errMessage, RecommendSelect recommendSelect);

        /**
         * View——重置添加订阅列表接口返回信息
         * @param isSuccess  true——成功；false——失败
         * @param errMessage 错误原因
         */
        void onResetSelected(boolean isSuccess, String errMessage);

        /**
         * View——加载列表信息
         * @param isSuccess true——成功；false——失败
         * @param errMessage 错误原因
         * @param recommendList 数据数组
         */
        void onLoadRecommendPersonList(boolean isSuccess, String errMessage, ArrayList<HashMap<String, String>> recommendList);
    }

    /**
     * Each request reports its outcome exactly once, through the matching View callback. The model
     * must exist first, so initData has to run before any of these calls.
     */
    interface Presenter extends BasePresenter {
        /**
         * Presenter——加载推荐找工人订阅数据
         */
        void loadRecommendPersonSelected();

        /**
         * Presenter——开始根据订阅信息查找
         * @param recommendSelect 订阅信息实体类
         */
        void doRecommendPersonSelected(RecommendSelect recommendSelect);

        /**
         * Presenter——重置添加订阅列表
         * @param deleteType 删除方式
         */
        void resetSelected(int deleteType);

        /**
         * Presenter——加载推荐找工人列表数据
         * @param page 页数
         * @param recommendSelect 订阅信息数据实体类
         */
        void loadRecommendPersonList(int page, RecommendSelect recommendSelect);
    }
}
