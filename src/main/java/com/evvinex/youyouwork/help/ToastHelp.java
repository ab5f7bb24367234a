/*
 * Builds handler messages that carry one text under the bundle key "data", and shows the short
 * success or failure toast after a job posting is pinned.
 */
package com.evvinex.youyouwork.help;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

/**
 * Toast messages for screens' handlers, and the toast after pinning a job posting.
 */
public class ToastHelp {

    /**
     * A handler message with the given what and the text under "data" in its bundle, as the
     * screens' handlers read it (msg.getData().getString("data")).
     */
    public static Message GetHandlerMsg(String data, int what) {
        // Message.obtain takes a message from the shared pool, and the handler owns it once it is
        // sent, so the caller must not reuse it after sending.
        Message msg = Message.obtain();
        msg.what = what;
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        msg.setData(bundle);
        return msg;
    }

    /**
     * Result of pinning ("置顶") a job posting.
     */
    public static void showSetTopToast(Activity activity, boolean success) {
        Toast.makeText(activity, success ? "置顶成功" : "置顶失败", Toast.LENGTH_SHORT).show();
    }
}
