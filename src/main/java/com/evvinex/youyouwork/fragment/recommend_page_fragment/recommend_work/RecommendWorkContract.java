/*
 * Declares how the recommended-work screen and its presenter talk to each other. In the shown
 * presenter, each of the four requests here ends by calling the matching View callback with a
 * success flag, a message and the result, if there is one.
 */
package com.evvinex.youyouwork.fragment.recommend_page_fragment.recommend_work;

import com.evvinex.youyouwork.base.BasePresenter;
import com.evvinex.youyouwork.base.BaseView;
import com.evvinex.youyouwork.javabean.RecommendSelect;

import java.util.ArrayList;
import java.util.HashMap;

public interface RecommendWorkContract {
    interface View extends BaseView<Presenter> {
        void onLoadRecommendWorkSelected(boolean isSuccess, String msg, RecommendSelect recommendSelect);

        void onDoRecommendWorkSelected(boolean isSuccess, String msg, RecommendSelect recommendSelect);

        void onResetSelected(boolean isSuccess, String msg);

        void onLoadRecommendWorkList(boolean isSuccess, String msg, ArrayList<HashMap<String, String>> arrayList);
    }

    interface Presenter extends BasePresenter {
        void loadRecommendWorkSelected();

        void doRecommendWorkSelected(RecommendSelect recommendSelect);

        void resetSelected(int slope);

        /**
         * page starts at 1 in the fragment and goes up by one on each load-more; the selection
         * supplies every filter field.
         */
        void loadRecommendWorkList(int page, RecommendSelect recommendSelect);
    }
}
