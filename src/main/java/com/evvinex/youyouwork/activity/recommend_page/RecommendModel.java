/*
 * Builds request bodies for subscription and recommendation calls and posts each one through
 * HttpDispose under an endpoint name, handing the answer to a ComHandlerListener. Every body
 * carries the static user token and the device id from LTYApplication, so that user data must be
 * set before any call. Each response is read the same way: a true state yields the data part to
 * onSuccess, otherwise the server message, or a fixed text for the two info requests, goes to
 * onError. A JSONException while building is printed, params stays null and the post is still
 * made.
 */
package com.evvinex.youyouwork.activity.recommend_page;

import android.content.Context;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only the context that each request passes to HttpDispose; each method creates its own
 * HttpDispose and callback.
 */
public class RecommendModel {

    private Context context;

    public RecommendModel(Context context) {
        this.context = context;
    }

    /**
     * Sends a hiring subscription: the work types go into a JSON array in list order, along with
     * the subscribe type, coordinates and city. The wage fields are sent only when wages_range_id
     * is not -1.
     */
    public void subscribeHiring(List<JSONObject> workTypeList, int subscribeType, String workCity, double work_lng, double work_lat, int wages_range_id, int wages_from, int wages_to, final ComHandlerListener<JSONObject> comHandlerListener) {
        String params = null;
        try {
            JSONArray workTypeArray = new JSONArray();
            for (JSONObject workType :
                    workTypeList) {
                workTypeArray.put(workType);
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", LTYApplication.userToken);
            jsonObject.put("deviceid", LTYApplication.userData.getDevice_id());
            jsonObject.put("work_type_list", workTypeArray);
            jsonObject.put("subscribe_type", subscribeType);
            jsonObject.put("work_lng", work_lng);
            jsonObject.put("work_lat", work_lat);
            jsonObject.put("work_city", workCity);
            // 0xffffffff is the int -1, so -1 means no wage range. For example, id 3 with 2000 and
            // 5000 sends all three wage fields, while id -1 sends none of them and ignores
            // wages_from and wages_to.
            if (0xffffffff != wages_range_id) {
                jsonObject.put("wages_range_id", wages_range_id);
                jsonObject.put("wages_from", wages_from);
                jsonObject.put("wages_to", wages_to);
            }
            params = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With a null listener the response is ignored. Otherwise the data object is passed on,
        // and it is null if data is missing or not an object.
        new HttpDispose().yyHttpPostDefault(context, "SubscribeHiring", params, new HttpLib.httpInterface() {
            public void httpReturn(JSONObject arg0) {
                if (null == comHandlerListener) {
                    return;
                }
                // optBoolean gives false when state is missing or not boolean, so such a reply
                // counts as a failure.
                boolean state = arg0.optBoolean("state");
                if (state) {
                    JSONObject data = arg0.optJSONObject("data");
                    comHandlerListener.onSuccess(data);
                } else {
                    // optString gives an empty string when the reply has no message, so onError
                    // may get "".
                    String message = arg0.optString("message");
                    comHandlerListener.onError(message);
                }
            }

            public void httpProgress(int arg0) {

            }
        });
    }

    /**
     * Sends a worker subscription with the same fields as subscribeHiring, except that sex is
     * always sent in place of the optional wage fields.
     */
    public void subscribeWorker(List<JSONObject> workTypeList, int subscribeType, String workCity, double work_lng, double work_lat, int sex, final ComHandlerListener<JSONObject> comHandlerListener) {
        String params = null;
        try {
            JSONArray workTypeArray = new JSONArray();
            for (JSONObject workType :
                    workTypeList) {
                workTypeArray.put(workType);
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", LTYApplication.userToken);
            jsonObject.put("deviceid", LTYApplication.userData.getDevice_id());
            jsonObject.put("work_type_list", workTypeArray);
            jsonObject.put("subscribe_type", subscribeType);
            jsonObject.put("work_lng", work_lng);
            jsonObject.put("work_lat", work_lat);
            jsonObject.put("sex", sex);
            jsonObject.put("work_city", workCity);
            params = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same response handling as subscribeHiring: a true state passes the data object on,
        // anything else passes the server message.
        new HttpDispose().yyHttpPostDefault(context, "SubscribeWorker", params, new HttpLib.httpInterface() {
            public void httpReturn(JSONObject arg0) {
                if (null == comHandlerListener) {
                    return;
                }
                boolean state = arg0.optBoolean("state");
                if (state) {
                    JSONObject data = arg0.optJSONObject("data");
                    comHandlerListener.onSuccess(data);
                } else {
                    String message = arg0.optString("message");
                    comHandlerListener.onError(message);
                }
            }

            public void httpProgress(int arg0) {

            }
        });
    }

    /**
     * Removes a subscription of the given type; the body holds only the token, the device id and
     * the type.
     */
    public void subscribeRemove(int type, final ComHandlerListener<JSONObject> comHandlerListener) {
        String params = null;
        try {
            JSONObject parmar = new JSONObject();
            parmar.put("token", LTYApplication.userToken);
            parmar.put("deviceid", LTYApplication.userData.getDevice_id());
            parmar.put("type", type);
            params = parmar.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A true state passes the data object, which may be null, and a false or missing state
        // passes the server message.
        new HttpDispose().yyHttpPostDefault(context, "SubscribeRemove", params, new HttpLib.httpInterface() {
            public void httpReturn(JSONObject arg0) {
                if (null == comHandlerListener) {
                    return;
                }
                boolean state = arg0.optBoolean("state");
                if (state) {
                    JSONObject data = arg0.optJSONObject("data");
                    comHandlerListener.onSuccess(data);
                } else {
                    String message = arg0.optString("message");
                    comHandlerListener.onError(message);
                }
            }

            public void httpProgress(int arg0) {

            }
        });
    }

    /**
     * Same body as subscribeHiring plus the page number, including the rule that the wage fields
     * are left out for -1.
     */
    public void getRecommendHiringList(List<JSONObject> workTypeList, int subscribeType, String workCity, double work_lng, double work_lat, int wages_range_id, int wages_from, int wages_to, int page, final ComHandlerListener<JSONArray> comHandlerListener) {
        String params = null;
        try {
            JSONArray workTypeArray = new JSONArray();
            for (JSONObject workType :
                    workTypeList) {
                workTypeArray.put(workType);
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", LTYApplication.userToken);
            jsonObject.put("deviceid", LTYApplication.userData.getDevice_id());
            jsonObject.put("work_type_list", workTypeArray);
            jsonObject.put("subscribe_type", subscribeType);
            jsonObject.put("work_lng", work_lng);
            jsonObject.put("work_lat", work_lat);
            jsonObject.put("page", page);
            jsonObject.put("work_city", workCity);
            // The same -1 check as in subscribeHiring, so a list query and a subscription built
            // from the same values filter alike.
            if (0xffffffff != wages_range_id) {
                jsonObject.put("wages_range_id", wages_range_id);
                jsonObject.put("wages_from", wages_from);
                jsonObject.put("wages_to", wages_to);
            }
            params = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new HttpDispose().yyHttpPostDefault(context, "GetRecommendHiringList", params, new HttpLib.httpInterface() {
            public void httpReturn(JSONObject arg0) {
                if (null == comHandlerListener) {
                    return;
                }
                boolean state = arg0.optBoolean("state");
                if (state) {
                    // The list comes back as a JSON array; optJSONArray gives null when data is
                    // missing or not an array, and that null still goes to onSuccess.
                    JSONArray data = arg0.optJSONArray("data");
                    comHandlerListener.onSuccess(data);
                } else {
                    String message = arg0.optString("message");
                    comHandlerListener.onError(message);
                }
            }

            public void httpProgress(int arg0) {

            }
        });
    }

    /**
     * Same body as subscribeWorker plus the page number, with sex always included.
     */
    public void getRecommendWorkerList(List<JSONObject> workTypeList, int subscribeType, String workCity, double work_lng, double work_lat, int sex, int page, final ComHandlerListener<JSONArray> comHandlerListener) {
        String params = null;
        try {
            JSONArray workTypeArray = new JSONArray();
            for (JSONObject workType :
                    workTypeList) {
                workTypeArray.put(workType);
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", LTYApplication.userToken);
            jsonObject.put("deviceid", LTYApplication.userData.getDevice_id());
            jsonObject.put("work_type_list", workTypeArray);
            jsonObject.put("subscribe_type", subscribeType);
            jsonObject.put("work_lng", work_lng);
            jsonObject.put("work_lat", work_lat);
            jsonObject.put("sex", sex);
            jsonObject.put("page", page);
            jsonObject.put("work_city", workCity);
            params = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new HttpDispose().yyHttpPostDefault(context, "GetRecommendWorkerList", params, new HttpLib.httpInterface() {
            public void httpReturn(JSONObject arg0) {
                if (null == comHandlerListener) {
                    return;
                }
                boolean state = arg0.optBoolean("state");
                if (state) {
                    // As in getRecommendHiringList, a missing or non-array data part reaches
                    // onSuccess as null.
                    JSONArray data = arg0.optJSONArray("data");
                    comHandlerListener.onSuccess(data);
                } else {
                    String message = arg0.optString("message");
                    comHandlerListener.onError(message);
                }
            }

            public void httpProgress(int arg0) {

            }
        });
    }

    /**
     * Unlike the other requests, adds the user id and sends no filter fields.
     */
    public void getSubscribeHiringInfo(final ComHandlerListener<JSONObject> comHandlerListener) {
        String params = null;
        try {
            JSONObject parmar = new JSONObject();
            parmar.put("token", LTYApplication.userToken);
            parmar.put("user_id", LTYApplication.userData.getUser_ID());
            parmar.put("deviceid", LTYApplication.userData.getDevice_id());
            params = parmar.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpDispose().yyHttpPostDefault(context, "GetSubscribeHiringInfo", params, new HttpLib.httpInterface() {
            public void httpReturn(JSONObject arg0) {
                if (null == comHandlerListener) {
                    return;
                }
                boolean state = arg0.optBoolean("state");
                if (state) {
                    JSONObject data = arg0.optJSONObject("data");
                    comHandlerListener.onSuccess(data);
                } else {
                    // The server message is not used here; every failure reports the same fixed
                    // text.
                    String message = "获取订阅信息失败";
                    comHandlerListener.onError(message);
                }
            }

            public void httpProgress(int arg0) {

            }
        });
    }

    /**
     * Mirrors getSubscribeHiringInfo for the worker subscription, with the same body and the same
     * fixed failure text.
     */
    public void getSubscribeWorkerInfo(final ComHandlerListener<JSONObject> comHandlerListener) {
        String params = null;
        try {
            JSONObject parmar = new JSONObject();
            parmar.put("token", LTYApplication.userToken);
            parmar.put("user_id", LTYApplication.userData.getUser_ID());
            parmar.put("deviceid", LTYApplication.userData.getDevice_id());
            params = parmar.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new HttpDispose().yyHttpPostDefault(context, "GetSubscribeWorkerInfo", params, new HttpLib.httpInterface() {
            public void httpReturn(JSONObject arg0) {
                if (null == comHandlerListener) {
                    return;
                }
                // A true state passes the data object, which is null if absent; a false or missing
                // state reports the fixed text.
                boolean state = arg0.optBoolean("state");
                if (state) {
                    JSONObject data = arg0.optJSONObject("data");
                    comHandlerListener.onSuccess(data);
                } else {
                    String message = "获取订阅信息失败";
                    comHandlerListener.onError(message);
                }
            }

            public void httpProgress(int arg0) {

            }
        });
    }


}
