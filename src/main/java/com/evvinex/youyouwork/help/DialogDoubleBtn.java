/*
 * Shows a title-less dialog with a message, two buttons and an optional text field, and reports
 * which button was pressed by passing its trimmed label to a DialogClick callback. Views are bound
 * in onCreate through findID, so setText, canEditContent, getEditContent and setOnlyBtn work only
 * after the dialog has been shown. Either button press runs the callback first and then dismisses
 * the dialog.
 */
package com.evvinex.youyouwork.help;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evvinex.lxb.R;

public class DialogDoubleBtn extends Dialog implements View.OnClickListener {

    private DialogClick dialog_inter;
    private Context context;


    private TextView dialog_content_tv;
    private Button dialog_btn_left, dialog_btn_right;
    private EditText edit_content;


    public interface DialogClick {
        /**
         * Receives the pressed button's label text rather than an id, so callers tell the buttons
         * apart by their labels.
         */
        void Click(String tvContent);
    }


    public DialogDoubleBtn(Context context, DialogClick dialogClick) {
        super(context, R.style.Translucent_NoTitle);
        this.context = context;
        this.dialog_inter = dialogClick;

    }



    public void setText(String text){
        dialog_content_tv.setText(text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_double_btn);
        findID();
    }



    public void findID(){
        dialog_content_tv = (TextView) findViewById(R.id.dialog_content_tv);
        dialog_btn_left = (Button) findViewById(R.id.dialog_btn_left);
        dialog_btn_right = (Button) findViewById(R.id.dialog_btn_right);
        edit_content = (EditText) findViewById(R.id.edit_content);

        // The input field starts hidden, and canEditContent(true) reveals it.
        edit_content.setVisibility(View.GONE);
        dialog_btn_right.setOnClickListener(this);
        dialog_btn_left.setOnClickListener(this);
    }

    public void canEditContent(boolean can) {
        if (can) {
            edit_content.setVisibility(View.VISIBLE);
        } else {
            edit_content.setVisibility(View.GONE);
        }
    }

    public String getEditContent(){
        // Returns the entered text with leading and trailing whitespace removed, so an empty field
        // gives an empty string.
        return edit_content.getText().toString().trim();
    }
    public void setOnlyBtn() {
        // Only the right button is hidden, which leaves the left one as the single choice.
        dialog_btn_right.setVisibility(View.GONE);


    }


    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCancelable(cancel);
        super.setCanceledOnTouchOutside(cancel);
    }





    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.dialog_btn_left:

                // The label is trimmed, so surrounding spaces in the button text never reach the
                // callback.
                dialog_inter.Click(dialog_btn_left.getText().toString().trim());

                dismiss();
                break;
            case R.id.dialog_btn_right:


                dialog_inter.Click(dialog_btn_right.getText().toString().trim());
                dismiss();
                break;

        }
    }
}
