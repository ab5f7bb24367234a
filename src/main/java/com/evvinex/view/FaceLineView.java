/*
 * Draws white outline rectangles for detected faces over the camera preview. It maps rectangles
 * given in landscape frame coordinates into the portrait view. CameraSurfaceView supplies the
 * facing, the frame size and the scale, and setListFaceRect stores the rectangles and requests a
 * redraw.
 */
package com.evvinex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * 人脸框绘制View
 */

public class FaceLineView extends View {
    private Paint paint;
    private List<Rect> listFaceRect;
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private int camera_height = 0;
    private int camera_width = 0;
    private float scale = 1.0f;

    public FaceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData();
    }

    public FaceLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData();
    }

    public void setCameraFacing(int cameraFacing) {
        this.cameraFacing = cameraFacing;
    }

    /**
     * The scale is view pixels per frame pixel along the view width, which is the frame height.
     */
    public void setCameraWidthAndHeight(int width, int height, float scale) {
        this.scale = scale;
        camera_width = width;
        camera_height = height;
    }

    public void setListFaceRect(List<Rect> listFaceRect) {
        // The list reference is kept as given and is read on each onDraw.
        this.listFaceRect = listFaceRect;
        invalidate();
    }

    private void initData() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
        paint.setTextSize(18);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (listFaceRect != null && listFaceRect.size() > 0) {
            for (Rect rect : listFaceRect) {
                if (Camera.CameraInfo.CAMERA_FACING_FRONT == cameraFacing) {
                    // The frame is rotated into the portrait view, and the front camera is also
                    // mirrored vertically. With 1920x1080 frames, scale 0.5 and rect
                    // (100,200,300,400), the back camera draws (340,50,440,150) and the front
                    // draws (340,810,440,910).
                    canvas.drawRect(scale * (camera_height - rect.bottom), scale * (camera_width - rect.right), scale * (camera_height - rect.top), scale * (camera_width - rect.left), paint);
                } else {
                    canvas.drawRect(scale * (camera_height - rect.bottom), scale * rect.left, scale * (camera_height - rect.top), scale * rect.right, paint);
                }
            }
        }
    }
}
