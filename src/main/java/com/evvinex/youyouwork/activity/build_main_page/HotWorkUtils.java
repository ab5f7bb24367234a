/*
 * Renders a list of hot-job entries as stacked rows inside a caller-supplied LinearLayout, without
 * an adapter. initView clears the container, stores the list and click callback, then builds one
 * row per model in list order through getHotClickView. Each row fills its text fields, with area
 * and work-type names looked up through YoyoDictDispose, and adds one tag per benefit through
 * addAttributeBtn. The check button reports the row's list index to the stored callback. Calling
 * initView again replaces every row.
 */
package com.evvinex.youyouwork.activity.build_main_page;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.lxb.R;
import com.evvinex.youyouwork.dict.YoyoDictDispose;
import com.evvinex.youyouwork.help.DeviceInfoHelp;
import com.evvinex.youyouwork.mInterFace;

import java.util.ArrayList;

import org.json.JSONArray;

public class HotWorkUtils {
    /**
     * Replaced by each initView call; the list is kept by reference, not copied.
     */
    ArrayList<HotWorkModel> dataList = new ArrayList<>();

    private Activity activity;
    private LayoutInflater infl = null;
    private mInterFace.AdapterClickItem click_item;
    private LinearLayout linearLayout;

    public HotWorkUtils(Activity activity, LinearLayout linearLayout) {
        this.activity = activity;
        this.linearLayout = linearLayout;
        infl = LayoutInflater.from(activity);
    }

    public void initView(ArrayList<HotWorkModel> dataList, mInterFace.AdapterClickItem click_item) {
        // Clearing first keeps a repeated initView from appending a second set of rows after the
        // old ones.
        linearLayout.removeAllViews();
        this.click_item = click_item;
        this.dataList = dataList;
        for (int i = 0; i < this.dataList.size(); i++) {
            // The index i becomes the position the check button later passes to the callback, so
            // it matches the index in dataList.
            View v = getHotClickView(this.dataList.get(i), i);
            linearLayout.addView(v);
        }

    }


    public View getHotClickView(HotWorkModel hotWorkModel, int position) {

        // Inflating with a null parent means the root's layout_* attributes are not applied;
        // addView then gives the row default LinearLayout params.
        View v = infl.inflate(R.layout.item_hot_work, null);
        final LinearLayout benefits_ll = (LinearLayout) v.findViewById(R.id.benefits_linear_lay);
        Button btn_check = (Button) v.findViewById(R.id.btn_check);
        TextView title = (TextView) v.findViewById(R.id.title);
        TextView contract_count = (TextView) v.findViewById(R.id.contract_count);
        TextView city_name = (TextView) v.findViewById(R.id.city_name);
        TextView salary_rang = (TextView) v.findViewById(R.id.salary_rang);
        TextView work_type = (TextView) v.findViewById(R.id.work_type);
        TextView company_name = (TextView) v.findViewById(R.id.company_name);
        // If filling a field throws, the fields set so far stay, and the partly filled row is
        // still returned and added.
        try {
            title.setText(hotWorkModel.title);
            contract_count.setText(hotWorkModel.contact_count + "次联系");
            // The numeric area_id is joined with "" to turn it into the string key the dictionary
            // lookup takes.
            String city_name_str = YoyoDictDispose.getAreaName(hotWorkModel.area_id + "");
            city_name.setText(city_name_str);

            // A negotiable salary shows a fixed label instead of a range. Otherwise, for example,
            // salary_start 3000 and salary_end 5000 give "3000-5000元".
            if (hotWorkModel.isSalary_negotiable()) {
                salary_rang.setText("面议");
            } else {
                String salary_rang_str = hotWorkModel.salary_start + "-" + hotWorkModel.salary_end + "元";
                salary_rang.setText(salary_rang_str);
            }
            String work_type_str = YoyoDictDispose.getWorktypeName(hotWorkModel.work_type + "");
            work_type.setText(work_type_str);
            company_name.setText(hotWorkModel.company_name);

            benefits_ll.removeAllViews();

            try {
                // The strip starts hidden and is shown only once a benefit is added, so an empty
                // array like "[]" leaves it GONE.
                benefits_ll.setVisibility(View.GONE);
                // The listener is set before the JSON parse, so the button still works when
                // benefits is not valid JSON and the parse throws into the inner catch.
                btn_check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        click_item.onclick(position, "");
                    }
                });
                JSONArray benefits_json = new JSONArray(hotWorkModel.benefits);
                for (int i = 0; i < benefits_json.length(); i++) {
                    // Each array entry is read with optString and turned into a display name
                    // before becoming a tag.
                    String name = YoyoDictDispose.getAttributeName(activity, benefits_json.optString(i));
                    benefits_ll.setVisibility(View.VISIBLE);
                    benefits_ll.addView(addAttributeBtn(name));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Builds one benefit tag: a leading space, orange 10dip text on the orange square background,
     * 6dip horizontal and 4dip vertical padding, and a 6dip gap after the tag.
     */
    private TextView addAttributeBtn(String text) {
        TextView textView = new TextView(activity);
        textView.setText(" " + text);
        textView.setTextColor(Color.parseColor("#f37e37"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        textView.setBackground(activity.getResources().getDrawable(R.drawable.btn_orange_square));
        textView.setPadding(DeviceInfoHelp.dip2px(activity, 6), DeviceInfoHelp.dip2px(activity, 4), DeviceInfoHelp.dip2px(activity, 6), DeviceInfoHelp.dip2px(activity, 4));
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams1.setMargins(0, 0, DeviceInfoHelp.dip2px(activity, 6), 0);
        textView.setLayoutParams(layoutParams1);
        return textView;
    }
}
