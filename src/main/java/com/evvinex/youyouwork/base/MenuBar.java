/*
 * Custom title bar that inflates its own layout and configures itself from XML attributes. These
 * set a background color, an optional left icon and text, a centered title, up to two right icons,
 * and an optional back action on the left area. Each optional element is hidden when its attribute
 * is absent or empty, and shown otherwise. After construction, the setter methods replace click
 * listeners and change the left text and title at runtime.
 */
package com.evvinex.youyouwork.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinex.lxb.R;
import com.evvinex.youyouwork.help.InputUtils;
import com.evvinex.youyouwork.help.StringUtil;

/**
 * 顶部条
 */
public class MenuBar extends RelativeLayout {
    private RelativeLayout menuLayout = null;// 根布局
    private LinearLayout leftLayout;// 左布局
    private ImageView leftImg;// 左边标题图片
    private TextView leftText;// 左边标题文字
    private ImageView rightImg01;// 右边功能图片，
    private ImageView rightImg02;// 右边功能图片，

    private TextView TitleText;//居中

    public MenuBar(Context context, AttributeSet attrs) {

        super(context, attrs);

        // Attaching to this view makes the inflated layout its child, so the findViewById calls
        // below search the inflated tree.
        LayoutInflater.from(context).inflate(R.layout.menu_bar, this, true);
        menuLayout = (RelativeLayout) findViewById(R.id.menu_layout);
        leftLayout = (LinearLayout) findViewById(R.id.menu_left_layout);
        leftImg = (ImageView) findViewById(R.id.menu_left_img);
        leftText = (TextView) findViewById(R.id.menu_left_text);
        TitleText = (TextView) findViewById(R.id.menu_title);
        rightImg01 = (ImageView) findViewById(R.id.menu_right_img01);
        rightImg02 = (ImageView) findViewById(R.id.menu_right_img02);

        // The raw indices 0 to 7 read below must match the positions of the attributes in the
        // MenuBar styleable array; reordering those attributes changes what each index reads.
        TypedArray array = context.obtainStyledAttributes(attrs,R.styleable.MenuBar);
        if(null != array){
            // 背景色
            menuLayout.setBackgroundColor(array.getColor(0,0xffffffff));
            // 左边图片
            int drawable_id = array.getResourceId(1,-1);
            // A resource id of -1 means the attribute was not set, so the image is hidden; both
            // right images follow the same rule. The background color set above defaults to opaque
            // white.
            if(-1 != drawable_id){
                leftImg.setVisibility(View.VISIBLE);
                leftImg.setImageResource(drawable_id);
            }else{
                leftImg.setVisibility(View.GONE);
            }

            // 左边文字及颜色
            String textStr = array.getString(2);
            if(StringUtil.isEmpty(textStr)){
                leftText.setVisibility(View.GONE);
            }else{
                leftText.setVisibility(View.VISIBLE);
                leftText.setText(textStr);
                // Text color defaults to opaque black when index 3 is not set.
                leftText.setTextColor(array.getColor(3,0xff000000));
            }

            //title
            String titleStr = array.getString(7);
            if(StringUtil.isEmpty(titleStr)){
                TitleText.setVisibility(GONE);
            }else{
                TitleText.setVisibility(VISIBLE);
                TitleText.setText(titleStr);
            }

            // 右边图片
            int drawable_id01 = array.getResourceId(4,-1);
            if(-1 != drawable_id01){
                rightImg01.setVisibility(View.VISIBLE);
                rightImg01.setImageResource(drawable_id01);
            }else{
                rightImg01.setVisibility(View.GONE);
            }
            int drawable_id02 = array.getResourceId(5,-1);
            if(-1 != drawable_id02){
                rightImg02.setVisibility(View.VISIBLE);
                rightImg02.setImageResource(drawable_id02);
            }else{
                rightImg02.setVisibility(View.GONE);
            }

            // 点击左布局是否返回
            boolean finishAct = array.getBoolean(6,false);
            // The listener casts the constructor's context to Activity, so this flag requires the
            // bar to be inflated with an Activity context. It hides the soft keyboard before
            // triggering back navigation.
            if(finishAct){
                leftLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputUtils.doCloseInputIfOpen((Activity) context);
                        ((Activity) context).onBackPressed();
                    }
                });
            }
            // Recycled only after every attribute has been read, since a recycled TypedArray must
            // not be used again.
            array.recycle();
        }
    }

    public void setOnClickLImgListener(View.OnClickListener onClickListener){
        leftImg.setOnClickListener(onClickListener);
    }
    public void setOnClickLTextListener(View.OnClickListener onClickListener){
        leftText.setOnClickListener(onClickListener);
    }
    /**
     * Replaces the back-navigation listener set from the finish attribute, if there is one.
     */
    public void setOnClickLLayoutListener(OnClickListener onClickListener){
        leftLayout.setOnClickListener(onClickListener);
    }
    public void setOnClickRImg01Listener(View.OnClickListener onClickListener){
        rightImg01.setOnClickListener(onClickListener);
    }
    public void setOnClickRImg02Listener(View.OnClickListener onClickListener){
        rightImg02.setOnClickListener(onClickListener);
    }

    /**
     * An empty value hides the left text; any other value shows it and sets the text.
     * setMenuTitleText follows the same rule for the title.
     */
    public void setMenuLeftText(String contentStr){
        if(StringUtil.isEmpty(contentStr)){
            leftText.setVisibility(View.GONE);
        }else{
            if(leftText.getVisibility() == View.GONE){
                leftText.setVisibility(View.VISIBLE);
            }
            leftText.setText(contentStr);
        }
    }
    public void setMenuTitleText(String contentStr){
        if(StringUtil.isEmpty(contentStr)){
            TitleText.setVisibility(View.GONE);
        }else{
            if(TitleText.getVisibility() == View.GONE){
                TitleText.setVisibility(View.VISIBLE);
            }
            TitleText.setText(contentStr);
        }
    }

}
