/*
 * Hosts a caller-supplied view inside a full-width, title-less dialog that slides in with the
 * bottom menu animation. The view is kept from construction and attached to the layout's container
 * in onCreate, so it appears only once the dialog is first created.
 */
package com.evvinex.youyouwork.help;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.evvinex.lxb.R;

public class DialogCustom extends Dialog implements View.OnClickListener {
    private View customView;
    private Context context;

    private LinearLayout main_dialog_lay;

    public DialogCustom(Context context, View view) {
        super(context, R.style.dialog_custom);
        this.context = context;
        this.customView = view;
    }






    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the platform throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialogcustom);


        Window window = this.getWindow();
        window.setWindowAnimations(R.style.bottom_menu_animation);

        WindowManager.LayoutParams wl = window.getAttributes();

        // Full screen width, with height following the custom view's content.
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);

        main_dialog_lay = (LinearLayout) findViewById(R.id.main_dialog_lay);
        // The custom view must not already have a parent, since ViewGroup.addView throws
        // otherwise.
        main_dialog_lay.addView(customView);
    }




    /**
     * Also sets cancelable, so one flag governs both the back key and outside touches.
     */
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCancelable(cancel);
        super.setCanceledOnTouchOutside(cancel);
    }





    @Override
    public void onClick(View v) {
        switch (v.getId()) {



        }
    }
}
