/*
 * Builds selectable option panels and places them in a LinearLayout that the caller supplies.
 * setSelectType picks a panel builder from a type label. That builder inflates a layout, marks the
 * current choice read from the select JSON, and wires click handlers. Each tap restyles the rows
 * so that just the tapped one shows the selected colour and icon, then reports a new one-key
 * JSONObject through the mInterFace.selectResult callback. Every builder empties the container
 * first, so one panel is shown at a time. The work-type panel builds its rows from the shared
 * LTYApplication.work_type array, tracks them in the static view_list and tv_list, and writes its
 * inner selection back into that array.
 */
package com.evvinex.youyouwork.help;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.adapter.GridviewPriceAdapter;
import com.evvinex.youyouwork.adapter.GridviewWorkTypeAdapter;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.help.ImageLoader;
import com.evvinex.yoyolib.lib.help.SmartMemoryCache;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Holds only static members; the one piece of state shared between calls is the pair of static row
 * lists near the end, used by the work-type panel.
 */
public class MainActivity_Dispose {


    /**
     * Matches type against fixed labels and calls the matching panel builder with the same
     * arguments. "招工人" and "找工作" share one panel and "-1" opens the work-type panel. Any other
     * label matches nothing, so the container keeps whatever it showed before. A null type, a
     * missing "order" or "qurey" object in select, or a non-numeric stored value throws inside the
     * builder before the container is touched. The catch here prints the trace and the old content
     * stays. Click handlers run later, so their exceptions are handled inside each handler
     * instead.
     */
    public static void setSelectType(final Context context, final JSONObject select,
                                     LinearLayout ll, String type, final mInterFace.selectResult selectResult){
        try{
            if (type.equals("综合排序")){
                setSelectDesc(context,select,ll,selectResult);
            }else if (type.equals("招工人")||type.equals("找工作")){
                SelectPeopleOrWork(context,select,ll,selectResult);
            }else if (type.equals("薪资")){
                setSelectSalary(context,select,ll,selectResult);
            }else if (type.equals("工期")){
                setSelectWorkTime(context,select,ll,selectResult);
            }else if (type.equals("-1")){
                setselectworktype(context,select,ll,selectResult);
            }

        }catch (Exception ex){
            // Only printed; the caller gets neither a return value nor a callback telling it that
            // the panel failed to open.
            ex.printStackTrace();
        }

    }

    /**
     * Sort panel with four rows. The highlight comes from select.order.desc, which defaults to "0"
     * when the key is absent. Tapping rows 1 to 4 reports {"desc":"0"} to {"desc":"3"}.
     */
    private static void setSelectDesc(final Context context, final JSONObject select,
                                      LinearLayout ll, final mInterFace.selectResult selectResult){
        // A fresh view is inflated on every call, so no highlight carries over from an earlier
        // panel; the highlight is rebuilt from select each time.
        View v = LayoutInflater.from(context).inflate(R.layout.select_desc_view,null);
        LinearLayout linear1,linear2,linear3,linear4;
        final TextView text1,text2,text3,text4;
        final ImageView imageview1,imageview2,imageview3,imageview4;

        linear1 = (LinearLayout) v.findViewById(R.id.linear1);
        linear2 = (LinearLayout) v.findViewById(R.id.linear2);
        linear3 = (LinearLayout) v.findViewById(R.id.linear3);
        linear4 = (LinearLayout) v.findViewById(R.id.linear4);
        text1 = (TextView) v.findViewById(R.id.text1);
        text2 = (TextView) v.findViewById(R.id.text2);
        text3 = (TextView) v.findViewById(R.id.text3);
        text4 = (TextView) v.findViewById(R.id.text4);
        imageview1 = (ImageView) v.findViewById(R.id.imageview1);
        imageview2 = (ImageView) v.findViewById(R.id.imageview2);
        imageview3 = (ImageView) v.findViewById(R.id.imageview3);
        imageview4 = (ImageView) v.findViewById(R.id.imageview4);

        // All rows start unselected, so at most one is highlighted after the switch below.
        text1.setTextColor(Color.parseColor("#676767"));
        text2.setTextColor(Color.parseColor("#676767"));
        text3.setTextColor(Color.parseColor("#676767"));
        text4.setTextColor(Color.parseColor("#676767"));
        imageview1.setVisibility(View.GONE);
        imageview2.setVisibility(View.GONE);
        imageview3.setVisibility(View.GONE);
        imageview4.setVisibility(View.GONE);

        // optJSONObject returns null when "order" is missing, which makes the next call throw
        // NullPointerException. A non-numeric desc makes Integer.valueOf throw
        // NumberFormatException. Both reach the catch in setSelectType before the container is
        // changed. Example: desc "2" gives choose 2 and highlights the third row.
        int choose = Integer.valueOf(select.optJSONObject("order").optString("desc","0"));
        // Values outside 0–3 match no case, so the panel opens with no row highlighted.
        switch (choose){
            case 0:
                text1.setTextColor(Color.parseColor("#37a2f2"));
                imageview1.setVisibility(View.VISIBLE);
                break;
            case 1:
                text2.setTextColor(Color.parseColor("#37a2f2"));
                imageview2.setVisibility(View.VISIBLE);
                break;
            case 2:
                text3.setTextColor(Color.parseColor("#37a2f2"));
                imageview3.setVisibility(View.VISIBLE);
                break;
            case 3:
                text4.setTextColor(Color.parseColor("#37a2f2"));
                imageview4.setVisibility(View.VISIBLE);
                break;
        }

        // Each handler repeats the full reset rather than tracking the previous row, so the end
        // state is correct whatever was highlighted before. The reported JSONObject holds only
        // this panel's key, not the whole select object.
        linear1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text1.setTextColor(Color.parseColor("#676767"));
                text2.setTextColor(Color.parseColor("#676767"));
                text3.setTextColor(Color.parseColor("#676767"));
                text4.setTextColor(Color.parseColor("#676767"));
                imageview1.setVisibility(View.GONE);
                imageview2.setVisibility(View.GONE);
                imageview3.setVisibility(View.GONE);
                imageview4.setVisibility(View.GONE);

                text1.setTextColor(Color.parseColor("#37a2f2"));
                imageview1.setVisibility(View.VISIBLE);
                // JSONObject.put declares JSONException. The catch also absorbs anything the
                // callback throws, so a failing callback leaves the row highlighted without any
                // report.
                try {
                    selectResult.result(new JSONObject().put("desc","0"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        linear2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text1.setTextColor(Color.parseColor("#676767"));
                text2.setTextColor(Color.parseColor("#676767"));
                text3.setTextColor(Color.parseColor("#676767"));
                text4.setTextColor(Color.parseColor("#676767"));
                imageview1.setVisibility(View.GONE);
                imageview2.setVisibility(View.GONE);
                imageview3.setVisibility(View.GONE);
                imageview4.setVisibility(View.GONE);

                text2.setTextColor(Color.parseColor("#37a2f2"));
                imageview2.setVisibility(View.VISIBLE);
                try {
                    selectResult.result(new JSONObject().put("desc","1"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        linear3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text1.setTextColor(Color.parseColor("#676767"));
                text2.setTextColor(Color.parseColor("#676767"));
                text3.setTextColor(Color.parseColor("#676767"));
                text4.setTextColor(Color.parseColor("#676767"));
                imageview1.setVisibility(View.GONE);
                imageview2.setVisibility(View.GONE);
                imageview3.setVisibility(View.GONE);
                imageview4.setVisibility(View.GONE);

                text3.setTextColor(Color.parseColor("#37a2f2"));
                imageview3.setVisibility(View.VISIBLE);
                try {
                    selectResult.result(new JSONObject().put("desc","2"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        linear4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text1.setTextColor(Color.parseColor("#676767"));
                text2.setTextColor(Color.parseColor("#676767"));
                text3.setTextColor(Color.parseColor("#676767"));
                text4.setTextColor(Color.parseColor("#676767"));
                imageview1.setVisibility(View.GONE);
                imageview2.setVisibility(View.GONE);
                imageview3.setVisibility(View.GONE);
                imageview4.setVisibility(View.GONE);

                text4.setTextColor(Color.parseColor("#37a2f2"));
                imageview4.setVisibility(View.VISIBLE);
                try {
                    selectResult.result(new JSONObject().put("desc","3"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // removeAllViews drops the previous panel so panels do not stack up. The empty catch
        // ignores any failure here, and the new view is still added below.
        try{
            ll.removeAllViews();
        }catch (Exception ex){

        }
        // Visibility is set on every build, so a container hidden elsewhere shows again once a
        // panel opens.
        ll.setVisibility(View.VISIBLE);
        // v was inflated with a null parent, so when it is added here it gets the container's
        // default layout params.
        ll.addView(v);
    }

    /**
     * Two-row panel driven by select.qurey.people_work, which defaults to "1". Only "1" highlights
     * the first row. Any other value highlights the second, including the "-1" that the second row
     * reports.
     */
    private static void SelectPeopleOrWork(final Context context, final JSONObject select,
                                      LinearLayout ll, final mInterFace.selectResult selectResult){
        View v = LayoutInflater.from(context).inflate(R.layout.select_prople_work,null);
        LinearLayout linear1,linear2;
        final TextView text1,text2;
        final ImageView imageview1,imageview2;

        linear1 = (LinearLayout) v.findViewById(R.id.prople_work_linear1);
        linear2 = (LinearLayout) v.findViewById(R.id.prople_work_linear2);

        text1 = (TextView) v.findViewById(R.id.prople_work_text1);
        text2 = (TextView) v.findViewById(R.id.prople_work_text2);

        imageview1 = (ImageView) v.findViewById(R.id.prople_work_imageview1);
        imageview2 = (ImageView) v.findViewById(R.id.prople_work_imageview2);

        text1.setTextColor(Color.parseColor("#676767"));
        text2.setTextColor(Color.parseColor("#676767"));
        imageview1.setVisibility(View.GONE);
        imageview2.setVisibility(View.GONE);

        // Example: people_work "0" is not "1", so the second row is shown as chosen.
        if (select.optJSONObject("qurey").optString("people_work","1").equals("1")){
            text1.setTextColor(Color.parseColor("#37a2f2"));
            imageview1.setVisibility(View.VISIBLE);
        }else{
            text2.setTextColor(Color.parseColor("#37a2f2"));
            imageview2.setVisibility(View.VISIBLE);
        }

        linear1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text1.setTextColor(Color.parseColor("#676767"));
                text2.setTextColor(Color.parseColor("#676767"));
                imageview1.setVisibility(View.GONE);
                imageview2.setVisibility(View.GONE);
                text1.setTextColor(Color.parseColor("#37a2f2"));
                imageview1.setVisibility(View.VISIBLE);
                try {
                    selectResult.result(new JSONObject().put("people_work","1"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        linear2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text1.setTextColor(Color.parseColor("#676767"));
                text2.setTextColor(Color.parseColor("#676767"));
                imageview1.setVisibility(View.GONE);
                imageview2.setVisibility(View.GONE);
                text2.setTextColor(Color.parseColor("#37a2f2"));
                imageview2.setVisibility(View.VISIBLE);
                try {
                    // The second row reports "-1", not "0". The check above still maps that value
                    // back to this row on the next build.
                    selectResult.result(new JSONObject().put("people_work","-1"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        try{
            ll.removeAllViews();
        }catch (Exception ex){

        }
        ll.setVisibility(View.VISIBLE);
        ll.addView(v);
    }


    /**
     * Two-row panel keyed on select.order.distance, default "0". "0" marks the first row and any
     * other value marks the second. Taps report "0" or "1".
     */
    private static void setSelectDistance(final Context context,final JSONObject select,
                                          LinearLayout ll,final mInterFace.selectResult selectResult){
        View v = LayoutInflater.from(context).inflate(R.layout.selset_distance_view,null);
        LinearLayout linear1,linear2;
        final TextView text1,text2;
        final ImageView imageview1,imageview2;

        linear1 = (LinearLayout) v.findViewById(R.id.linear1);
        linear2 = (LinearLayout) v.findViewById(R.id.linear2);

        text1 = (TextView) v.findViewById(R.id.text1);
        text2 = (TextView) v.findViewById(R.id.text2);

        imageview1 = (ImageView) v.findViewById(R.id.imageview1);
        imageview2 = (ImageView) v.findViewById(R.id.imageview2);

        text1.setTextColor(Color.parseColor("#676767"));
        text2.setTextColor(Color.parseColor("#676767"));
        imageview1.setVisibility(View.GONE);
        imageview2.setVisibility(View.GONE);

        // If "order" is missing, optJSONObject returns null and this call throws.
        if (select.optJSONObject("order").optString("distance","0").equals("0")){
            text1.setTextColor(Color.parseColor("#37a2f2"));
            imageview1.setVisibility(View.VISIBLE);
        }else{
            text2.setTextColor(Color.parseColor("#37a2f2"));
            imageview2.setVisibility(View.VISIBLE);
        }

        linear1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text1.setTextColor(Color.parseColor("#676767"));
                text2.setTextColor(Color.parseColor("#676767"));
                imageview1.setVisibility(View.GONE);
                imageview2.setVisibility(View.GONE);
                text1.setTextColor(Color.parseColor("#37a2f2"));
                imageview1.setVisibility(View.VISIBLE);
                try {
                    selectResult.result(new JSONObject().put("distance","0"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        linear2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text1.setTextColor(Color.parseColor("#676767"));
                text2.setTextColor(Color.parseColor("#676767"));
                imageview1.setVisibility(View.GONE);
                imageview2.setVisibility(View.GONE);
                text2.setTextColor(Color.parseColor("#37a2f2"));
                imageview2.setVisibility(View.VISIBLE);
                try {
                    selectResult.result(new JSONObject().put("distance","1"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        try{
            ll.removeAllViews();
        }catch (Exception ex){

        }
        ll.setVisibility(View.VISIBLE);
        ll.addView(v);
    }

    /**
     * Follows the same two-row pattern as the distance panel but is keyed on select.order.credit.
     * Taps report "0" or "1".
     */
    private static void setSelectCredit(final Context context,final JSONObject select,
                                        LinearLayout ll, final mInterFace.selectResult selectResult){

        View v = LayoutInflater.from(context).inflate(R.layout.selset_credit_view,null);
        LinearLayout linear1,linear2;
        final TextView text1,text2;
        final ImageView imageview1,imageview2;

        linear1 = (LinearLayout) v.findViewById(R.id.linear1);
        linear2 = (LinearLayout) v.findViewById(R.id.linear2);

        text1 = (TextView) v.findViewById(R.id.text1);
        text2 = (TextView) v.findViewById(R.id.text2);

        imageview1 = (ImageView) v.findViewById(R.id.imageview1);
        imageview2 = (ImageView) v.findViewById(R.id.imageview2);

        text1.setTextColor(Color.parseColor("#676767"));
        text2.setTextColor(Color.parseColor("#676767"));
        imageview1.setVisibility(View.GONE);
        imageview2.setVisibility(View.GONE);

        // "0" or a missing key highlights the first row; any other string, such as "1" or "2",
        // highlights the second.
        if (select.optJSONObject("order").optString("credit","0").equals("0")){
            text1.setTextColor(Color.parseColor("#37a2f2"));
            imageview1.setVisibility(View.VISIBLE);
        }else{
            text2.setTextColor(Color.parseColor("#37a2f2"));
            imageview2.setVisibility(View.VISIBLE);
        }

        linear1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text1.setTextColor(Color.parseColor("#676767"));
                text2.setTextColor(Color.parseColor("#676767"));
                imageview1.setVisibility(View.GONE);
                imageview2.setVisibility(View.GONE);
                text1.setTextColor(Color.parseColor("#37a2f2"));
                imageview1.setVisibility(View.VISIBLE);
                try {
                    selectResult.result(new JSONObject().put("credit","0"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        linear2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text1.setTextColor(Color.parseColor("#676767"));
                text2.setTextColor(Color.parseColor("#676767"));
                imageview1.setVisibility(View.GONE);
                imageview2.setVisibility(View.GONE);
                text2.setTextColor(Color.parseColor("#37a2f2"));
                imageview2.setVisibility(View.VISIBLE);
                try {
                    selectResult.result(new JSONObject().put("credit","1"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        try{
            ll.removeAllViews();
        }catch (Exception ex){

        }
        ll.setVisibility(View.VISIBLE);
        ll.addView(v);
    }

    /**
     * Salary panel: a fixed list of seven range labels shown in a grid. GridviewPriceAdapter
     * styles and reports the cells, not this method.
     */
    private static void setSelectSalary(final Context context, final JSONObject select,
                                        LinearLayout ll, final mInterFace.selectResult selectResult){

        View v = LayoutInflater.from(context).inflate(R.layout.selset_salary_view,null);
        GridView gv = (GridView) v.findViewById(R.id.select_salary_gridview);

        // The order of this list is the grid order. "全部" comes first and is also the default
        // choice passed below.
        final ArrayList<String> list = new ArrayList<>();
        list.add("全部");
        list.add("3千以下");
        list.add("3千-5千");
        list.add("5千-1万");
        list.add("1万-2万");
        list.add("2万-5万");
        list.add("5万以上");

        // The current choice is select.qurey.salary, or "全部" when that key is absent, and it is
        // passed to the adapter. The wrapping callback forwards the adapter's JSONObject
        // unchanged, so the adapter decides its keys.
        final GridviewPriceAdapter adapter = new GridviewPriceAdapter(context,list,select.optJSONObject("qurey").optString("salary","全部"),new mInterFace.selectResult() {
            @Override
            public void result(JSONObject select1) {
                selectResult.result(select1);
            }
        });
        gv.setAdapter(adapter);

        try{
            ll.removeAllViews();
        }catch (Exception ex){

        }
        ll.setVisibility(View.VISIBLE);
        ll.addView(v);
    }

    /**
     * Five-row panel keyed on select.order.work_date, default "0". Values "0" to "4" highlight
     * rows 1 to 5, and tapping row n reports n-1 as a string.
     */
    private static void setSelectWorkTime(final Context context,final JSONObject select,
                                          LinearLayout ll, final mInterFace.selectResult selectResult){

        View v = LayoutInflater.from(context).inflate(R.layout.selset_worktime_view,null);
        LinearLayout linear1,linear2,linear3,linear4,linear5;
        final TextView text1,text2,text3,text4,text5;
        final ImageView imageview1,imageview2,imageview3,imageview4,imageview5;

        linear1 = (LinearLayout) v.findViewById(R.id.select_time_linear1);
        linear2 = (LinearLayout) v.findViewById(R.id.select_time_linear2);
        linear3 = (LinearLayout) v.findViewById(R.id.select_time_linear3);
        linear4 = (LinearLayout) v.findViewById(R.id.select_time_linear4);
        linear5 = (LinearLayout) v.findViewById(R.id.select_time_linear5);

        text1 = (TextView) v.findViewById(R.id.select_time_text1);
        text2 = (TextView) v.findViewById(R.id.select_time_text2);
        text3 = (TextView) v.findViewById(R.id.select_time_text3);
        text4 = (TextView) v.findViewById(R.id.select_time_text4);
        text5 = (TextView) v.findViewById(R.id.select_time_text5);

        imageview1 = (ImageView) v.findViewById(R.id.select_time_imageview1);
        imageview2 = (ImageView) v.findViewById(R.id.select_time_imageview2);
        imageview3 = (ImageView) v.findViewById(R.id.select_time_imageview3);
        imageview4 = (ImageView) v.findViewById(R.id.select_time_imageview4);
        imageview5 = (ImageView) v.findViewById(R.id.select_time_imageview5);

        text1.setTextColor(Color.parseColor("#676767"));
        text2.setTextColor(Color.parseColor("#676767"));
        text3.setTextColor(Color.parseColor("#676767"));
        text4.setTextColor(Color.parseColor("#676767"));
        text5.setTextColor(Color.parseColor("#676767"));
        imageview1.setVisibility(View.GONE);
        imageview2.setVisibility(View.GONE);
        imageview3.setVisibility(View.GONE);
        imageview4.setVisibility(View.GONE);
        imageview5.setVisibility(View.GONE);


        // The chain re-reads the value for each test. Any other value, such as "5", falls through
        // every branch and leaves all rows unselected.
        if (select.optJSONObject("order").optString("work_date","0").equals("0")){
            text1.setTextColor(Color.parseColor("#37a2f2"));
            imageview1.setVisibility(View.VISIBLE);
        }else if (select.optJSONObject("order").optString("work_date","0").equals("1")){
            text2.setTextColor(Color.parseColor("#37a2f2"));
            imageview2.setVisibility(View.VISIBLE);
        }else if (select.optJSONObject("order").optString("work_date","0").equals("2")){
            text3.setTextColor(Color.parseColor("#37a2f2"));
            imageview3.setVisibility(View.VISIBLE);
        }else if (select.optJSONObject("order").optString("work_date","0").equals("3")){
            text4.setTextColor(Color.parseColor("#37a2f2"));
            imageview4.setVisibility(View.VISIBLE);
        }else if (select.optJSONObject("order").optString("work_date","0").equals("4")){
            text5.setTextColor(Color.parseColor("#37a2f2"));
            imageview5.setVisibility(View.VISIBLE);
        }


        linear1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text1.setTextColor(Color.parseColor("#676767"));
                text2.setTextColor(Color.parseColor("#676767"));
                text3.setTextColor(Color.parseColor("#676767"));
                text4.setTextColor(Color.parseColor("#676767"));
                text5.setTextColor(Color.parseColor("#676767"));
                imageview1.setVisibility(View.GONE);
                imageview2.setVisibility(View.GONE);
                imageview3.setVisibility(View.GONE);
                imageview4.setVisibility(View.GONE);
                imageview5.setVisibility(View.GONE);
                text1.setTextColor(Color.parseColor("#37a2f2"));
                imageview1.setVisibility(View.VISIBLE);
                try {
                    selectResult.result(new JSONObject().put("work_date","0"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        linear2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text1.setTextColor(Color.parseColor("#676767"));
                text2.setTextColor(Color.parseColor("#676767"));
                text3.setTextColor(Color.parseColor("#676767"));
                text4.setTextColor(Color.parseColor("#676767"));
                text5.setTextColor(Color.parseColor("#676767"));
                imageview1.setVisibility(View.GONE);
                imageview2.setVisibility(View.GONE);
                imageview3.setVisibility(View.GONE);
                imageview4.setVisibility(View.GONE);
                imageview5.setVisibility(View.GONE);
                text2.setTextColor(Color.parseColor("#37a2f2"));
                imageview2.setVisibility(View.VISIBLE);
                try {
                    selectResult.result(new JSONObject().put("work_date","1"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // This handler resets only the other four rows and then sets row 3 to the selected look,
        // which gives the same end state as a full reset.
        linear3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text1.setTextColor(Color.parseColor("#676767"));
                text2.setTextColor(Color.parseColor("#676767"));
                text4.setTextColor(Color.parseColor("#676767"));
                text5.setTextColor(Color.parseColor("#676767"));
                imageview1.setVisibility(View.GONE);
                imageview2.setVisibility(View.GONE);
                imageview4.setVisibility(View.GONE);
                imageview5.setVisibility(View.GONE);
                text3.setTextColor(Color.parseColor("#37a2f2"));
                imageview3.setVisibility(View.VISIBLE);
                try {
                    selectResult.result(new JSONObject().put("work_date","2"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // As with row 3, row 4 is left out of the reset because it is set to the selected look
        // right after.
        linear4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text1.setTextColor(Color.parseColor("#676767"));
                text2.setTextColor(Color.parseColor("#676767"));
                text3.setTextColor(Color.parseColor("#676767"));
                text5.setTextColor(Color.parseColor("#676767"));
                imageview1.setVisibility(View.GONE);
                imageview2.setVisibility(View.GONE);
                imageview3.setVisibility(View.GONE);
                imageview5.setVisibility(View.GONE);
                text4.setTextColor(Color.parseColor("#37a2f2"));
                imageview4.setVisibility(View.VISIBLE);
                try {
                    selectResult.result(new JSONObject().put("work_date","3"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Row 5 is likewise skipped in the reset and then highlighted; the reported value "4"
        // matches the last branch of the chain above.
        linear5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text1.setTextColor(Color.parseColor("#676767"));
                text2.setTextColor(Color.parseColor("#676767"));
                text3.setTextColor(Color.parseColor("#676767"));
                text4.setTextColor(Color.parseColor("#676767"));
                imageview1.setVisibility(View.GONE);
                imageview2.setVisibility(View.GONE);
                imageview3.setVisibility(View.GONE);
                imageview4.setVisibility(View.GONE);
                text5.setTextColor(Color.parseColor("#37a2f2"));
                imageview5.setVisibility(View.VISIBLE);
                try {
                    selectResult.result(new JSONObject().put("work_date","4"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        try{
            ll.removeAllViews();
        }catch (Exception ex){

        }
        ll.setVisibility(View.VISIBLE);
        ll.addView(v);
    }

    /**
     * Work-type panel with one row per entry of the shared LTYApplication.work_type array.
     * addOneType builds each row into work_type_big. The grid stays empty until a row is tapped.
     * The grid's selection is recorded by writing "choose" and "choose_num" fields into work_type.
     * The whole body is in a try, so a failure before removeAllViews prints a trace and leaves the
     * container as it was.
     */
    private static void setselectworktype(final Context context,
                                           final JSONObject select, LinearLayout ll, final mInterFace.selectResult selectResult){


        try{
            View v = LayoutInflater.from(context).inflate(R.layout.selset_workytpe_view,null);
            final LinearLayout work_type_big;
            TextView all_work_type;
            final GridView work_type_gridview;

            work_type_big = (LinearLayout) v.findViewById(R.id.work_type_big);
            all_work_type = (TextView) v.findViewById(R.id.all_work_type);
            work_type_gridview = (GridView) v.findViewById(R.id.work_type_gridview);

            // Clearing first matters because addOneType appends to these static lists. Without it,
            // a tap would also restyle rows from an earlier panel that are no longer shown.
            view_list.clear();
            tv_list.clear();

            try {
                // work_type is read as a JSON array of objects. Each object's "intro" becomes the
                // row label, and its "icon" is appended to a fixed base address to form the image
                // URL.
                for (int i = 0; i<LTYApplication.work_type.length(); i++){
                    // Each row's tap callback captures list_data, so the grid adapter receives the
                    // entry of the row that was tapped.
                    final JSONObject list_data = LTYApplication.work_type.optJSONObject(i);

                    addOneType(context, work_type_big, LTYApplication.work_type.optJSONObject(i).optString("intro") , "http://yoyo.example" + LTYApplication.work_type.optJSONObject(i).optString("icon"), new mInterFace.selectResult() {
                        @Override
                        public void result(final JSONObject json) {
                            // "name" carries the index of the tapped big type in LTYApplication.work_type
                            work_type_gridview.setAdapter(new GridviewWorkTypeAdapter(context, list_data, new mInterFace.selectResult() {
                                @Override
                                public void result(JSONObject select1) {
                                    // Every entry is reset to choose "-1" and choose_num "0"
                                    // first, so at most one entry is marked afterwards. Then the
                                    // entry at the index in json's "name" gets choose "1", and
                                    // choose_num is set from the grid's "choose" value. Example:
                                    // tapping the third row sends name "2"; a grid result
                                    // {"choose":"4"} then leaves entry 2 with choose "1" and
                                    // choose_num "4", and every other entry reset.
                                    try {
                                        for (int j = 0; j<LTYApplication.work_type.length(); j++){
                                            LTYApplication.work_type.optJSONObject(j).put("choose","-1");
                                            LTYApplication.work_type.optJSONObject(j).put("choose_num","0");
                                        }
                                        // Integer.valueOf throws on a non-numeric name, and
                                        // optJSONObject returns null for an index out of range.
                                        // Either way the catch prints it, after the reset loop has
                                        // already cleared every entry.
                                        LTYApplication.work_type.optJSONObject(Integer.valueOf(json.optString("name"))).put("choose","1");
                                        LTYApplication.work_type.optJSONObject(Integer.valueOf(json.optString("name"))).put("choose_num",select1.optString("choose"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }));
                        }
                    });
                }
            }catch (Exception ex){
                // An exception here stops adding rows. The rows already added still appear,
                // because the container code below runs after this catch.
                ex.printStackTrace();
            }

            try{
                ll.removeAllViews();
            }catch (Exception ex){

            }
            ll.setVisibility(View.VISIBLE);
            ll.addView(v);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * These two lists are static and every addOneType call appends to both. setselectworktype
     * clears them before building a new work-type panel, so they hold only that panel's rows.
     * Index i in view_list and index i in tv_list always refer to the same row, because both are
     * appended together.
     */
    static ArrayList<View> view_list = new ArrayList<>();
    static ArrayList<TextView> tv_list = new ArrayList<>();

    /**
     * Adds one tappable row to the layout tv, with label name and an image loaded from the image
     * URL, and records the row and its label in view_list and tv_list. On tap it reports the index
     * of each work_type entry whose "intro" equals name. It then restyles the rows: every recorded
     * row gets a white background and grey text, and this row gets the highlight background and
     * text colour.
     */
    public static void addOneType(final Context context, LinearLayout tv,
                                  final String name, String image, final mInterFace.selectResult result){

        try{
            View v = LayoutInflater.from(context).inflate(R.layout.select_work_big_item,null);
            ImageView img = (ImageView) v.findViewById(R.id.work_type_img);
            final TextView work_type_name;
            work_type_name = (TextView) v.findViewById(R.id.work_type_name);
            work_type_name.setText(name);

            // The local cache file name is built by appending getStringMD5(image) to savePathImg.
            // A new SmartMemoryCache is created for each row.
            ImageLoader.setImageView(image, img, LTYApplication.savePathImg+DataDispose.getStringMD5(image),new SmartMemoryCache());

            // finalV keeps a reference to the row because the listener's own parameter named v
            // shadows the outer v inside onClick.
            final View finalV = v;
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The search is by label. If two entries share the same "intro", the
                        // callback fires once for each. If none matches, it does not fire, but the
                        // row is still highlighted below.
                        for (int i = 0; i<LTYApplication.work_type.length(); i++){
                            if (LTYApplication.work_type.optJSONObject(i).optString("intro").equals(name)){
                                result.result(new JSONObject().put("name",""+i));
                            }
                        }

                        // Restyles every row recorded for the current panel, this one included,
                        // before this row is set apart below.
                        for (int i = 0; i<view_list.size(); i++){
                            view_list.get(i).setBackgroundColor(Color.parseColor("#ffffff"));
                            tv_list.get(i).setTextColor(Color.parseColor("#666666"));
                        }

                        // Styling the tapped row after the loop is what makes it the only
                        // highlighted row; in the reverse order the loop would undo it.
                        finalV.setBackgroundColor(Color.parseColor("#f1f5f8"));
                        work_type_name.setTextColor(Color.parseColor("#f78638"));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            // The row is added to the layout first and then to both lists. If inflation or the
            // view lookups fail earlier, the catch prints the error and the row is neither shown
            // nor recorded.
            tv.addView(v);
            view_list.add(v);
            tv_list.add(work_type_name);
        }catch (Exception e){
            e.printStackTrace();
        }



    }



}
