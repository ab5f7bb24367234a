/*
 * Shows a grid of salary option buttons and keeps one of them highlighted. The constructor picks
 * the first selection by matching the choose text against the list. A tap moves the highlight to
 * that button, redraws the grid and sends the selected text to the selectResult callback as JSON
 * under "salary".
 */
package com.evvinex.youyouwork.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.evvinex.lxb.R;
import com.evvinex.youyouwork.help.DeviceInfoHelp;
import com.evvinex.youyouwork.mInterFace;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * @Description: 默认的gridview  数据由上一个页面传输
 */

public class GridviewPriceAdapter extends BaseAdapter {

    private ArrayList<String> list_data = new ArrayList<>();
    private LayoutInflater infl = null;
    private Context context;
    private mInterFace.selectResult result;
    /**
     * Index of the highlighted button; -1 means none is highlighted.
     */
    private int posistion = -1;

    /**
     * If choose matches no entry, posistion stays -1 and nothing starts highlighted. If it matches
     * more than once, the loop keeps the last match.
     */
    public GridviewPriceAdapter(Context context, ArrayList<String> list_data, String choose, mInterFace.selectResult result) {
        this.context = context;
        this.list_data = list_data;
        this.result = result;
        infl = LayoutInflater.from(context);
        for (int i = 0; i < list_data.size(); i++) {
            if (list_data.get(i).equals(choose)) {
                posistion = i;
            }
        }
    }

    @Override
    public int getCount() {
        return list_data.size();
    }

    /**
     * Returns the position, not the salary text.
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
            if (convertView == null) {
                mholder = new addview();
                convertView = infl.inflate(R.layout.select_gridview_item, null);
                mholder.btn = (Button) convertView.findViewById(R.id.grid_btn);
                convertView.setTag(mholder);
            } else {
                mholder = (addview) convertView.getTag();

            }
            try {

                // Every bind first applies the normal style, so a recycled button loses an old
                // highlight before the pressed style is applied to the selected position only.
                mholder.btn.setBackgroundResource(R.drawable.select_salary_btn_normal);
                mholder.btn.setTextColor(Color.parseColor("#666666"));
                if (position == posistion) {
                    mholder.btn.setBackgroundResource(R.drawable.select_salary_btn_press);
                    mholder.btn.setTextColor(Color.parseColor("#FFFFFF"));
                }

                mholder.btn.setText(list_data.get(position));

                // Vertical padding of 8 dp, converted to pixels for this device on each bind.
                mholder.btn.setPadding(0, DeviceInfoHelp.dip2px(context, 8), 0, DeviceInfoHelp.dip2px(context, 8));

                mholder.btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The highlight is updated before notifyDataSetChanged, so the redraw
                        // shows the new selection before the callback runs.
                        posistion = position;
                        notifyDataSetChanged();
                        try {
                            // JSONObject.put declares a checked JSONException, which the
                            // surrounding catch logs.
                            result.result(new JSONObject().put("salary", list_data.get(position)));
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


    class addview {
        Button btn;
    }

}
