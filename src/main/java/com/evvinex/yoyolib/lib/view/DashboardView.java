/*
 * Draws a 230-degree arc gauge and animates its progress from zero up to a score. setValue turns a
 * 0–100 score into a target sweep in degrees and starts a Handler loop. Each tick advances press
 * toward that target, calls postInvalidate and writes the score into the TextView passed to
 * setValue. onDraw reads press to draw the progress arc and place the arrow drawable, using the
 * rectangles that onLayout sizes from the view bounds. While a loop runs, cansetvalue makes
 * further setValue calls do nothing.
 */
package com.evvinex.yoyolib.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.lxb.R;

public class DashboardView extends LinearLayout {

    Paint mPaint;
    Paint headPaint;
    /**
     * Current sweep of the progress arc in degrees, raised by the handler and read by onDraw.
     */
    int press = 0;
    /**
     * Total sweep of the gauge in degrees; the 130 degrees left over form the gap at the bottom.
     */
    int MAXRANG = 230;
    RectF mRectF, mNextRectF;
    boolean cansetvalue = true;
    /**
     * Target sweep in degrees for the running animation.
     */
    int maxvalue = 0;
    int interval = 25;
    /**
     * Degrees per score point: 230 / 100 = 2.3.
     */
    double multiple;
    /**
     * Score shown once the animation stops.
     */
    int max_fenshu = 0;
    int pianyi = 0; //偏移量
    Drawable mDrawable;
    int line1_width;
    int line2_width;
    int main_color = 0xFF36A1F3;
    int main_gray_color = 0xFFC8C8C8;
    LinearGradient lg, lgtext;
    TextView textview;

    public DashboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A LinearLayout skips onDraw unless told otherwise, and the gauge is all in onDraw.
        setWillNotDraw(false);
        InitPaint(context);
    }

    private void InitPaint(Context context) {
        lg = new LinearGradient(0F, 0f, 0f, 0f, main_color, 0xFF7FC0FF, Shader.TileMode.MIRROR);
        lgtext = new LinearGradient(0F, 0f, 100F, 100f, main_color, main_color, Shader.TileMode.MIRROR);
        // (360 - 230) / 2 = 65, so arcs start at 90 + 65 = 155 degrees and end at 385, i.e. 25
        // degrees. This leaves the gap centered on the bottom of the view.
        pianyi = (360 - MAXRANG) / 2;
        multiple = Double.valueOf(MAXRANG) / Double.valueOf(100);//最大值比例
        mPaint = new Paint();
        headPaint = new Paint();
        mPaint.setAntiAlias(true);
        headPaint.setAntiAlias(true);
        mRectF = new RectF();
        mNextRectF = new RectF();
        // The thin arcs use 1.5dp and the thick band 12dp; the same widths set the insets in
        // onLayout.
        line1_width = dip2px(context, 1.5);
        line2_width = dip2px(context, 12);

        try {
            // If the drawable cannot be loaded, mDrawable stays null and DrawArrow draws nothing.
            mDrawable = getResources().getDrawable(R.mipmap.sweet_round2);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        // Each tick moves press by a step chosen from how far it trails maxvalue:
                        // large steps every 35ms while far behind, then +1 every 50ms, and finally
                        // +1 every 200ms for the last few degrees. Example: target 184 (score 80)
                        // starting from 0 goes +10 per tick until press reaches 100, then +9, +7,
                        // +6 and so on, and from press 181 falls to the 200ms branch.
                        if (maxvalue > press) {
                            // Targets up to 30 degrees (scores up to 13) skip the table and step
                            // by 1 every 10ms.
                            if (maxvalue <= 30) {
                                interval = 10;
                                press++;
                            } else if (maxvalue > 1.9 * press) {
                                //加速
                                interval = 35;
                                press += 10;
                            } else if (maxvalue > 1.8 * press) {
                                //加速
                                interval = 35;
                                press += 9;
                            } else if (maxvalue > 1.7 * press) {
                                //加速
                                interval = 35;
                                press += 8;
                            } else if (maxvalue > 1.6 * press) {
                                //加速
                                interval = 35;
                                press += 7;
                            } else if (maxvalue > 1.5 * press) {
                                //加速
                                interval = 35;
                                press += 6;
                            } else if (maxvalue > 1.4 * press) {
                                //加速
                                interval = 35;
                                press += 5;
                            } else if (maxvalue > 1.3 * press) {
                                //加速
                                interval = 35;
                                press += 4;
                            } else if (maxvalue > 1.1 * press) {
                                //加速
                                interval = 35;
                                press += 3;
                            } else if (maxvalue > 1.05 * press) {
                                //加速
                                interval = 32;
                                press += 2;
                            } else if (maxvalue > press + 3) {
                                interval = 50;
                                press++;
                            } else {
                                interval = 200;
                                press++;
                            }
                            postInvalidate();
                            // Shows the score the current sweep stands for, e.g. press 92 shows 92
                            // / 2.3 = 40分.
                            textview.setText((int) (press / multiple) + "分");
                            // Drops any pending tick before queuing the next, so only one tick is
                            // queued at a time.
                            handler.removeMessages(1);
                            handler.sendEmptyMessageDelayed(1, interval);
                        } else {
                            // At the end the stored score is shown instead of press / multiple,
                            // which truncation can leave one short: score 7 gives 16 degrees, and
                            // 16 / 2.3 = 6.95 truncates to 6分.
                            textview.setText(max_fenshu + "分");
                            cansetvalue = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Draws back to front: the gray track over the full sweep, then the gradient progress arc up
     * to press on the same rectangle, then the full-sweep thick band inside it, the ring of dots,
     * and the arrow at press - 1 degrees.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        //画灰色底层
        DrawBigCycle(canvas, line1_width, main_gray_color, MAXRANG, mRectF, false);
        //画蓝色进度
        DrawBigCycle(canvas, line1_width, main_color, press, mRectF, true);
        //画蓝色本底
        try {
            // The thick band always spans the full 230 degrees on mNextRectF, inset 12dp-based
            // rather than by the thin stroke.
            DrawBigCycle(canvas, line2_width, main_color, MAXRANG, mNextRectF, true);
        } catch (Exception e) {
        }
        //画星星点
        DrawText(canvas, 25);
        //画小箭头,playbackhead
        DrawArrow(canvas, press - 1);
    }

    /**
     * Places count + 1 dots along the arc. The step is whole degrees, 230 / 25 = 9, so the dots
     * sit at 0, 9, … 225 degrees past the arc start. The angle 295 - Kduan fed to sin and cos
     * gives the same point as canvas angle 155 + Kduan, so each dot lines up with drawArc. The
     * radius r - 2 * line2_width puts the dots nearer the center than the thick band.
     */
    private void DrawText(Canvas canvas, int count) {
        int px = (360 - pianyi * 2) / count;//间距
        mPaint.setTextSize(dip2px(getContext(), 3));
        mPaint.setColor(0xFF36A1F3);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setShader(lgtext);
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i <= count; i++) {
            int r = getWidth() / 2;
            int Kduan = i * px;

            double a = (360 - Kduan) - pianyi;
            double b = (360 - Kduan) - pianyi;
            double sw = Math.sin(a * Math.PI / 180);
            double cw = Math.cos(b * Math.PI / 180);
            double cx = r - (line2_width + line2_width);
            double cy = r - (line2_width + line2_width);
            float x, y;
            x = (int) (r + cx * sw - sw);
            y = (int) (r + cy * cw - cw + 1);
            canvas.save();
            // Turns the glyph about its own position so it follows the direction of the arc.
            canvas.rotate(Kduan + pianyi + 180, x, y);

            canvas.drawText("●", x, y, mPaint);
            canvas.restore();
        }
    }


    /**
     * Uses the same angle mapping as DrawText, with Kduan = press - 1, at radius r + line1_width -
     * 3, near the outer thin track. The bounds start at 0,0, so after translate the drawable's
     * top-left corner sits on that point and the rotation turns it with the arc.
     */
    private void DrawArrow(Canvas canvas, int Kduan) {
        if (mDrawable != null) {
            // A square four thin-stroke widths wide.
            mDrawable.setBounds(0, 0, line1_width * 4, line1_width * 4);//playback大小
            int r = getWidth() / 2;
            double a = (360 - Kduan) - pianyi;
            double b = (360 - Kduan) - pianyi;
            double sw = Math.sin(a * Math.PI / 180);
            double cw = Math.cos(b * Math.PI / 180);
            double cx = (r + line1_width) - 3;//调整球和弧线位置，差一点点。
            double cy = (r + line1_width) - 3;
            float x, y;
            x = (int) (r + cx * sw - sw);
            y = (int) (r + cy * cw - cw);

            canvas.save();
            canvas.rotate(Kduan + pianyi + 180, x, y);
            canvas.translate(x, y);
            mDrawable.draw(canvas);
            canvas.restore();
        }
    }


    /**
     * mPaint is shared with DrawText, so every setting this method relies on is set again here.
     * The shader is cleared explicitly for flat arcs, or the gradient from an earlier call would
     * stay.
     */
    private void DrawBigCycle(Canvas canvas, int line_width, int color, int value, RectF rectF, boolean
            isGradient) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(line_width);
        mPaint.setColor(color);
        if (isGradient) mPaint.setShader(lg);
        else mPaint.setShader(null);
        // setFlags replaces all flags with anti-aliasing only.
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // A zero sweep, as before any setValue, draws nothing.
        if (value != 0)
            canvas.drawArc(rectF, 90 + pianyi, value, false, mPaint);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Insets each rectangle from the view's own size by its stroke width plus 3px, so the
        // stroke stays within bounds. The rectangles are only recomputed when the bounds change.
        if (changed) {
            mRectF.left = line1_width + 3;
            mRectF.top = line1_width + 3;
            mRectF.right = r - l - (line1_width + 3);
            mRectF.bottom = b - t - (line1_width + 3);
            mNextRectF.left = line2_width + 3;
            mNextRectF.top = line2_width + 3;
            mNextRectF.right = r - l - (line2_width + 3);
            mNextRectF.bottom = b - t - (line2_width + 3);
        }
        super.onLayout(changed, l, t, r, b);

    }

    /**
     * Ignored while an animation runs, and the animation always restarts from 0. Scores below 1
     * give a zero target, so the first tick ends at once and shows the truncated score (0.5 → 0分).
     * Scores above 99 use the full sweep and 100分; otherwise, for example, 80 → 184 degrees.
     */
    public void setValue(double value, TextView textview) {
        if (cansetvalue) {
            max_fenshu = (int) value;
            this.textview = textview;
            cansetvalue = false;
            press = 0;
            if (value < 1) {
                maxvalue = 0;
            } else if (value > 99) {
                maxvalue = MAXRANG;
                max_fenshu = 100;
            } else {
                maxvalue = (int) (value * multiple);
            }

            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Rounds to the nearest pixel: 1.5dp at density 3 gives 4.5 + 0.5 = 5.0 → 5.
     */
    public static int dip2px(Context context, double dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5);
    }

}
