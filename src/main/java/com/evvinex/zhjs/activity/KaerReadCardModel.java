/*
 * Wraps the worker-registration HTTP calls made with OkHttp: fetching a region list by parent
 * area_id, checking whether an ID card number may be registered, and submitting a worker's
 * personal details. Verification and registration pick the contract_new_info module when role is 1
 * and subcontract_new_info otherwise, and pass the key as a query parameter. Results reach callers
 * through the listener interfaces on OkHttp's background thread, while network failures of those
 * two calls are toasted on the UI thread through the held activity. It also builds fixed option
 * lists for education level and political status that callers read through the getters.
 */
package com.evvinex.zhjs.activity;

import android.app.Activity;
import android.widget.Toast;

import com.evvinex.help.Utils;
import com.evvinex.model.AreaObj;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class KaerReadCardModel {

    private Activity activity;
    private final String urlHead = "https://www.worksite.example/mobile/index.php?";
    private OkHttpClient okHttpClient;

    /**
     * The client is built once here and reused for every request this instance makes.
     */
    KaerReadCardModel(Activity activity) {
        this.activity = activity;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Connections give up after 9 seconds and reads after 18, after which the call's onFailure
        // runs.
        okHttpClient = builder.connectTimeout(9, TimeUnit.SECONDS).readTimeout(18, TimeUnit.SECONDS).build();
        // Options are stored in insertion order, from no schooling up to doctorate, so list
        // positions follow that order.
        listEducation.add(new AreaObj("文盲"));
        listEducation.add(new AreaObj("小学"));
        listEducation.add(new AreaObj("初中"));
        listEducation.add(new AreaObj("高中"));
        listEducation.add(new AreaObj("中专"));
        listEducation.add(new AreaObj("大专"));
        listEducation.add(new AreaObj("本科"));
        listEducation.add(new AreaObj("硕士"));
        listEducation.add(new AreaObj("博士"));
        listPoliticsStatus.add(new AreaObj("中共党员"));
        listPoliticsStatus.add(new AreaObj("中共预备党员"));
        listPoliticsStatus.add(new AreaObj("共青团员"));
        listPoliticsStatus.add(new AreaObj("群众"));
    }

    /**
     * Callbacks in these interfaces are invoked on OkHttp's callback thread, not the UI thread, so
     * implementations must post any view changes themselves.
     */
    interface OnAreaListener {
        void onSuccess(List<AreaObj> list);

        void onFailed(String string);
    }

    interface OnVerifyListener {
        void onSuccess(String area_id);

        void onFailed(String string);
    }

    interface OnRegisterListener {
        void onSuccess(String key, String group_id, String user_id);

        void onFailed(String string);
    }

    /**
     * Registration results go only to this listener; if it is still null when the response
     * arrives, the response is read and then dropped.
     */
    private OnRegisterListener onRegisterListener = null;

    private List<AreaObj> listEducation = new ArrayList<>();

    List<AreaObj> getListEducation() {
        return listEducation;
    }

    private List<AreaObj> listPoliticsStatus = new ArrayList<>();

    List<AreaObj> getListPoliticsStatus() {
        return listPoliticsStatus;
    }

    void setOnRegisterListener(OnRegisterListener onRegisterListener) {
        this.onRegisterListener = onRegisterListener;
    }

    //获取地区表
    void getAreaTable(String area_id, final OnAreaListener listener) {
        // area_id is concatenated into the query string as given, without URL encoding.
        String url = urlHead + "act=area&op=area_list&area_id=" + area_id;
        Request request = new Request.Builder().url(url).get().build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures here go to the listener with the exception text instead of
                // being toasted, unlike the other two calls.
                Utils.logDebugError(getClass(), "获取省市区error：" + e.toString());
                listener.onFailed("获取地区表Error：" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                if (null != responseBody) {
                    String body = responseBody.string();
                    if (Utils.isNotEmpty(body)) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            // optInt yields 0 when code is missing or not a number, so such bodies
                            // count as a failure.
                            int code = jsonObject.optInt("code");
                            if (200 == code) {
                                JSONArray jsonArray = jsonObject.optJSONObject("datas").optJSONArray("area_list");
                                // A missing or empty area_list is reported as an empty-data
                                // failure rather than as a success with an empty list.
                                if (null != jsonArray && jsonArray.length() > 0) {
                                    List<AreaObj> list = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        list.add(new AreaObj(jsonArray.optJSONObject(i)));
                                    }
                                    listener.onSuccess(list);
                                } else {
                                    listener.onFailed("获取地区表数据为空");
                                }
                            } else {
                                listener.onFailed("获取地区表数据失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    //提交注册信息
    void doRegister(int role, String key,
                    String real_name, String id_card, String address, String sfz_qfjg,
                    String group_id, String tel, String admin_email,
                    String province, String city, String country,
                    String id_nation, String education, String political,
                    String photo) {
        // ic_card is always sent as an empty value; every other field comes from the arguments.
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("ic_card", "");
        builder.add("real_name", real_name);
        builder.add("id_card", id_card);
        builder.add("address", address);
        builder.add("sfz_qfjg", sfz_qfjg);
        builder.add("group_id", group_id);
        builder.add("tel", tel);
        builder.add("admin_email", admin_email);
        builder.add("province", province);
        builder.add("city", city);
        // The server field is county, filled from the country parameter.
        builder.add("county", country);
        builder.add("id_nation", id_nation);
        builder.add("education", education);
        builder.add("political", political);
        // Only the photo is passed through Utils.doURLEncoder before going into the form; the
        // other fields are added as given.
        builder.add("photo", Utils.doURLEncoder(photo));
        FormBody body = builder.build();
        // Role 1 targets the contract module; any other value, such as 0 or 2, targets the
        // subcontract one.
        String url = 1 == role ?
                urlHead + "act=contract_new_info&op=worker_info_add&key=" + key
                : urlHead + "act=subcontract_new_info&op=worker_info_add&key=" + key;
        Request request = new Request.Builder().url(url).post(body).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Utils.logDebugError(getClass(), "提交上传出错error：" + e.toString());
                // Toast must be shown from a thread with a Looper, so the message is posted to the
                // activity's UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "提交上传出错：" + e.toString(), Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                if (null != responseBody) {
                    String body = responseBody.string();
                    if (Utils.isNotEmpty(body)) {
                        if (null == onRegisterListener) return;
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            int code = jsonObject.optInt("code");
                            if (200 == code) {
                                // The returned key, group_id and user_id are read from the top
                                // level of the body, not from datas, and default to empty strings
                                // when absent.
                                final String key = jsonObject.optString("key");
                                final String group_id = jsonObject.optString("group_id");
                                final String user_id = jsonObject.optString("user_id");
                                onRegisterListener.onSuccess(key, group_id, user_id);
                            } else {
                                JSONObject datas = jsonObject.optJSONObject("datas");
                                // The server's datas.error text is preferred; a missing datas
                                // object or an empty error falls back to the generic failure
                                // message.
                                String error = null == datas ? "" : datas.optString("error");
                                if (Utils.isEmpty(error)) error = "提交上传失败！";
                                onRegisterListener.onFailed(error);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Unlike the other two calls, a body that is not valid JSON is
                            // reported to the listener here.
                            onRegisterListener.onFailed("提交上传失败Error:" + e.toString());
                        }
                    }
                }
            }
        });
    }

    //验证身份证是否能注册
    void doVerifyToIdcard(int role, String key, String group_id, String id_card, final OnVerifyListener listener) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("group_id", group_id);
        builder.add("id_card", id_card);
        FormBody body = builder.build();
        String url = 1 == role ?
                urlHead + "act=contract_new_info&op=verify_idcard&key=" + key
                : urlHead + "act=subcontract_new_info&op=verify_idcard&key=" + key;
        Request request = new Request.Builder().url(url).post(body).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Utils.logDebugError(getClass(), "验证身份证是否能注册error：" + e.toString());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "验证身份证是否能注册出错：" + e.toString(), Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                if (null != responseBody) {
                    String string = responseBody.string();
                    if (Utils.isNotEmpty(string)) {
                        // A null listener means the result is read and then ignored.
                        if (null == listener) return;
                        try {
                            JSONObject jsonObject = new JSONObject(string);
                            int code = jsonObject.optInt("code");
                            // Code 200 passes datas.area_id on; 400 passes the server's error or a
                            // fallback saying the person is already in the project; any other
                            // code, including 0 for a missing code, gets a generic verification
                            // failure.
                            if (200 == code) {
                                String area_id = jsonObject.optJSONObject("datas").optString("area_id");
                                listener.onSuccess(area_id);
                            } else if (400 == code) {
                                JSONObject datas = jsonObject.optJSONObject("datas");
                                String error = null == datas ? "" : datas.optString("error");
                                if (Utils.isEmpty(error)) error = "注册人员已存在该项目中，无需添加！";
                                listener.onFailed(error);
                            } else {
                                listener.onFailed("注册验证失败！");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }
}
