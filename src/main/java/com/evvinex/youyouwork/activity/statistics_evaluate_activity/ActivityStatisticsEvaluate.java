/*
 * Lists the evaluations received by a user or company. onCreate reads uuid and is_company from the
 * intent, FindId binds the views and wires the adapter, and InitData then posts an encrypted
 * getUUIDEvaluateList request. The callback parses the data array into StruApplyEvaluateList items
 * and hands UI work to the main thread through handler messages: UPDATE_PAGE refreshes the list
 * and count, and SHOW_TOAST shows errors. Tapping a row opens the application page for that item's
 * apply_id.
 */
package com.evvinex.youyouwork.activity.statistics_evaluate_activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.adapter.StatisticsEvaluateListAdapter;
import com.evvinex.youyouwork.help.ApplyPageController;
import com.evvinex.youyouwork.help.StatusBarUtils;
import com.evvinex.youyouwork.help.ToastHelp;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.http.HttpLib;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityStatisticsEvaluate extends Activity {
    private Context context;
    private Activity activity;

    private TextView this_page_title;
    private LinearLayout close_this_page;

    private ListView statistics_stauts_listview;
    private TextView statistics_stauts_count;

    /**
     * Message codes for handler; they only need to differ from each other.
     */
    private final int UPDATE_PAGE=1;
    private final int SHOW_TOAST=159;

    private StatisticsEvaluateListAdapter my_adapter=null;

    private String userId="";
    private boolean is_company=false;

    /**
     * Replaced rather than cleared on each successful reply. Row clicks read this field directly,
     * and the adapter receives the new list when UPDATE_PAGE calls setListData.
     */
    private ArrayList<StruApplyEvaluateList> struApplyEvaluateLists = new ArrayList<StruApplyEvaluateList>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        StatusBarUtils.setStatusBarColor(this);

        super.onCreate(savedInstanceState);
        this.context = this;
        activity= this;
        // Reuses the status-list layout; the title is set after FindId because only then is
        // this_page_title bound.
        setContentView(R.layout.activity_statisics_status);
        userId = getIntent().getExtras().getString("uuid");
        is_company = getIntent().getExtras().getBoolean("is_company");
        FindId();
        this_page_title.setText("评价统计");
    }

    private void FindId(){
        close_this_page = (LinearLayout)findViewById(R.id.close_this_page);
        this_page_title = (TextView)findViewById(R.id.this_page_title);

        statistics_stauts_listview = (ListView)findViewById(R.id.statistics_stauts_listview);
        statistics_stauts_count = (TextView)findViewById(R.id.statistics_stauts_count);

        // The click callback ignores its id argument and looks up the row by position in
        // struApplyEvaluateLists to open the page for its apply_id. Any exception, such as a
        // position past the end, is printed and the tap does nothing.
        my_adapter = new StatisticsEvaluateListAdapter(context, struApplyEvaluateLists, new mInterFace.AdapterClickItem() {
            @Override
            public void onclick(int position, String id) {
                try {
                    new ApplyPageController().jumpPage(activity,"",""+struApplyEvaluateLists.get(position).getApply_id());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        statistics_stauts_listview.setAdapter(my_adapter);
        onListener();
        InitData();

    }

    private void onListener(){
        close_this_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_in,R.anim.activity_out);
            }
        });
    }
    private void InitData(){
        try{

            // type is 2 for a company and 1 otherwise, sent here as a JSON number.
            JSONObject jsonInfo =  new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("type",is_company?2:1)
                    .put("uuid",userId);


            String postData = DESHelp.enCodeECB(LTYApplication.bDes_Key,jsonInfo.toString());
            HttpDispose httpDispose = new HttpDispose();
            httpDispose.yyHttpPost(context, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "getUUIDEvaluateList", postData, false, new HttpLib.httpInterface() {
                @Override
                public void httpProgress(int i) {
                }
                @Override
                public void httpReturn(JSONObject jsonObject) {
                    // On success a new list is built from data, with one StruApplyEvaluateList per
                    // array element, in order.
                    if(jsonObject.optString("state").equals("true")){
                        struApplyEvaluateLists = new ArrayList<StruApplyEvaluateList>();
                        JSONArray array = jsonObject.optJSONArray("data");
                        for(int i = 0;i<array.length();i++){
                            StruApplyEvaluateList struApplyEvaluateList = new StruApplyEvaluateList(array.optJSONObject(i));
                            struApplyEvaluateLists.add(struApplyEvaluateList);
                        }

                    }else{
                        // Errors are sent to the main thread as a SHOW_TOAST message rather than
                        // toasted from the callback.
                        handler.sendMessage(ToastHelp.GetHandlerMsg(jsonObject.optString("message"),SHOW_TOAST));
                    }
                    //更新页面
                    handler.sendEmptyMessage(UPDATE_PAGE);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * views and the adapter.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case UPDATE_PAGE:
                    try {
                        my_adapter.setListData(struApplyEvaluateLists);
                        // The count comes from the list size, so after a failed reply it still
                        // reflects the previous list, which is 0 items on first load. Three
                        // returned items show 总共有3个评价内容.
                        statistics_stauts_count.setText("总共有"+struApplyEvaluateLists.size()+"个评价内容");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case SHOW_TOAST:
                    try{
                        // The toast text is read from the message bundle under the key data.
                        Toast.makeText(context,msg.getData().getString("data"),Toast.LENGTH_SHORT).show();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * 监听返回键
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the same transition as the close area, and the event is still passed
        // on to the default handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }
        return super.onKeyDown(keyCode, event);
    }
}
