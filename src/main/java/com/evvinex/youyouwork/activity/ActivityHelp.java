/*
 * Collects feedback text and asks the user to confirm before closing the page. Text shorter than 3
 * characters after trimming is refused with a toast. A DialogDoubleBtn asks for confirmation, and
 * choosing "确认" shows a thank-you toast and finishes the activity. All toasts go through the
 * handler as SHOW_TOAST messages.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evvinex.lxb.R;
import com.evvinex.youyouwork.help.DialogDoubleBtn;
import com.evvinex.youyouwork.help.StatusBarUtils;
import com.evvinex.youyouwork.help.ToastHelp;

/**
 * 意见反馈
 */
public class ActivityHelp extends Activity {
    private Context context;
    private LinearLayout close_this_page;
    private EditText report_edit;
    private Button report_btn;
    private DialogDoubleBtn dialog;
    private final int UPDATE_PAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.main_color_blue, false);
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_help);
        FindId();
    }

    /**
     * 绑定组件ID
     */
    private void FindId() {
        close_this_page = (LinearLayout) findViewById(R.id.close_this_page);
        report_edit = (EditText) findViewById(R.id.report_edit);
        report_btn = (Button) findViewById(R.id.report_btn);
        onListener();
    }

    /**
     * 按键监听
     */
    private void onListener() {
        report_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String rs_str = report_edit.getText().toString().trim();
                // Trimmed length decides, so "ok" or five spaces are refused while "abc" passes.
                if (rs_str.length() < 3) {
                    handler.sendMessage(ToastHelp.GetHandlerMsg("请您先输入您的意见和建议！", SHOW_TOAST));
                    return;
                }
                //用户按下按钮后进行的动作
                dialog = new DialogDoubleBtn(context, new DialogDoubleBtn.DialogClick() {
                    @Override
                    public void Click(String text) {
                        // Only the button text "确认" leads to the thank-you toast and closing the
                        // page; any other click just dismisses the dialog.
                        if (text.equals("确认")) {
                            //按下确认按钮后需要做的操作
                            handler.sendMessage(ToastHelp.GetHandlerMsg("数据已提交，感谢您对我们的支持和理解！", SHOW_TOAST));
                            finish();
                        }
                        dialog.dismiss();
                    }
                });
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                // The message text is set after show().
                dialog.setText("提交您的意见，反馈给我们，我们将及时查看和处理！");
            }
        });
        close_this_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back closes the page before the default key handling runs.
                finish();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * page显示设置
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
    /**
     * This is a constant variable, so the handler's case label above can use it even though it is
     * declared later.
     */
    private final int SHOW_TOAST = 159;
}
