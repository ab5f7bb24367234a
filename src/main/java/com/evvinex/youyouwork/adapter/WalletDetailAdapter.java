/*
 * Lists wallet transactions held as string maps. Each row shows a type label derived from
 * "change_type", the signed amount, the log date and the remaining balance. setData swaps in a new
 * list and redraws, and a row click reports its position to the AdapterClickItem callback. Every
 * value is read with toString, so each row map needs all four keys used here.
 */
package com.evvinex.youyouwork.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.lxb.R;
import com.evvinex.youyouwork.mInterFace;

import java.util.ArrayList;
import java.util.HashMap;

public class WalletDetailAdapter extends BaseAdapter{
    private ArrayList<HashMap<String,String>> data_list = new ArrayList<>();
    private LayoutInflater infl = null;
    private mInterFace.AdapterClickItem click_item;
    private int choose_type;
    private int choose = 0;
    private Context context;
    public WalletDetailAdapter(Context context,ArrayList<HashMap<String,String>> data_list,mInterFace.AdapterClickItem click_item) {
        this.context = context;
        this.click_item = click_item;
        this.data_list = data_list;
        infl = LayoutInflater.from(context);
    }

    /**
     * Keeps the given list itself, not a copy, and redraws.
     */
    public void setData(ArrayList<HashMap<String,String>> data_list){
        this.data_list = data_list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data_list.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    class addview {
        LinearLayout wallet_detail_bg;
        TextView wallet_detail_type;
        TextView wallet_detail_amount;
        TextView wallet_detail_date;
        TextView wallet_detail_balance;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            addview holder;
            // A new row is inflated and its views cached in the tag; a recycled row reuses that
            // holder.
            if (convertView == null) {
                holder = new addview();
                convertView = infl.inflate(R.layout.adapter_detail_item,null);
                holder.wallet_detail_bg = (LinearLayout)convertView.findViewById(R.id.wallet_detail_bg);
                holder.wallet_detail_type = (TextView) convertView.findViewById(R.id.wallet_detail_type);
                holder.wallet_detail_amount = (TextView) convertView.findViewById(R.id.wallet_detail_amount);
                holder.wallet_detail_date = (TextView) convertView.findViewById(R.id.wallet_detail_date);
                holder.wallet_detail_balance = (TextView) convertView.findViewById(R.id.wallet_detail_balance);
                convertView.setTag(holder);
            }else {
                holder = (addview) convertView.getTag();
            }

            try {
                // Codes "0", "1", "2", "11" and "12" each map to a fixed label, and any other code
                // leaves the type text blank. The checks are separate ifs, but because the codes
                // differ, at most one matches.
                String type = "";
                // A missing "change_type" key makes toString throw. The inner catch then skips the
                // rest of the bind, and a recycled row keeps its earlier texts and listener.
                if (data_list.get(position).get("change_type").toString().equals("0")) {
                    type = "未知";
                }
                if (data_list.get(position).get("change_type").toString().equals("1")) {
                    type = "收入";
                }
                if (data_list.get(position).get("change_type").toString().equals("2")) {
                    type = "提现";
                }
                if (data_list.get(position).get("change_type").toString().equals("11")) {
                    type = "第三方手续费";
                }
                if (data_list.get(position).get("change_type").toString().equals("12")) {
                    type = "平台手续费";
                }
                holder.wallet_detail_type.setText(""+type);
                // The amount is shown as stored, with a fixed unit suffix; for example "-12.50"
                // becomes "-12.50元".
                holder.wallet_detail_amount.setText(data_list.get(position).get("change_money").toString()+"元");
                // Only a leading minus sign selects the alternate colour, so "-12.50" and "12.50"
                // differ in colour; the else branch resets the colour for recycled rows.
                if (data_list.get(position).get("change_money").toString().startsWith("-")) {
                    holder.wallet_detail_amount.setTextColor(Color.parseColor("#ff6565"));
                }else {
                    holder.wallet_detail_amount.setTextColor(Color.parseColor("#333333"));
                }
                holder.wallet_detail_date.setText(""+data_list.get(position).get("log_dt").toString());
                // The balance gets a fixed prefix and the same unit suffix as the amount.
                holder.wallet_detail_balance.setText("剩余："+data_list.get(position).get("money").toString()+"元");
                holder.wallet_detail_bg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The callback is wrapped so that an exception thrown inside it is printed
                        // instead of propagating out of the click handler.
                        try {
                            click_item.onclick(position,"");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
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
