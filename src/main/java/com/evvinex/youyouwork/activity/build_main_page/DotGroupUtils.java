/*
 * Draws a row of indicator dots as ImageViews in a LinearLayout and highlights one of them.
 * initSet rebuilds the row with every dot in the normal image and size. setChoose resets all dots
 * to that state before giving the chosen one the highlighted image and size. Sizes and spacing are
 * read each time dots are laid out, so setImgWidthHeight and setPadding take effect at the next
 * initSet or setChoose.
 */
package com.evvinex.youyouwork.activity.build_main_page;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvinex.yoyolib.lib.help.DataDispose;

import java.util.ArrayList;

public class DotGroupUtils {
    private Activity activity;
    private LinearLayout linear;
    private int Img_Resource_1 = 0;
    private int Img_Resource_2 = 0;
    private ArrayList<ImageView> imgList = new ArrayList<>();
    /**
     * These values are placeholders; the constructor replaces all four sizes with 15dp converted
     * to pixels.
     */
    private int Width1 = 15;
    private int Height1 = 15;
    private int Width2 = 15;
    private int Height2 = 15;
    private int padding = 0;

    public DotGroupUtils(Activity activity, int img1, int img2) {
        this.activity = activity;
        Img_Resource_1 = img1;
        Img_Resource_2 = img2;
        Width1 = DataDispose.dip2px(activity, 15.0F);
        Height1 = DataDispose.dip2px(activity, 15.0F);
        Width2 = DataDispose.dip2px(activity, 15.0F);
        Height2 = DataDispose.dip2px(activity, 15.0F);
    }

    /**
     * Values are used as pixels, with no dp conversion.
     */
    public void setImgWidthHeight(int width1, int height1,int width2, int height2) {
        this.Width1 = width1;
        this.Height1 = height1;
        this.Width2 = width2;
        this.Height2 = height2;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }


    /**
     * Clears the layout and the list first, so repeated calls do not stack dots. With size 3 and
     * padding 8, the dots get left margins of 0, 8 and 8.
     */
    public void initSet(LinearLayout linear, int size) {
        this.linear = linear;
        try {
            linear.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        imgList.clear();
        for (int i = 0; i < size; i++) {
            ImageView img = new ImageView(activity.getApplicationContext());
            img.setBackgroundResource(Img_Resource_1);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Width1, Height1);
            if (i != 0) {
                lp.leftMargin = padding;
            }
            img.setLayoutParams(lp);
            img.setEnabled(false);
            this.linear.addView(img);
            imgList.add(img);
        }
    }

    /**
     * choose must be from 0 to size minus 1, otherwise get throws; with no dots the method returns
     * at once.
     */
    public void setChoose(int choose) {
        if (imgList.size() == 0) {
            return;
        }

        for (int i = 0; i < imgList.size(); i++) {
            imgList.get(i).setBackgroundResource(Img_Resource_1);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Width1, Height1);
            if (i != 0) {
                lp.leftMargin = padding;
            }
            imgList.get(i).setLayoutParams(lp);
        }

        imgList.get(choose).setBackgroundResource(Img_Resource_2);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Width2, Height2);
        // Keeps the gap in front of the chosen dot, so choose 2 with padding 8 still has a left
        // margin of 8.
        if (choose != 0) {
            lp.leftMargin = padding;
        }
        imgList.get(choose).setLayoutParams(lp);
    }


}
