/*
 * Starts Alipay payment or authorization for the request string given to the constructor, each on
 * a new thread, and hands the SDK's result map to the callback passed to aliPay or aliLogin. Both
 * tasks cast the context to Activity, so it must be one, and the callback runs on that new thread
 * rather than the UI thread.
 */
package com.evvinex.youyouwork.alipay;

import android.app.Activity;
import android.content.Context;

import com.evvinex.youyouwork.mInterFace;
import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;

import java.util.Map;

public class AlipayHelp {
    public Context context;
    public String requestStr;

    public AlipayHelp(Context context, String requestStr) {
        this.context = context;
        this.requestStr = requestStr;
    }

    /**
     * Shared by both runnables and replaced on each call, so a run still pending reports to
     * whichever callback was set last.
     */
    public mInterFace.AliPayResult result;
    Runnable payRunnable = new Runnable() {
        @Override
        public void run() {
            PayTask alipay = new PayTask((Activity)context);
            Map<String, String> result = alipay.payV2(requestStr, true);
            AlipayHelp.this.result.AliResult(result);
        }

    };
    Runnable LoginRunnable = new Runnable() {
        @Override
        public void run() {
            AuthTask alipay = new AuthTask((Activity)context);
            Map<String, String> result = alipay.authV2(requestStr, true);
            AlipayHelp.this.result.AliResult(result);
        }

    };

    public void aliPay(mInterFace.AliPayResult r) {
        result = r;
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    public void aliLogin(mInterFace.AliPayResult r) {
        result = r;
        Thread payThread = new Thread(LoginRunnable);
        payThread.start();
    }
}
