/*
 * Draws the fixed LETTERS column in equal-height cells and maps touch heights back to indexes with
 * letterIndexAt, which uses the same division as drawing. dispatchTouchEvent keeps the current
 * index in choose, tells the listener and the popup only when it changes, and resets everything on
 * up or cancel. The popup and its TextView are created on first use and then reused.
 */
package com.evvinex.yoyolib.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The A-Z (and #) index strip beside a sorted list. Touching or sliding over it reports the
 * letter under the finger whenever that letter changes. While touched it can tint its background
 * (setShowBackground) and show the letter large in the middle of the window (setShowDialog).
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    /**
     * The order here is the top-to-bottom order of the cells; onDraw and letterIndexAt both divide
     * the height by this length.
     */
    static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener listener;
    /**
     * -1 means no letter is selected; any other value indexes LETTERS and is drawn highlighted.
     */
    private int choose = -1;
    private boolean showBackground = true;
    private boolean showDialog = true;
    private final Paint paint = new Paint();
    private PopupWindow letterPopup;
    private TextView letterView;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public void setShowBackground(boolean showBackground) {
        this.showBackground = showBackground;
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    /**
     * The index of the letter at height y of a bar height tall, clamped to the first and last
     * letter.
     */
    static int letterIndexAt(float y, int height) {
        if (height <= 0) {
            return 0;
        }
        // Example: a 540 px bar with 27 letters has 20 px per letter, so y 250 gives (int) 12.5 =
        // 12, which is "M". A slide past the bottom, such as y 600, gives 30 and is clamped to 26,
        // "#"; y -30 gives -1 and is clamped to 0.
        int index = (int) (y / height * LETTERS.length);
        return Math.max(0, Math.min(LETTERS.length - 1, index));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        float cellHeight = (float) height / LETTERS.length;
        paint.setAntiAlias(true);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#37a2f2") : Color.parseColor("#666666"));
            paint.setTypeface(i == choose ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            float x = width / 2f - paint.measureText(LETTERS[i]) / 2f;
            // Centres the glyph vertically in its cell: ascent is negative, so subtracting
            // (descent+ascent)/2 moves the baseline below the cell centre by half the text height.
            float y = cellHeight * i + cellHeight / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The index is computed for every event, up and cancel included, where it goes unused.
        int index = letterIndexAt(event.getY(), getHeight());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                choose = -1;
                if (letterPopup != null) {
                    letterPopup.dismiss();
                }
                invalidate();
                break;
            // Down, move and any other action land here.
            default:
                if (showBackground) {
                    setBackgroundColor(Color.parseColor("#40000000"));
                }
                // Reports only a change, so sliding within one cell makes no repeat callbacks;
                // after up, choose is -1, so the next touch always reports.
                if (index != choose) {
                    choose = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    if (showDialog) {
                        showLetter(LETTERS[index]);
                    }
                    invalidate();
                }
                break;
        }
        // Returning true for every event, down included, keeps this view receiving the whole
        // gesture, even when the finger leaves its bounds.
        return true;
    }

    private void showLetter(String letter) {
        // A view that is not attached has no window token and a PopupWindow cannot be shown from
        // it, so the letter is skipped; the listener has already been told.
        if (getWindowToken() == null) {
            return;
        }
        if (letterPopup == null) {
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                    getResources().getDisplayMetrics());
            letterView = new TextView(getContext());
            letterView.setGravity(Gravity.CENTER);
            letterView.setTextColor(Color.WHITE);
            letterView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
            letterView.setBackgroundColor(Color.parseColor("#99000000"));
            // Created once at an 80 dp square and reused; later calls only change its text.
            letterPopup = new PopupWindow(letterView, size, size);
        }
        letterView.setText(letter);
        // isShowing prevents showing it again on every letter change during a slide; it is centred
        // in the window with no offset.
        if (!letterPopup.isShowing()) {
            letterPopup.showAtLocation(this, Gravity.CENTER, 0, 0);
        }
    }
}
