/*
 * Builds a drop-down menu popup with one icon-and-label row for each map in the given list, and
 * shows it under the anchor during construction. initView walks the list in order. For each entry,
 * addOneMenu appends a row to the shared container, followed by a thin white divider. The row's
 * click listener reports its position and label through the callback. showPopupWindow can show the
 * same popup again under another view.
 */
package com.evvinex.yoyolib.lib.windowpopup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvinex.lxb.R;
import com.evvinex.yoyolib.minterface.mInterFace;

import java.util.ArrayList;
import java.util.HashMap;

public class ITWindowPopupToChooseBar extends PopupWindow {
    private ArrayList<HashMap<String, String>> dataList = new ArrayList<>();
    private Context mContext;
    private LinearLayout main_view;
    private mInterFace.ViewOnClick onClick;

    public ITWindowPopupToChooseBar(Context mContext, View anchor, ArrayList<HashMap<String, String>> dataList, mInterFace.ViewOnClick onClick) {
        super(mContext);
        this.mContext = mContext;
        this.onClick = onClick;
        this.dataList = new ArrayList<>();
        this.dataList = dataList;
        initView(anchor);
    }

    public void showPopupWindow(View view) {
        showAsDropDown(view, 20, -20);
    }

    private void initView(View anchor) {
        //加载布局
        final View popupView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_bar, null);
        popupView.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
        main_view = popupView.findViewById(R.id.main_view);
        //循环添加item
        for (int i = 0; i < dataList.size(); i++) {
            // Each map needs "img" holding a drawable resource id as a decimal string, and "text"
            // for the label. A missing or non-numeric "img" makes Integer.valueOf throw
            // NumberFormatException and aborts construction. An empty list gives a popup with no
            // rows.
            addOneMenu(Integer.valueOf(dataList.get(i).get("img")), dataList.get(i).get("text"), i);
        }
        setContentView(popupView);
        setWidth(-2);
        setHeight(-2);
        setBackgroundDrawable(new BitmapDrawable());
        // Unlike the text popup, this menu allows outside touches.
        setOutsideTouchable(true);
        //默认条目显示在按钮下方
        showAsDropDown(anchor, 20, -20);
    }

    /**
     * end is the row's zero-based position in dataList. It serves both as the callback index and
     * as the test for whether a divider follows.
     */
    private void addOneMenu(int imgPath, String content, int end) {
        LinearLayout ll = new LinearLayout(mContext);
        LinearLayout.LayoutParams memberSquareParms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are given in dp so that spacing scales with screen density. For example, 16 dp
        // on the left becomes 48 px at density 3.0.
        memberSquareParms.setMargins(dip2px(mContext, 16), dip2px(mContext, 6), dip2px(mContext, 24), dip2px(mContext, 6));
        ll.setLayoutParams(memberSquareParms);
        ll.setGravity(Gravity.CENTER);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ImageView mypic_iv = new ImageView(mContext);
        mypic_iv.setLayoutParams(new ViewGroup.LayoutParams(dip2px(mContext, 16), dip2px(mContext, 16)));
        mypic_iv.setBackgroundResource(imgPath);
        TextView text_tv = new TextView(mContext);
        text_tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        text_tv.setPadding(dip2px(mContext, 12), dip2px(mContext, 5), dip2px(mContext, 5), dip2px(mContext, 5));
        text_tv.setTextColor(Color.parseColor("#ffffff"));
        text_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        text_tv.setText(content);
        ll.addView(mypic_iv);
        ll.addView(text_tv);
        View v = new View(mContext);
        // The divider is 2 raw pixels tall, not 2 dp, so it looks thinner on denser screens. It
        // stretches to the full width of the container.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
        v.setLayoutParams(layoutParams);
        v.setBackgroundColor(Color.parseColor("#ffffff"));
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures end and content, so each row reports its own values.
                // Tapping the third row sends (2, that row's text).
                onClick.onclick(end, content);
            }
        });
        main_view.addView(ll);
        // divider between items, not after the last one
        if (end != dataList.size() - 1) {
            // With three items, dividers are added only after rows 0 and 1.
            main_view.addView(v);
        }
    }

    public static int dip2px(Context context, float dpValue) {
        // Rounds the same way as the text popup: 6 dp at density 1.5 is 9.5, which truncates to 9
        // px.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


}
