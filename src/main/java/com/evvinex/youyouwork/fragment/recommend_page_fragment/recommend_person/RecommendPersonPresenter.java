/*
 * Connects the fragment's view to RecommendModel. Each request method calls one model method with
 * a ComHandlerListener and sends the outcome to the matching view callback as a success flag, an
 * error message and the converted data. The constructor registers this object with the view.
 * initData must run before any request, because it creates the model. The worker list is converted
 * from a JSON array into maps of strings that the list adapter uses.
 */
package com.evvinex.youyouwork.fragment.recommend_page_fragment.recommend_person;

import android.content.Context;
import android.os.Bundle;

import com.evvinex.youyouwork.activity.recommend_page.RecommendModel;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.javabean.RecommendSelect;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description:推荐页- 推荐找工人Presenter《MVP》
 */
public class RecommendPersonPresenter implements RecommendPersonContract.Presenter {
    /**
     * Null until initData is called; every request method dereferences it.
     */
    private RecommendModel model;
    private RecommendPersonContract.View view;

    /**
     * Creating the object is enough to bind it, because setPresenter hands this object to the
     * view.
     */
    public RecommendPersonPresenter(RecommendPersonContract.View view) {
        this.view = view;
        view.setPresenter(this);
    }

    /**
     * 初始化数据，Presenter需要管理的数据
     * @param context Android Context上下文
     * @param bundle Android bundle参数
     */
    @Override
    public void initData(Context context, Bundle bundle) {
        model = new RecommendModel(context);
    }

    /**
     * Empty; the fragment's first load goes through loadRecommendPersonSelected instead.
     */
    @Override
    public void loadData() {

    }

    @Override
    public void loadRecommendPersonSelected() {
        model.getSubscribeWorkerInfo(new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obj) {
                // The response is wrapped in a RecommendSelect; on error the view gets null
                // together with the message.
                view.onLoadRecommendPersonSelected(true, null, new RecommendSelect(obj));
            }

            @Override
            public void onError(String errMsg) {
                view.onLoadRecommendPersonSelected(false, errMsg, null);
            }
        });
    }

    @Override
    public void doRecommendPersonSelected(RecommendSelect recommendSelect) {
        // 开始根据订阅信息查找接口
        model.subscribeWorker(recommendSelect.getWork_type_list(), recommendSelect.getSubscribe_type(), recommendSelect.getWork_city(), recommendSelect.getWork_lng(), recommendSelect.getWork_lat(), recommendSelect.getSex(), new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obj) {
                view.onDoRecommendPersonSelected(true, null, new RecommendSelect(obj));
            }

            @Override
            public void onError(String errMsg) {
                view.onDoRecommendPersonSelected(false, errMsg, null);
            }
        });
    }

    @Override
    public void resetSelected(int deleteType) {
        // deleteType is passed through to the model unchanged; success carries no data.
        model.subscribeRemove(deleteType, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obj) {
                view.onResetSelected(true, null);
            }

            @Override
            public void onError(String errMsg) {
                view.onResetSelected( false, errMsg);
            }
        });
    }

    @Override
    public void loadRecommendPersonList(int page, RecommendSelect recommendSelect) {
        // The page number is passed straight to the model. recommendSelect is dereferenced here,
        // so it must not be null.
        model.getRecommendWorkerList(recommendSelect.getWork_type_list(), recommendSelect.getSubscribe_type(), recommendSelect.getWork_city(), recommendSelect.getWork_lng(), recommendSelect.getWork_lat(), recommendSelect.getSex(),page, new ComHandlerListener<JSONArray>() {
            @Override
            public void onSuccess(JSONArray obj) {
                ArrayList<HashMap<String, String>> datas = new ArrayList<>();
                if (obj != null && obj.length() != 0) {
                    for (int i = 0; i < obj.length(); i++) {
                        HashMap<String, String> hashMap = new HashMap<>();
                        // optString yields an empty string for a missing key, so an element
                        // without job_title gets "" in that slot.
                        hashMap.put("work_type", obj.optJSONObject(i).optString("work_type"));//工作类型
                        hashMap.put("user_id", obj.optJSONObject(i).optString("user_id"));//用户id
                        hashMap.put("real_name", obj.optJSONObject(i).optString("real_name"));//姓名
                        hashMap.put("user_avatar", obj.optJSONObject(i).optString("user_avatar"));//头像
                        hashMap.put("user_area", obj.optJSONObject(i).optString("user_area"));//位置
                        hashMap.put("user_lat", obj.optJSONObject(i).optString("user_lat"));//纬度
                        hashMap.put("user_lng", obj.optJSONObject(i).optString("user_lng"));//经度
                        hashMap.put("user_sex", obj.optJSONObject(i).optString("user_sex"));//性别
                        hashMap.put("job_title", obj.optJSONObject(i).optString("job_title"));//职称
                        hashMap.put("job_content", obj.optJSONObject(i).optString("job_content"));//简历描述
                        // Marks each row as a worker entry for the adapter.
                        hashMap.put("searchType", "person");//列表项类型：找工人
                        datas.add(hashMap);
                    }
                    view.onLoadRecommendPersonList(true, "", datas);
                } else {
                    // 已经无人
                    view.onLoadRecommendPersonList(true, "", datas);
                }
            }

            @Override
            public void onError(String errMsg) {
                // On error the list is null, and the fragment leaves its rows unchanged.
                view.onLoadRecommendPersonList(false, errMsg, null);
            }
        });
    }
}
