/*
 * Drives a three-level province, city and district picker inside a container supplied by the
 * caller. initChooseView inflates the picker, stores the caller's selection map and builds the
 * first state. initChoose then rebuilds a breadcrumb bar of the levels picked so far and loads the
 * next level's areas from YoyoDictDispose into the list. Adapter picks write area ids into the
 * shared map, and the result goes to the onClickItm callback when a district is tapped or the
 * confirm button is pressed.
 */
package com.evvinex.youyouwork.activity.build_person_intro_edit;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinex.lxb.R;
import com.evvinex.youyouwork.dict.YoyoDictDispose;
import com.evvinex.youyouwork.mInterFace;

import java.util.ArrayList;
import java.util.HashMap;

public class CityChooseUtils {
    /**
     * Keys provinceId, cityId and areaId, each holding an area id or "0" for not yet chosen; this
     * is the caller's map and is changed in place.
     */
    private HashMap<String,String> chooseResult = new HashMap<>();
    private Activity activity;
    private Context context;
    private ListView city_list;
    /**
     * Rows of the level now on screen; initChoose replaces this list and pushes the new one to the
     * adapter.
     */
    private ArrayList<HashMap<String, String>> chooseCityData = new ArrayList<HashMap<String, String>>();
    private ChooseCityAdapter chooseCityAdapter = null;
    private mInterFace.onClickItm click;
    public CityChooseUtils(Activity a,Context c, mInterFace.onClickItm _click){
        activity = a;
        click = _click;
        context = c;
    }
    /**
     * Must run before initListView, since it creates the list and adapter that method uses; the
     * map passed in must already hold all three keys, as initChoose calls equals on each lookup.
     */
    public void initChooseView(final LinearLayout choose_city_bg, LinearLayout bgView, HashMap<String, String> _chooseResult){
        bgView.removeAllViews();
        choose_city_bg.setVisibility(View.VISIBLE);
        chooseResult = _chooseResult;
        View city_view = LayoutInflater.from(context).inflate(R.layout.view_choose_city,null);
        RelativeLayout close_choose = (RelativeLayout) city_view.findViewById(R.id.close_choose);
        Button city_choose_btn = (Button)city_view.findViewById(R.id.city_choose_btn);
        final LinearLayout title_bar = (LinearLayout) city_view.findViewById(R.id.title_bar);

        city_list = (ListView) city_view.findViewById(R.id.city_list);
        chooseCityAdapter = new ChooseCityAdapter(activity,chooseCityData, new mInterFace.AdapterClickItem() {
            @Override
            public void onclick(int pos, String cityType) {
                // cityType is the key of the level being shown, so the tapped area id lands in the
                // matching slot before the bar and list are rebuilt.
                chooseResult.put(cityType,chooseCityData.get(pos).get("area_id"));
                initChoose(title_bar);
                // Picking a district is the last step, so the result is reported at once without
                // waiting for the confirm button.
                if(cityType.equals("areaId")){
                    click.onclick(0,chooseResult);
                }

            }
        });
        city_list.setAdapter(chooseCityAdapter);
        initChoose(title_bar);
        close_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only hides the picker; the selection map keeps whatever was picked.
                choose_city_bg.setVisibility(View.GONE);
            }
        });
        city_choose_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                click.onclick(0,chooseResult);
            }
        });
        bgView.addView(city_view);
    }
    public void initListView(String cityType,String choose){
        chooseCityAdapter.setData(chooseCityData,cityType,choose);
        city_list.smoothScrollToPosition(0);
    }

    /**
     * 初始化显示选择城市View
     */
    private void initChoose(final LinearLayout bar){
        // The bar shows one entry per chosen level plus a final entry for the current level. For
        // provinceId 12 and cityId 0 it holds the province name and then 选择市, and the list shows
        // the children of 12 tagged cityId.
        bar.removeAllViews();
        if(!chooseResult.get("provinceId").equals("0")){
            final View p_view = addTitleView(YoyoDictDispose.getAreaName(chooseResult.get("provinceId")),false);
            bar.addView(p_view);
            p_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping a breadcrumb clears that level and every deeper one, then rebuilds,
                    // which returns the list to that level.
                    chooseResult.put("provinceId","0");
                    chooseResult.put("cityId","0");
                    chooseResult.put("areaId","0");
                    initChoose(bar);
                }
            });
            if(!chooseResult.get("cityId").equals("0")){
                final View c_view = addTitleView(YoyoDictDispose.getAreaName(chooseResult.get("cityId")),false);
                bar.addView(c_view);
                c_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chooseResult.put("cityId","0");
                        chooseResult.put("areaId","0");
                        initChoose(bar);
                    }
                });
                if(!chooseResult.get("areaId").equals("0")){
                    final View a_view = addTitleView(YoyoDictDispose.getAreaName(chooseResult.get("areaId")),true);
                    bar.addView(a_view);
                    a_view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chooseResult.put("areaId","0");
                            initChoose(bar);
                        }
                    });
                    // With a district chosen, the list stays on the districts of the chosen city,
                    // with the chosen one marked.
                    chooseCityData = YoyoDictDispose.getChildArea(chooseResult.get("cityId"));
                    initListView("areaId",chooseResult.get("areaId"));
                }else{
                    View a_view = addTitleView("选择区县",true);
                    bar.addView(a_view);
                    chooseCityData = YoyoDictDispose.getChildArea(chooseResult.get("cityId"));
                    initListView("areaId","");
                }
            }else{
                View a_view = addTitleView("选择市",true);
                bar.addView(a_view);
                chooseCityData = YoyoDictDispose.getChildArea(chooseResult.get("provinceId"));
                initListView("cityId","");
            }
        }else{
            View a_view = addTitleView("选择省",true);
            bar.addView(a_view);
            chooseCityData = YoyoDictDispose.getChildArea("0");
            initListView("provinceId","");
        }
    }

    /**
     * Inflates one breadcrumb entry; showImg marks the current level, and INVISIBLE still reserves
     * the icon's space.
     */
    private View addTitleView(String text, boolean showImg){
        View title_view = LayoutInflater.from(context).inflate(R.layout.view_choose_city_bar,null);
        TextView city_tv = (TextView)title_view.findViewById(R.id.city_tv);
        ImageView choose_iv = (ImageView)title_view.findViewById(R.id.choose_iv);
        if(showImg){
            choose_iv.setVisibility(View.VISIBLE);
        }else{
            choose_iv.setVisibility(View.INVISIBLE);
        }

        city_tv.setText(text);
        return title_view;
    }
}
