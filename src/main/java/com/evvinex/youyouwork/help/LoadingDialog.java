/*
 * Shows a translucent, title-less dialog with the dialog_loading layout at the bottom of a
 * fullscreen window whose height is the display height minus the status bar. Text set before the
 * dialog is created is kept in pendingText and applied in onCreate, since text_tv only exists
 * after setContentView.
 */
package com.evvinex.youyouwork.help;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evvinex.lxb.R;

public class LoadingDialog extends Dialog {

    private TextView text_tv;
    private String pendingText;
    private Context context;

    public LoadingDialog(Context context) {
        super(context, R.style.Translucent_NoTitle);

        this.context = context;
    }

    //显示内容
    public void setText(String text){
        // Text that StringUtil.isNotEmpty rejects is ignored and the previous text stays.
        if(!StringUtil.isNotEmpty(text)){
            return;
        }

        pendingText = text;
        if (text_tv != null) {
            text_tv.setText(text);
        }
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyCompat();
        setContentView(R.layout.dialog_loading);

        text_tv = findViewById(R.id.text_tv);
        if (pendingText != null) {
            text_tv.setText(pendingText);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        // Ties back-key cancellation to touch-outside cancellation: passing false makes the dialog
        // dismissible by neither.
        super.setCancelable(cancel);
        super.setCanceledOnTouchOutside(cancel);
    }

    private void applyCompat() {
        Window win = getWindow();
        if (win != null) {
            win.setGravity(Gravity.BOTTOM);
            win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            // Example: a 1920 px display with a 72 px status bar gives a 1848 px tall window; if
            // the status_bar_height resource is not found, the full height is used.
            int height = wm.getDefaultDisplay().getHeight();

            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");//获取系统状态栏高度资源
            if (resourceId > 0) {
                height = height - context.getResources().getDimensionPixelSize(resourceId);
            }

            win.setLayout(WindowManager.LayoutParams.MATCH_PARENT, height);
        }
    }
}
