/*
 * A plain view that paints a filled white circle over whatever the base View draws, and creates a
 * new Paint in the paint field on every draw.
 */
package com.evvinex.youyouwork.activity.build_person_main.gragment_my;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AvatarCircle extends View {
    Paint paint;
    public AvatarCircle(Context context) {
        super(context);

    }

    public AvatarCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AvatarCircle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);//充满
        paint.setStrokeWidth(8);

        canvas.drawCircle(getWidth()/2
                ,getHeight()/2
                ,getHeight()/2,paint);
    }
}
