/*
 * Base activity that registers itself with a watcher from creation until destruction. It runs
 * subclass setup in a fixed order: initView, then initData with the launching intent's extras,
 * then loadData, then setListener.
 */
package com.evvinex.youyouwork.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.evvinex.youyouwork.Watched;
import com.evvinex.youyouwork.help.toast.Toast;
import com.evvinex.youyouwork.mInterFace;

/**
 * activity对应的父类
 */

public abstract class BaseActivity extends Activity implements mInterFace.AppOverWatch {
    public Context context = null;
    public Activity activity = null;
    protected Watched watcher = new Watched();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        watcher.addOverWatch(this);
        // Assigned before the setup hooks run, so subclasses can use context and activity inside
        // them.
        context = this;
        activity = this;
        this.initView();
        initData(getIntent().getExtras());
        loadData();
        setListener();

    }
    public void showToast(final String info){
        // Posted to the UI thread so it can be called from background threads.
        activity.runOnUiThread(()->Toast.makeText(activity,info,Toast.LENGTH_SHORT).show());
    }
    protected abstract void initView();
    protected abstract void initData(Bundle savedInstanceState);
    protected abstract void loadData();
    protected abstract void setListener();
    @Override
    protected void onDestroy() {
        super.onDestroy();
        watcher.removeOverWatch(this);
    }
}
