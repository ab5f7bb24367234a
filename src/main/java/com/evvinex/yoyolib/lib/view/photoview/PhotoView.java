/*
 * Shows one picture through a matrix built from two parts: baseMatrix fits the drawable into the
 * padded view, and suppMatrix holds the user's zoom and pan on top of it. Pinches, double-tap
 * animations and one-finger drags all change suppMatrix. applyMatrix then recombines both into
 * drawMatrix, pulls the picture back into place and hands the result to the ImageView. Setting a
 * new picture or a size change rebuilds the fit and drops the zoom. On each move, touch handling
 * also decides whether the parent may take a horizontal swipe.
 */
package com.evvinex.yoyolib.lib.view.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * An ImageView for looking at one picture in a pager: the picture is fitted and centred, can be
 * pinched between 1x and 3x, dragged while zoomed, and double-tapped to zoom to 2x at the tap and
 * back. While the picture can still move sideways it keeps the drag; at its edge (or not zoomed)
 * the surrounding pager may take the swipe. Taps and long presses reach the view's click and
 * long-click listeners.
 */
public class PhotoView extends ImageView {

    /**
     * These are the limits of the user's zoom relative to the fitted picture. MID_SCALE is the
     * double-tap target, and ZOOM_DURATION is that animation's length in milliseconds, as zoomTo
     * measures it with currentTimeMillis.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;
    private static final long ZOOM_DURATION = 200;

    /** Fits the picture into the view. */
    private final Matrix baseMatrix = new Matrix();
    /** The user's zoom and pan on top of the fit. */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Holds baseMatrix followed by suppMatrix; it is the matrix actually set on the ImageView and
     * the one used for edge checks during drags.
     */
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    /**
     * Scratch buffer for reading matrix entries, reused so no array is allocated per call.
     */
    private final float[] matrixValues = new float[9];

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    /**
     * Position of the tracked finger at the previous event, so each move pans by the difference.
     */
    private float lastX;
    private float lastY;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setImageMatrix only takes effect in MATRIX mode, and this class never switches to
        // another scale type.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // Scales only while the step moves toward the allowed range: at 3x only shrinking
                // passes, and at 1x only growing.
                if ((scale < MAX_SCALE || factor < 1f) && (scale > MIN_SCALE || factor > 1f)) {
                    // Clamps the product and turns it into a relative factor. E.g. at 2.8 with
                    // factor 1.2, the product 3.36 becomes 3, so f = 3 / 2.8, about 1.07, applied
                    // around the fingers' focus.
                    float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
                    float f = target / scale;
                    suppMatrix.postScale(f, f, detector.getFocusX(), detector.getFocusY());
                    applyMatrix();
                }
                // Returning true makes the detector report the next factor relative to this event,
                // so each call applies only the new step.
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A tap is confirmed only when no second tap followed, so a double-tap never also
                // clicks.
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below 2x a double-tap zooms to 2x; from 2x up, e.g. at 2.5 after a pinch, it
                // returns to 1x.
                float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
                zoomTo(target, e.getX(), e.getY());
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Each new picture starts fitted, with no zoom or pan.
        resetMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetMatrix();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size, so it is rebuilt; this also discards the user's zoom.
        resetMatrix();
    }

    /** The user's zoom: 1 when the picture is just fitted. */
    float getScale() {
        suppMatrix.getValues(matrixValues);
        // Zoom is always applied equally on both axes, so the X scale stands for both.
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * Rebuilds the fit. CENTER scales by the smaller of the two ratios and centres the picture;
     * e.g. 2000x1000 in a 1000x1000 area becomes 1000x500 starting at y 250. Without a drawable, a
     * positive intrinsic size or a positive padded size, baseMatrix stays identity.
     */
    private void resetMatrix() {
        if (baseMatrix == null) {
            // called from the ImageView constructor, before the fields exist
            return;
        }
        Drawable d = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        baseMatrix.reset();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && viewWidth > 0 && viewHeight > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        suppMatrix.reset();
        applyMatrix();
    }

    /** Where the picture is drawn now, in view coordinates; false when there is no picture. */
    private boolean getDisplayRect(Matrix matrix, RectF out) {
        Drawable d = getDrawable();
        if (d == null) {
            return false;
        }
        out.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(out);
        return true;
    }

    /** Keeps the picture centred when smaller than the view and without gaps when larger. */
    private void applyMatrix() {
        // Applies the fit, then the user transform. Any corrective shift is folded into
        // suppMatrix, so later gestures start from the corrected position, and drawMatrix is
        // rebuilt to match.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        if (getDisplayRect(drawMatrix, displayRect)) {
            int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            float dx = fitShift(displayRect.left, displayRect.right, viewWidth);
            float dy = fitShift(displayRect.top, displayRect.bottom, viewHeight);
            if (dx != 0 || dy != 0) {
                suppMatrix.postTranslate(dx, dy);
                drawMatrix.set(baseMatrix);
                drawMatrix.postConcat(suppMatrix);
            }
        }
        setImageMatrix(drawMatrix);
    }

    /**
     * Returns how far to move one axis. A picture no longer than the view is centred: length 600
     * starting at 100 in 1000 moves by 200 - 100 = 100. A longer one moves only to close a gap:
     * start -600, end 900 in 1000 moves by 100, so its end meets the edge.
     */
    private static float fitShift(float start, float end, int size) {
        float length = end - start;
        if (length <= size) {
            return (size - length) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    /**
     * Animates the zoom linearly from the current scale to target over ZOOM_DURATION, scaling
     * about focusX, focusY so that point stays in place.
     */
    private void zoomTo(final float target, final float focusX, final float focusY) {
        final float start = getScale();
        final long startTime = System.currentTimeMillis();
        SDK16.postOnAnimation(this, new Runnable() {
            @Override
            public void run() {
                float t = Math.min(1f, (System.currentTimeMillis() - startTime) / (float) ZOOM_DURATION);
                float wanted = start + (target - start) * t;
                // Dividing by the scale at this frame, not the start scale, makes the zoom land
                // exactly on wanted even when frames come late. E.g. start 1, target 2: halfway,
                // wanted is 1.5, and at a current 1.2 f is 1.25.
                float f = wanted / getScale();
                suppMatrix.postScale(f, f, focusX, focusY);
                applyMatrix();
                // Re-posts itself through SDK16.postOnAnimation until the whole duration has
                // passed; the last run has t = 1, so it ends exactly on target.
                if (t < 1f) {
                    SDK16.postOnAnimation(PhotoView.this, this);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ViewParent parent = getParent();
        // Both detectors see every event first, so pinches and taps are tracked even when this
        // method also pans.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (parent != null) {
                    // Claims the gesture from the parent at once; it is handed back below only
                    // when a horizontal move hits an edge.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                lastX = event.getX();
                lastY = event.getY();
                // Pans only for single-finger moves outside a pinch. The last position is still
                // updated on every move, so panning resumes without a jump.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    // The half-pixel slack absorbs float rounding at the edges. With no picture,
                    // or with a picture no wider than the view, the picture counts as at its edge.
                    boolean atEdge = !getDisplayRect(drawMatrix, displayRect)
                            || (dx > 0 && displayRect.left >= -0.5f)
                            || (dx < 0 && displayRect.right <= getWidth() - getPaddingLeft() - getPaddingRight() + 0.5f);
                    // Only a mostly horizontal move at an edge goes to the parent. Any other move
                    // pans, and applyMatrix then keeps the picture within its limits.
                    if (atEdge && Math.abs(dx) > Math.abs(dy)) {
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(false);
                        }
                    } else {
                        suppMatrix.postTranslate(dx, dy);
                        applyMatrix();
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the remaining finger carries on from where it is
                int index = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
            default:
                break;
        }
        // Always true, so this view keeps receiving the rest of the gesture.
        return true;
    }
}
