/*
 * Client for an attendance web service: each public method builds a JSON request, POSTs it with an
 * X-Token header, and returns the outcome through an OnAttendListener. The OkHttpClient and the
 * JSON media type are made once in the constructor and shared by all calls. Every method calls
 * enqueue, so it returns at once, and the listener is called later on an OkHttp worker thread
 * rather than the caller's thread. All response handlers follow one pattern: read the body as
 * text, parse it as a JSON object, then choose onSuccess or onFailed by its integer "result"
 * field. getUserIcon adds a second result check on a nested object.
 */
package com.evvinex.help;

import com.amap.api.maps2d.model.LatLng;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance owns its own OkHttpClient, so callers that create many instances also create many
 * clients, each with its own connection pool.
 */
public class OKHttpUtils_LXB {
    /**
     * The callback contract for every request here. For any one call, at most one of the two
     * methods runs, and it runs off the caller's thread. When the response body is null or empty,
     * neither method runs.
     */
    public interface OnAttendListener {
        void onSuccess(String data);

        void onFailed(String err);
    }

    /**
     * Content type for every request body, including the empty body sent by getUserIcon. It is set
     * once in the constructor.
     */
    private MediaType mediaType;
    private OkHttpClient okHttpClient;
    /**
     * Base URL for every endpoint. Each method appends a relative path, such as
     * "phoneAttend/setAttendPosition", to it.
     */
    private final String urlHead = "https://attend-api.example/business/";

    public OKHttpUtils_LXB() {
        mediaType = MediaType.parse("application/json; charset=utf-8");
        // A connect timeout of 9 s and a read timeout of 18 s apply to every request. A timeout
        // reaches the caller as an IOException in onFailure.
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(9000L, TimeUnit.MILLISECONDS)
                //设置读取数据超时时间
                .readTimeout(18000L, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * 设置考勤位置
     *
     * @param companyUuid  公司uuid
     * @param departmentId 部门id
     * @param listener     监听设置成功或者失败
     */
    public void setAttendPosition(String xToken, String type, String companyUuid, String departmentId,
                                  String userUuid, String position, final OnAttendListener listener) {
        //创建一个JSON对象
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            jsonObject.put("companyUuid", companyUuid);
            // Integer.valueOf runs inside the JSONException catch, but a non-numeric type throws
            // NumberFormatException, which that catch does not handle. The exception goes back to
            // the caller before any request is sent.
            int anInt = Integer.valueOf(type);
            // type selects which ids are sent. With "1", only companyUuid and position go out.
            // With "2", departmentId is added. With "3", both departmentId and userUuid are added.
            // With "4" or higher, departmentId is sent but userUuid is not, because the second
            // test needs exactly 3.
            if (2 <= anInt) {
                jsonObject.put("departmentId", departmentId);
            }
            if (3 == anInt) {
                jsonObject.put("userUuid", userUuid);

            }
            jsonObject.put("position", position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a put fails, the exception is only printed, and the request still goes out with
        // whatever keys were added before the failure.
        String value = jsonObject.toString();
        // The JSON text is sent as the raw body with the application/json media type. It is not
        // form-encoded, although the call is made through FormBody.
        RequestBody requestBodyStrings = FormBody.create(mediaType, value);
        // The token is passed as is in the X-Token header. Every method in this class sends it the
        // same way.
        Request request = new Request.Builder()
                .url(urlHead + "phoneAttend/setAttendPosition")
                .addHeader("X-Token", xToken)
                .post(requestBodyStrings)
                .build();
        //请求Call
        okHttpClient.newCall(request).enqueue(new Callback() {
            // Network errors, timeouts and cancellation reach the caller as a Chinese-prefixed
            // message followed by the exception text. Inside this anonymous Callback, getClass()
            // is the callback's own class, not OKHttpUtils_LXB.
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailed("设置出错：" + e.toString());
                Utils.logError(getClass(), "设置出错：" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only the JSON "result" field decides the outcome. The HTTP status code is never
                // read, so an error page with a JSON body is handled like any other reply.
                ResponseBody body = response.body();
                if (null != body) {
                    // string() reads the entire body into memory and can be called only once per
                    // response.
                    String resultStr = body.string();
                    // When the text is empty, neither onSuccess nor onFailed is called, so the
                    // caller gets no callback at all.
                    if (!Utils.isEmpty(resultStr)) {
                        try {
                            //先将返回结果转成JsonObject
                            JSONObject jsonObject = new JSONObject(resultStr);
                            // optInt gives 0 when "result" is missing or not numeric. Such a reply
                            // therefore takes the failure branch. For example,
                            // {"result":1,"data":"ok"} leads to onSuccess("ok"), and
                            // {"errCode":"E1","errMsg":"bad"} leads to onFailed with "bad" and
                            // "E1" in the message.
                            int result = jsonObject.optInt("result");
                            if (1 == result) {
                                // optString returns "" when "data" is absent. When "data" is a
                                // nested object or array, it returns that value's JSON text, which
                                // the caller then has to parse again.
                                String data = jsonObject.optString("data");
                                listener.onSuccess(data);
                            } else {
                                // A missing errCode or errMsg becomes an empty string in the
                                // message. It never becomes null.
                                String errorCode = jsonObject.optString("errCode");
                                String errorMsg = jsonObject.optString("errMsg");
                                listener.onFailed("设置失败," + errorMsg + "：errCode = " + errorCode);
                                Utils.logD(getClass(), "设置失败," + errorMsg + "：errCode = " + errorCode);
                            }
                        } catch (JSONException e) {
                            // A body that is not a JSON object prints a stack trace and is
                            // reported through onFailed.
                            e.printStackTrace();
                            listener.onFailed("设置出错：" + e.toString());
                        }
                    }
                }

            }
        });
    }

    /**
     * 删除考勤位置
     *
     * @param companyUuid  公司uuid
     * @param departmentId 部门id
     * @param listener     监听删除成功或者失败
     */
    public void doDeleteAttendPosition(String xToken, String type, String companyUuid, String departmentId,
                                       String userUuid, String positionId, final OnAttendListener listener) {
        //创建一个JSON对象
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            jsonObject.put("companyUuid", companyUuid);
            // This follows the same type rules as setAttendPosition: "1" sends only companyUuid
            // and positionId, "2" adds departmentId, and "3" adds departmentId and userUuid. A
            // non-numeric type throws before the request is sent.
            int anInt = Integer.valueOf(type);
            if (2 <= anInt) {
                jsonObject.put("departmentId", departmentId);
            }
            if (3 == anInt) {
                jsonObject.put("userUuid", userUuid);

            }
            // The position is identified by positionId here, where setAttendPosition sends a
            // position value.
            jsonObject.put("positionId", positionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String value = jsonObject.toString();
        RequestBody requestBodyStrings = FormBody.create(mediaType, value);
        Request request = new Request.Builder()
                .url(urlHead + "phoneAttend/delAttendPosition")
                .addHeader("X-Token", xToken)
                .post(requestBodyStrings)
                .build();
        //请求Call
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailed("删除出错：" + e.toString());
                Utils.logError(getClass(), "删除出错：" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                if (null != body) {
                    String resultStr = body.string();
                    if (!Utils.isEmpty(resultStr)) {
                        try {
                            //先将返回结果转成JsonObject
                            JSONObject jsonObject = new JSONObject(resultStr);
                            // The success and failure branches match setAttendPosition. Only the
                            // message prefix differs.
                            int result = jsonObject.optInt("result");
                            if (1 == result) {
                                String data = jsonObject.optString("data");
                                listener.onSuccess(data);
                            } else {
                                String errorCode = jsonObject.optString("errCode");
                                String errorMsg = jsonObject.optString("errMsg");
                                listener.onFailed("删除失败," + errorMsg + "：errCode = " + errorCode);
                                Utils.logD(getClass(), "删除失败," + errorMsg + "：errCode = " + errorCode);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onFailed("删除出错：" + e.toString());
                        }
                    }
                }

            }
        });
    }

    /**
     * 获取考勤位置
     *
     * @param companyUuid  公司uuid
     * @param departmentId 部门id
     * @param listener     监听获取成功或者失败
     */
    public void getAttendPosition(String xToken, String companyUuid, String departmentId,
                                  String userUuid, final OnAttendListener listener) {
        //创建一个JSON对象
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("companyUuid", companyUuid);
            // All three ids are sent with no type rule. With the platform JSONObject, putting a
            // null value removes the key, so a null id is simply left out of the request.
            jsonObject.put("departmentId", departmentId);
            jsonObject.put("userUuid", userUuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String value = jsonObject.toString();
        RequestBody requestBodyStrings = FormBody.create(mediaType, value);
        // This endpoint uses the same token header and POST form as the setters, and it returns
        // the positions as the JSON text of "data".
        Request request = new Request.Builder()
                .url(urlHead + "phoneAttend/getAttendPosition")
                .addHeader("X-Token", xToken)
                .post(requestBodyStrings)
                .build();
        //请求Call
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailed("请求出错：" + e.toString());
                Utils.logError(getClass(), "请求出错：" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                if (null != body) {
                    String resultStr = body.string();
                    if (!Utils.isEmpty(resultStr)) {
                        try {
                            //先将返回结果转成JsonObject
                            JSONObject jsonObject = new JSONObject(resultStr);
                            int result = jsonObject.optInt("result");
                            if (1 == result) {
                                String data = jsonObject.optString("data");
                                listener.onSuccess(data);
                            } else {
                                String errorCode = jsonObject.optString("errCode");
                                String errorMsg = jsonObject.optString("errMsg");
                                listener.onFailed("获取失败," + errorMsg + "：errCode = " + errorCode);
                                Utils.logD(getClass(), "获取失败," + errorMsg + "：errCode = " + errorCode);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onFailed("请求出错：" + e.toString());
                        }
                    }
                }

            }
        });
    }

    /**
     * 获取员工考勤规则
     *
     * @param companyUuid  公司uuid
     * @param departmentId 部门id
     * @param listener     监听获取成功或者失败
     */
    public void getWorkerAttendRule(String xToken, String companyUuid, String departmentId, String userUuid, final OnAttendListener listener) {
        //创建一个JSON对象
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("companyUuid", companyUuid);
            // Same request body as getAttendPosition, but sent to the attend/ path instead of
            // phoneAttend/.
            jsonObject.put("departmentId", departmentId);
            jsonObject.put("userUuid", userUuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String value = jsonObject.toString();
        RequestBody requestBodyStrings = FormBody.create(mediaType, value);
        Request request = new Request.Builder()
                .url(urlHead + "attend/getWorkerAttendRule")
                .addHeader("X-Token", xToken)
                .post(requestBodyStrings)
                .build();
        //请求Call
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailed("请求出错：" + e.toString());
                Utils.logError(getClass(), "请求出错：" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                if (null != body) {
                    String resultStr = body.string();
                    if (!Utils.isEmpty(resultStr)) {
                        try {
                            //先将返回结果转成JsonObject
                            JSONObject jsonObject = new JSONObject(resultStr);
                            int result = jsonObject.optInt("result");
                            // On success the caller receives the rule data as a JSON string and
                            // must parse it.
                            if (1 == result) {
                                String data = jsonObject.optString("data");
                                listener.onSuccess(data);
                            } else {
                                String errorCode = jsonObject.optString("errCode");
                                String errorMsg = jsonObject.optString("errMsg");
                                listener.onFailed("获取失败," + errorMsg + "：errCode = " + errorCode);
                                Utils.logD(getClass(), "获取失败," + errorMsg + "：errCode = " + errorCode);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onFailed("请求出错：" + e.toString());
                        }
                    }
                }

            }
        });
    }

    /**
     * 获取用户人脸的头像
     */
    public void getUserIcon(String xToken, final OnAttendListener listener) {
        // No parameters are sent. The body is empty but still carries the JSON content type, and
        // the server is expected to find the user from the token alone.
        RequestBody requestBodyStrings = FormBody.create(mediaType, "");
        // The URL is written into the debug log as a fixed string. It is not built from urlHead,
        // so if the base URL changes, this log line must be changed separately.
        Utils.logDebug(getClass(), "\n\n\n-----------------------------------------------------url: https://attend-api.example/business/file/faceImgDownload\n");
        // 令牌不写入日志
        Utils.logDebug(getClass(), "\n\n\n-----------------------------------------------------token: ***\n");
        Request request = new Request.Builder()
                .url(urlHead + "file/faceImgDownload")
                .addHeader("X-Token", xToken)
                .post(requestBodyStrings)
                .build();
        //请求Call
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailed("获取人脸头像出错：" + e.toString());
                Utils.logError(getClass(), "获取人脸头像出错：" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                if (null != body) {
                    String resultStr = body.string();
                    if (!Utils.isEmpty(resultStr)) {
                        try {
                            //先将返回结果转成JsonObject
                            JSONObject jsonObject = new JSONObject(resultStr);
                            int result = jsonObject.optInt("result");
                            if (1 == result) {
                                // The face reply has two levels. The outer "result" reports the
                                // request, and "data" holds an object with its own "result" and a
                                // "data" array.
                                JSONObject optJson = jsonObject.optJSONObject("data");
                                // If "data" is missing or not an object, result1 is 0, and the
                                // caller gets onSuccess(null) instead of onFailed.
                                int result1 = null == optJson ? 0 : optJson.optInt("result");
                                if (1 == result1) {
                                    JSONArray data = optJson.optJSONArray("data");
                                    // When the inner list is missing or empty, there is no face
                                    // image, and the listener gets onSuccess(null).
                                    if (null == data || 0 == data.length()) {
                                        listener.onSuccess(null);
                                        return;
                                    }
                                    // Only the first element is used. For example,
                                    // {"result":1,"data":{"result":1,"data":[{"face_file":"a.jpg"}]}}
                                    // leads to onSuccess("a.jpg"). When that element has no
                                    // face_file key, the caller gets "" rather than null.
                                    String faceFile = data.optJSONObject(0).optString("face_file");
                                    listener.onSuccess(faceFile);
                                } else {
                                    // An inner result other than 1 still counts as a successful
                                    // request, and the null tells the caller that no face image
                                    // exists.
                                    listener.onSuccess(null);
                                }
                            } else {
                                // Only an outer result other than 1 reaches onFailed, with the
                                // server's errMsg and errCode in the message.
                                String errorCode = jsonObject.optString("errCode");
                                String errorMsg = jsonObject.optString("errMsg");
                                listener.onFailed("获取识别人脸头像失败," + errorMsg + "：errCode = " + errorCode);
                                Utils.logD(getClass(), "获取识别人脸头像失败," + errorMsg + "：errCode = " + errorCode);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onFailed("获取人脸头像出错：" + e.toString());
                        }
                    }
                }

            }
        });
    }

    /**
     * 上传用户人脸的头像
     *
     * @param imgStr   用户人脸的头像
     * @param userId   用户ID
     * @param listener 监听上传成功或者失败
     */
    public void uploadIcon(String xToken, String userId, String imgStr, final OnAttendListener listener) {
        //创建一个JSON对象
        JSONObject jsonObject = new JSONObject();
        try {
            // imgStr is placed into the JSON body as given, so the whole image text is held in
            // memory as part of one request string.
            jsonObject.put("userId", userId);
            jsonObject.put("imgStr", imgStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String value = jsonObject.toString();
        RequestBody requestBodyStrings = FormBody.create(mediaType, value);
        Request request = new Request.Builder()
                .url(urlHead + "file/faceImgUpload ")
                .addHeader("X-Token", xToken)
                .post(requestBodyStrings)
                .build();
        //请求Call
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailed("上传出错：" + e.toString());
                Utils.logError(getClass(), "上传出错：" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                if (null != body) {
                    String resultStr = body.string();
                    if (!Utils.isEmpty(resultStr)) {
                        try {
                            //先将返回结果转成JsonObject
                            JSONObject jsonObject = new JSONObject(resultStr);
                            int result = jsonObject.optInt("result");
                            if (1 == result) {
                                // On success, the server's "data" value goes back as text, or ""
                                // when it is absent.
                                String data = jsonObject.optString("data");
                                listener.onSuccess(data);
                            } else {
                                String errorCode = jsonObject.optString("errCode");
                                String errorMsg = jsonObject.optString("errMsg");
                                listener.onFailed("上传人脸头像失败," + errorMsg + "：errCode = " + errorCode);
                                Utils.logD(getClass(), "上传人脸头像失败," + errorMsg + "：errCode = " + errorCode);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onFailed("上传出错：" + e.toString());
                        }
                    }
                }

            }
        });
    }

    /**
     * 人脸打卡
     */
    public void doClockIn(String xToken, String companyId, String user_id, float degreeTmp, String filePath, LatLng position, int workOnOff, final OnAttendListener listener) {
        //创建一个JSON对象
        JSONObject jsonObject = new JSONObject();
        // A missing location does not stop the clock-in. It is sent as latitude 0 and longitude 0,
        // so the server gets coordinates in every case.
        if (null == position) {
            position = new LatLng(0d, 0d);
        }
        try {

            jsonObject.put("companyId", companyId);
            jsonObject.put("userId", user_id);
            // The similarity score is sent as a string, not a number. For example, 0.87f becomes
            // "0.87".
            jsonObject.put("degreeSimilar", String.valueOf(degreeTmp));
            jsonObject.put("filePath", filePath);
            // Latitude and longitude are sent as JSON numbers, taken from the LatLng fields.
            jsonObject.put("positionLat", position.latitude);
            jsonObject.put("positionLng", position.longitude);
            jsonObject.put("type", "21");
            // workOnOff is sent as the integer the caller passes. This method does not check its
            // range.
            jsonObject.put("workOnOff", workOnOff);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String value = jsonObject.toString();
        RequestBody requestBodyStrings = FormBody.create(mediaType, value);
        Request request = new Request.Builder()
                .url(urlHead + "phoneAttend/addAttendLog")
                .addHeader("X-Token", xToken)
                .post(requestBodyStrings)
                .build();
        //请求Call
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailed("请求出错：" + e.toString());
                Utils.logError(getClass(), "请求出错：" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                if (null != body) {
                    String resultStr = body.string();
                    if (!Utils.isEmpty(resultStr)) {
                        try {
                            //先将返回结果转成JsonObject
                            JSONObject jsonObject = new JSONObject(resultStr);
                            int result = jsonObject.optInt("result");
                            if (1 == result) {
                                // On success, the server's "data" text goes to the caller. A
                                // failure reply puts the server's errMsg and errCode into the
                                // onFailed message.
                                String data = jsonObject.optString("data");
                                listener.onSuccess(data);
                            } else {
                                String errorCode = jsonObject.optString("errCode");
                                String errorMsg = jsonObject.optString("errMsg");
                                listener.onFailed("打卡失败," + errorMsg + "：errCode = " + errorCode);
                                Utils.logD(getClass(), "打卡失败," + errorMsg + "：errCode = " + errorCode);
                            }
                        } catch (JSONException e) {
                            // A reply that is not a JSON object is reported with the same prefix
                            // as a network failure, so the caller cannot tell the two apart from
                            // the prefix alone.
                            e.printStackTrace();
                            listener.onFailed("请求出错：" + e.toString());
                        }
                    }
                }

            }
        });
    }
}
