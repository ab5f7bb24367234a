/*
 * Stores two layouts, three text views and three image views when it is built, and on each click
 * passes all of them, plus the clicked view, to JobDetailBtnHelp._lambda$choosePayForm$4, which
 * does all the work. The listener itself keeps only these final references.
 */
package com.evvinex.youyouwork.activity.my_job_details;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 支付方式监听器
 */
public final class ChoosePayFormClickListener implements View.OnClickListener {
    public final TextView firstTextView;
    public final TextView secondTextView;
    public final LinearLayout firstLayout;
    public final ImageView firstImageView;
    public final ImageView secondImageView;
    public final ImageView thirdImageView;
    public final LinearLayout secondLayout;
    public final TextView thirdTextView;

    public ChoosePayFormClickListener(TextView firstTextView, TextView secondTextView, LinearLayout firstLayout, ImageView firstImageView, ImageView secondImageView, ImageView thirdImageView, LinearLayout secondLayout, TextView thirdTextView) {
        this.firstTextView = firstTextView;
        this.secondTextView = secondTextView;
        this.firstLayout = firstLayout;
        this.firstImageView = firstImageView;
        this.secondImageView = secondImageView;
        this.thirdImageView = thirdImageView;
        this.secondLayout = secondLayout;
        this.thirdTextView = thirdTextView;
    }

    @Override
    public final void onClick(View view) {
        // The views are passed by position, so the order must match the helper's parameters.
        // Swapping two views of the same type would still compile but would act on the wrong
        // widget.
        JobDetailBtnHelp._lambda$choosePayForm$4(firstTextView, secondTextView, firstLayout, firstImageView, secondImageView, thirdImageView, secondLayout, thirdTextView, view);
    }
}
