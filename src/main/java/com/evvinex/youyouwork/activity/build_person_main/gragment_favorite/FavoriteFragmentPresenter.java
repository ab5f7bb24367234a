/*
 * Relays calls between the favorites view and FavoriteFragmentModel, turning each view request
 * into a model call. The model's onSuccess becomes a true result with empty error text, and
 * onError becomes a false result with a null JSON. The constructor registers itself with the view
 * through setPresenter. initData must run before loadFavorites or removeFavrites, because it
 * creates the model.
 */
package com.evvinex.youyouwork.activity.build_person_main.gragment_favorite;

import android.content.Context;
import android.os.Bundle;

import com.evvinex.youyouwork.base.ComHandlerListener;

import org.json.JSONObject;

public class FavoriteFragmentPresenter implements FavoriteFragmentContract.Presenter {

    private FavoriteFragmentModel model;
    private FavoriteFragmentContract.View view;

    public FavoriteFragmentPresenter(FavoriteFragmentContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void initData(Context context, Bundle bundle) {
        model = new FavoriteFragmentModel(context);
    }

    @Override
    public void loadFavorites(int page) {
        model.loadInfo(page, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                view.onLoadFavorites(true, "", jsonObject);
            }

            @Override
            public void onError(String errorMsg) {
                // The JSON is null here, so the view may only read it when the flag is true.
                view.onLoadFavorites(false, errorMsg, null);
            }
        });
    }

    @Override
    public void removeFavrites(int id) {
        model.removeFavrites(id, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                view.onRemoveFavrites(true, "", jsonObject);
            }

            @Override
            public void onError(String errorMsg) {
                view.onRemoveFavrites(false, errorMsg, null);
            }
        });
    }
    @Override
    public void loadData() {

    }

}
