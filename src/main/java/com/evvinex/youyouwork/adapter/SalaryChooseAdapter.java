/*
 * Lists a fixed set of range options taken from one of two application-wide lists, and tracks a
 * single chosen id. The constructor picks the list by rangType. getView binds each row's intro
 * text and marks the row whose id equals chooseId. A row click moves chooseId to that row, redraws
 * every row, then reports the choice through the ClickWorkTypeItem callback. chooseId is the only
 * state that getView and the click handlers share.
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
import com.evvinex.youyouwork.datamodle.WorkRangData;
import com.evvinex.youyouwork.mInterFace;

import java.util.ArrayList;

public class SalaryChooseAdapter extends BaseAdapter {
    /**
     * Starts empty, so a rangType other than 0 or 1 leaves the adapter with zero rows.
     */
    private ArrayList<WorkRangData> data = new ArrayList<WorkRangData>();
    String chooseId = "";
    private LayoutInflater infl = null;
    private mInterFace.ClickWorkTypeItem click_item;
    private Context context;

    public SalaryChooseAdapter(Context context,String chooseId,int rangType, mInterFace.ClickWorkTypeItem click_item) {
        this.context = context;
        this.click_item = click_item;
        infl = LayoutInflater.from(context);
        this.chooseId = chooseId;
        switch (rangType){
            case 0:
                // Holds a reference to the application list, not a copy, so changes made to that
                // list appear here after the next redraw.
                this.data = LTYApplication.workSalaryRang;
                break;
            case 1:
                this.data = LTYApplication.workDistanceRang;
                break;
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int arg0) {
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    /**
     * Row view holder, kept as the row's tag so that recycled rows skip the findViewById lookups.
     */
    class addview {
        LinearLayout work_contnet_bg;
        ImageView work_contnet_dot;
        TextView work_contnet_name;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            addview holder;
            // A null convertView means no recycled row is available, so one is inflated and its
            // holder built; otherwise the holder saved in the tag is reused.
            if (convertView == null) {
                holder = new addview();
                convertView = infl.inflate(R.layout.choose_fast_work_item,null);
                holder.work_contnet_bg = (LinearLayout)convertView.findViewById(R.id.work_contnet_bg);
                holder.work_contnet_dot = (ImageView)convertView.findViewById(R.id.work_contnet_dot);
                holder.work_contnet_name = (TextView)convertView.findViewById(R.id.work_contnet_name);
                convertView.setTag(holder);
            }else {
                holder = (addview) convertView.getTag();
            }

            try {
                // Concatenating with an empty string turns a null intro into the text "null"
                // rather than throwing.
                holder.work_contnet_name.setText(""+data.get(position).getIntro());
                // Rows are matched by id, so every row whose id equals chooseId is marked; with
                // duplicate ids, several rows show the dot.
                if (chooseId.equals(data.get(position).getId())){
                    holder.work_contnet_bg.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    holder.work_contnet_dot.setVisibility(View.VISIBLE);
                    holder.work_contnet_name.setTextColor(Color.parseColor("#37a2f2"));
                }else {
                    holder.work_contnet_bg.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    holder.work_contnet_dot.setVisibility(View.INVISIBLE);
                    holder.work_contnet_name.setTextColor(Color.parseColor("#333333"));
                }
                holder.work_contnet_bg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The selection is updated before notifyDataSetChanged so the redraw moves
                        // the dot to this row. The callback then gets -1 as position, a
                        // one-element list holding the new id, and the row's intro.
                        chooseId = data.get(position).getId();
                        notifyDataSetChanged();
                        ArrayList<String> list = new ArrayList<String>();
                        list.add(chooseId);
                        click_item.onclick(-1,list,data.get(position).getIntro());
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
