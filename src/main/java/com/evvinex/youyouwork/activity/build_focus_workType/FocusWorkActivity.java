/*
 * Lets a person or a company choose up to seven work types to follow. The search box feeds
 * SearchWorkTypeUtils, whose results fill FocusAdapter. Tapping a result builds a work_type1/2/3
 * JSON entry, queues it in newFocus and appends it to focusList, after which the chips and the
 * counter are redrawn. After a reload, focusList holds the server's entries followed by the queued
 * ones, and the queued ones have id 0. The confirm button sends newFocus through the presenter,
 * deleting a saved entry goes to the server and reloads the list, and closing the page notifies
 * the matching main-page fragment through Watched.
 */
package com.evvinex.youyouwork.activity.build_focus_workType;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.Watched;
import com.evvinex.youyouwork.base.BaseActivity;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.yoyolib.lib.view.ItAutoLinearlayout;
import com.evvinex.yoyolib.lib.view.SearchEdittext;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
* @ClassName: FocusWorkActivity
* @Description: 关注的作业类型
*
*/
@ContentView(R.layout.activity_focus_work)
public class FocusWorkActivity extends BaseActivity implements FocusWorkContract.View {
    @ViewInject(R.id.close_this_page)
    private TextView close_this_page;
    @ViewInject(R.id.cancel_search_btn)
    private Button cancel_search_btn;

    @ViewInject(R.id.choose_work_type)
    private ItAutoLinearlayout choose_work_type;
   @ViewInject(R.id.btn_sure)
    private Button btn_sure;


    @ViewInject(R.id.search_result_listview)
    private ListView search_result_listview;

    @ViewInject(R.id.search_work_edit)
    private SearchEdittext search_work_edit;

    private FocusWorkContract.Presenter presenter;
    private FocusAdapter focusAdapter;

    private ArrayList<HashMap<String,String>> sear_result_list;
    private SearchWorkTypeUtils searchWorkTypeUtils;


    /**
     * Entries shown as chips and passed to the adapter for highlighting; its size drives the
     * seven-item limit and the counter on the confirm button.
     */
    private ArrayList<FocusModel> focusList = new ArrayList<>();



    //comeFrom == person 从个人来 company 从公司来
    private String comeFrom ="";

    /**
     * Picks made on this page and not yet sent, each holding work_type1..3 and the tapped
     * "postitionId"; this array is the only focus data addFocus sends.
     */
    private JSONArray newFocus=new JSONArray();


    /**
     * Every keystroke runs a fresh search with the whole current text.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            searchStr(charSequence.toString());
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }

    };





    /**
    * @Description: 初始化view界面
    */
    @Override
    protected void initView() {
        x.view().inject(activity);
    }

    /**
    * @Description:初始化数据
    * @param: [savedInstanceState]
    */
    @Override
    protected void initData(Bundle savedInstanceState) {
        // For "person", comeFrom selects user_type 1 with the user's own id; otherwise it selects
        // 2 with the chosen company id. The same pair is rebuilt for every presenter call below.
        comeFrom =getIntent().getExtras().getString("comeFrom");
        btn_sure.setText("(0/7)确认");
        close_this_page.setText("关闭");
        // The presenter field is read on the next line, and the only assignment shown is in
        // setPresenter.
        new FocusWorkPresenter(this);
        presenter.initData(activity,savedInstanceState);
        presenter.loadFocusList(comeFrom.equals("person")?1:2, comeFrom.equals("person")? LTYApplication.userData.getUser_ID(): LTYApplication.chooseCompanyId);

        //初始化搜索工作类型,
        searchWorkTypeUtils=new SearchWorkTypeUtils();
        //只有建筑业
        searchWorkTypeUtils.initAllList("12","建筑业",true);

        // Starts as the same list object the adapter is given; searchStr later replaces both
        // together, so click positions index the rows on screen.
        sear_result_list=new ArrayList<HashMap<String,String>>();
        //初始化添加listview
        focusAdapter=new FocusAdapter(context, sear_result_list, new mInterFace.AdapterClickItem() {
            @Override
            public void onclick(int position, String positionId) {
                // More than six already means seven are held, the same limit shown in the confirm
                // button's (n/7) label.
                if (focusList.size()>6){
                    showToast("您最多只能关注7个种类！");
                }else {
                    //判断有没有创建过同名工作类型
                    boolean add_new=true;
                    // Only queued picks are checked here; taps on entries already in focusList
                    // never arrive, because the adapter ignores rows that match them.
                    for (int i=0;i<newFocus.length();i++){
                        if (newFocus.optJSONObject(i).optString("postitionId").equals(positionId)){
                            add_new=false;
                        }
                    }
                    if (add_new){
                        //判断所选的这个positionid是什么级别
                        int work_type1=12;
                        int work_type2=0;
                        int work_type3=0;
                        // The level follows ParentId: "0" makes the tapped id level 1, parent "12"
                        // makes it level 2 under 12, and any other parent makes it level 3. For
                        // example, ParentId "40" with id "95" gives {12, 40, 95}, while ParentId
                        // "12" with id "40" gives {12, 40, 0}.
                        if (sear_result_list.get(position).get("ParentId").equals("0")){
                            //1级
                            work_type1=Integer.valueOf(positionId);
                        }else if(!sear_result_list.get(position).get("ParentId").equals("12")){
                            work_type2=Integer.valueOf(sear_result_list.get(position).get("ParentId"));
                            work_type3=Integer.valueOf(positionId);
                        }else {
                            work_type2=Integer.valueOf(positionId);
                        }


                        //点击列表中的某一项
                        JSONObject add_focus=new JSONObject();
                        try {

                            add_focus.put("work_type1",work_type1);
                            add_focus.put("work_type2",work_type2);
                            add_focus.put("work_type3",work_type3);
                            add_focus.put("postitionId",positionId);
                        }catch (Exception e){}

                       newFocus.put(add_focus);

                        // Parsing the same object gives a model with id 0, which marks it as
                        // unsaved for the delete handler.
                        FocusModel focusModel=new FocusModel(add_focus);
                        focusList.add(focusModel);
                        // Redraws the chips, the adapter highlights and the counter.
                        initFocusList();
                    }


                }

            }
        });
        search_result_listview.setAdapter(focusAdapter);

        //默认显示空关键字的搜索列表
        searchStr("");

        search_work_edit.addTextChangedListener(watcher);

    }

    /**
     * Results come back through the callback and are applied on the UI thread.
     */
    private void searchStr(String serach_str){
        searchWorkTypeUtils.SearchworkType(serach_str, new JSONArray(), new mInterFace.AdapterClickAttend() {
            @Override
            public void onclick(int register_status, ArrayList<HashMap<String, String>> data_list) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        focusAdapter.setData(data_list);
                        // Kept equal to the adapter's list, so a tap's position reads the same row
                        // map.
                        sear_result_list=data_list;
                    }
                });
            }
        });
    }

    /**
    * @Description: 加载数据
    */
    @Override
    protected void loadData() {
    }

    //初始化p包装的功能
    @Override
    public void setPresenter(FocusWorkContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void update_page(String action) {

    }

    @Override
    public void OveryWatchData(JSONObject data) {

    }



    @Override
    protected void setListener() {
        close_this_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //取消搜索
        cancel_search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires the watcher, so the list returns to the empty-keyword
                // search.
                search_work_edit.setText("");
            }
        });
        //确认
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Only the unsaved picks are sent. newFocus is emptied and the page closes from
               // onAddFocus, once the server has taken them.
               presenter.addFocus(comeFrom.equals("person")?1:2, comeFrom.equals("person")? LTYApplication.userData.getUser_ID(): LTYApplication.chooseCompanyId,newFocus);

            }
        });


    }

    @Override
    public void quit_app() {
    }

    @Override
    public void onLoadFocusList(boolean state, String message, JSONObject data) {
        if (state){
            // The "state" flag is compared as the string "true", which optString yields for a JSON
            // boolean true.
            String parsem= data.optString("state");
            if (parsem.equals("true")){
                JSONArray datas= data.optJSONArray("data");
                // A new list replaces the old one so deleted server entries disappear, and the
                // queued picks are then appended so they survive the reload.
                focusList=new ArrayList<>();
                for (int i=0;i<datas.length();i++){
                    JSONObject focus = datas.optJSONObject(i);
                    FocusModel focusModel=new FocusModel(focus);
                    focusList.add(focusModel);
                }
                for (int i=0;i<newFocus.length();i++){
                    FocusModel focusModel=new FocusModel(newFocus.optJSONObject(i));
                    focusList.add(focusModel);
                }
                initFocusList();
            }else {
                showToast(data.optString("message"));
            }
        }else {
            showToast(message);
        }
    }

    @Override
    public void onDelFocus(boolean state, String message, JSONObject data) {
        if (state){
            String parsem= data.optString("state");
            if (parsem.equals("true")){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reloading from the server rebuilds focusList without the deleted entry;
                        // the call is posted to the UI thread like the other result handlers.
                        presenter.loadFocusList(comeFrom.equals("person")?1:2, comeFrom.equals("person")? LTYApplication.userData.getUser_ID(): LTYApplication.chooseCompanyId);
                    }
                });

            }else {
                showToast(data.optString("message"));
            }
        }else {
            showToast(message);
        }
    }

    @Override
    public void onAddFocus(boolean state, String message, JSONObject data) {
        if (state){
            String parsem= data.optString("state");
            if (parsem.equals("true")){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Queued picks are cleared only after the server accepts them; on a
                        // failure they stay queued and only a toast is shown.
                        newFocus=new JSONArray();
                        showToast("设置成功");
                        finish();
                    }
                });

            }else {
                showToast(data.optString("message"));
            }
        }else {
            showToast(message);
        }
    }


    private void initFocusList(){
        try {
            // Posted to the UI thread because it runs both from tap handlers and from server
            // result callbacks.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    FocusUtils focusUtils=new FocusUtils();
                    focusUtils.initFocusList(context, focusList,choose_work_type, new mInterFace.ClickWorkTypeItem() {
                        @Override
                        public void onclick(int Focustye, ArrayList<String> key_word, String workTypeId) {
                            try {

                                // An id of 0 means the chip is a queued pick with nothing stored
                                // on the server. It is dropped from newFocus by its type id and
                                // the list is reloaded, which re-appends the remaining queued
                                // picks. A saved entry is instead deleted on the server by its id.
                                if (focusList.get(Focustye).getId()==0){
                                    JSONArray arrayFoucus=new JSONArray();
                                    for (int i=0;i<newFocus.length();i++){
                                        if (!newFocus.getJSONObject(i).optString("postitionId").equals(workTypeId)){
                                            arrayFoucus.put(newFocus.getJSONObject(i));
                                        }
                                    }
                                    newFocus=new JSONArray();
                                    newFocus=arrayFoucus;
                                    presenter.loadFocusList(comeFrom.equals("person")?1:2, comeFrom.equals("person")? LTYApplication.userData.getUser_ID(): LTYApplication.chooseCompanyId);
                                }else {
                                    presenter.delFocus(comeFrom.equals("person")?1:2, comeFrom.equals("person")? LTYApplication.userData.getUser_ID(): LTYApplication.chooseCompanyId,focusList.get(Focustye).getId());
                                }

                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    });
                    focusAdapter.setChoose(focusList);
                    // Keeps the counter in step with focusList, counting server and queued entries
                    // together.
                    btn_sure.setText("("+focusList.size()+"/7)确认");

                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }




    /**
    * @Description: 页面关闭
    */
    @Override
    public void finish() {

        //如果是从person来的，就更新关注，如果是从company来的就更新公司
        if (comeFrom.equals("person")){
            // Notifies the person-side job fragment through Watched; the page value names the
            // receiving class.
            JSONObject data=new JSONObject();

            try {
                data.put("action","updata_focus");
                data.put("page","com.evvinex.youyouwork.activity.build_person_main.fragment_job.JobFragment");
                data.put("data","");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Watched.OveryWatchData(data);
        }else if(comeFrom.equals("company")){
            // Same notice for the company-side worker fragment; any other comeFrom value sends
            // nothing before the page closes.
            JSONObject data=new JSONObject();

            try {
                data.put("action","updata_focus");
                data.put("page","com.evvinex.youyouwork.activity.build_company_main.fragment_display_worker.DisplayWorkerFragment");
                data.put("data","");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Watched.OveryWatchData(data);
        }

        super.finish();
    }









    @Override
    public void receiverMsg(String msg) {

    }
}
