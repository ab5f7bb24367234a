/*
 * Links the favorites view and its presenter. The presenter takes page loads and removals by id,
 * and answers through the matching View callback with a flag, error text and JSON.
 */
package com.evvinex.youyouwork.activity.build_person_main.gragment_favorite;

import com.evvinex.youyouwork.base.BasePresenter;
import com.evvinex.youyouwork.base.BaseView;

import org.json.JSONObject;

public interface FavoriteFragmentContract {

    interface View extends BaseView<Presenter> {
        void onLoadFavorites(boolean result, String errorMsg, JSONObject map);
        void onRemoveFavrites(boolean result, String errorMsg, JSONObject map);
    }

    interface Presenter extends BasePresenter {
        void loadFavorites(int page);
        void removeFavrites(int id);
    }
}
