/*
 * doCloseInputIfOpen takes the focused view's window token and asks the input method manager to
 * hide the keyboard for it.
 */
package com.evvinex.youyouwork.help;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers.
 */
public class InputUtils {

    /**
     * Hides the soft keyboard if a view of the activity has the focus.
     */
    public static void doCloseInputIfOpen(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (focus == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
