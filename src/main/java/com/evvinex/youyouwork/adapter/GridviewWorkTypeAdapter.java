/*
 * Shows, as a grid of buttons, the work types listed in the "childs" array of the JSONObject it is
 * given, and keeps one of them highlighted. The constructor reads the highlighted index from
 * "choose_ID" and the button labels from each child's "intro". A tap moves the highlight, redraws
 * the grid and sends the tapped position, as a string under "choose", to the selectResult
 * callback.
 */
package com.evvinex.youyouwork.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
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

public class GridviewWorkTypeAdapter extends BaseAdapter {

    private ArrayList<String> list_data = new ArrayList<>();
    private LayoutInflater infl = null;
    private Context context;
    private mInterFace.selectResult result;
    /**
     * Index of the highlighted button, set from choose_ID in the constructor.
     */
    private int posistion = -1;

    public GridviewWorkTypeAdapter(Context context, JSONObject list_data, mInterFace.selectResult result) {
        this.context = context;
        this.result = result;
        infl = LayoutInflater.from(context);
        // choose_ID is read as a row position; when it is absent, "0" highlights the first button.
        // Text that is not numeric makes Integer.valueOf throw from the constructor, which has no
        // try block.
        posistion = Integer.valueOf(list_data.optString("choose_ID", "0"));
        // The "childs" array must be present, or optJSONArray returns null and the loop throws. A
        // child without "intro" gives an empty label.
        for (int i = 0; i < list_data.optJSONArray("childs").length(); i++) {
            this.list_data.add(list_data.optJSONArray("childs").optJSONObject(i).optString("intro"));
        }
    }

    @Override
    public int getCount() {
        return list_data.size();
    }

    /**
     * Returns the position, not the label.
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
                // Text size is set in dip on each bind, so it holds for recycled buttons as well.
                mholder.btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                mholder.btn.setBackgroundResource(R.drawable.select_salary_btn_normal);
                mholder.btn.setTextColor(Color.parseColor("#666666"));
                // The normal style set on the lines above is only replaced for the highlighted
                // position; a recycled button never keeps a stale highlight.
                if (position == posistion) {
                    mholder.btn.setBackgroundResource(R.drawable.select_salary_btn_press);
                    mholder.btn.setTextColor(Color.parseColor("#FFFFFF"));
                }

                mholder.btn.setText(list_data.get(position));

                // Vertical padding of 8 dp, converted to pixels on each bind.
                mholder.btn.setPadding(0, DeviceInfoHelp.dip2px(context, 8), 0, DeviceInfoHelp.dip2px(context, 8));

                mholder.btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        posistion = position;
                        notifyDataSetChanged();
                        try {
                            // Unlike the salary grid, this sends the position as a string, e.g.
                            // tapping the third button sends "2", so the receiver maps it back to
                            // the child itself.
                            result.result(new JSONObject().put("choose", position + ""));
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
