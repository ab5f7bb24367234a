/*
 * Runs a looping "dots" animation: four inflated child views sweep horizontally across the
 * layout's width while growing and fading, each one starting later and moving more slowly than the
 * one before. The AnimatorSet is built once the first layout pass supplies the width, and this
 * view listens to it so each time the set ends it restarts, until isExit is raised. startAnim
 * clears that flag and begins playback after a 480 ms delay, building the set first if none
 * exists. setLeftStart, onPause and detachment raise the flag before ending the set, so the end
 * callback does not restart it.
 */
package com.evvinex.youyouwork.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.evvinex.lxb.R;
import com.evvinex.youyouwork.animation.EaseCubicInterpolator;

public class DotAnimView extends RelativeLayout implements Animator.AnimatorListener {

    private View dot_01;
    private View dot_02;
    private View dot_03;
    private View dot_04;
    private int viewWidth = 0;
    private AnimatorSet animatorSet;

    private boolean isLeftStart = true; //是否是从左边开始动画

    public DotAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_dot_animation, this, true);
        this.dot_01 = findViewById(R.id.dot_anim_view_01);
        this.dot_02 = findViewById(R.id.dot_anim_view_02);
        this.dot_03 = findViewById(R.id.dot_anim_view_03);
        this.dot_04 = findViewById(R.id.dot_anim_view_04);
    }

    /**
     * Does nothing if the direction is unchanged. Otherwise it raises isExit so that ending the
     * old set does not loop it again, drops that set, and lets startAnim rebuild it with the new
     * direction.
     */
    public void setLeftStart(boolean leftStart) {
        if (isLeftStart == leftStart)
            return;
        isLeftStart = leftStart;

        if (animatorSet != null) {
            isExit = true;
            animatorSet.end();
            animatorSet = null;
        }

        startAnim();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The width is captured and the set built only on the first layout pass; detaching resets
        // isOnLayout so that the next attach rebuilds the set.
        if (isOnLayout == false) {
            this.viewWidth = getWidth();
            this.isOnLayout = true;
            onLayoutInitData();
        }
    }

    private void onLayoutInitData() {
        PropertyValuesHolder translationXHolder;
        // With a width of 300, a left start moves each dot from -6 to 300 px and a right start
        // moves it from 300 back to -6.
        if (isLeftStart)
            translationXHolder = PropertyValuesHolder.ofFloat("translationX", -6f, viewWidth);
        else
            translationXHolder = PropertyValuesHolder.ofFloat("translationX", viewWidth, -6f);

        // Alpha stays at 1 for the first half and then fades to 0.3, while both scale axes reach
        // 3x at the midpoint and return to 1x.
        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 1f, 1f, 0.3f);
        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 1f, 3f, 1f);
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 1f, 3f, 1f);

        ObjectAnimator dot_01_Anim = ObjectAnimator.ofPropertyValuesHolder(this.dot_01, translationXHolder, alphaHolder, scaleXHolder, scaleYHolder);
        dot_01_Anim.setDuration(1500);
        // Each later dot starts 260 ms later and runs 260 ms longer, so dot 4 ends at 780 + 2280 =
        // 3060 ms, which is when the whole set ends.
        ObjectAnimator dot_02_Anim = ObjectAnimator.ofPropertyValuesHolder(this.dot_02, translationXHolder, alphaHolder, scaleXHolder, scaleYHolder);
        dot_02_Anim.setDuration(1760);
        dot_02_Anim.setStartDelay(260);
        ObjectAnimator dot_03_Anim = ObjectAnimator.ofPropertyValuesHolder(this.dot_03, translationXHolder, alphaHolder, scaleXHolder, scaleYHolder);
        dot_03_Anim.setDuration(2020);
        dot_03_Anim.setStartDelay(520);
        ObjectAnimator dot_04_Anim = ObjectAnimator.ofPropertyValuesHolder(this.dot_04, translationXHolder, alphaHolder, scaleXHolder, scaleYHolder);
        dot_04_Anim.setDuration(2280);
        dot_04_Anim.setStartDelay(780);

        dot_01_Anim.setInterpolator(new EaseCubicInterpolator(.1f, .5f, .9f, .5f));
        dot_02_Anim.setInterpolator(new EaseCubicInterpolator(.1f, .5f, .9f, .5f));
        dot_03_Anim.setInterpolator(new EaseCubicInterpolator(.1f, .5f, .9f, .5f));
        dot_04_Anim.setInterpolator(new EaseCubicInterpolator(.1f, .5f, .9f, .5f));

        // Listeners are removed from an existing set before it is ended so that its end callback
        // cannot restart it. If it was running, the replacement set is started so playback
        // continues.
        boolean wasStarted = false;
        if (animatorSet != null) {
            wasStarted = animatorSet.isStarted();
            animatorSet.removeAllListeners();
            animatorSet.end();
        }
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(dot_01_Anim, dot_02_Anim, dot_03_Anim, dot_04_Anim);

        animatorSet.addListener(this);
        if (wasStarted)
            animatorSet.start();
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Restarting on each end makes the set loop with no repeat count, and isExit is the only
        // thing that stops it.
        if (isExit)
            return;

        animatorSet.start();
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    /**
     * isExit is raised before end() so that the resulting onAnimationEnd returns instead of
     * restarting. The set is kept, so startAnim can replay it without rebuilding.
     */
    public void onPause() {
        if (animatorSet != null) {
            isExit = true;
            animatorSet.end();
        }
    }

    private boolean isExit = false;
    private boolean isOnLayout = false;

    @Override
    protected void onDetachedFromWindow() {
        // Cleanup is posted to the current thread's looper, so it runs after this callback
        // returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                isExit = true;
                isOnLayout = false;
                if (animatorSet != null) {
                    animatorSet.end();
                    animatorSet = null;
                }
            }
        });
        super.onDetachedFromWindow();
    }

    public void startAnim() {
        // The flag is cleared first so that the end callback resumes looping once playback starts.
        isExit = false;
        if (animatorSet != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The set is checked again because detachment or setLeftStart can clear it
                    // during the 480 ms wait.
                    if (animatorSet != null)
                        animatorSet.start();
                }
            }, 480);
        } else {
            // No set exists yet, so one is built with the current viewWidth and direction before
            // the delayed start.
            onLayoutInitData();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (animatorSet != null)
                        animatorSet.start();
                }
            }, 480);
        }
    }
}
