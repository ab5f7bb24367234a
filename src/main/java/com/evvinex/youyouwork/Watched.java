/*
 * Fans app events out to every registered AppOverWatch. Watchers register and unregister through
 * an instance, but the list is static, so every instance and the static broadcast methods share
 * one registry. Each broadcast walks the list in registration order and calls the matching
 * callback on each watcher.
 */
package com.evvinex.youyouwork;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 观察者模式，通知所有已注册的观察者
 */
public class Watched {
    /**
     * Watchers stay here until removed; add does not check for duplicates, so one added twice is
     * called twice, and remove drops only its first copy.
     */
    private static List<mInterFace.AppOverWatch> watch_list = new ArrayList<>();

    /**
     * @param appOverWatch 添加观察者
     */
    public void addOverWatch(mInterFace.AppOverWatch appOverWatch) {
        watch_list.add(appOverWatch);
    }

    /**
     * 移除观察者
     *
     * @param appOverWatch 观察者
     */
    public void removeOverWatch(mInterFace.AppOverWatch appOverWatch) {
        watch_list.remove(appOverWatch);
    }

    /**
     * 退出
     */
    public static void quitApp() {
        for (mInterFace.AppOverWatch watch : watch_list) {
            watch.quit_app();
        }
    }

    /**
     * 更新页面
     *
     * @param msg
     */
    public static void updataPage(String msg) {
        for (mInterFace.AppOverWatch watch : watch_list) {
            watch.update_page(msg);
        }
    }

    /**
     * 接收广播数据以回调方式传递
     *
     * @param msg
     */
    public static void receiverMsg(String msg) {
        for (mInterFace.AppOverWatch watch : watch_list) {
            watch.receiverMsg(msg);
        }
    }

    /**
     * 将数据传递给所有观察者
     *
     * @param data JSONObject数据
     */
    public static void OveryWatchData(JSONObject data) {
        for (mInterFace.AppOverWatch watch : watch_list) {
            watch.OveryWatchData(data);
        }
    }
}
