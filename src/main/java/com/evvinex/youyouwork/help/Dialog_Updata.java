/*
 * Update dialog that shows a title and message with either a single confirm button or an
 * ignore/download pair, plus a progress strip drawn by padding. changeD switches between the
 * button-and-message state and the progress state, and setProgress fills the strip from a
 * fraction. Button clicks are forwarded to the mUpdataDialogListener with the clicked view, while
 * taps on the background only close the dialog. Views are bound in onCreate, so changeD,
 * setProgress, setBtnType and setTitleContent need the dialog to have been shown first.
 */
package com.evvinex.youyouwork.help;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinex.lxb.R;

public class Dialog_Updata extends Dialog implements View.OnClickListener {

    private mUpdataDialogListener listener;

    private Button dialog_btn_igonre, dialog_btn_down,enter;
    private TextView title, content;
    private String dialogcontent;
    private String titlename;

    private Context context;
    private RelativeLayout dialog_bg;
    private LinearLayout tow_btn_lay;

    private LinearLayout progress_bg, btn_layout;

    /**
     * Starts false, so background taps do nothing until setCanceledOnTouchOutside(true) is called.
     */
    private boolean can_close=false;

    public interface mUpdataDialogListener {
        void onClick(View view);
    }

    /**
     * Leaves title, content and listener null, so clicks are not forwarded and text has to be set
     * through setTitleContent.
     */
    public Dialog_Updata(Context context) {
        super(context, R.style.dialog_style);
        this.context = context;
    }

    public Dialog_Updata(Context context, String titlename, String dialogcontent, mUpdataDialogListener mUpdataDialogListener) {
        super(context, R.style.dialog_style);
        this.context = context;
        this.titlename = titlename;
        this.dialogcontent = dialogcontent;

        this.listener = mUpdataDialogListener;

    }

    //改变布局
    public void changeD(boolean change) {

        if (change) {
            btn_layout.setVisibility(View.VISIBLE);

            progress_bg.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
        } else {
            progress_bg.setVisibility(View.VISIBLE);

            content.setVisibility(View.GONE);
            btn_layout.setVisibility(View.GONE);
        }

    }

    private int bg_Witdh;

    /**
     * d is the filled fraction: with a width of 200 and d of 0.25, pa is 50 and the right padding
     * is 150, which leaves 50 pixels of fill on the left. getWidth returns 0 before layout, which
     * gives zero padding.
     */
    public void setProgress(double d) {
        try {
            bg_Witdh = progress_bg.getWidth();

            double d2 = bg_Witdh;
            int pa = (int) (d2 * d);

            int paddleft = bg_Witdh - pa;

            try {
                progress_bg.setPadding(0,0,paddleft,0);
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //初始化按钮类型
    public void setBtnType(boolean tow) {
        // true shows the ignore/download pair and hides the single button, and false does the
        // reverse.
        if (tow) {
            tow_btn_lay.setVisibility(View.VISIBLE);
            enter.setVisibility(View.GONE);
        } else {
            tow_btn_lay.setVisibility(View.GONE);
            enter.setVisibility(View.VISIBLE);
        }
    }

    public void setTitleContent(String ti, String co) {
        title.setText(ti);
        content.setText(co);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.yoyo_updata_dialog);

        findID();
    }

    public void findID() {

        btn_layout = (LinearLayout) findViewById(R.id.btn_layout);
        progress_bg = (LinearLayout) findViewById(R.id.progress_bg);
        dialog_bg = (RelativeLayout) findViewById(R.id.dialog_bg);
        title = (TextView) findViewById(R.id.updata_dialog_title);
        content = (TextView) findViewById(R.id.updata_dialog_content);

        enter = (Button) findViewById(R.id.updata_dialog_btn);
        dialog_btn_igonre = (Button) findViewById(R.id.updata_dialog_btn_igonre);
        dialog_btn_down = (Button) findViewById(R.id.updata_dialog_btn_down);
        tow_btn_lay = (LinearLayout) findViewById(R.id.updata_tow_btn_lay);

        title.setText(titlename);
        content.setText(dialogcontent);
        enter.setOnClickListener(this);
        dialog_btn_igonre.setOnClickListener(this);
        dialog_btn_down.setOnClickListener(this);
        dialog_bg.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        // Background taps never reach the listener and only dismiss the dialog when can_close is
        // set.
        if(v.getId() == R.id.dialog_bg ){
                if(can_close){
                    dismiss();
                }
            return ;
        }
        if (listener != null) {
            // The listener gets the view itself and must check its id to tell enter, ignore and
            // download apart.
            listener.onClick(v);
        }
    }


    public void setCanceledOnTouchOutside(boolean cancel) {
        // Recorded so that the background-tap handler in onClick follows the same setting.
        can_close = cancel;
        super.setCanceledOnTouchOutside(cancel);
    }

}
