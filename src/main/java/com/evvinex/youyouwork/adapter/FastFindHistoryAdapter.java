/*
 * Lists the user's earlier quick-publish records, one row per FastFindHistory, showing add time,
 * work types and pay. The activity hands in the list, and setListData can swap it later. A tap on
 * a row reports only its position to the AdapterClickItem callback, so the caller looks the record
 * up in its own list.
 */
package com.evvinex.youyouwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.lxb.R;
import com.evvinex.youyouwork.datamodle.FastFindHistory;
import com.evvinex.youyouwork.help.DataHelp;
import com.evvinex.youyouwork.mInterFace;

import java.util.ArrayList;

/**
 * @Description: ListView 快速发布搜索记录
 */

public class FastFindHistoryAdapter extends BaseAdapter {

    private LayoutInflater infl = null;
    private Context context;
    /**
     * Holds the caller's list reference directly, so changes the caller makes show up after
     * notifyDataSetChanged.
     */
    private ArrayList<FastFindHistory> list_data = new ArrayList<>();
    private mInterFace.AdapterClickItem itemClick;

    public FastFindHistoryAdapter(Context context, ArrayList<FastFindHistory> list_data, mInterFace.AdapterClickItem itemClick) {
        this.context = context;
        this.list_data = list_data;
        this.itemClick = itemClick;
        infl = LayoutInflater.from(context);

    }

    /**
     * Replaces the reference and redraws immediately.
     */
    public void setListData(ArrayList<FastFindHistory> list_data) {
        this.list_data = list_data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list_data.size();
    }

    /**
     * Returns the position, not the FastFindHistory record.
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
            // Reuses the holder kept in the tag of a recycled row.
            if (convertView == null) {
                mholder = new addview();
                convertView = infl.inflate(R.layout.adapter_fast_history_item, null);
                mholder.find_history_bg = (LinearLayout) convertView.findViewById(R.id.find_history_bg);
                mholder.find_date = (TextView) convertView.findViewById(R.id.find_date);
                mholder.find_hope_work = (TextView) convertView.findViewById(R.id.find_hope_work);
                mholder.find_hope_pay = (TextView) convertView.findViewById(R.id.find_hope_pay);
                convertView.setTag(mholder);
            } else {
                mholder = (addview) convertView.getTag();
            }
            try {
                mholder.find_date.setText("发布于" + list_data.get(position).add_time);

                String workTypeString = "";
                ArrayList<String> m_list = new ArrayList<>();
                // The list built on the line above is dropped straight away; work_type of the
                // record is what gets read.
                m_list = list_data.get(position).work_type;
                // 进行获取数据
                for (int i = 0; i < m_list.size(); i++) {
                    if (i == m_list.size() - 1) {
                        workTypeString = workTypeString + DataHelp.queryWorkType(m_list.get(i));
                    } else {
                        workTypeString = workTypeString + DataHelp.queryWorkType(m_list.get(i)) + "、";
                    }
                }
                mholder.find_hope_work.setText(workTypeString);

                // The pay value goes through DataHelp.queryWorkPay, and the unit "元" is appended.
                mholder.find_hope_pay.setText(DataHelp.queryWorkPay(list_data.get(position).pay) + "元");

                // 监听条目事件
                mholder.find_history_bg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        itemClick.onclick(position, "");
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


    class addview {
        LinearLayout find_history_bg;
        TextView find_date;
        TextView find_hope_work;
        TextView find_hope_pay;
    }

}
