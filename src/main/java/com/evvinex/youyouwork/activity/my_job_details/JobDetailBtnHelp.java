/*
 * Turns a list of server-supplied DisposeButton entries into at most two buttons, agree and
 * refuse, in a job-detail container. A tap is routed to the action named by the entry's dispose
 * state: a payment chooser, one of three follow-up activities, or an ApplyProcess or ApplyStart
 * request. The payment flow is static. choosePayForm fetches fees through GetPaySxf into shared
 * static strings, then calls getPayInfo or getWechatPayInfo, or opens ActivityOfflinePay. Every
 * request builds a JSON body with the token and device id, encodes it with DESHelp.enCodeECB and
 * LTYApplication.bDes_Key, and posts it to LTYApplication.ipAdd_Main. Views and toasts are only
 * touched inside runOnUiThread.
 */
package com.evvinex.youyouwork.activity.my_job_details;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.activity.ActivityOfflinePay;
import com.evvinex.youyouwork.activity.change_agreement.ChangeAgreementActivity;
import com.evvinex.youyouwork.activity.change_salary_clearing.ChangeClearingActivity;
import com.evvinex.youyouwork.activity.job_evaluate_page.JobEvaluateActivity;
import com.evvinex.youyouwork.alipay.AlipayHelp;
import com.evvinex.youyouwork.datamodle.DisposeButton;
import com.evvinex.youyouwork.help.DialogCustom;
import com.evvinex.youyouwork.help.dialog_help.DialogRefused;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.http.HttpLib;
import com.evvinex.yoyolib.sharedispose.ShareDispose;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class JobDetailBtnHelp {
    /**
     * Holds the entry behind the agree button. It is a field, not a local, because the click
     * lambdas read it at tap time and so see whatever the last loop in addDisposeBtn assigned.
     */
    DisposeButton agree_info = new DisposeButton();
    DisposeButton refuse_info = new DisposeButton();

    /**
     * 添加处理按钮
     * @param aty 宿主类
     * @param hiring_id 请求id
     * @param btList  按钮数据
     * @param aplButtonlyt 按钮组件
     * @param is_employer 是否是用户端
     */
    public void addDisposeBtn(Activity aty, String hiring_id,String apply_id, ArrayList<DisposeButton> btList, LinearLayout aplButtonlyt, boolean is_employer ,mInterFace.returnBoolean mIp){
        // The container is cleared before the empty check, so an empty list still removes the
        // buttons from an earlier call.
        try{
            aplButtonlyt.removeAllViews();
        }catch (Exception e){
            e.printStackTrace();
        }

        if(btList.size()<1){
            return;
        }
        View view = LayoutInflater.from(aty).inflate(R.layout.job_detail_button_dispose, null);
        Button agree = view.findViewById(R.id.btn_agree);
        Button refuse = view.findViewById(R.id.btn_refuse);
        agree.setVisibility(View.GONE);
        refuse.setVisibility(View.GONE);
        // Type "2" fills the refuse button. Every other type, "1" or not, fills agree, and a later
        // entry overwrites an earlier one. Example: types ["1","3"] leave agree showing the "3"
        // entry's title, with agree_info set to that entry. Types ["2"] alone leave agree GONE.
        for (int i = 0;i<btList.size();i++){
            if(!btList.get(i).getDisposeType().equals("2")){
                agree.setText(btList.get(i).getButtonTitle());
            }
            if(btList.get(i).getDisposeType().equals("1")){
                agree_info = btList.get(i);
                agree.setVisibility(View.VISIBLE);
                agree.setText(btList.get(i).getButtonTitle());
            }else if(btList.get(i).getDisposeType().equals("2")){
                refuse.setVisibility(View.VISIBLE);
                refuse_info = btList.get(i);
                refuse.setText(btList.get(i).getButtonTitle());
            }else{
                agree_info = btList.get(i);
                agree.setVisibility(View.VISIBLE);
                agree.setText(btList.get(i).getButtonTitle());
            }
        }
        // Both lambdas pass the fields rather than captured entries, so a tap uses the entry that
        // was assigned last.
        agree.setOnClickListener(v -> {
            checkState(aty,is_employer,hiring_id,apply_id,agree_info,mIp);
        });
        refuse.setOnClickListener(v -> {
            checkState(aty,is_employer,hiring_id,apply_id,refuse_info,mIp);
        });
        // The view is added only after both listeners are wired, so buttons never appear without a
        // handler.
        aplButtonlyt.addView(view);
    }

    /**
     * 对不同的状态执行不同的操作
     * @param aty 宿主类
     * @param is_employer 是否是用户端
     * @param handler_id 请求id
     * @param disposeButton 按钮数据
     */
    public void checkState(Activity aty,boolean is_employer,String handler_id,String apply_id,DisposeButton disposeButton,mInterFace.returnBoolean mIp){
        // Both getDisposeState and getActionState must be non-null, because the switch and equals
        // dereference them. Unmatched states fall to the default branch, where an action state of
        // "ApplyProcess" chooses jobStateChange (which sends apply_id) and any other action state
        // chooses startWork (which sends handler_id as hiring_id).
        String state = disposeButton.getDisposeState();
        boolean isNeedRefused = disposeButton.getActionState().equals("ApplyProcess");
        Intent it = new Intent();
        Bundle bd = new Bundle();
        switch (state){
            //继续支付，签订合同并支付
            case "ChargePay":
            // Both payment states open the chooser for apply_id. mIp is not called on this path.
            case "ReChargePay":

                choosePayForm(aty,apply_id);
                break;
            // Three states launch an activity with "apply_id" in the extras, and only
            // SummaryForPay also adds is_check=true. The Intent and Bundle are built on every call
            // but used only in these cases.
            case "ProtocolChanged"://重新签订合同
                it.setClass(aty, ChangeAgreementActivity.class);
                bd.putString("apply_id",apply_id);
                it.putExtras(bd);
                aty.startActivity(it);
                break;
            case "SingleRated"://单独评价
                it.setClass(aty, JobEvaluateActivity.class);
                bd.putString("apply_id",apply_id);
                it.putExtras(bd);
                aty.startActivity(it);
                break;
            case "SummaryForPay"://结算账单
                it.setClass(aty, ChangeClearingActivity.class);
                bd.putString("apply_id",apply_id);
                bd.putBoolean("is_check",true);
                it.putExtras(bd);
                aty.startActivity(it);

                break;
            default:
                if(isNeedRefused){//判断是否需要填写拒绝原因
                    jobStateChange(aty,is_employer,disposeButton.getDisposeState(),apply_id,mIp);
                }else{
                    startWork(aty,handler_id,disposeButton.getDisposeState(),mIp);
                }

        }
    }
    /**
     * These values are shared by every chooser dialog. The fee reply writes them, and the option
     * click handlers read them. Only the two totals are cleared when a dialog opens, so the detail
     * texts keep their last values until a new fee reply replaces them.
     */
    static String pay_WX_sxfdetails = "", pay_Alipay_sxfdetails = "", pay_WX_total = "", pay_Alipay_total = "";

    /**
     * 选择支付方式
     */
    public static void choosePayForm(final Activity activity, String apply_id) {
        final View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_choosepayview, null);
        Button btn_closeDilog = (Button) layout.findViewById(R.id.close_dialog);
        LinearLayout alpay = (LinearLayout) layout.findViewById(R.id.choose_apay_lay);
        LinearLayout offlinepay = (LinearLayout) layout.findViewById(R.id.choose_offline_lay);

        ImageView iv_alPayCheck_img = (ImageView) layout.findViewById(R.id.choose_apay_img);
        ImageView iv_offlinpayCheck_img = (ImageView) layout.findViewById(R.id.choose_offline_img);


        RelativeLayout choose_pay_bg = (RelativeLayout) layout.findViewById(R.id.choose_pay_bg);//背景
        LinearLayout pay_info_lay = (LinearLayout) layout.findViewById(R.id.pay_info_lay);//支付信息
        //微信
        LinearLayout wechatPay = (LinearLayout) layout.findViewById(R.id.choose_wechat_lay);
        ImageView rb_wechat = layout.findViewById(R.id.choose_wechat_img);
        // 手续费描述
        TextView pay_salary_intro = (TextView) layout.findViewById(R.id.pay_salary_intro);
        // 支付工资按钮
        TextView pay_work_salary_btn = (TextView) layout.findViewById(R.id.pay_work_salary_btn);
        // 手续费说明，点击展开或收起手续费描述
        TextView pay_fees_intro = (TextView) layout.findViewById(R.id.pay_fees_intro);
        TextView total_pay_money = (TextView) layout.findViewById(R.id.total_pay_money);
        LinearLayout total_lay = (LinearLayout) layout.findViewById(R.id.total_lay);
        pay_WX_total = "";
        pay_Alipay_total = "";
        // The fee request goes out before the dialog is shown and its reply is handled later on
        // the UI thread. That is why the option handlers read the static strings at tap time
        // instead of taking values from here.
        GetPaySxf(activity,apply_id,new HttpLib.httpInterface(){

            @Override
            public void httpReturn(JSONObject jsonResult) {
                activity.runOnUiThread(()->{
                    if(jsonResult.optBoolean("state")){
                        DecimalFormat df = new DecimalFormat("#.##");
                        JSONObject data = jsonResult.optJSONObject("data");
                        if(data!=null){
                            // In the reply's data object, key "1" feeds the sxf_info_alpay values
                            // and key "2" feeds the sxf_info_wechat values. A missing key leaves
                            // that description empty and its fee at 0.
                            JSONObject sxf_info_alpay = data.optJSONObject("1");
                            JSONObject sxf_info_wechat = data.optJSONObject("2");
                            String pay_alapy_sxf_desc = "";
                            String pay_wechat_sxf_desc = "";
                            if(sxf_info_alpay!=null){
                                pay_alapy_sxf_desc = sxf_info_alpay.optString("sxf_descript");
                            }
                            if(sxf_info_wechat!=null){
                                pay_wechat_sxf_desc = sxf_info_wechat.optString("sxf_descript");
                            }
                            double sxf_alpay = 0;
                            double sxf_wechat = 0;
                            if(sxf_info_alpay!=null){
                                // optDouble returns NaN when "money" is absent from a present
                                // entry, and the NaN then carries into the formatted total.
                                sxf_alpay = sxf_info_alpay.optDouble("money");
                            }
                            if(sxf_info_wechat!=null){
                                sxf_wechat = sxf_info_wechat.optDouble("money");
                            }

                            pay_WX_sxfdetails = "本次服务将会收取您一定的手续费用，具体收费内容如下：\n"  ;
                            // total_money is concatenated as a raw double, while the sum is passed
                            // through "#.##". Example: total_money 100 with fee 2.5 prints
                            // "实际工资收入为：100.0元" but "共支付金额为:102.5元". With a fee of 0 the total
                            // reads "100元", because the pattern drops trailing zeros.
                            pay_WX_sxfdetails += "实际工资收入为：" + data.optDouble("total_money") + "元\n" ;
                            if(pay_wechat_sxf_desc.length()>0){
                                pay_WX_sxfdetails += pay_wechat_sxf_desc+"\n";
                            }
                            Double allPay = data.optDouble("total_money")  + sxf_wechat;
                            pay_WX_sxfdetails += "共支付金额为:" +df.format(allPay)+"元";
                            pay_WX_total = df.format(allPay)+"元";

                            pay_Alipay_sxfdetails = "本次服务将会收取您一定的手续费用，具体收费内容如下：\n"  ;
                            pay_Alipay_sxfdetails += "实际工资收入为：" + data.optDouble("total_money") + "元\n" ;
                            if(pay_alapy_sxf_desc.length()>0){
                                pay_Alipay_sxfdetails += pay_alapy_sxf_desc+"\n";
                            }
                            Double aliAllPay = sxf_alpay  + data.optDouble("total_money");
                            pay_Alipay_sxfdetails += "共支付金额为:" +df.format(aliAllPay)+"元";
                            pay_Alipay_total = df.format(aliAllPay)+"元";
                            // The shown total follows the current checkmark. Before any option is
                            // tapped rb_wechat is INVISIBLE, so the alipay total is shown.
                            total_pay_money.setText(rb_wechat.getVisibility() == View.VISIBLE ? pay_WX_total : pay_Alipay_total);
                        }



                    }else{
                        // On failure only this intro text changes, and it stays GONE until
                        // pay_fees_intro is tapped. The totals remain empty, so the option taps
                        // show a blank amount.
                        pay_salary_intro.setText("获取手续费详情失败，但是您可以继续完成支付。不会影响您的支付金额以及记录！");
                    }
                });
            }

            @Override
            public void httpProgress(int progres) {

            }
        });
        // The checkmark visibilities are the only record of which option is selected, and the pay
        // button reads them. Starting with all three INVISIBLE means nothing is selected.
        pay_salary_intro.setVisibility(View.GONE);
        pay_info_lay.setVisibility(View.GONE);
        iv_alPayCheck_img.setVisibility(View.INVISIBLE);
        rb_wechat.setVisibility(View.INVISIBLE);
        iv_offlinpayCheck_img.setVisibility(View.INVISIBLE);



        pay_fees_intro.setOnClickListener(v -> {
            if (pay_salary_intro.getVisibility() == View.VISIBLE) {
                pay_salary_intro.setVisibility(View.GONE);
            } else {
                pay_salary_intro.setVisibility(View.VISIBLE);
            }
        });
        // A tap on the background dismisses the static dialog. By then it has already been
        // assigned at the end of this method.
        choose_pay_bg.setOnClickListener(v -> {
            try {
                choosePayDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Unlike the alpay handler, this one leaves pay_salary_intro at its current visibility
        // instead of collapsing it.
        wechatPay.setOnClickListener(v -> {
            pay_salary_intro.setText(pay_WX_sxfdetails);
            total_pay_money.setText(pay_WX_total);
            pay_fees_intro.setVisibility(View.VISIBLE);
            total_lay.setVisibility(View.VISIBLE);
            iv_alPayCheck_img.setVisibility(View.INVISIBLE);
            rb_wechat.setVisibility(View.VISIBLE);
            iv_offlinpayCheck_img.setVisibility(View.INVISIBLE);
            pay_info_lay.setVisibility(View.VISIBLE);
            pay_work_salary_btn.setText("付款");

        });
        alpay.setOnClickListener(v -> {
            pay_salary_intro.setText(pay_Alipay_sxfdetails);
            total_pay_money.setText(pay_Alipay_total);
            pay_fees_intro.setVisibility(View.VISIBLE);
            total_lay.setVisibility(View.VISIBLE);
            pay_salary_intro.setVisibility(View.GONE);
            iv_alPayCheck_img.setVisibility(View.VISIBLE);
            rb_wechat.setVisibility(View.INVISIBLE);
            iv_offlinpayCheck_img.setVisibility(View.INVISIBLE);
            pay_info_lay.setVisibility(View.VISIBLE);
            pay_work_salary_btn.setText("付款");
        });
        // The offline option hides all fee views and relabels the action button. Its fee texts are
        // not touched.
        offlinepay.setOnClickListener(v -> {
            pay_salary_intro.setVisibility(View.GONE);
            total_lay.setVisibility(View.GONE);
            pay_fees_intro.setVisibility(View.GONE);
            iv_alPayCheck_img.setVisibility(View.INVISIBLE);
            rb_wechat.setVisibility(View.INVISIBLE);
            iv_offlinpayCheck_img.setVisibility(View.VISIBLE);
            pay_info_lay.setVisibility(View.VISIBLE);
            pay_work_salary_btn.setText("上传凭证");
        });
//        关闭对话框
        btn_closeDilog.setOnClickListener(v -> {
            try {
                if (choosePayDialog != null) {
                    choosePayDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
        // Selection is read from the checkmarks in order: alpay first, then wechat. Any state with
        // neither visible, offline included, opens ActivityOfflinePay with isCheck false. The
        // dialog is dismissed as soon as the request or activity is started, whatever its outcome.
        pay_work_salary_btn.setOnClickListener(v -> {
            if (iv_alPayCheck_img.getVisibility() == View.VISIBLE) {//阿里支付

                getPayInfo(activity,apply_id);
            } else if (rb_wechat.getVisibility() == View.VISIBLE) {//微信支付

                getWechatPayInfo(activity,apply_id);
            } else {//线下支付
                Intent intent = new Intent();
                intent.setClass(activity, ActivityOfflinePay.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isCheck",false);
                bundle.putString("apply_id", apply_id);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
            if (choosePayDialog != null) {
                choosePayDialog.dismiss();
            }
        });
        // The dialog is created only after the listeners are wired. This works because the
        // listeners read the static field when tapped, not when they are built.
        choosePayDialog = new DialogCustom(activity,layout);
        choosePayDialog.setCanceledOnTouchOutside(true);
        choosePayDialog.show();
    }
    /**
     * A single static reference is kept, so each call to choosePayForm replaces it. The listeners
     * of an older dialog would then dismiss the newer one.
     */
    private static DialogCustom choosePayDialog;
    private static JSONObject wechatpayInfo = new JSONObject();
    /**
     * 获取微信支付信息 apply_id
     */
    public static void getWechatPayInfo(Activity activity, String apply_id){
        try{
            String postParams =
                    new JSONObject().
                            put("token", LTYApplication.userToken)
                            .put("deviceid", LTYApplication.userData.getDevice_id())
                            .put("apply_id", apply_id)
                            .toString();
            postParams = DESHelp.enCodeECB(LTYApplication.bDes_Key, postParams);
            new HttpDispose().yyHttpPost(activity, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "GetWechatPayTradeInfo", postParams, false, new HttpLib.httpInterface() {
                @Override
                public void httpReturn(JSONObject object) {
                    // optString turns a boolean true into "true", so both a boolean and a string
                    // flag pass this check.
                    if(object.optString("state").equals("true")){
                        wechatpayInfo = object.optJSONObject("data");
                        activity.runOnUiThread(()->{

                            ShareDispose shareDispose = new ShareDispose();
                            shareDispose.regToWx(activity,LTYApplication.WxAppId);//注册
                            shareDispose.payForWechat(wechatpayInfo);
                        });

                    }else{
                        activity.runOnUiThread(()->{

                            Toast.makeText(activity, "操作失败："+object.toString(), Toast.LENGTH_SHORT).show();
                        });
                    }

                }

                @Override
                public void httpProgress(int progres) {

                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private static String aPayInfo = "";
    /**
     * 获取阿里支付信息
     */
    public static void getPayInfo(Activity activity, String apply_id){
        try{
            String postParams =
                    new JSONObject().
                            put("token", LTYApplication.userToken)
                            .put("deviceid", LTYApplication.userData.getDevice_id())
                            .put("apply_id",apply_id)
                            .toString();
            postParams = DESHelp.enCodeECB(LTYApplication.bDes_Key, postParams);
            new HttpDispose().yyHttpPost(activity, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "GetAliPayTradeInfo", postParams, false, new HttpLib.httpInterface() {
                @Override
                public void httpReturn(JSONObject object) {
                    if(object.optString("state").equals("true")){
                        aPayInfo = object.optString("data");
                        activity.runOnUiThread(()->{
                            try {
                                AlipayHelp apayHelp = new AlipayHelp(activity,aPayInfo);
                                apayHelp.aliPay(new mInterFace.AliPayResult() {
                                    @Override
                                    public void AliResult(Map map) {
                                        activity.runOnUiThread(()->{
                                            Object resultStatus = map.get("resultStatus");
                                            // Because the call is "9000".equals(...), a missing or
                                            // non-String resultStatus falls to the failure toast.
                                            // A missing memo is printed as "null".
                                            if("9000".equals(resultStatus)){
                                                Toast.makeText(activity, "支付成功", Toast.LENGTH_LONG).show();
                                            }else{
                                                Toast.makeText(activity, "支付失败:" + (String) map.get("memo"), Toast.LENGTH_LONG).show();
                                            }

                                        });
                                    }
                                });
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        });

                    }else{
                        activity.runOnUiThread(()->{
                            Toast.makeText(activity, object.optString("message"), Toast.LENGTH_LONG).show();
                        });
                    }

                }

                @Override
                public void httpProgress(int progres) {

                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Forwards both the reply and the progress callbacks straight to hp. If building or encoding
     * the body throws, hp is never called and the dialog keeps its default fee views.
     */
    public static void GetPaySxf(Activity activity, String apply_id, HttpLib.httpInterface hp){
        try{
            String postParams =
                    new JSONObject().
                            put("token", LTYApplication.userToken)
                            .put("deviceid", LTYApplication.userData.getDevice_id())
                            .put("apply_id",apply_id)
                            .toString();
            postParams = DESHelp.enCodeECB(LTYApplication.bDes_Key, postParams);
            new HttpDispose().yyHttpPost(activity, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "GetPaySxf", postParams, false, new HttpLib.httpInterface() {
                @Override
                public void httpReturn(JSONObject object) {
                    hp.httpReturn(object);

                }

                @Override
                public void httpProgress(int progres) {
                    hp.httpProgress(progres);

                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 工作状态变更 status_code  content    apply_id
     * @param aty 宿主类
     * @param disposeState 变更状态
     * @param apply_id 唯一识别id
     * @param mIp 回调接口
     */
    public void jobStateChange(Activity aty, boolean is_employer,String disposeState, String apply_id,mInterFace.returnBoolean mIp){
        DialogRefused dialog = new DialogRefused(aty, LTYApplication.getInstance().getDbManager());
        dialog.showDialogRefused(disposeState, is_employer, (reason, reasonId) ->{
            String isRefusReason = "";
            if(reasonId!=null &&reasonId.size()>0){
                for (int i = 0;i<reasonId.size();i++){
                    isRefusReason += reasonId.get(i).getRefused_content()+"\n";
                }
            }
            if(reason!=null){
                isRefusReason+=reason;
            }


            String data = "";
            try{
                if(isRefusReason.length()>0){
                    data = new JSONObject()
                            .put("token",LTYApplication.userToken)
                            .put("deviceid",LTYApplication.userData.getDevice_id())
                            .put("apply_id",apply_id)
                            .put("status_code",disposeState)
                            .put("content",isRefusReason)
                            .toString();
                }else{
                    data = new JSONObject()
                            .put("token",LTYApplication.userToken)
                            .put("deviceid",LTYApplication.userData.getDevice_id())
                            .put("apply_id",apply_id)
                            .put("status_code",disposeState)
                            .toString();
                }



                data = DESHelp.enCodeECB(LTYApplication.bDes_Key,data);
                new HttpDispose().yyHttpPost(aty, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "ApplyProcess", data, false, new HttpLib.httpInterface() {
                    @Override
                    public void httpReturn(JSONObject jsonResult) {
                        aty.runOnUiThread(()->{
                            if(jsonResult.optString("state").equals("true")){
                                mIp.bol(true);
                                Toast.makeText(aty, "操作成功", Toast.LENGTH_LONG).show();

                            }else {
                                mIp.bol(false);
                                Toast.makeText(aty, jsonResult.optString("message"), Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                    @Override
                    public void httpProgress(int progres) {

                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }

        });

    }

    /**
     * 雇主开始工作
     * @param mIp 回调接口
     * @param disposeState 状态码
     * @param ody_id 订单id
     */
    public void startWork(Activity aty,String ody_id,String disposeState,mInterFace.returnBoolean mIp){

        String data = "";
        try {
            data = new JSONObject()
                    .put("token",LTYApplication.userToken)
                    .put("deviceid",LTYApplication.userData.getDevice_id())
                    .put("hiring_id",ody_id)
                    .put("status_code",disposeState)
                    .put("content","")
                    .toString();
            data = DESHelp.enCodeECB(LTYApplication.bDes_Key,data);
        }catch (Exception e){
            e.printStackTrace();
        }
        new HttpDispose().yyHttpPost(aty, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "ApplyStart", data, false, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject jsonResult) {
                aty.runOnUiThread(()->{
                    if(jsonResult.optString("state").equals("true")){
                        mIp.bol(true);
                        Toast.makeText(aty, "操作成功", Toast.LENGTH_LONG).show();
                    }else {
                        mIp.bol(false);
                        Toast.makeText(aty, jsonResult.optString("message"), Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void httpProgress(int progres) {

            }
        });
    }
}
