/*
 * Shows a bottom-sheet dialog where the user picks refusal reason labels and/or types a free-text
 * reason, then hands the result to a caller's listener. showDialogRefused is the entry point: it
 * reads labels from the local LabelReasonSQL cache, or on first use fetches them through
 * loadRefused, saves them and re-reads them. Either way the labels are filtered by apply state and
 * boss role before showDialogRefusedView builds the dialog. Selection state lives on the
 * LabelReason objects themselves, and the send handler reads it back from the same list.
 */
package com.evvinex.youyouwork.help.dialog_help;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.adapter.AdapterRefusedLabel;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.base.FlowLayoutManager;
import com.evvinex.youyouwork.database.LabelReasonSQL;
import com.evvinex.youyouwork.help.LoadingDialog;
import com.evvinex.youyouwork.help.StringUtil;
import com.evvinex.youyouwork.help.toast.Toast;
import com.evvinex.youyouwork.javabean.LabelReason;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.http.HttpLib;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.DbManager;

/**
 * One instance can show the dialog many times; the cache helper and the activity are fixed at
 * construction.
 */
public class DialogRefused {
    private LabelReasonSQL labelReasonSQL;
    private Activity activity;
    public DialogRefused(Activity activity, DbManager dbManager){
        this.activity=activity;
        labelReasonSQL=new LabelReasonSQL(dbManager);
    }

    /**
     * Length of the free-text field as last typed, shared between the text watcher and the send
     * button of the current dialog.
     */
    private int estimateTextNumber=0;
    /**
     * Builds a full-width, wrap-height dialog anchored to the bottom of the screen, lays the
     * labels out in a flow layout and validates input before calling the listener.
     */
    private void showDialogRefusedView(Activity activity, List<LabelReason> selectData, final OnDialogRefusedListener listener){
        final Dialog dialog=new Dialog(activity, R.style.dialog_style);
        dialog.setContentView(R.layout.dialog_refused_layout);
        Window window =dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams attributesParams=window.getAttributes();
        attributesParams.width=WindowManager.LayoutParams.MATCH_PARENT;
        attributesParams.height=WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributesParams);
        // Reset because the field outlives each dialog; a stale count from an earlier dialog would
        // otherwise block or allow sending.
        estimateTextNumber=0;

        RecyclerView recyclerView=dialog.findViewById(R.id.recycler_view);
        EditText editText=dialog.findViewById(R.id.edit_text);
        final TextView tv_editHint=dialog.findViewById(R.id.edit_hint);
        Button btnCancel=dialog.findViewById(R.id.dialog_city_nearby_cancel);
        Button btnSend=dialog.findViewById(R.id.dialog_send_btn);

        // The adapter gets the same list the send handler later scans, so any isSelected change
        // made through the adapter is visible there.
        AdapterRefusedLabel adapterRefusedLabel=new AdapterRefusedLabel(activity,selectData);
        FlowLayoutManager flowLayoutManager =new FlowLayoutManager();
        recyclerView.setLayoutManager(flowLayoutManager);
        recyclerView.setAdapter(adapterRefusedLabel);

        //取消
       btnCancel.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               dialog.dismiss();
           }
       });

        //更新字数提示
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // The count uses the untrimmed length, so surrounding spaces count toward the
                // limit even though the sent text is trimmed.
                estimateTextNumber=editable.length();
                tv_editHint.setText(editable.length()+"/"+100);
            }
        });

        //送出
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Strictly greater, so 100 characters pass and 101 are rejected with a toast while
                // the dialog stays open.
                if (100<estimateTextNumber){
                    Toast.makeText(activity, "您的字数超过限制！", android.widget.Toast.LENGTH_SHORT).show();
                    return;
                }
                // Collects only labels whose isSelected flag is set; a null list yields an empty
                // selection.
                List<LabelReason> cheackReasonLabel=new ArrayList<>();
                if (null!=selectData){
                    for (LabelReason labelReason:selectData){
                        if (labelReason.isSelected()){
                            cheackReasonLabel.add(labelReason);
                        }
                    }
                }
                // Sending needs at least one selected label or non-blank text; text made only of
                // spaces does not count.
                boolean getResu=false;
                if (cheackReasonLabel.size()!=0){
                    getResu=true;
                }
                if (StringUtil.isNotEmpty(editText.getText().toString().trim())){
                    getResu=true;
                }
                if (!getResu){
                    Toast.makeText(activity, "请选择或填写拒绝理由！", android.widget.Toast.LENGTH_SHORT).show();
                    return;
                }
                // The listener is called before dismissal with the trimmed text and a possibly
                // empty, never null, label list.
                listener.clickSend(editText.getText().toString().trim(),cheackReasonLabel);
                dialog.dismiss();
            }
        });
        dialog.show();
        // Set after show; this only stops outside taps from closing the dialog.
        dialog.setCanceledOnTouchOutside(false);
    }


    /**
     * Uses the cache whenever it has any data. If filtering by apply_state and refused_role_boss
     * leaves no labels, no dialog is shown and the listener gets "" and a null list at once.
     */
    public void showDialogRefused(final String apply_state, final boolean refused_role_boss, final OnDialogRefusedListener listener){
        if (labelReasonSQL.isHaveData()){
            List<LabelReason> labelDataList= labelReasonSQL.selectorLabelReason(apply_state,refused_role_boss);
            if (labelDataList.size()>0){
                showDialogRefusedView(activity, labelDataList, new OnDialogRefusedListener() {
                    @Override
                    public void clickSend(String reasonEditextvall, List<LabelReason> selectLabelList) {
                        if (null!=listener){
                            listener.clickSend(reasonEditextvall,selectLabelList);
                        }
                    }
                });
            }else{
                if (null!=listener){
                    listener.clickSend("",null);
                }
            }
            return;
        }

        // Cache is empty, so a loading dialog covers the network fetch.
        final LoadingDialog loadingDialog=new LoadingDialog(activity);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        loadingDialog.setText("初始化中···");
        loadRefused(new ComHandlerListener<List<LabelReason>>() {
            @Override
            public void onSuccess(List<LabelReason> labelReasonList) {
                loadingDialog.dismiss();
                // Labels are saved first and then re-queried, so the fetched data goes through the
                // same filter as the cached path.
                if (labelReasonList.size()!=0){
                    //保存标签
                    labelReasonSQL.saveList(labelReasonList);
                    //查询当前的标签并返回
                    final  List<LabelReason> resultList=labelReasonSQL.selectorLabelReason(apply_state,refused_role_boss);
                    // Dialog creation and listener calls are posted to the UI thread, whichever
                    // thread delivers onSuccess.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (resultList.size()>0){
                                showDialogRefusedView(activity, resultList, new OnDialogRefusedListener() {
                                    @Override
                                    public void clickSend(String reasonEditextvall, List<LabelReason> selectLabelList) {
                                        if (null!=listener){
                                            listener.clickSend(reasonEditextvall,selectLabelList);
                                        }
                                    }
                                });
                            }else{
                                if (null!=listener){
                                    listener.clickSend("",null);
                                }
                            }
                        }
                    });


                }else{
                    // An empty server list saves nothing and never calls the listener; only a
                    // toast is shown.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "暂无理由词典数据",android.widget.Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onError(String err) {
                // On failure the listener is not called and nothing is cached, so the next call
                // fetches again.
                loadingDialog.dismiss();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "初始化理由标签失败！", android.widget.Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }


    /**
     * Sends the user token and device id as JSON, DES-ECB encoded with the app key, to the
     * GetDictRefused endpoint. If building or encoding throws, the trace is printed and whatever
     * urlString held at that moment is still posted.
     */
    private void loadRefused(final ComHandlerListener<List<LabelReason>> comHandlerListener){
        String urlString = "";

        try {
            JSONObject postData = new JSONObject();
            postData.put("token",LTYApplication.userToken);
            postData.put("deviceid",LTYApplication.userData.getDevice_id());
            urlString = postData.toString();
            urlString = DESHelp.enCodeECB(LTYApplication.bDes_Key,urlString);
        } catch (Exception err) {
            err.printStackTrace();
        }
        HttpDispose hd = new HttpDispose();
        hd.yyHttpPost(activity, false, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "GetDictRefused", urlString,false, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject msg) {
                // With no listener the response is dropped.
                if(comHandlerListener == null) return;
                // A true state with a missing or empty data array still counts as success with an
                // empty list.
                if(msg.optBoolean("state")){
                    List<LabelReason> labelList=new ArrayList<>();
                    JSONArray jsonArray=msg.optJSONArray("data");
                    if (null!=jsonArray&&jsonArray.length()>0){
                        for (int index=0;index<jsonArray.length();index++){
                            labelList.add(new LabelReason(jsonArray.optJSONObject(index)));
                        }
                    }
                    comHandlerListener.onSuccess(labelList);
                }else{
                    // The server message text is passed to onError as is.
                    comHandlerListener.onError(msg.optString("message"));
                }
            }

            @Override
            public void httpProgress(int value) {
            }
        });
    }


    /**
     * 理由点击返回事件
     */
    public interface OnDialogRefusedListener{
        /**
         * Gets either the trimmed text and the selected labels, or "" and null when no labels
         * apply.
         */
        void clickSend(String reasonEditextvall,List<LabelReason> selectLabelList);
    }
}
