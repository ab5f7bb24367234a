/*
 * Wraps android.widget.Toast behind the same makeText and show calls, so a screen can switch its
 * import without other changes.
 */
package com.evvinex.youyouwork.help.toast;

import android.content.Context;

/**
 * The youyouwork screens' toast: android.widget.Toast under the same calls.
 */
public class Toast {

    /**
     * Both constants carry the platform's values, so durations from either class can be passed to
     * makeText.
     */
    public static final int LENGTH_SHORT = android.widget.Toast.LENGTH_SHORT;
    public static final int LENGTH_LONG = android.widget.Toast.LENGTH_LONG;

    private final android.widget.Toast toast;

    /**
     * The constructor is private, so a wrapper is made only through makeText and always holds a
     * platform toast.
     */
    private Toast(android.widget.Toast toast) {
        this.toast = toast;
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return new Toast(android.widget.Toast.makeText(context, text, duration));
    }

    public void show() {
        toast.show();
    }
}
