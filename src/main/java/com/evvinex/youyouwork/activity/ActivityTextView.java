/*
 * Displays a title and a block of text passed in by the launching intent, falling back to built-in
 * default strings when either extra is absent. Both are trimmed before display, and the close
 * button or the back key finishes the page.
 */
package com.evvinex.youyouwork.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvinex.lxb.R;
import com.evvinex.youyouwork.help.StatusBarUtils;

public class ActivityTextView extends Activity {
    private Context context;
    private final int UPDATE_PAGE = 1;
    private final int SHOW_TOAST = 159;
    //关闭当前页面
    private LinearLayout close_this_page;
    private TextView text;
    private TextView page_title;
    private String Str_content = "";
    private String Str_title = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Colors the status bar with main_color_blue. It runs before super.onCreate, together with
        // the window feature request that must come before setContentView.
        StatusBarUtils.setWindowStatusBarColor(this, R.color.main_color_blue, false);
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_textview);
        // The launching intent must carry extras, because getExtras() is used without a check.
        // Only missing keys get the defaults.
        Str_title = getIntent().getExtras().getString("title", "信息详情");
        Str_content = getIntent().getExtras().getString("content", "暂无内容");
        FindId();
    }

    private void FindId() {
        close_this_page = findViewById(R.id.close_this_page);
        text = findViewById(R.id.text);
        page_title= findViewById(R.id.page_title);

        // Leading and trailing whitespace from the sender is dropped before display.
        page_title.setText(""+Str_title.trim());
        text.setText(""+Str_content.trim());

        onListener();
    }

    //监听区域
    private void onListener() {
        close_this_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    /**
     * Shows a toast for SHOW_TOAST messages, reading the text from the bundle under the key data.
     * Other codes are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_TOAST:
                    try {
                        Toast.makeText(context, msg.getData().getString("data"), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
