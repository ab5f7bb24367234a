/*
 * Turns the fragment's requests into RecommendModel calls and hands each result back to the view.
 * initData must run first because it creates the model that every request uses. Selections come
 * back wrapped in RecommendSelect and list pages come back as string maps. Each failure reaches
 * the view with the model's error text, and with a null result where the callback takes one.
 */
package com.evvinex.youyouwork.fragment.recommend_page_fragment.recommend_work;

import android.content.Context;
import android.os.Bundle;

import com.evvinex.youyouwork.activity.recommend_page.RecommendModel;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.javabean.RecommendSelect;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendWorkPresenter implements RecommendWorkContract.Presenter {
    /**
     * Null until initData runs.
     */
    private RecommendModel model;
    private RecommendWorkContract.View view;

    /**
     * Registers itself with the view, so constructing the presenter connects both sides.
     */
    public RecommendWorkPresenter(RecommendWorkContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void initData(Context ctx, Bundle savedInstanceState) {
        model = new RecommendModel(ctx);
    }

    /**
     * Nothing to do here; the fragment's start-up request is loadRecommendWorkSelected.
     */
    @Override
    public void loadData() {
    }

    @Override
    public void loadRecommendWorkSelected() {
        // On success this always builds a RecommendSelect from the JSON, even one with no work
        // types; the fragment checks that case.
        model.getSubscribeHiringInfo(new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                view.onLoadRecommendWorkSelected(true, null, new RecommendSelect(jsonObject));
            }

            @Override
            public void onError(String errorMsg) {
                view.onLoadRecommendWorkSelected(false, errorMsg, null);
            }
        });
    }

    @Override
    public void doRecommendWorkSelected(final RecommendSelect recommendSelect) {
        // Sends each field of the selection to subscribeHiring, and the view receives a
        // RecommendSelect built from the response rather than the argument.
        model.subscribeHiring(recommendSelect.getWork_type_list(), recommendSelect.getSubscribe_type(), recommendSelect.getWork_city(), recommendSelect.getWork_lng(), recommendSelect.getWork_lat(), recommendSelect.getWages_range_id(), recommendSelect.getWages_from(), recommendSelect.getWages_to(), new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                view.onDoRecommendWorkSelected(true, null, new RecommendSelect(jsonObject));
            }

            @Override
            public void onError(String errorMsg) {
                view.onDoRecommendWorkSelected(false, errorMsg, null);
            }
        });
    }

    @Override
    public void resetSelected(int slope) {
        // slope goes straight to subscribeRemove; the response body is ignored, so the view learns
        // only success or failure.
        model.subscribeRemove(slope, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                view.onResetSelected(true, null);
            }

            @Override
            public void onError(String errorMsg) {
                view.onResetSelected(false, errorMsg);
            }
        });
    }

    @Override
    public void loadRecommendWorkList(final int page, final RecommendSelect recommendSelect) {
        // Sends the same filter fields as doRecommendWorkSelected plus the page number.
        model.getRecommendHiringList(recommendSelect.getWork_type_list(), recommendSelect.getSubscribe_type(), recommendSelect.getWork_city(), recommendSelect.getWork_lng(), recommendSelect.getWork_lat(), recommendSelect.getWages_range_id(), recommendSelect.getWages_from(), recommendSelect.getWages_to(), page, new ComHandlerListener<JSONArray>() {
            @Override
            public void onSuccess(JSONArray jsonArray) {
                ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
                // A null or empty array still reports success with an empty list, which the
                // fragment reads as the end of the data after its first page.
                if (jsonArray != null && jsonArray.length() != 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Copies eleven fields of each job object as strings; optString gives an
                        // empty string for a missing key, and searchType marks every row as work.
                        HashMap<String, String> map = new HashMap<>();
                        map.put("hiring_id", jsonArray.optJSONObject(i).optString("hiring_id"));
                        map.put("work_type", jsonArray.optJSONObject(i).optString("work_type"));
                        map.put("attribute", jsonArray.optJSONObject(i).optString("attribute"));
                        map.put("title", jsonArray.optJSONObject(i).optString("title"));
                        map.put("area", jsonArray.optJSONObject(i).optString("area"));
                        map.put("add_time", jsonArray.optJSONObject(i).optString("add_time"));
                        map.put("company_name", jsonArray.optJSONObject(i).optString("company_name"));
                        map.put("pay", jsonArray.optJSONObject(i).optString("pay"));
                        map.put("work_lat", jsonArray.optJSONObject(i).optString("work_lat"));
                        map.put("work_lng", jsonArray.optJSONObject(i).optString("work_lng"));
                        map.put("company_type", jsonArray.optJSONObject(i).optString("company_type"));
                        map.put("searchType", "work");
                        arrayList.add(map);
                    }
                    view.onLoadRecommendWorkList(true, "", arrayList);
                } else view.onLoadRecommendWorkList(true, "", arrayList);
            }

            @Override
            public void onError(String errorMsg) {
                // A null list goes with the failure flag; the fragment then shows errorMsg or its
                // fallback text.
                view.onLoadRecommendWorkList(false, errorMsg, null);
            }
        });
    }
}
