/*
 * Shows, in a ListView, the work types from LTYApplication.workType whose parent id equals
 * choose_type, and lets the user toggle up to maxChoose of them. The constructor filters the
 * shared list into data once. getView draws each row from data and from the row positions held in
 * choose. Each row's click handler edits choose, redraws the list, rebuilds chooseId and then
 * reports to the ClickWorkTypeItem callback. Selection is kept by row position, so it only holds
 * while data keeps its order.
 */
package com.evvinex.youyouwork.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.datamodle.WorkTypeContent;
import com.evvinex.youyouwork.mInterFace;

import java.util.ArrayList;

/**
 * @Description: ListView 快速发布选择工种
 */

public class FastChooseAdapter extends BaseAdapter {

    private LayoutInflater infl = null;
    private Context context;
    // 选中的位置
    ArrayList<Integer> choose = new ArrayList<>();
    // 选择的id
    ArrayList<String> chooseId = new ArrayList<>();
    // 数据存储
    ArrayList<WorkTypeContent> data = new ArrayList<>();
    // 最大选择
    private int maxChoose = 5;
    /**
     * Parent id used by the constructor to pick rows from LTYApplication.workType; it is not read
     * again after that.
     */
    private String choose_type;
    private mInterFace.ClickWorkTypeItem click_item;

    /**
     * LTYApplication.workType must already be filled before this runs, because rows are copied
     * from it only here. An entry whose getParentId() returns null throws, because equals is
     * called on it.
     */
    public FastChooseAdapter(Context context, String choose_type, int maxChoose, mInterFace.ClickWorkTypeItem click_item) {
        this.context = context;
        this.click_item = click_item;
        this.choose_type = choose_type;
        this.maxChoose = maxChoose;
        infl = LayoutInflater.from(context);
        for (WorkTypeContent workTypeContent : LTYApplication.workType) {
            if (workTypeContent.getParentId().equals(choose_type)) {
                data.add(workTypeContent);
            }
        }
    }

    @Override
    public int getCount() {
        return data.size() ;
    }

    /**
     * Returns the position itself, not the WorkTypeContent; row data is read from data by index.
     */
    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        addview mholder;

        try {
            // Standard holder reuse: a recycled row keeps its holder in the view tag, so
            // findViewById runs only once per inflated row.
            if (convertView == null) {
                mholder = new addview();
                convertView = infl.inflate(R.layout.choose_fast_work_item, null);

                mholder.work_contnet_bg = (LinearLayout) convertView.findViewById(R.id.work_contnet_bg);
                mholder.work_contnet_dot = (ImageView) convertView.findViewById(R.id.work_contnet_dot);
                mholder.work_contnet_name = (TextView) convertView.findViewById(R.id.work_contnet_name);
                convertView.setTag(mholder);
            } else {
                mholder = (addview) convertView.getTag();

            }
            try {
                mholder.work_contnet_name.setText(""+data.get(position).getType());
                // Linear scan of choose; it decides whether this position is drawn with the
                // highlight colour and a visible dot.
                boolean isChoose = false;
                // 获取当前position在列表中的情况
                for (int value : choose
                ) {
                    if (value == position) {
                        isChoose = true;
                    }
                }
                // 进行判断文字和背景颜色和图片
                try {
                    if (isChoose) {
                        // Both branches set the same white background; only the dot visibility and
                        // the text colour differ.
                        mholder.work_contnet_bg.setBackgroundColor(Color.parseColor("#FFFFFF"));
                        mholder.work_contnet_dot.setVisibility(View.VISIBLE);
                        mholder.work_contnet_name.setTextColor(Color.parseColor("#37a2f2"));
                    } else {
                        mholder.work_contnet_bg.setBackgroundColor(Color.parseColor("#FFFFFF"));
                        mholder.work_contnet_dot.setVisibility(View.INVISIBLE);
                        mholder.work_contnet_name.setTextColor(Color.parseColor("#333333"));
                    }

                    // The listener is set again on every bind, so a recycled row's handler always
                    // acts on the position it now shows.
                    mholder.work_contnet_bg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            boolean isExist = false;
                            for (int value : choose
                            ) {
                                if (value == position) {
                                    isExist = true;
                                }
                            }
                            // Deselect: choose is rebuilt without this position. It never holds
                            // duplicates, because positions are only added when absent.
                            if (isExist) {
                                ArrayList<Integer> m_data = choose;
                                choose = new ArrayList<>();
                                for (int data : m_data
                                ) {
                                    if (data != position) {
                                        choose.add(data);
                                    }
                                }
                            } else {
                                // When maxChoose rows are already selected, a tap on an unselected
                                // row changes nothing, but the callback below still fires with the
                                // current selection.
                                if (choose.size() < maxChoose) {
                                    choose.add(position);
                                }
                            }
                            notifyDataSetChanged();
                            // 将数据传出去
                            int id = Integer.valueOf(""+data.get(position).getTypeId());
                            // Rebuilt from scratch in selection order, e.g. choose [2, 0] gives
                            // the type ids of rows 2 and then 0.
                            chooseId= new ArrayList<>();
                            for(int i=0;choose.size()>i;i++){
                                chooseId.add(data.get(choose.get(i)).getTypeId());
                            }
                            // Label rule: two or more selected gives a fixed multi-select label,
                            // exactly one gives that row's type text, and none sends id -1 with a
                            // prompt label.
                            if(choose.size()>1){
                                click_item.onclick(id, chooseId,"多选");
                            }else if(choose.size()==1){
                                click_item.onclick(id, chooseId,data.get(choose.get(0)).getType());
                            }else{
                                click_item.onclick(-1, chooseId,"请选择");
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        return convertView;
    }


    /**
     * View holder stored in the row's tag.
     */
    class addview {
        LinearLayout work_contnet_bg;
        ImageView work_contnet_dot;
        TextView work_contnet_name;
    }

}
