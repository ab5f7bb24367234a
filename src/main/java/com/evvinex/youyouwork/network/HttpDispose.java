/*
 * Sends requests to the main server through HttpLib and can wrap each one in a loading dialog.
 * yyHttpPost shows the dialog on the UI thread and starts the request. On the reply it closes the
 * dialog before it hands the JSON to the caller, while progress goes straight through.
 * yyHttpPostDefault fills in the main server's key and address. Each request keeps its own dialog
 * in a one-slot array, which lets one instance run several requests at once.
 */
package com.evvinex.youyouwork.network;

import android.app.Activity;
import android.content.Context;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.help.LoadingDialog;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONObject;

/**
 * 主服务器网络访问.
 * <p>
 * 请求在后台线程进行(HttpLib/OkHttp); 回调 httpReturn 在主线程上执行, 调用方可直接更新界面,
 * 用 handler / runOnUiThread 的写法同样可用. 连接失败时 httpReturn 收到 {state:false, message:"..."}.
 */
public class HttpDispose {

    public HttpDispose() {
    }

    /**
     * @param context     发起请求的界面; 是 Activity 时才能显示通信对话框
     * @param showLoading 是否显示网络通信对话框
     * @param key         用于解码的 DESKey
     * @param url         服务器地址
     * @param method      接口名称
     * @param data        接口参数(调用方给出的原样发送, 一般已 DES 加密)
     * @param isDownload  是否是下载文件? 不是, 则解码并转为 utf-8 格式
     * @param callback    结果回调(主线程)
     */
    public void yyHttpPost(Context context, boolean showLoading, String key, String url, String method,
                           String data, boolean isDownload, final HttpLib.httpInterface callback) {
        //每次请求自己的对话框, 同一个 HttpDispose 可同时发多个请求
        final LoadingDialog[] loading = new LoadingDialog[1];
        // The one-slot array lets the UI-thread runnable store the dialog and the reply callback
        // clear it, because locals captured by inner classes cannot be reassigned.
        if (showLoading) {
            showLoading(context, loading);
        }
        HttpLib.httpPost(key, url, method, data, isDownload, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject json) {
                // The dialog is closed before the caller's code runs, so a callback that throws
                // still leaves no dialog on screen.
                dismissLoading(loading);
                // A null callback is allowed: the request still runs and the dialog still closes.
                if (callback != null) {
                    callback.httpReturn(json);
                }
            }

            @Override
            public void httpProgress(int progress) {
                if (callback != null) {
                    callback.httpProgress(progress);
                }
            }
        });
    }

    /**
     * 使用默认设置访问主服务器: LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, 显示通信对话框,
     * 回复按文本解码. json 为明文 JSON.
     */
    public void yyHttpPostDefault(Context context, String method, String json, HttpLib.httpInterface callback) {
        yyHttpPost(context, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, method, json, false, callback);
    }

    private void showLoading(Context context, final LoadingDialog[] loading) {
        // Only an Activity can host the dialog; for any other context the request goes ahead
        // without one.
        if (!(context instanceof Activity)) {
            return;
        }
        final Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A finishing screen gets no dialog, so loading[0] stays null and dismissLoading
                // does nothing.
                if (activity.isFinishing()) {
                    return;
                }
                try {
                    LoadingDialog dialog = new LoadingDialog(activity);
                    // The dialog is stored before show, so that a failing show still leaves it
                    // reachable for dismissLoading.
                    loading[0] = dialog;
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    dialog.setText("加载中...");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //回调前在主线程关闭
    private void dismissLoading(LoadingDialog[] loading) {
        if (loading[0] != null) {
            try {
                loading[0].dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clearing the slot makes a second call do nothing.
            loading[0] = null;
        }
    }
}
