/*
 * Verification-code dialog with a title, a message, two caller-labelled buttons, four
 * single-character code fields and a resend label whose 60-second countdown is driven by a
 * Handler. Call setContent before the first show, because onCreate copies those strings and the
 * listener into the views. Call startTime only after the views exist. Button clicks and send
 * requests all go through the one OnEditListener, told apart by the string passed to enter.
 */
package com.evvinex.youyouwork.help.dialog_help;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evvinex.lxb.R;
import com.evvinex.youyouwork.activity.build_person_intro_edit.change_phone.VarCodeUtils;
import com.evvinex.youyouwork.help.DialogUtils;
import com.evvinex.youyouwork.help.toast.Toast;
import com.evvinex.youyouwork.mInterFace;

public class DialogSendVerfiyCode extends Dialog {

    private EditText var_code_1,var_code_2,var_code_3,var_code_4;
    private TextView titleTv, contentTv,send_code_tv;
    private Button btn1Tv,btn2Tv;

    private String titleStr = "", contentStr = "",btn1Str="",btn2Str="";
    private DialogUtils.OnEditListener listener;
    private Activity activity;


    /**
     * The context is cast to Activity, so any other Context throws here.
     */
    public DialogSendVerfiyCode(Context context) {
        super(context, R.style.dialog_style);
        activity=(Activity)context;
    }

    private long startTime=0;
    /**
     * Records the start and schedules the first tick after 1200 ms. It touches send_code_tv, so it
     * must follow onCreate.
     */
    public void startTime(){
        startTime=System.currentTimeMillis();
        handler.sendEmptyMessageDelayed(1,1200);
    }

    /**
     * Joins the four fields in order; e.g. "1", "2", "" and "4" give "124", so an empty field
     * shortens the code.
     */
    public String getVerfiyCode(){
        return var_code_1.getText().toString()+
                var_code_2.getText().toString()+var_code_3.getText().toString()+var_code_4.getText().toString();
    }

    public void setContent(String titlex, String contentx, String btn1Strx, String btn2Strx, DialogUtils.OnEditListener listenerx) {
        titleStr = titlex;
        contentStr = contentx;
        btn1Str=btn1Strx;
        btn2Str=btn2Strx;
        listener = listenerx;
    }

    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Clearing pending ticks first keeps only one tick chain alive when startTime is
            // called again.
            if (msg.what==1){
                handler.removeMessages(1);
                if ((System.currentTimeMillis()-startTime)>(1000*60)){
                    send_code_tv.setTextColor(Color.parseColor("#2581ea"));
                    send_code_tv.setText("重新发送验证码");
                }else{
                    // Remaining seconds come from elapsed time, not from counting ticks; e.g.
                    // 12,345 ms elapsed gives 60 - 12 = 48. Ticks repeat every 100 ms until more
                    // than 60,000 ms have passed, then the label switches to the resend text and
                    // ticking stops.
                    int times=60-(int)((System.currentTimeMillis()-startTime)/(1000));
                    send_code_tv.setTextColor(Color.parseColor("#abc0db"));
                    send_code_tv.setText(times+"秒后可重新发送");
                    handler.sendEmptyMessageDelayed(1,100);
                }
            }
        }
    };

    private void setData() {
        titleTv.setText(titleStr);
        contentTv.setText(contentStr);
        btn1Tv.setText(btn1Str);
        btn2Tv.setText(btn2Str);
        btn1Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button reports its own label text, so the caller tells the buttons apart by
                // the strings given to setContent.
                if(listener != null) listener.enter(btn1Str);
            }
        });
        btn2Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) listener.enter(btn2Str);
            }
        });

        send_code_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the initial or resend wording lets a send through; during the countdown the
                // label shows seconds and a toast is shown instead.
                if (send_code_tv.getText().toString().equals("发送验证码")||
                        send_code_tv.getText().toString().equals("重新发送验证码")){
                    listener.enter("发送验证码");
                }else{
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, "暂时不能再次发送", android.widget.Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });

                }
            }
        });

        // Whenever VarCodeUtils fires this callback, the soft keyboard is hidden using the
        // activity window's token.
        new VarCodeUtils().editGetFocse(var_code_1,var_code_2,var_code_3,var_code_4, new mInterFace.AdapterClickItem() {
            @Override
            public void onclick(int index, String str) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(activity .getWindow().getDecorView().getWindowToken(), 0);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must be bound before setData, which reads them all.
        setContentView(R.layout.dialog_sned_verifycode_view);
        titleTv = findViewById(R.id.title);
        contentTv = findViewById(R.id.content);
        btn1Tv = findViewById(R.id.btn1);
        btn2Tv = findViewById(R.id.btn2);

        send_code_tv=findViewById(R.id.send_code_tv);
        var_code_1=findViewById(R.id.var_code_1);
        var_code_2=findViewById(R.id.var_code_2);
        var_code_3=findViewById(R.id.var_code_3);
        var_code_4=findViewById(R.id.var_code_4);
        setData();
    }
}
