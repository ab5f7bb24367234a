/*
 * A TextView that always reports itself as focused, so a marquee ellipsize keeps scrolling even
 * while another view holds the real focus.
 */
package com.evvinex.youyouwork.activity.build_person_main;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context) {
        super(context);
    }

    /**
     * 始终视为选中，使跑马灯持续滚动
     * @return
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
