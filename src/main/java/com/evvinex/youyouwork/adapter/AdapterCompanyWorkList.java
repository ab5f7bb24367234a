/*
 * Renders a RecyclerView list of CompanyWork job entries, each row showing title, pay, area, work
 * types, attribute tags and the distance from a reference coordinate. The constructor keeps the
 * caller's list and the reference LatLng. setMyLatLng replaces the coordinate and rebinds every
 * row, because distance text is only computed during binding. onBindViewHolder fills the injected
 * views of MyViewHolder and builds one tag view per attribute through addAttributeBtn. When a
 * click listener is set, it also forwards row taps to that listener with the position and item.
 */
package com.evvinex.youyouwork.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvinex.lxb.R;
import com.evvinex.youyouwork.base.OnListener;
import com.evvinex.youyouwork.dict.YoyoDictDispose;
import com.evvinex.youyouwork.help.DataHelp;
import com.evvinex.youyouwork.help.DeviceInfoHelp;
import com.evvinex.youyouwork.help.StringUtil;
import com.evvinex.youyouwork.javabean.CompanyWork;
import com.amap.api.maps.model.LatLng;

import java.util.List;

import org.json.JSONArray;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AdapterCompanyWorkList extends RecyclerView.Adapter<AdapterCompanyWorkList.MyViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    private LatLng myLatLng;
    /**
     * Holds the caller's list by reference, so getItemCount and binding always read its current
     * contents; changes made by the owner appear only after a notify call.
     */
    private List<CompanyWork> list;

    private OnListener.OnClickItemListener<CompanyWork> onClickItemListener;

    /**
     * Rebinds all rows because distance text is produced in onBindViewHolder; without the notify,
     * visible rows would keep distances from the old coordinate.
     */
    public void setMyLatLng(LatLng myLatLng) {
        this.myLatLng = myLatLng;
        notifyDataSetChanged();
    }

    /**
     * Set this before rows are bound: onBindViewHolder attaches the row click handler only when
     * the listener is non-null at bind time.
     */
    public void setOnClickItemListener(OnListener.OnClickItemListener<CompanyWork> onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    public AdapterCompanyWorkList(Context context, LatLng myLatLng, List<CompanyWork> list) {
        this.context = context;
        this.list = list;
        this.myLatLng = myLatLng;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(inflater.inflate(R.layout.adapter_company_work_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Both data and position are captured by the click closure below, so a tap reports the
        // item and index as they were when this row was bound.
        final CompanyWork data = list.get(position);

        if (null != onClickItemListener) {
            holder.company_info_Item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickItemListener.clickItem(position, data);
                }
            });
        }

        // Fallback kept when the distance can't be computed, for example when myLatLng is null or
        // DataHelp throws; the catch leaves this text in place. Both points are passed longitude
        // first, then latitude.
        String distance = "距离未知";

        try {
            distance = DataHelp.getDistanceToString(data.getWork_lng(), data.getWork_lat(), myLatLng.longitude, myLatLng.latitude);
        } catch (Exception e) {
        }

        holder.job_distance_tv.setText(distance);
        // Each numeric work-type code is looked up in the dictionary and joined with three spaces,
        // e.g. codes [1, 3] give name(1) + "   " + name(3) + "   ", trailing spaces included. A
        // null array clears the text so a recycled row doesn't keep the previous item's types.
        JSONArray work_type = data.getWork_type();
        if (work_type != null) {
            String s = "";
            for (int i = 0; i < work_type.length(); i++) {
                s += YoyoDictDispose.getWorktypeName(String.valueOf(work_type.optInt(i))) + "   ";
            }

            holder.job_worktype_tv.setText(s);
        } else {
            holder.job_worktype_tv.setText("");
        }
        // Recycled holders still contain tag views from the previous item, so they are removed
        // before this item's tags are added.
        holder.attribute_linear_lay.removeAllViews();
        JSONArray attribute_list = data.getAttribute_list();
        if (attribute_list != null) {
            for (int i = 0; i < attribute_list.length(); i++) {
                holder.attribute_linear_lay.addView(addAttributeBtn(YoyoDictDispose.getAttributeName(context, String.valueOf(attribute_list.optInt(i)))));
            }
        }

        holder.job_title_tv.setText(StringUtil.isNotEmpty(data.getTitle()) ? data.getTitle() : "");
        // An empty pay falls back to a zero-amount label, while an empty title simply shows
        // nothing.
        holder.job_pay_tv.setText(StringUtil.isNotEmpty(data.getPay()) ? data.getPay() : "0元");
        if (StringUtil.isNotEmpty(data.getArea())) {
            holder.job_address_tv.setText(YoyoDictDispose.getAreaName(data.getArea()));
        } else {
            holder.job_address_tv.setText("地区未知");
        }

        // Only the last row hides its divider. INVISIBLE keeps the divider's space so all rows
        // keep equal height, and the else branch restores visibility on recycled holders.
        if (position == list.size() - 1) {
            holder.bottomLine.setVisibility(View.INVISIBLE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * 通过添加按钮方式添加员工属性
     *
     * @param name
     * @return TextView
     */
    private TextView addAttributeBtn(String name) {
        // Builds a plain TextView styled as a tag: 10dp text, 6dp horizontal and 4dp vertical
        // padding, and a 6dp right margin that spaces consecutive tags in attribute_linear_lay. A
        // leading space is put before the name.
        TextView btn = new TextView(context);
        btn.setText(" " + name);
        btn.setTextColor(Color.parseColor("#39a2f5"));
        btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        btn.setBackgroundColor(Color.parseColor("#e4eef7"));
        btn.setPadding(DeviceInfoHelp.dip2px(context, 6), DeviceInfoHelp.dip2px(context, 4), DeviceInfoHelp.dip2px(context, 6), DeviceInfoHelp.dip2px(context, 4));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, DeviceInfoHelp.dip2px(context, 6), 0);
        btn.setLayoutParams(layoutParams);
        return btn;
    }

    /**
     * Fields are bound by x.view().inject in the constructor, which must run before
     * onBindViewHolder reads any of them.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.job_title_tv)
        private TextView job_title_tv;

        @ViewInject(R.id.job_distance_tv)
        private TextView job_distance_tv;

        @ViewInject(R.id.job_worktype_tv)
        private TextView job_worktype_tv;

        @ViewInject(R.id.job_pay_tv)
        private TextView job_pay_tv;

        @ViewInject(R.id.job_address_tv)
        private TextView job_address_tv;

        @ViewInject(R.id.attribute_linear_lay)
        private LinearLayout attribute_linear_lay;

        @ViewInject(R.id.company_info_Item_layout)
        private LinearLayout company_info_Item_layout;

        @ViewInject(R.id.company_info_item_bottom_line)
        private View bottomLine;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }
}
