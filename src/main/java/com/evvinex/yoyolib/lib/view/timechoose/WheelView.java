/*
 * Draws a scrolling list of text items centred on currentItem and shifts it by a fractional pixel
 * offset. Drags call moveBy directly. On release, a fast enough velocity starts a Scroller fling,
 * and computeScroll feeds its progress through moveBy on each frame; justify then animates the
 * leftover offset back to zero. moveBy turns every half item of offset into a change of
 * currentItem through setCurrentItem, which notifies the change listeners. The scrolling flag
 * makes the started and finished callbacks fire once per turn.
 */
package com.evvinex.yoyolib.lib.view.timechoose;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel showing the items of a WheelAdapter, the current item in the middle between two
 * lines (with the label after it). It is turned by dragging and flinging; when it stops, it settles
 * on the nearest item. Changes of the current item are reported to the OnWheelChangedListeners,
 * the start and end of a turn to the OnWheelScrollListeners.
 */
public class WheelView extends View {

	/**
	 * Which animation computeScroll is driving: none, a fling, or the final settle.
	 */
	private static final int MODE_IDLE = 0, MODE_FLING = 1, MODE_JUSTIFY = 2;

	private WheelAdapter adapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean cyclic;
	private String label;

	/** How far the items are moved down from their rest place, in px; within half an item. */
	private float offset;
	private float lastTouchY;
	/**
	 * Scroller position at the previous frame. moveBy gets the difference, and each animation
	 * starts from 0.
	 */
	private int lastScrollY;
	private int mode = MODE_IDLE;
	/**
	 * True between the started and finished callbacks, so touches within one turn notify only
	 * once.
	 */
	private boolean scrolling;

	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final Scroller scroller;
	/**
	 * Obtained on the first touch, and recycled and cleared on up or cancel.
	 */
	private VelocityTracker velocityTracker;
	private final int minFlingVelocity;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setColor(0xFF999999);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setColor(0xFF333333);
		linePaint.setColor(Color.LTGRAY);
		// The lines around the current item are one dp wide, but never under 1 px.
		linePaint.setStrokeWidth(Math.max(1, context.getResources().getDisplayMetrics().density));
		// The default is 18 scaled pixels, so it follows the user's font size.
		setTextSize(Math.round(18 * context.getResources().getDisplayMetrics().scaledDensity));
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// An offset left over from the old items would misplace the new ones.
		offset = 0;
		requestLayout();
		invalidate();
	}

	/** Whether the wheel goes round from the last item to the first. */
	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/** Text drawn after the current item, e.g. a unit. */
	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	/** Text size of the items in px. */
	public void setTextSize(int px) {
		itemPaint.setTextSize(px);
		valuePaint.setTextSize(px);
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Makes index the current item (wrapped round on a cyclic wheel, else limited to the items)
	 * and tells the changed listeners when it differs from the old one.
	 */
	public void setCurrentItem(int index) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		if (cyclic) {
			// The double modulo maps negatives too: with 5 items, -1 becomes 4 and 7 becomes 2.
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(count - 1, index));
		}
		// Clearing the offset here is why moveBy saves and restores the remainder around its call.
		offset = 0;
		// Listeners get the old and new index only on a real change; an index clamped to the
		// current one is silent.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int itemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int itemHeight() {
		// Each row is twice the text size tall, e.g. 108 px for 54 px text.
		return Math.round(valuePaint.getTextSize() * 2);
	}

	/** Text of item index, or null where a non-cyclic wheel has no item. */
	private String itemText(int index) {
		int count = itemsCount();
		if (count == 0) {
			return null;
		}
		if (cyclic) {
			index = ((index % count) + count) % count;
		} else if (index < 0 || index >= count) {
			return null;
		}
		return adapter.getItem(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width allows one text size per character of the longest item plus the label; e.g. 4 + 1
		// characters at 54 px gives 270 px plus padding. resolveSize lets an exact or smaller
		// parent spec win.
		int chars = (adapter == null ? 0 : adapter.getMaximumLength()) + (label == null ? 0 : label.length());
		int width = Math.round(Math.max(1, chars) * valuePaint.getTextSize()) + getPaddingLeft() + getPaddingRight();
		int height = itemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = itemHeight();
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		Paint.FontMetrics fm = valuePaint.getFontMetrics();
		// Shifts the baseline so the text's ascent and descent are centred on the row's middle.
		float baseline = -(fm.ascent + fm.descent) / 2;
		// One extra row on each side, e.g. rows -3 to 3 for 5 visible items, so rows sliding in
		// with the offset are drawn before they fully appear.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = itemText(currentItem + i);
			if (text == null) {
				// Rows past the ends of a non-cyclic wheel stay empty.
				continue;
			}
			if (i == 0 && label != null) {
				text = text + label;
			}
			canvas.drawText(text, centerX, centerY + i * h + offset + baseline, i == 0 ? valuePaint : itemPaint);
		}
		// The two lines frame the middle row, one row height apart.
		canvas.drawLine(0, centerY - h / 2f, getWidth(), centerY - h / 2f, linePaint);
		canvas.drawLine(0, centerY + h / 2f, getWidth(), centerY + h / 2f, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || itemsCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A touch stops any fling or settle, so the wheel can be caught while it moves.
				scroller.forceFinished(true);
				mode = MODE_IDLE;
				lastTouchY = event.getY();
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				startScrolling();
				break;
			case MotionEvent.ACTION_MOVE:
				moveBy(event.getY() - lastTouchY);
				lastTouchY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Velocity is in pixels per second.
				velocityTracker.computeCurrentVelocity(1000);
				int velocity = (int) velocityTracker.getYVelocity();
				velocityTracker.recycle();
				velocityTracker = null;
				if (Math.abs(velocity) > minFlingVelocity) {
					mode = MODE_FLING;
					lastScrollY = 0;
					// Flings from 0 with bounds far beyond any real distance, so mostly friction
					// or an end of the items stops it.
					scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
					invalidate();
				} else {
					justify();
				}
				break;
		}
		return true;
	}

	/**
	 * Moves the items down by dy px (up when negative), stepping the current item each time they
	 * have gone half an item. Returns false when a non-cyclic wheel has hit its first or last item.
	 */
	private boolean moveBy(float dy) {
		int count = itemsCount();
		int h = itemHeight();
		offset += dy;
		// Rounding makes a step happen at half an item. E.g. h 72, offset 0 and dy 40: offset 40,
		// steps 1, target one item back, and the remainder 40 - 72 = -32 keeps the items where
		// they were drawn.
		int steps = Math.round(offset / h);
		if (steps != 0) {
			int target = currentItem - steps;
			if (!cyclic) {
				// On a non-cyclic wheel the target stops at the ends, and the remainder keeps the
				// movement that was not used up.
				target = Math.max(0, Math.min(count - 1, target));
			}
			float rest = offset - (currentItem - target) * h;
			setCurrentItem(target);
			offset = rest;
		}
		boolean free = true;
		// At the first item the items may not move down, and at the last not up. E.g. item 0 with
		// offset 40 is cut to 0, and false tells computeScroll to stop a fling.
		if (!cyclic && ((currentItem == 0 && offset > 0) || (currentItem == count - 1 && offset < 0))) {
			offset = 0;
			free = false;
		}
		invalidate();
		return free;
	}

	/** Brings the nearest item to the middle. */
	private void justify() {
		mode = MODE_JUSTIFY;
		lastScrollY = 0;
		// Scrolls by minus the rounded offset over 200 ms, bringing the offset to about 0; the
		// finished settle in computeScroll then sets it exactly to 0.
		scroller.startScroll(0, 0, 0, -Math.round(offset), 200);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mode == MODE_IDLE) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			// A fling that hits an end of a non-cyclic wheel is stopped at once rather than
			// pressing against it.
			if (!moveBy(y - lastScrollY) && mode == MODE_FLING) {
				scroller.forceFinished(true);
			}
			lastScrollY = y;
		}
		// Keeps frames coming while animating. A finished fling is followed by a settle, and only
		// a finished settle reports the end of the turn.
		if (!scroller.isFinished()) {
			invalidate();
		} else if (mode == MODE_FLING) {
			justify();
		} else {
			mode = MODE_IDLE;
			offset = 0;
			invalidate();
			finishScrolling();
		}
	}

	private void startScrolling() {
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (scrolling) {
			scrolling = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}
}
