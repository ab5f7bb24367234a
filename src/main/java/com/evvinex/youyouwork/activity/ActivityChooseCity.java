/*
 * Shows a city picker whose rows are the level "1" entries of LTYApplication.YOYOAreaDict, sorted
 * with PinyinComparator, under two header rows: the caller's current city and a grid of hot cities
 * fetched from the "GetHotArea" endpoint. A tap on any of the three sources produces a JSON string
 * with city_id and city_name and delivers it one way before finishing. It goes out as a local
 * broadcast when opened with view_city_select_key, as a Watched.updataPage message for the main
 * and location pages, and otherwise as the activity result. The search box and the side letter bar
 * both drive the same ListView. Network results reach the screen through the handler.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.Watched;
import com.evvinex.youyouwork.adapter.ChooseCityAdapter;
import com.evvinex.youyouwork.dict.PinyinComparator;
import com.evvinex.youyouwork.help.ToastHelp;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.help.StrToPinYin;
import com.evvinex.yoyolib.lib.http.HttpLib;
import com.evvinex.yoyolib.lib.view.ITGridView;
import com.evvinex.yoyolib.lib.view.SearchEdittext;
import com.evvinex.yoyolib.lib.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityChooseCity extends Activity {
    private Context context;
    private SideBar choose_city_sidebar;
    private ListView main_city_list;
    private LinearLayout close_this_page;
    private ChooseCityAdapter adapter;
    private HotCityAdapter hotCityAdapter;
    private ArrayList<HashMap<String, String>> listData = new ArrayList<>();
    private SearchEdittext search_edit_tv;
    private ArrayList<HashMap<String, String>> searchListData = new ArrayList<>();
    private HashMap<String, String> now_city = new HashMap<>();
    private ArrayList<HashMap<String, String>> hot_city = new ArrayList<>();
    /**
     * Message codes for handler: SHOW_TOAST carries its text in the message data bundle under
     * "data", and UPDATE_PAGE pushes the current hot_city list into the grid.
     */
    private final int SHOW_TOAST = 1, UPDATE_PAGE = 2;
    /**
     * Set true only when the intent has view_city_select_key. Every selection then goes out as a
     * broadcast instead of Watched or setResult, and isRecommendWork is sent back unchanged under
     * that same key.
     */
    private boolean isRecommendPage = false;
    private boolean isRecommendWork = true;
    private String fromPage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_city);
        context = this;
        fromPage = getIntent().getStringExtra("fromPage");
        // Switching on a null String throws NullPointerException, so a missing extra becomes ""
        // and every selection takes the setResult default branch.
        if (fromPage == null) {
            fromPage = "";
        }
        // Missing extras are stored as null values; the current-city button and its result then
        // carry those nulls.
        now_city.put("city_name", getIntent().getStringExtra("city_name"));
        now_city.put("city_id", getIntent().getStringExtra("city_id"));
        //---推荐页面的进入---
        if (getIntent().hasExtra("view_city_select_key")) {
            isRecommendPage = true;
            isRecommendWork = getIntent().getBooleanExtra("view_city_select_key", true);
        }
        // Order matters: initView finds the views that onListener and initData use, and initData
        // creates hotCityAdapter, which the UPDATE_PAGE message sent by getHotCity dereferences.
        initView();
        onListener();//设置监听
        initData();
        getHotCity();
    }

    //查询热门城市
    private void getHotCity() {
        try {
            // The request body is the token and device id as JSON, encrypted with
            // DESHelp.enCodeECB under bDes_Key and posted to GetHotArea on ipAdd_Main.
            JSONObject j = new JSONObject();
            j.put("token", LTYApplication.userToken);
            j.put("deviceid", LTYApplication.userData.getDevice_id());
            String platJson = DESHelp.enCodeECB(LTYApplication.bDes_Key, j.toString());
            new HttpDispose().yyHttpPost(context, true,
                    LTYApplication.bDes_Key, LTYApplication.ipAdd_Main
                    , "GetHotArea", platJson, false, new HttpLib.httpInterface() {
                        @Override
                        public void httpReturn(JSONObject json) {
                            // The state is compared as the string "true". On success hot_city is
                            // replaced by a fresh list, so the grid only sees it when the
                            // UPDATE_PAGE handler passes it to setData. An exception while reading
                            // stops the loop but keeps the entries added so far.
                            if (json.optString("state").equals("true")) {
                                hot_city = new ArrayList<HashMap<String, String>>();
                                try {
                                    JSONArray a = json.getJSONArray("data");
                                    for (int i = 0; i < a.length(); i++) {
                                        HashMap<String, String> m = new HashMap<>();
                                        m.put("area_id", a.optJSONObject(i).optString("area_id"));
                                        m.put("area_name", a.optJSONObject(i).optString("area_name"));
                                        m.put("hot_click", a.optJSONObject(i).optString("hot_click"));
                                        hot_city.add(m);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                handler.sendMessage(ToastHelp.GetHandlerMsg(json.optString("message"), SHOW_TOAST));
                            }
                            // Sent on both branches; after a failure the grid is refreshed with
                            // whatever hot_city already held.
                            handler.sendEmptyMessage(UPDATE_PAGE);
                        }

                        @Override
                        public void httpProgress(int progress) {

                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //初始化数据
    private void initData() {
        //----复制城市级别的数据----
        PinyinComparator comparator = new PinyinComparator();
        StrToPinYin pinYin = new StrToPinYin();
        // Only level "1" entries are copied, and into new maps, so the added "pinyin" key and the
        // later sorting never touch the shared dictionary maps.
        for (int i = 0; i < LTYApplication.YOYOAreaDict.size(); i++) {
            HashMap<String, String> m = LTYApplication.YOYOAreaDict.get(i);
            if ("1".equals(m.get("area_level"))) {//是城市级别
                HashMap<String, String> shi_m = new HashMap<String, String>();
                shi_m.put("area_id", m.get("area_id"));
                shi_m.put("area_name", m.get("area_name"));
                shi_m.put("area_parent_id", m.get("area_parent_id"));
                // The upper-cased first character of getSelling's result decides the index. If it
                // is A to Z, the whole pinyin string is stored. Anything else, such as a digit or
                // symbol, stores "#", so that city is grouped under "#".
                String shi_pinyin = pinYin.getSelling(m.get("area_name") == null ? "" : m.get("area_name")).substring(0, 1).toUpperCase();
                if (shi_pinyin.matches("[A-Z]")) {//是否是字母开头
                    shi_m.put("pinyin", pinYin.getSelling(m.get("area_name") == null ? "" : m.get("area_name")));
                } else {
                    shi_m.put("pinyin", "#");
                }
                listData.add(shi_m);
            }
        }
        Collections.sort(listData, comparator);   //这句就是实现对数据的拼音a-z排序
        // Row taps from the main list arrive here as a position plus a JSON string; the default
        // branch below expects that string to hold city_id and city_name.
        adapter = new ChooseCityAdapter(context, listData, new mInterFace.AdapterClickItem() {
            @Override
            public void onclick(int poistion, String strJson) {
                if (isRecommendPage) {
                    //发送广播给到推荐页面
                    Intent intent = new Intent("com.recommend.select.city");
                    intent.putExtra("view_city_select_key", isRecommendWork);
                    intent.putExtra("view_city_data", strJson);
                    LocalBroadcastManager.getInstance(ActivityChooseCity.this).sendBroadcast(intent);
                    finish();
                    return;
                }
                // The Watched message is a fixed prefix immediately followed by the JSON text.
                // MainActivity and BuildMainActivity share one prefix, and ChooseLocationActivity
                // has its own.
                switch (fromPage) {
                    case "MainActivity":
                    case "BuildMainActivity":
                        Watched.updataPage("main.list.choosecity." + strJson);
                        break;
                    case "ChooseLocationActivity":
                        Watched.updataPage("ChooseLocationActivity." + strJson);
                        break;
                    default:
                        try {
                            JSONObject json = new JSONObject(strJson);
                            Intent intent = new Intent();
                            intent.putExtra("city_id", json.optString("city_id"));
                            intent.putExtra("city_name", json.optString("city_name"));
                            setResult(RESULT_OK, intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
                // Reached by the Watched branches and the default branch alike; the broadcast path
                // has already finished and returned above.
                finish();
            }
        });
        LayoutInflater inflater = LayoutInflater.from(context);
        View header1 = inflater.inflate(R.layout.view_now_city, null);
        Button now_city_btn = (Button) header1.findViewById(R.id.now_city_btn);
        now_city_btn.setText("" + now_city.get("city_name"));
        // Builds the same city_id and city_name JSON that hot-city taps produce, so all three
        // selection sources hand receivers one shape.
        now_city_btn.setOnClickListener(view -> {
            JSONObject json = new JSONObject();
            try {
                json.put("city_id", now_city.get("city_id"));
                json.put("city_name", now_city.get("city_name"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isRecommendPage) {
                //发送广播给到推荐页面
                Intent intent = new Intent("com.recommend.select.city");
                intent.putExtra("view_city_select_key", isRecommendWork);
                intent.putExtra("view_city_data", json.toString());
                LocalBroadcastManager.getInstance(ActivityChooseCity.this).sendBroadcast(intent);
                finish();
                return;
            }
            switch (fromPage) {
                case "MainActivity":
                case "BuildMainActivity":
                    Watched.updataPage("main.list.choosecity." + json.toString());
                    break;
                case "ChooseLocationActivity":
                    Watched.updataPage("ChooseLocationActivity." + json.toString());
                    break;
                default:
                    Intent intent = new Intent();
                    intent.putExtra("city_id", now_city.get("city_id"));
                    intent.putExtra("city_name", now_city.get("city_name"));
                    setResult(RESULT_OK, intent);
                    break;
            }
            finish();
        });

        View header2 = inflater.inflate(R.layout.view_hot_city, null);
        ITGridView hot_city_grid = (ITGridView) header2.findViewById(R.id.hot_city_grid);
        // Built on the still-empty hot_city list; the grid stays empty until the GetHotArea
        // response triggers UPDATE_PAGE.
        hotCityAdapter = new HotCityAdapter(hot_city, new mInterFace.AdapterClickItem() {
            @Override
            public void onclick(int i, String strJson) {
                if (isRecommendPage) {
                    //发送广播给到推荐页面
                    Intent intent = new Intent("com.recommend.select.city");
                    intent.putExtra("view_city_select_key", isRecommendWork);
                    intent.putExtra("view_city_data", strJson);
                    LocalBroadcastManager.getInstance(ActivityChooseCity.this).sendBroadcast(intent);
                    finish();
                    return;
                }
                switch (fromPage) {
                    case "MainActivity":
                    case "BuildMainActivity":
                        Watched.updataPage("main.list.choosecity." + strJson);
                        break;
                    case "ChooseLocationActivity":
                        Watched.updataPage("ChooseLocationActivity." + strJson);
                        break;
                    default:
                        try {
                            JSONObject json = new JSONObject(strJson);
                            Intent intent = new Intent();
                            intent.putExtra("city_id", json.optString("city_id"));
                            intent.putExtra("city_name", json.optString("city_name"));
                            setResult(RESULT_OK, intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
                finish();
            }
        });
        hot_city_grid.setAdapter(hotCityAdapter);


        // Header order fixes the positions: current city at 0, hot grid at 1, sorted cities from
        // 2. The +2 and setSelection(2) offsets elsewhere rely on exactly these two headers.
        main_city_list.addHeaderView(header1);
        main_city_list.addHeaderView(header2);
        main_city_list.setAdapter(adapter);
    }

    private void initView() {
        choose_city_sidebar = (SideBar) findViewById(R.id.choose_city_sidebar);
        choose_city_sidebar.setShowBackground(false);
        choose_city_sidebar.setShowDialog(false);
        main_city_list = (ListView) findViewById(R.id.main_city_list);
        close_this_page = (LinearLayout) findViewById(R.id.close_this_page);
        search_edit_tv = (SearchEdittext) findViewById(R.id.search_edit_tv);
        search_edit_tv.addTextChangedListener(tvwatch);
    }

    //设置监听
    private void onListener() {
        close_this_page.setOnClickListener(view -> finish());

        choose_city_sidebar.setOnTouchingLetterChangedListener(s -> {
            // getPositionForSection gives an index into the adapter's data, so 2 is added to skip
            // the header rows. A result of -1 means no city starts with that letter, and the list
            // is left where it is.
            int position = adapter.getPositionForSection(s.charAt(0));
            if (position != -1) {
                main_city_list.setSelection(position + 2);
            }
        });
    }

    TextWatcher tvwatch = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The trimmed query is matched case-sensitively, as a substring, against both the
            // stored pinyin and area_name. searchListData is cleared and refilled on each change
            // and handed to the adapter as the same list object.
            String name = search_edit_tv.getText().toString().trim();
            if (name.length() > 0) {
                searchListData.clear();
                for (int i = 0; i < listData.size(); i++) {
                    HashMap<String, String> m = listData.get(i);
                    String lszm = m.get("pinyin");
                    String lsmc = m.get("area_name");
                    if ((lszm != null && lszm.contains(name)) || (lsmc != null && lsmc.contains(name))) {
                        searchListData.add(m);
                    }
                }
                adapter.setData(searchListData);
                // Position 2 is the first row after the headers, so the top match scrolls into
                // view.
                main_city_list.setSelection(2);
            } else {
                // An empty or whitespace-only query restores the full sorted listData.
                adapter.setData(listData);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_TOAST://吐司框
                    // LTYApplication.ToastTime is shared across the app, so a toast within 1500 ms
                    // of the previous one is dropped. For example, a second toast 1000 ms after
                    // the last is skipped, while one after 1600 ms is shown and resets the
                    // timestamp.
                    if (System.currentTimeMillis() - LTYApplication.ToastTime > 1500) {
                        Toast.makeText(context, msg.getData().getString("data"), Toast.LENGTH_SHORT).show();
                        LTYApplication.ToastTime = System.currentTimeMillis();
                    }
                    break;
                case UPDATE_PAGE:
                    try {
                        hotCityAdapter.setData(hot_city);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Grid adapter for the hot-city header; it builds the selection JSON itself and forwards it
     * through the same AdapterClickItem contract as the main list.
     */
    public class HotCityAdapter extends BaseAdapter {
        private ArrayList<HashMap<String, String>> list_data;
        private mInterFace.AdapterClickItem result;

        public HotCityAdapter(ArrayList<HashMap<String, String>> listData, mInterFace.AdapterClickItem result) {
            this.list_data = listData;
            this.result = result;
        }

        public void setData(ArrayList<HashMap<String, String>> listData) {
            // Replaces the reference rather than copying, so later changes to the passed list show
            // up on the next redraw.
            this.list_data = listData;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list_data.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            try {
                addview add;
                LayoutInflater inflater = LayoutInflater.from(context);
                // View-holder pattern: a new cell stores its button in a tag, and a recycled cell
                // reads it back, avoiding a findViewById on every bind.
                if (view == null) {
                    add = new addview();
                    view = inflater.inflate(R.layout.adapter_hot_city_item, null);
                    add.hot_city_btn = (Button) view.findViewById(R.id.hot_city_btn);

                } else {
                    add = (addview) view.getTag();
                }
                add.hot_city_btn.setText(list_data.get(i).get("area_name"));
                // The listener is set again on every bind, so a recycled button reports the row it
                // now shows rather than the one it was built for.
                add.hot_city_btn.setOnClickListener(view1 -> {
                    JSONObject json = new JSONObject();
                    try {
                        // Maps the server's area_id and area_name onto the city_id and city_name
                        // keys that the selection handlers read.
                        json.put("city_id", list_data.get(i).get("area_id"));
                        json.put("city_name", list_data.get(i).get("area_name"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    result.onclick(i, json.toString());
                });
                view.setTag(add);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        class addview {
            Button hot_city_btn;
        }
    }
}
