/*
 * FragmentActivity base that runs subclass setup in the order initView, initData, loadData,
 * setListener. Unlike BaseActivity, initData receives the saved state bundle, which is null on
 * first creation.
 */
package com.evvinex.youyouwork.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * FragmentActivity 对应的父类
 */

public abstract class BaseFragmentActivity extends FragmentActivity {
    protected Context context = null;
    protected Activity activity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds the application context, not this activity; use activity where an Activity is
        // required.
        context = getApplicationContext();
        activity = this;
        this.initView();
        initData(savedInstanceState);
        loadData();
        setListener();
    }
    protected abstract void initView();
    protected abstract void initData(Bundle savedInstanceState);
    protected abstract void loadData();
    protected abstract void setListener();
}
