/*
 * Pairs the map-filter screen with its presenter: the presenter runs the nearby search and the
 * unfinished-order request, and reports each result back through one View callback with a success
 * flag, a message and the data list.
 */
package com.evvinex.youyouwork.fragment.main_page_filtrate_show;

import com.evvinex.youyouwork.activity.build_main_page.UnfinishWorkModel;
import com.evvinex.youyouwork.base.BasePresenter;
import com.evvinex.youyouwork.base.BaseView;

import java.util.ArrayList;
import java.util.HashMap;

public interface MainMapFiltrateContract {
  public interface View extends BaseView<Presenter>{
      //请求更新地图数据 需要显示的数据（固定数据模型）
      void onShowUpdateMapData(boolean isSuccess,String message
              ,ArrayList<HashMap<String, String>> listinfo);
      //请求当前等待处理的订单 需要显示的数据（固定数据模型）
      void onUnfinishedWorkMsgHint(boolean isSuccess,String message
              ,ArrayList<UnfinishWorkModel> list);
  }
  public interface Presenter extends BasePresenter{
      //更新标记
      void updateMapData(boolean isearchWork, double lng, double lat,int radius, int workType, int personType);
      //请求当前等待处理的订单
      void requestUnfinishedWorkMsgHint();
  }
}
