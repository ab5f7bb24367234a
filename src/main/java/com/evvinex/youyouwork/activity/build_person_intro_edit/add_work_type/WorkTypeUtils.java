/*
 * Builds the two selection panels shown inside the activity's overlay. initChooseWorkType fills
 * the panel with a searchable work type list fed by SearchWorkTypeUtils and turns a tapped row
 * into three level codes. initWorkAge fills it with a fixed list of 1 to 20 years. Each call
 * clears the container first, stores its callback, and hides the overlay after a pick or when
 * closed. The search watcher, the adapter and the result list are instance state shared between
 * the panel setup and the asynchronous search callback.
 */
package com.evvinex.youyouwork.activity.build_person_intro_edit.add_work_type;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evvinex.lxb.R;
import com.evvinex.youyouwork.activity.build_focus_workType.SearchWorkTypeUtils;
import com.evvinex.youyouwork.activity.build_person_intro_edit.ChooseCityAdapter;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.yoyolib.lib.view.SearchEdittext;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class WorkTypeUtils {

    private Activity activity;
    private Context context;
    private HashMap<String, String> chooseResult = new HashMap<>();
    private ArrayList<HashMap<String, String>> chooseCityData = new ArrayList<>();
    /**
     * Must be the same list the adapter shows, because the click handler looks rows up here by
     * adapter position.
     */
    private ArrayList<HashMap<String, String>> sear_result_list;
    private ChooseCityAdapter chooseCityAdapter = null;
    private WorkTypeAdapter workTypeAdapter;
    private WorkAgeAdapter workAgeAdapter;
    private SearchWorkTypeUtils searchWorkTypeUtils;//搜索工种类
    private ListView city_list;
    private mInterFace.onClickItm workTypeClick;//选择工种
    private mInterFace.onClickItm workAgeClick;//选择工作经验
	
	public WorkTypeUtils(Activity activity, Context context){

        this.activity = activity;
        this.context = context;
    }



    /*** 选择工种 ***/
    public void initChooseWorkType(final LinearLayout view_bg, LinearLayout choose_view, mInterFace.onClickItm workTypeClick){
        this.workTypeClick = workTypeClick;
        view_bg.setVisibility(View.VISIBLE);
        choose_view.setVisibility(View.VISIBLE);
        // Clearing first keeps panels from piling up when the activity switches between the type
        // and age lists.
        choose_view.removeAllViews();
        View view = LayoutInflater.from(context).inflate(R.layout.view_choose_work_type, null);
        ListView action_choose = (ListView) view.findViewById(R.id.work_type_list);
        RelativeLayout close_choose = (RelativeLayout) view.findViewById(R.id.close_choose);

        SearchEdittext search_workEdit = (SearchEdittext) view.findViewById(R.id.search_work_edit);//工种的search

        // The watcher reruns the search on every text change.
        search_workEdit.addTextChangedListener(watcher);//添加监听

        searchWorkTypeUtils = new SearchWorkTypeUtils();

        // The search is rooted at ParentId "12" with this label and isMax false; initAllList loads
        // the full set before any filtering.
        String ParentId = "12";
        String WorkType = "建筑业";
        boolean isMax = false;
        searchWorkTypeUtils.initAllList(ParentId,WorkType,isMax);//初始化所有工种
        // Starts empty; the searchStr("") call below fills it.
        sear_result_list = new ArrayList<>();
        workTypeAdapter = new WorkTypeAdapter(context, sear_result_list, new mInterFace.AdapterClickItem() {
            @Override
            public void onclick(final int positon, String address) {

                // A row whose ParentId is "0" is top level: its Id becomes work_type1, and the
                // other two levels are "0".
                if(sear_result_list.get(positon).get("ParentId").equals("0")){//选中了第一级

                    // Round-tripping through Integer.valueOf normalises the Id, so "057" becomes
                    // "57", and a non-numeric Id throws.
                    String worktype1 = "" + Integer.valueOf(address);
                    String worktype2 = "0";
                    String worktype3 = "0";

                    HashMap<String,String> hashMap = new HashMap<>();
                    hashMap.put("work_type1",worktype1);
                    hashMap.put("work_type2",worktype2);
                    hashMap.put("work_type3",worktype3);
                    // The callback's first argument is the Id, not the row index, which the
                    // activity relies on for the name lookup.
                    WorkTypeUtils.this.workTypeClick.onclick(Integer.valueOf(address),hashMap);//最上级的工种ID赋值
                    view_bg.setVisibility(View.GONE);

                }else {
                    // A parent other than "0" or "12" marks a third-level row: for Id "57" with
                    // ParentId "30", the result is 12 / 30 / 57.
                    if(!sear_result_list.get(positon).get("ParentId").equals("12")){//选中了第三级
                        HashMap<String,String> hashMap = new HashMap<>();

                        String worktype1 = "12";
                        String worktype2 = "" + Integer.valueOf(sear_result_list.get(positon).get("ParentId"));
                        String worktype3 = "" + Integer.valueOf(address);

                        hashMap.put("work_type1",worktype1);
                        hashMap.put("work_type2",worktype2);
                        hashMap.put("work_type3",worktype3);
                        //回调
                        WorkTypeUtils.this.workTypeClick.onclick(Integer.valueOf(address),hashMap);
                    }else {//选中了第二级
                        // A parent of "12" marks a second-level row: Id "30" gives 12 / 30 / 0.
                        HashMap<String,String> hashMap = new HashMap<>();

                        String worktype1 = "12";
                        String worktype2 = "" + Integer.valueOf(address);
                        String worktype3 = "0";

                        hashMap.put("work_type1",worktype1);
                        hashMap.put("work_type2",worktype2);
                        hashMap.put("work_type3",worktype3);

                        //回调
                        WorkTypeUtils.this.workTypeClick.onclick(Integer.valueOf(address),hashMap);
                    }
                    // The overlay closes after either lower-level pick, just as it does for a
                    // top-level pick.
                    view_bg.setVisibility(View.GONE);

                }

            }
        });
        action_choose.setAdapter(workTypeAdapter);

        // An empty query shows the whole list when the panel first opens.
        searchStr("");

        close_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view_bg.setVisibility(View.GONE);
            }
        });

        choose_view.addView(view);

    }
    //添加监听
    private TextWatcher watcher=new TextWatcher(){
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            //在这个方法中执行筛选的方法，返回模糊筛选后的数据
            searchStr(s.toString());

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void searchStr(String searStr){


        // An empty array is passed as chooseRepeat, so nothing is marked as already chosen.
        JSONArray chooseRepeat = new JSONArray();


        searchWorkTypeUtils.SearchworkType(searStr, chooseRepeat, new mInterFace.AdapterClickAttend() {
            @Override
            public void onclick(final int positon, final ArrayList<HashMap<String, String>> data_list) {

                // The adapter data and sear_result_list are swapped together on the UI thread, so
                // click indexes always match the rows on screen.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        workTypeAdapter.setData(data_list);
                        sear_result_list = data_list;
                    }
                });

            }
        });
    }

    ///初始化工作经验
    public void initWorkAge(LinearLayout view_bg, LinearLayout choose_view, mInterFace.onClickItm workAgeClick){

        this.workAgeClick = workAgeClick;
        view_bg.setVisibility(View.VISIBLE);
        choose_view.setVisibility(View.VISIBLE);
        choose_view.removeAllViews();
        View view = LayoutInflater.from(context).inflate(R.layout.view_choose_work_age, null);
        ListView action_choose = (ListView) view.findViewById(R.id.work_age_list);
        RelativeLayout close_choose = (RelativeLayout) view.findViewById(R.id.close_choose);

        ArrayList<String> listData = new ArrayList<>();

        // Fills the strings "1" through "20"; WorkAgeAdapter adds the 年 suffix when drawing each
        // row.
        for (int i=0;i<20;i++){

            listData.add((i+1)+"");
        }


        workAgeAdapter = new WorkAgeAdapter(context, listData, new mInterFace.AdapterClickItem() {
            // positon arrives as the year value parsed by WorkAgeAdapter, and it is forwarded with
            // a null map because the age needs no level codes.
            @Override
            public void onclick(int positon, String address) {
                //回调
                workAgeClick.onclick(positon,null);
                view_bg.setVisibility(View.GONE);
            }
        });
        action_choose.setAdapter(workAgeAdapter);
        close_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the panel hides the overlay without calling workAgeClick, so the
                // previous age is kept.
                view_bg.setVisibility(View.GONE);
            }
        });

        choose_view.addView(view);

    }

}
