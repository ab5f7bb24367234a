/*
 * Builds a popup holding one text message and shows it under the anchor as soon as it is
 * constructed. A tap anywhere on its content root reports back through the callback.
 */
package com.evvinex.yoyolib.lib.windowpopup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvinex.lxb.R;
import com.evvinex.yoyolib.minterface.mInterFace;

public class ITWinPopupText extends PopupWindow {
    private String dataList = "";
    private Context mContext;
    private LinearLayout main_view;
    private mInterFace.ViewOnClick onClick;
    private  TextView tv;

    public ITWinPopupText(Context mContext, View anchor, String dataList, mInterFace.ViewOnClick onClick) {
        super(mContext);
        this.mContext = mContext;
        this.onClick = onClick;
        this.dataList = "";
        this.dataList = dataList;
        initView(anchor);
    }

    /**
     * Shows the popup again under another view with the same offsets used at construction: 20 px
     * right and 20 px up. The layout is not rebuilt.
     */
    public void showPopupWindow(View view) {
        showAsDropDown(view, 20, -20);
    }

    private void initView(View anchor) {
        //加载布局
        final View popupView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_text, null);
        // -2 is WRAP_CONTENT, so the root sizes itself to the message text.
        popupView.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
        main_view = popupView.findViewById(R.id.main_view);
        main_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Index 0 and an empty string are sent whatever the message is, so the receiver
               // cannot tell from the arguments alone which message was tapped.
               onClick.onclick(0,"");
            }
        });
        tv = popupView.findViewById(R.id.tv);
        // Concatenating with "" turns a null message into the text "null" instead of failing.
        tv.setText(""+dataList);
        setContentView(popupView);
        setWidth(-2);
        setHeight(-2);
        setBackgroundDrawable(new BitmapDrawable());
        // Touches outside the popup do not dismiss it, unlike in the menu popup.
        setOutsideTouchable(false);
        //默认条目显示在按钮下方
        showAsDropDown(anchor, 20, -20);
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels, rounding to the nearest pixel. At density 2.0, 16 dp gives 32.5,
        // which truncates to 32.
        return (int) (dpValue * scale + 0.5f);
    }


}
