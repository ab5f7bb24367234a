/*
 * Cross-fades two views. With direction 0, the first view fades from full to half opacity and is
 * then hidden, while the second view fades from half to full opacity and is then made visible.
 * Both animations come from one helper with the same 50 ms start offset and 100 ms duration, so
 * they run side by side.
 */
package com.evvinex.youyouwork.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * 视图
 */
public class YoyoAnimation {

    /**
     * Any direction other than 0 does nothing. Visibility changes happen only in onAnimationEnd,
     * about 150 ms after this call, so both views keep their old visibility while the fade runs.
     */
    public void setViewChangeAnimation(final View firstView, final View secondView, int view_direction){
        if(0 == view_direction){
            AlphaAnimation firAlphaAnim = setAlphaAnim(null, true);
            firAlphaAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    firstView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            firstView.startAnimation(firAlphaAnim);

            AlphaAnimation alphaAnimation = setAlphaAnim(null, false);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    secondView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            secondView.startAnimation(alphaAnimation);
        }
    }

    private AlphaAnimation setAlphaAnim(AlphaAnimation alphaAnimation, boolean visibility){
        if(visibility){
            alphaAnimation = new AlphaAnimation(1.0f, 0.5f );
        }else{
            alphaAnimation = new AlphaAnimation(0.5f, 1.0f );
        }
        alphaAnimation.setStartOffset(50);
        alphaAnimation.setDuration(100);
        return alphaAnimation;
    }
}
