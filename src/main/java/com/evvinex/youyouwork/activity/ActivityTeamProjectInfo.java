/*
 * Shows a project's team broken down by work type. On creation it sends the project_id and
 * work_type extras, together with the session token and device id, to GetTeamCounts, and stores
 * each returned member as a string map in list_data. The HTTP callback then posts UPDATE_PAGE, and
 * the handler groups non-leader members by work type and inflates one row per type with its
 * display name and head count. Tapping a row turns every member in list_data into a JSON array and
 * opens ActivityTeamProjectContact with that array and the tapped work type. All page state lives
 * in list_data, which the callback replaces before the handler reads it.
 */
package com.evvinex.youyouwork.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.dict.YoyoDictDispose;
import com.evvinex.youyouwork.help.StatusBarUtils;
import com.evvinex.youyouwork.help.ToastHelp;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.http.HttpLib;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTeamProjectInfo extends Activity {
    private Context context;
    /**
     * Message codes for the handler. SHOW_TOAST messages carry their text in the message bundle
     * under the key data.
     */
    private final int UPDATE_PAGE = 1;
    private final int SHOW_TOAST = 159;
    //关闭当前页面
    private LinearLayout close_this_page;
    private LinearLayout project_work_type;

    /**
     * One map per member returned by GetTeamCounts, with every value held as a string. Missing
     * JSON fields become empty strings through optString. The handler and the row click listener
     * both read it.
     */
    private ArrayList<HashMap<String, String>> list_data = new ArrayList<>();
    /**
     * Both are read from the launching intent in onCreate and sent as request filters. They
     * default to "0" only when the key is absent.
     */
    private String project_id = "";
    private String work_type="";




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView adds content, because requesting a window feature after
        // that makes the framework throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setStatusBarColor(this);
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_team_project_info);

        // The launching intent must carry extras, since getExtras() is dereferenced without a
        // check.
        project_id=""+getIntent().getExtras().getString("project_id","0");
        work_type=""+getIntent().getExtras().getString("work_type","0");
        FindId();
    }

    private void FindId() {
        close_this_page = findViewById(R.id.close_this_page);
        project_work_type = findViewById(R.id.project_work_type);
        // Views are bound before InitData runs. The UPDATE_PAGE it eventually posts is handled
        // later on the looper, and by then project_work_type is set.
        onListener();
        InitData();
    }

    //监听区域
    private void onListener() {
        close_this_page.setOnClickListener(view -> {
            finish();
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        });
    }


    /**
     * Created on the thread that constructs the activity. The HTTP callback only posts codes here,
     * so view changes happen in this handler's queue rather than inside the callback.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_PAGE:
                    try {
                        ArrayList<HashMap<String,String>> list_=new ArrayList<>();
                        //统计工种
                        for(int i=0;i<list_data.size();i++){
                            if("0".equals(list_data.get(i).get("isLeader"))){
                                String work_type_=list_data.get(i).get("work_type");
                            boolean can_add =true;
                                // An empty work type skips the merge search, so each such member
                                // gets its own entry with count 1 instead of being grouped.
                                if(work_type_!=null&&work_type_.length()>0){
                                    for(int j1=0;j1<list_.size();j1++){
                                        String work_type_L=list_.get(j1).get("work_type");
                                        if(work_type_.equals(work_type_L)){
                                            // Counts are kept as strings in the map, so each merge
                                            // parses the text, adds one and stores it back as
                                            // text.
                                            int now_work_t=Integer.parseInt(list_.get(j1).get("count"))+1;
                                            list_.get(j1).put("count",""+now_work_t);
                                            can_add=false;
                                            break;
                                        }
                                    }
                                }
                                if(can_add){
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("work_type",work_type_);
                                    map.put("count","1");
                                    list_.add(map);
                                }
                            }
                        }

                        // Rows are appended to project_work_type in list_ order. Each row's tag
                        // holds the raw work type code, which WorkTypeClick reads back.
                        for (int i=0;i<list_.size();i++){
                            //工种事件区域
                            View view = LayoutInflater.from(context).inflate(R.layout.project_type_item, null);
                            TextView project_item_work = view.findViewById(R.id.project_item_work);
                            TextView project_item_count = view.findViewById(R.id.project_item_count);

                            // The visible label is the name YoyoDictDispose returns for the code,
                            // while the tag keeps the code itself.
                            project_item_work.setText(""+ YoyoDictDispose.getWorktypeName(list_.get(i).get("work_type")));
                            project_item_count.setText(list_.get(i).get("count")+"人");
                            //添加数据
                            view.setTag(list_.get(i).get("work_type"));
                            //添加事件
                            view.setOnClickListener(WorkTypeClick);
                            //放到容器中
                            project_work_type.addView(view);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SHOW_TOAST:
                    try {
                        Toast.makeText(context, msg.getData().getString("data"), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    View.OnClickListener WorkTypeClick=new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Copies every member, leaders included, field by field into a JSON array, so the
            // whole team passes to the next page as one string extra.
            JSONArray data=new JSONArray();
            for(int i=0;i<list_data.size();i++){
                JSONObject dataOne=new JSONObject();
                try{
                    dataOne.put("isLeader",list_data.get(i).get("isLeader"));
                    dataOne.put("project_id",list_data.get(i).get("project_id"));
                    dataOne.put("work_type",list_data.get(i).get("work_type"));
                    dataOne.put("user_id",list_data.get(i).get("user_id"));
                    dataOne.put("user_name",list_data.get(i).get("user_name"));
                    dataOne.put("sex",list_data.get(i).get("sex"));
                    dataOne.put("phone",list_data.get(i).get("phone"));
                    dataOne.put("group_id",list_data.get(i).get("group_id"));
                    dataOne.put("in_yoyo",list_data.get(i).get("in_yoyo"));
                }catch (JSONException e) {
                    e.printStackTrace();
                }
                data.put(dataOne);
            }

            Intent mIntent = new Intent();
            mIntent.setClass(context,  ActivityTeamProjectContact.class);
            Bundle mBundle = new Bundle();
            mBundle.putString("data", ""+data.toString());
            // The tag set when the row was inflated tells which work type was tapped.
            mBundle.putString("choose_work_type", ""+view.getTag().toString());
            mIntent.putExtras(mBundle);
            startActivity(mIntent);
        }
    };

    private void InitData() {
        // If building or encrypting the payload fails, the empty string is still posted as the
        // request body.
        String enCodeData="";
        try {

            JSONObject json = new JSONObject();

            // The body is a JSON object of token, device id and both filters. DESHelp.enCodeECB
            // encrypts it with the shared key before posting.
            json.put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id()).put("project_id",project_id)
                    .put("work_type",""+work_type);


            String str = json.toString();
            enCodeData = DESHelp.enCodeECB(LTYApplication.bDes_Key, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpDispose hp = new HttpDispose();
        hp.yyHttpPost(context, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "GetTeamCounts", enCodeData
                , false, new HttpLib.httpInterface() {
                    @Override
                    public void httpReturn(JSONObject returnData) {
                        Log.e("", "GetProjectWorkTypeCount:" + returnData.toString());
                        // Only a state field equal to the string true counts as success. Any other
                        // value shows the server's message as a toast.
                        if (returnData.optString("state").equals("true")) {
                            // A new list is assigned, so the result holds only this response's
                            // rows.
                            list_data = new ArrayList<>();
                            JSONArray list1 = returnData.optJSONArray("data");
                            for (int i = 0; i < list1.length(); i++) {
                                JSONObject data = list1.optJSONObject(i);
                                HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("isLeader",data.optString("isLeader"));
                                    map.put("project_id",data.optString("project_id"));
                                    map.put("work_type",data.optString("work_type"));
                                    map.put("user_id",data.optString("user_id"));
                                    map.put("user_name",data.optString("user_name"));
                                    map.put("sex",data.optString("sex"));
                                    map.put("phone",data.optString("phone"));
                                    map.put("group_id",data.optString("group_id"));
                                    map.put("in_yoyo",data.optString("in_yoyo"));
                                list_data.add(map);
                            }
                        } else {
                            handler.sendMessage(ToastHelp.GetHandlerMsg(""+returnData.optString("message"), SHOW_TOAST));
                        }
                        // Sent on both branches. After a failure, the rows are rebuilt from
                        // whatever list_data held before.
                        handler.sendEmptyMessage(UPDATE_PAGE);
                    }

                    @Override
                    public void httpProgress(int bytesWritten) {
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back plays the same exit animation as the close button before the default key handling
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }
        return super.onKeyDown(keyCode, event);
    }

}
