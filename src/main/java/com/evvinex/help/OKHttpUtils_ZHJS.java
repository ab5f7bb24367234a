/*
 * Sends attendance and face-recognition data to remote HTTP servers and reports each outcome
 * through small listener interfaces. The face-upload and clock-in paths put their fields in a map,
 * flatten it with getRequestData into an application/x-www-form-urlencoded body, and POST it. The
 * two JavaRequest-style methods send JSON or XML with a token header instead. Every call is queued
 * with enqueue on one shared OkHttpClient, so each listener method runs later on an OkHttp worker
 * thread, not on the caller's thread. Each method decides success from the response body text
 * alone; the HTTP status code is never read.
 */
package com.evvinex.help;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class OKHttpUtils_ZHJS {

    /**
     * Base address shared by every form-encoded endpoint; url_zhjs and the path in
     * uploadIconAbout01 are built from it.
     */
    public static final String url_head = "https://www.attendance-server.example";   //服务器地址前缀
    public static final String url_zhjs = url_head + "/attendance/index.php"; //zhjs服务器地址


    /**
     * Declared on every form-encoded body, but the bytes are produced by String.getBytes(), which
     * uses the platform default charset rather than this declared UTF-8.
     */
    private MediaType mediaTypeMap = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    private MediaType javaTypeMap  = MediaType.parse("application/json");
    /**
     * One client per instance, so every request made through the same object shares its connection
     * pool and timeouts.
     */
    private OkHttpClient okHttpClient;


    public OKHttpUtils_ZHJS() {
        // A server that accepts the connection within 9 s but sends nothing for 18 s fails the
        // call, and the listener's onFailed receives the timeout exception text.
        this.okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(9, TimeUnit.SECONDS)
                .readTimeout(18, TimeUnit.SECONDS)
                .build();
    }


    //人脸识别相关操作---------------------------------------------------------------------------|
    public interface OnAttendListener{
        /**
         * Receives the raw response text from uploadIconAbout01, JavaRequest and
         * LTYJavaUploadFace, but a fixed text from uploadIconAbout03.
         */
        void onSuccess(String result);
        void onFailed(String err);
    }

    /**
     * 上传人脸头像
     * @param key key
     * @param user_id 用户id
     * @param face_file 人脸头像信息
     * @param onAttendListener 监听
     */
    public void uploadIconAbout01(String key, String user_id, String face_file, final OnAttendListener onAttendListener){
        // Unlike uploadIconAbout03, act and op travel in the query string here, so the body
        // carries only key, user_id and face_file.
        String url = url_head + "/mobile/index.php?act=faceclient_contract_project&op=upload_facefeature";

        Map<String, Object> params = new HashMap<>();
        params.put("key", key);
        params.put("user_id", user_id);
        // The image is encoded before flattening because getRequestData appends values verbatim
        // and applies no escaping of its own.
        params.put("face_file", Utils.doURLEncoder(face_file));

        //获取请求数据
        StringBuffer stringBuffer = getRequestData(params);
        byte[] postData  = stringBuffer.toString().getBytes();
        RequestBody body = RequestBody.create(mediaTypeMap, postData);
        Request request  = new Request.Builder().url(url).post(body).build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //访问失败
                onAttendListener.onFailed("上传出错：" + e.toString());
                Utils.logError(getClass(), "上传出错：" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                if(body != null){
                    // string() reads the whole body and closes it, so the body can be consumed
                    // only this once.
                    String result = body.string();

                    if(Utils.isNotEmpty(result)){
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // optString returns an empty string when "error" is absent, so a reply
                            // without that field counts as success and is passed on whole.
                            String error = jsonObject.optString("error");
                            if(Utils.isEmpty(error)){
                                //上传成功，返回上传结果
                                onAttendListener.onSuccess(result);
                            }else{
                                //上传异常
                                onAttendListener.onFailed("上传人脸头像失败：" + error);
                                // getClass() here is the anonymous Callback class, so the log is
                                // tagged with that inner class and not with OKHttpUtils_ZHJS.
                                Utils.logD(getClass(), "上传人脸头像失败：" + error);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            onAttendListener.onFailed("上传人脸头像失败：" + e.toString());
                        }
                    }else{
                        onAttendListener.onFailed("上传失败");
                        Utils.logD(getClass(), "上传人脸头像失败");
                    }

                }
            }
        });
    }

    /**
     * 上传人脸头像
     * @param key key
     * @param type 联网平台类型
     * @param face_file 人脸头像信息
     * @param onAttendListener 监听
     */
    public void uploadIconAbout03(String key, String type, String face_file, final OnAttendListener onAttendListener){

        // All routing fields (act, op, type) go in the body, because url_zhjs carries no query
        // string.
        Map<String, Object> params = new HashMap<>();
        params.put("key", key);
        params.put("face_file", Utils.doURLEncoder(face_file));
        params.put("act", "attendance_worker");
        params.put("op", "uploadFaceFile");
        params.put("type", type);

        //获取请求数据
        StringBuffer stringBuffer = getRequestData(params);
        byte[] postData = stringBuffer.toString().getBytes();
        RequestBody body = RequestBody.create(mediaTypeMap, postData);
        Request request = new Request.Builder().url(url_zhjs).post(body).build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //访问失败
                onAttendListener.onFailed("上传出错："+e.toString());
                Utils.logError(getClass(), "上传出错：" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                if(body != null){
                    String result = body.string();

                    if(Utils.isNotEmpty(result)){
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String error = jsonObject.optString("error");
                            // On success only a fixed confirmation text reaches onSuccess; the
                            // server's reply itself is discarded.
                            if(Utils.isEmpty(error)){
                                //上传成功
                                onAttendListener.onSuccess("成功");
                            }else{
                                //上传异常
                                onAttendListener.onFailed("上传头像失败：" + error);
                                Utils.logD(getClass(), "上传头像失败：" + error);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            onAttendListener.onFailed("上传头像失败：" + e.toString());
                        }
                    }else{
                        onAttendListener.onFailed("上传失败");
                        Utils.logD(getClass(), "上传人脸头像失败");
                    }

                }
            }
        });
    }



    //打卡相关操作
    public interface OnListenerRequest{
        /**
         * Used by the clock-in path, where onSuccess receives only the "data" field of the reply,
         * not the whole reply.
         */
        void onSuccess(String result);
        void onFailed(String errMsg);
    }

    /**
     * 以传来的人脸检测信息数据打卡
     */
    public void doUploadClockInfo(String userCard, String deviceCard, int project_depart_id, String employee_id, int company_id, long device_id,
                                  int work_on_off, float similar_degree, String face_file, double lat, double lng, OnListenerRequest listener){
        Map<String, Object> params  = new HashMap<>();
        params.put("act", "attendance_upload");
        params.put("op", "upload");
        params.put("type", deviceCard);
        // userCard is sent as "key" and deviceCard as "type", the same field names the face-upload
        // methods use for the key and the platform type.
        params.put("key", userCard);

        params.put("project_depart_id", String.valueOf(project_depart_id));

        // Nested maps become bracketed fields, e.g. attendance[lat]=30.5, through getRequestData.
        Map<String, Object> params_temp = new HashMap<>();
        params_temp.put("EmployeeID", employee_id);
        params_temp.put("CompanyID", String.valueOf(company_id));
        params_temp.put("DeviceID", String.valueOf(device_id));
        params_temp.put("work_on_off", String.valueOf(work_on_off));
        params_temp.put("lat", String.valueOf(lat));
        params_temp.put("lng", String.valueOf(lng));
        params.put("attendance", params_temp);

        //人脸头像（URL编码）
        String s_base64 = face_file;
        // The UTF-8 charset is always supported in Java, so the catch does not run in practice,
        // and s_base64 is always the encoded form. URLEncoder turns spaces into '+' and '+' into
        // %2B.
        try {
            s_base64 = URLEncoder.encode(face_file, "UTF-8");
            s_base64 = s_base64.trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Map<String, Object> params_temp2 = new HashMap<>();
        // A float converts with String.valueOf, e.g. 0.85f becomes "0.85".
        params_temp2.put("similar_degree", String.valueOf(similar_degree));
        params_temp2.put("face_file", s_base64);
        params.put("face_file_list", params_temp2);


        // The wrapper only forwards both callbacks, so the caller's listener gets exactly what
        // doHttpPostRequest reports.
        doHttpPostRequest(params, new OKHttpUtils_ZHJS.OnListenerRequest() {
            @Override
            public void onSuccess(String result) {
                listener.onSuccess(result);
            }

            @Override
            public void onFailed(String errMsg) {
                listener.onFailed(errMsg);
            }
        });
    }


    /**
     * 统一的Post获取请求返回
     * @param params 请求参数（map）
     * @param listener 监听
     */
    private void doHttpPostRequest(Map<String, Object> params, final OnListenerRequest listener){
        //获取请求数据
        StringBuffer stringBuffer = getRequestData(params);
        byte[] postData  = stringBuffer.toString().getBytes();
        RequestBody body = RequestBody.create(mediaTypeMap, postData);
        // Every map sent through here goes to url_zhjs; the routing to a specific action comes
        // from the act and op entries inside the map.
        Request request  = new Request.Builder().url(url_zhjs).post(body).build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //访问失败
                listener.onFailed("请求出错：" + e.toString());
                Utils.logError(getClass(), "请求出错：" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                if(body != null){
                    String result = body.string();

                    if(!Utils.isEmpty(result)){
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // optString never returns null: a missing key gives "", and an object
                            // or number value gives its text form, so data != null is always true.
                            String data = jsonObject.optString("data");
                            // Success requires at least two characters. For example {"data":"ok"}
                            // calls onSuccess("ok"), while {"data":"1"} or {"errMsg":"no shift"}
                            // falls through to onFailed.
                            if(data != null && 1 < data.length()){
                                //打卡数据上传返回
                                listener.onSuccess(data);
                            }else{
                                // This is empty when the server sends no "errMsg", so the failure
                                // text then ends right after the prefix.
                                String errMsg = jsonObject.optString("errMsg");

                                //上传异常
                                listener.onFailed("打卡失败：" + errMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onFailed("打卡失败：" + e.toString());
                        }
                    }else{
                        listener.onFailed("打卡失败(result=null)");
                    }

                }
            }
        });
    }

    /**
     * 获取请求字符串
     * @param params 请求参数（map）
     * @return StringBuffer
     */
    private StringBuffer getRequestData(Map<String, Object> params){
        // Flattens one level of nesting only: a map inside a map inside params is not supported,
        // because the inner values are cast to String.
        StringBuffer stringBuffer = new StringBuffer();
        try {
            // HashMap gives no fixed order, so the field order in the body can differ between
            // calls; the server must not depend on it.
            for (Map.Entry<String, Object> element : params.entrySet()) {
                String key = element.getKey();
                if(element.getValue() instanceof Map){
                    //是map（数组），写成 key[子key]=值
                    Map<String, Object> v = (Map<String, Object>) element.getValue();
                    for (Map.Entry<String, Object> element2 : v.entrySet()){
                        String key_mapValue = element2.getKey();

                        // A value that is not a String throws ClassCastException. The catch below
                        // then returns whatever was already appended, with its trailing '&' still
                        // in place.
                        String mapString = (String) element2.getValue();

                        // For example, "attendance" holding {lat=30.5, lng=120.1} appends
                        // attendance[lat]=30.5&attendance[lng]=120.1&.
                        stringBuffer.append(key).append("[").append(key_mapValue).append("]").append("=")
                                .append(mapString).append("&");
                    }

                }else {
                    //不是map（非数组）
                    String value = (String) element.getValue();
                    stringBuffer.append(key).append("=").append(value).append("&");
                }

            }
            // Removes the final '&'. For an empty params map the length is 0, so deleteCharAt(-1)
            // throws, the exception is caught, and an empty buffer is returned.
            stringBuffer.deleteCharAt(stringBuffer.length()-1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return stringBuffer;
    }





    //java后台相关请求-----------------------------------------------------------------------|
    /**
     * java后台POST请求
     * @param url 目标url地址
     * @param token token
     * @param json json（JSONObject）
     * @param onAttendListener 监听
     */
    public void JavaRequest(String url, String token, JSONObject json, final OnAttendListener onAttendListener){
        // json.toString() is sent as-is under application/json; the token goes in the X-token
        // header.
        RequestBody body = RequestBody.create(javaTypeMap, json.toString());
        Request request = new Request.Builder().url(url)
                .post(body)
                .addHeader("X-token", token)
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //访问失败
                onAttendListener.onFailed("请求错误：" + e.toString());
                Utils.logError(getClass(), "请求错误：" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                if(body != null){
                    String result = body.string();
                    // Any non-empty body counts as success, whatever its content, so the caller
                    // must parse the reply for server-side errors itself.
                    if(Utils.isNotEmpty(result)){
                        //请求成功
                        onAttendListener.onSuccess(result);

                    }else{
                        //请求异常
                        onAttendListener.onFailed("操作失败");
                        Utils.logD(getClass(), "操作失败");
                    }
                }
            }
        });
    }


    /**
     * java后台上传人脸识别信息
     * @param url 目标url地址
     * @param token token
     * @param xml 人脸识别xml信息
     * @param onAttendListener 监听
     */
    public void LTYJavaUploadFace(String url, String token, String xml, final OnAttendListener onAttendListener){
        // The XML string is the whole body, sent as text/xml, and the token goes in the ltyToken
        // header rather than X-token.
        RequestBody body = RequestBody.create(MediaType.parse("text/xml"), xml);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("ltyToken", token)
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //访问失败
                onAttendListener.onFailed("请求错误：" + e.toString());
                Utils.logError(getClass(), "请求错误：" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                if(body != null){
                    String result = body.string();
                    // As in JavaRequest, any non-empty reply is passed on as success, and
                    // interpreting it is left to the listener.
                    if(Utils.isNotEmpty(result)){
                        //请求成功
                        onAttendListener.onSuccess(result);

                    }else{
                        //请求异常
                        onAttendListener.onFailed("操作失败");
                        Utils.logD(getClass(), "操作失败");
                    }
                }
            }
        });
    }

}
