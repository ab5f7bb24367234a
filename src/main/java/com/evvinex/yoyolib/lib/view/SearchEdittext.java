/*
 * An EditText subclass that only forwards the three standard view constructors, so it can be built
 * from code or inflated from XML, with or without a default style attribute.
 */
package com.evvinex.yoyolib.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text box of the search bars. The screens use it as a plain EditText: they watch its text
 * and filter their lists as it changes.
 */
public class SearchEdittext extends EditText {

    public SearchEdittext(Context context) {
        super(context);
    }

    public SearchEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchEdittext(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
