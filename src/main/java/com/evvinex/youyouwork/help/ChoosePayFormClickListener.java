/*
 * Click listener that keeps three ImageViews, a LinearLayout and a TextView from construction and,
 * on every click, passes them with the clicked view to ViewDispose._lambda$choosePayForm$7. All
 * click logic lives in that static method, so this class only carries the views to it.
 */
package com.evvinex.youyouwork.help;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 选择支付方式时的点击事件
 */
public final class ChoosePayFormClickListener implements View.OnClickListener {

    public final ImageView imageView;

    public final ImageView imageView1;

    public final ImageView imageView2;

    public final LinearLayout layout;

    public final TextView textView;

    public ChoosePayFormClickListener(ImageView imageView, ImageView imageView1, ImageView imageView2, LinearLayout layout, TextView textView) {
        this.imageView = imageView;
        this.imageView1 = imageView1;
        this.imageView2 = imageView2;
        this.layout = layout;
        this.textView = textView;
    }

    @Override
    public final void onClick(View v) {
        // The arguments go out in the same order the constructor took them, so this call and the
        // constructor's parameter order must be changed together.
        ViewDispose._lambda$choosePayForm$7(this.imageView, this.imageView1, this.imageView2, this.layout, this.textView, v);
    }
}
