/*
 * Fetches the member's posted jobs from the server and shows them in a list that a search box
 * filters on the device. In invite mode the user instead picks one job to invite another user to.
 * The intent's "title" extra picks the mode: either invite title clears isManage, which sends
 * InitData to the invitable-work endpoint with user_id and turns item taps into a confirm dialog.
 * Network replies reach the UI through handler: UPDATE_PAGE reapplies the search filter to fresh
 * list_data, SHOW_TOAST shows a message, and CHOOSE_WORK sends the join invite for hiring_id. The
 * activity registers with a Watched observer in onCreate, unregisters in onDestroy, and reloads
 * when update_page names this class.
 */
package com.evvinex.youyouwork.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvinex.LTYApplication;
import com.evvinex.help.Utils;
import com.evvinex.lxb.R;
import com.evvinex.view.AtSwipeRefreshLayout;
import com.evvinex.youyouwork.Watched;
import com.evvinex.youyouwork.activity.main_page.MainActivity;
import com.evvinex.youyouwork.adapter.MyRecuitmentAdapter;
import com.evvinex.youyouwork.datamodle.JobInfoDatacontent;
import com.evvinex.youyouwork.help.ApplyPageController;
import com.evvinex.youyouwork.help.DialogDoubleBtn;
import com.evvinex.youyouwork.help.LoadingDialog;
import com.evvinex.youyouwork.help.StatusBarUtils;
import com.evvinex.youyouwork.help.ToastHelp;
import com.evvinex.youyouwork.help.UserAuthUtils;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.http.HttpLib;
import com.evvinex.yoyolib.lib.view.SearchEdittext;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 常用功能 - 管理招聘
 */

public class RecruitmentManagerActivity extends Activity implements mInterFace.AppOverWatch {

    /**
     * Holds this activity so the anonymous listeners and callbacks below can use it as their
     * context.
     */
    private  Activity activity;
    private SearchEdittext search_work_edit;

    /**
     * Created on the first InitData call and reused for every later refresh.
     */
    private  LoadingDialog loading_dialog;

    /**
     * The adapter shows either list_data or searchData, so a tapped position only makes sense
     * against whichever list is currently shown.
     */
    private MyRecuitmentAdapter adapter;
    private LinearLayout close_this_page;
    private Button add_recuitment_btn;
    private DialogDoubleBtn delect_dialog;
    /**
     * Message codes handled by handler; for SHOW_TOAST the handler reads the text from the message
     * bundle under the key "data".
     */
    private final int SHOW_TOAST=159;

    /**
     * searchData is rebuilt as a new list on every filter pass, while list_data holds the full
     * server result and is cleared and refilled in place on each load.
     */
    private ArrayList<JobInfoDatacontent> searchData=new ArrayList<>();
    private ArrayList<JobInfoDatacontent> list_data=new ArrayList<>();
    private  final int UPDATE_PAGE=1;
    private final int CHOOSE_WORK=2;
    private AtSwipeRefreshLayout SwipeRefresh_recuit;

    /**
     * Default title; the intent extra overwrites it and may be null, so onCreate restores this
     * default when the result is empty.
     */
    private String pageTitleStr="招聘管理";
    private String user_name="";
    private String user_id="";
    /**
     * Stays true unless the title equals one of the two invite titles; it selects the endpoint,
     * the item-tap behaviour and where close and back navigate.
     */
    private  boolean isManage=true;
    private final Watched watcher= new Watched();//添加我的观察者
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this,R.color.main_color_blue,false);
        super.onCreate(savedInstanceState);
        activity=this;
        watcher.addOverWatch(this);
        setContentView(R.layout.activity_recuitmentmanager);
        try{
            // getStringExtra returns null for a missing extra, so user_id and user_name can be
            // null when the caller did not pass them.
            pageTitleStr=getIntent().getStringExtra("title");
            user_id=getIntent().getStringExtra("user_id");
            user_name=getIntent().getStringExtra("user_name");
        }catch (Exception e){
            e.printStackTrace();
        }
       if(Utils.isEmpty(pageTitleStr)) pageTitleStr="招聘管理";

        // FindId binds the views, builds the adapter, starts the first load and only then attaches
        // the listeners.
        FindId();
    }

    private void FindId() {
        search_work_edit=(SearchEdittext)findViewById(R.id.search_work_edit);
       final TextView page_title=(TextView)findViewById(R.id.page_title);
        close_this_page=(LinearLayout)findViewById(R.id.close_this_page);
        add_recuitment_btn=(Button)findViewById(R.id.add_recuitment_btn);
        ListView recuitment_listview=(ListView)findViewById(R.id.recuitment_listview);
        // Only the invite modes set page_title here; in manage mode the layout's own text is kept.
        if(pageTitleStr.equals("选择邀请工作")) {
            isManage=false;
            page_title.setText(pageTitleStr);
        } else if(pageTitleStr.equals("邀请加入悠悠打工")){
            isManage=false;
            page_title.setText(pageTitleStr);
        }
        SwipeRefresh_recuit=(AtSwipeRefreshLayout)findViewById(R.id.SwipeRefresh_recuit);
        //设置刷新时动画的颜色，可以设置4个
        SwipeRefresh_recuit.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_red_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        adapter=new MyRecuitmentAdapter(activity,list_data, new mInterFace.AdapterClickItem() {
            @Override
            public void onclick(final int position,String name) {
                // Manage mode opens the tapped job's detail page by its work id.
                if( isManage){
                    // A non-empty trimmed search means the list shows searchData, for example 5
                    // loaded jobs with 2 matches, where tapping row 1 must read searchData.get(1)
                    // and not list_data.get(1).
                    if(search_work_edit.getText().toString().trim().length()>0){
                        new ApplyPageController().jumpPage(activity,searchData.get(position).getWorkId(),"");
                    }else{
                        new ApplyPageController().jumpPage(activity,list_data.get(position).getWorkId(),"");
                    }
                 }else{
                    //列表在搜索时显示的是搜索结果
                    final JobInfoDatacontent chosenWork=search_work_edit.getText().toString().trim().length()>0
                            ?searchData.get(position):list_data.get(position);
                    // Stays empty for any other title, but this branch only runs for the two
                    // invite titles.
                    String title_str="";
                    if(pageTitleStr.equals("选择邀请工作")){
                        title_str="您即将邀请用户:"+ user_name+"参与到"+ chosenWork.getWorkTitle();

                    }else if(pageTitleStr.equals("邀请加入悠悠打工")){
                        title_str="您即将邀请用户参与到"+ chosenWork.getWorkTitle();
                    }

                    // The dialog reports the pressed button's label, which is compared against the
                    // confirm and cancel labels below.
                    delect_dialog = new DialogDoubleBtn(activity, new DialogDoubleBtn.DialogClick() {
                        @Override
                        public void Click(String value) {
                            if (value.equals("确认")) {
                                // A direct invite posts disposeApply for the chosen job and target
                                // user with status_code "102", apply_id 0 and empty content, with
                                // the JSON DES-ECB encoded first.
                                if(pageTitleStr.equals("选择邀请工作")){
                                   String data_str="";
                                    try {
                                       data_str=new JSONObject().put("token",LTYApplication.userToken)
                                               .put("deviceid",LTYApplication.userData.getDevice_id())
                                               .put("hiring_id",chosenWork.getWorkId())
                                               .put("user_id",user_id)
                                       .put("content","").put("apply_id",0)
                                       .put("status_code","102").toString();
                                       data_str= DESHelp.enCodeECB(LTYApplication.bDes_Key,data_str);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    new HttpDispose().yyHttpPost(activity,true,LTYApplication.bDes_Key,
                                            LTYApplication.ipAdd_Main, "disposeApply", data_str, false, new HttpLib.httpInterface() {
                                                @Override
                                                public void httpReturn(JSONObject backinfo) {
                                                    // On success it toasts and closes the page; on
                                                    // failure it shows the server's message and leaves
                                                    // the page open so another job can be chosen.
                                                    if(backinfo.optString("state").equals("true")){
                                                        handler.sendMessage(ToastHelp.GetHandlerMsg("已发送邀请",SHOW_TOAST));
                                                        finish();
                                                    }else{
                                                        handler.sendMessage(ToastHelp.GetHandlerMsg(backinfo.optString("message"),SHOW_TOAST));
                                                    }
                                                }

                                                @Override
                                                public void httpProgress(int myProgress) {

                                                }
                                            });


                                }else if(pageTitleStr.equals("邀请加入悠悠打工")){
                                    // The join invite stores the chosen work id in a field and
                                    // hands the send to the handler through CHOOSE_WORK, where
                                    // InviteJoin reads it.
                                    hiring_id=chosenWork.getWorkId();
                                    handler.sendEmptyMessage(CHOOSE_WORK);
                                }


                            } else if (value.equals("取消")) {
                                Log.e("", "取消");
                            }

                            // Runs for both buttons, so the dialog closes whichever was pressed.
                            delect_dialog.dismiss();
                        }
                    });
                    delect_dialog.setCanceledOnTouchOutside(true);
                    delect_dialog.show();
                    delect_dialog.setText(title_str);

                }
            }
        });
        recuitment_listview.setAdapter(adapter);
        InitData();

        onListener();
    }

    private void onListener() {
        // Typing and the Enter key both run the same filter over list_data.
        search_work_edit.addTextChangedListener(TextWatcher);
        search_work_edit.setOnKeyListener( new View.OnKeyListener(){
            @Override
            public boolean onKey(View arg0, int keyCode, KeyEvent event) {

                // Acts on key-up of Enter by hiding the keyboard and filtering; returning false
                // lets the edit text still process the key itself.
                if (keyCode == KeyEvent.KEYCODE_ENTER&& event.getAction() ==event.ACTION_UP) { //修改回车键功能

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    String search_str=search_work_edit.getText().toString().trim();
                    if(search_str.length()>0){//判断是否有输入数据
                        try {
                            searchData=new ArrayList<>();
                            for(int i=0;i<list_data.size();i++){
                                // A job matches when its title, company name or create time
                                // contains the query as a case-sensitive substring, so the query
                                // "客服" keeps only rows with that text in one of those three
                                // fields.
                                if(list_data.get(i).getWorkTitle().contains(search_str) ||list_data.get(i).getCompanyData().getCompanyName().contains(search_str)
                                        ||list_data.get(i).getCreateTime().contains(search_str)){
                                    searchData.add(list_data.get(i));
                                }
                            }
                            adapter.setListData(searchData);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else{
                        // An empty query restores the full list.
                        adapter.setListData(list_data);
                    }
                }
                return false;
            }
        });
        // Pull-to-refresh reloads from the server; the spinner is stopped when the handler
        // receives UPDATE_PAGE.
        SwipeRefresh_recuit.setOnRefreshListener(() -> InitData());
        add_recuitment_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //权限判断
                new UserAuthUtils().UserAuthState(activity, LTYApplication.userData.getUser_ID(), 2, new UserAuthUtils.myReturn() {
                    @Override
                    public void IsOK(boolean isOK) {
                        if(isOK)
                        try{
                            Intent intent=new Intent();
                            intent.setClass(activity,NewRecuitmentActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.activity_in,R.anim.activity_out);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        close_this_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Manage mode returns explicitly to MainActivity, while the invite modes just
                // finish back to whatever opened them.
                if(isManage){
                    Intent intent=new Intent();
                    intent.setClass(activity, MainActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_in,R.anim.activity_out);
                    finish();
                }else {
                    finish();
                }

            }
        });

    }
    /**
     * The field is named like its type; the handler also calls afterTextChanged directly to
     * reapply the filter after a reload.
     */
    TextWatcher TextWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String search_str=search_work_edit.getText().toString().trim();
            if(search_str.length()>0){//判断是否有输入数据
                try {
                    searchData=new ArrayList<>();
                    for(int i=0;i<list_data.size();i++){
                        if(list_data.get(i).getWorkTitle().contains(search_str) ||list_data.get(i).getCompanyData().getCompanyName().contains(search_str)
                                ||list_data.get(i).getCreateTime().contains(search_str)){
                            searchData.add(list_data.get(i));
                        }
                    }
                    adapter.setListData(searchData);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else{
                adapter.setListData(list_data);
            }

        }
    };
    /**
     * Builds a token and device-id request: manage mode calls GetMemberHiringList, and invite mode
     * calls GetCanInvoteWorkList with the target user_id added.
     */
    private void InitData() {
        String pk="";
        String MedoName="GetMemberHiringList";
        try{
            JSONObject json=new JSONObject();
            json.put("token", LTYApplication.userToken);
            json.put("deviceid",LTYApplication.userData.getDevice_id());
            if(!isManage){
                MedoName="GetCanInvoteWorkList";
                json.put("user_id",user_id);
            }
            pk=json.toString();
            pk= DESHelp.enCodeECB(LTYApplication.bDes_Key,pk);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Created once and kept for later refreshes, so repeated pulls reuse one dialog.
        if(loading_dialog==null){
            loading_dialog=new LoadingDialog(activity);
            loading_dialog.setCanceledOnTouchOutside(true);

        }
        loading_dialog.show();
        loading_dialog.setText("加载中...");
        new HttpDispose().yyHttpPost(activity,true,LTYApplication.bDes_Key,
                LTYApplication.ipAdd_Main, MedoName, pk, false, new HttpLib.httpInterface() {
                    @Override
                    public void httpReturn(final JSONObject backinfo) {
                        // The dismiss is posted to the UI thread and skipped once the activity has
                        // been destroyed.
                        if(activity!=null && !activity.isDestroyed())
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loading_dialog.dismiss();
                            }
                        });

                        try{
                            if(backinfo.optString("state").equals("true")){
                                JSONObject backData=backinfo.optJSONObject("data");
                                JSONArray datas=backData.optJSONArray("datas");
                                // Cleared on every successful reply, so an empty or missing
                                // "datas" array leaves an empty list; a failed state leaves
                                // list_data as it was.
                                list_data.clear();
                                if(datas!=null && datas.length()!=0)
                                    for(int i=0;i<datas.length();i++){
                                        // Each item is wrapped as {"data": item} before it is
                                        // handed to JobInfoDatacontent.
                                        JSONObject json=new JSONObject();
                                        try{
                                            json.put("data",datas.optJSONObject(i));
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }

                                        JobInfoDatacontent dataContent=new JobInfoDatacontent(json,true);

                                        list_data.add(dataContent);

                                    }

                            }else{
                                handler.sendMessage(ToastHelp.GetHandlerMsg(backinfo.optString("message"),SHOW_TOAST));
                            }
                            // Sent on both success and failure so the refresh spinner always stops
                            // and the filter is reapplied.
                            handler.sendEmptyMessage(UPDATE_PAGE);

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void httpProgress(int myProgress) {

                    }
                });
    }

    /**
     * Created without a Looper argument during construction on the main thread, so handleMessage
     * runs on the UI thread where views and toasts can be touched.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case UPDATE_PAGE:
                    // An empty result after loading prompts the user to post a job.
                    if(list_data.size()<1){
                        Toast.makeText(activity,"您好像没有发布过工作哦。快去发布一个！",Toast.LENGTH_SHORT).show();
                    }
                    SwipeRefresh_recuit.setRefreshing(false);
                    // Reapplies the current search text to the freshly loaded list_data, so an
                    // active search survives a refresh.
                    TextWatcher.afterTextChanged(search_work_edit.getText());
                    break;
                case SHOW_TOAST:
                    try {
                        String toast=msg.getData().getString("data");
                        Toast.makeText(activity,toast,Toast.LENGTH_SHORT).show();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    break;
                case CHOOSE_WORK:
                    InviteJoin();

                    break;
            }
        }
    };

    /**
     * Set by the dialog's confirm click just before CHOOSE_WORK is sent, and read by InviteJoin.
     */
    private String hiring_id="";


    /**
     * Posts SendCheckWorkInfoMsg with the target user and the stored hiring_id, then shows the
     * result as a toast through the handler.
     */
    private void InviteJoin() {
        String pk="";
        try{
            JSONObject json=new JSONObject();
            json.put("token", LTYApplication.userToken);
            json.put("deviceid",LTYApplication.userData.getDevice_id());
            json.put("user_id",user_id);
            json.put("hiring_id",hiring_id);
            json.put("user_phone","13000000000");
            pk=json.toString();
            pk= DESHelp.enCodeECB(LTYApplication.bDes_Key,pk);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new HttpDispose().yyHttpPost(activity,true,LTYApplication.bDes_Key,
                LTYApplication.ipAdd_Main, "SendCheckWorkInfoMsg", pk, false, new HttpLib.httpInterface() {
                    @Override
                    public void httpReturn(final JSONObject backinfo) {
                        Log.e("","re="+backinfo.toString());
                        if(backinfo.optString("state").equals("true")){
                            handler.sendMessage(ToastHelp.GetHandlerMsg("发送成功",SHOW_TOAST));
                        } else {
                            handler.sendMessage(ToastHelp.GetHandlerMsg("发送失败:"+backinfo.optString("message"),SHOW_TOAST));
                        }
                        // The page closes whether the send succeeded or failed, unlike the direct
                        // invite, which stays open on failure.
                        finish();
                    }

                    @Override
                    public void httpProgress(int myProgress) {

                    }
                });
    }

    //数据接口
    @Override
    public void OveryWatchData(JSONObject data) {

    }
    //退出应用
    @Override
    public void quit_app() {

    }
    //重载接受数据
    @Override
    public void receiverMsg(String data) {

    }
    //更新页面
    @Override
    public void update_page(String clsName) {
        // Compares simple class names, so only notifications naming this activity trigger a
        // reload.
        if(getClass().getSimpleName().equals(clsName)){
            InitData();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the close button: manage mode goes to MainActivity, and invite modes just
        // finish; the default back handling still runs afterwards through super.
        if(keyCode==event.KEYCODE_BACK){
            if(isManage){
                startActivity(new Intent(activity,MainActivity.class));
                overridePendingTransition(R.anim.activity_in,R.anim.activity_out);
                finish();
            }else {
                finish();
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Removing the observer here keeps the watcher from holding on to a finished activity.
        watcher.removeOverWatch(this);//销毁界面时，移除我的观察者
        super.onDestroy();
    }
}
