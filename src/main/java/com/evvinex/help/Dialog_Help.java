/*
 * Reuses Dialog_Updata's layout and click handling for a plain hint dialog. The constructor passes
 * the title, message and listener up, onCreate switches the layout to its text form, and onClick
 * adds a close-on-click path for when no listener was given.
 */
package com.evvinex.help;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evvinex.lxb.R;
import com.evvinex.youyouwork.help.Dialog_Updata;

/**
 * Hint dialog of the host app: the title/message dialog of Dialog_Updata (same layout), with a
 * settable text on the single button. Without a listener a button click just closes it.
 */
public class Dialog_Help extends Dialog_Updata {

    /**
     * Kept here because onClick needs to know whether a listener was given.
     */
    private final Dialog_Updata.mUpdataDialogListener listener;

    public Dialog_Help(Activity activity, String title, String message, Dialog_Updata.mUpdataDialogListener listener) {
        super(activity, title, message, listener);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Text and buttons, no progress bar.
        changeD(true);
    }

    /**
     * Text of the single button (shown with setBtnType(false)); call after show().
     */
    public void setOnlyButtonText(String text) {
        ((Button) findViewById(R.id.updata_dialog_btn)).setText(text);
    }

    @Override
    public void onClick(View v) {
        // A click on dialog_bg still goes to Dialog_Updata, so the base class keeps deciding what
        // a background tap does.
        if (listener == null && v.getId() != R.id.dialog_bg) {
            dismiss();
            return;
        }
        super.onClick(v);
    }
}
