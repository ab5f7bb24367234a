/*
 * Saves an attendance range by posting type, projectId and position as JSON to
 * "/subcontract/clockIn/setRange" under the given base URL, with the token in an X-Token header.
 * The call runs asynchronously through OkHttp; onResponseTool turns the reply into a JSONObject,
 * and the returned rangeId or a failure message goes to the OnModelListener.
 */
package com.evvinex.zhjs.activity;

import com.evvinex.help.Utils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

class SetAttendanceRangesModel {

    MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
    /**
     * Connects time out after 9 seconds and reads after 18; each instance builds its own client.
     */
    private OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(9,TimeUnit.SECONDS).readTimeout(18,TimeUnit.SECONDS).build();

    /**
     * A null body, empty text or invalid JSON all yield null; the body text can be read only once.
     */
    private JSONObject onResponseTool(Response response) throws IOException {
        ResponseBody body = null;
        body = response.body();
        String bod = null;
        if(body != null)
            bod = body.string();
        JSONObject jsonObject = null;
        if(Utils.isNotEmpty(bod)){
            try {
                jsonObject = new JSONObject(bod);
            } catch (JSONException e) {
                jsonObject = null;
                e.printStackTrace();
            }
        }

        return jsonObject;
    }

    void saveAttendanceRangesLW(String url, String token, String projectId,int type, String position, OnModelListener listener){
        JSONObject paramJsonObject = new JSONObject();
        try {
            paramJsonObject.put("type",type);
            paramJsonObject.put("projectId",projectId);
            paramJsonObject.put("position",position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON text is sent as the raw request body with the JSON media type, not as form
        // fields.
        RequestBody body = FormBody.create(mediaType, paramJsonObject.toString());
        Request request = new Request.Builder().url(url + "/subcontract/clockIn/setRange").addHeader("X-Token",token).post(body).build();
        // OkHttp calls these callbacks on its own threads, so the listener is not called on the
        // main thread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                listener.onFailed("设置出错："+e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject jsonObject1 = onResponseTool(response);
                if (jsonObject1 != null) {
                    Utils.logD(getClass(), "OK-保存考勤范围返回 = " + jsonObject1.toString());
                    JSONObject data = jsonObject1.optJSONObject("data");
                    // A reply without a "data" object counts as a failure; when "data" exists but
                    // has no rangeId, optString passes an empty string to onSuccess.
                    if (data == null) {
                        listener.onFailed("保存失败");
                        return;
                    }
                    String rangeId = data.optString("rangeId");
                    listener.onSuccess(rangeId);
                }else {
                    listener.onFailed("保存失败");
                }
            }
        });
    }

    public interface OnModelListener {
        void onSuccess(String rangeId);
        void onFailed(String message);
    }
}
