/*
 * ListView adapter that shows one ActModel per row: a title, an image loaded from its URL, and a
 * tappable area that reports the row position and link_url to the AdapterClickItem callback. Rows
 * are recycled through the addview holder kept in each view's tag. updateData swaps in a new list
 * and redraws.
 */
package com.evvinex.youyouwork.activity.build_activity_center;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.help.ImageLoader;
import com.evvinex.yoyolib.lib.help.SmartMemoryCache;

import java.util.ArrayList;

public class ActAdapter extends BaseAdapter {
    ArrayList<ActModel> dataList=new ArrayList<ActModel>();
    private Activity activity;
    private LayoutInflater infl = null;
    private mInterFace.AdapterClickItem click_item;

    public ActAdapter(Activity activity, ArrayList<ActModel> dataList, mInterFace.AdapterClickItem click_item) {
        super();
        this.activity = activity;
        this.dataList = dataList;
        infl = LayoutInflater.from(activity);
        this.click_item=click_item;
    }
    /**
     * The list is stored by reference, so the caller and the adapter share the same list after
     * this call.
     */
    public void updateData(ArrayList<ActModel> dataList) {
        this.dataList=new ArrayList<ActModel>();
        this.dataList=dataList;
        notifyDataSetChanged();
    }


    @Override public int getCount() {
        return dataList.size();
    }

    /**
     * Returns the position itself rather than the ActModel; the click callback also receives only
     * the index.
     */
    @Override public Object getItem(int i) {
        return i;
    }

    @Override public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        try {
            addview item;
            // A row is inflated and its child views cached in the holder only when no recycled
            // view is given; otherwise the holder is read back from the tag.
            if (view == null) {
                item = new addview();
                view = infl.inflate(R.layout.item_activity_list, null);
                item.act_main_bg = (RelativeLayout) view.findViewById(R.id.act_main_bg);//点击区域
                item.act_title = (TextView) view.findViewById(R.id.act_title);//标题
                item.act_img = (ImageView) view.findViewById(R.id.act_img);//图片
                view.setTag(item);
            } else {
                item = (addview) view.getTag();//holder
            }
            // Binding errors for one row are caught here, so the row view is still returned.
            try{
                //标题
                item.act_title.setText(dataList.get(position).title);
                // The image file is cached under savePathImg plus the MD5 of its URL, so the same
                // URL always maps to the same file name.
                ImageLoader.setImageView(dataList.get(position).img_url,item.act_img, LTYApplication.savePathImg+ DataDispose.getStringMD5(dataList.get(position).img_url),new SmartMemoryCache());
                // The listener is set again on every bind, because a recycled row would otherwise
                // report the position it was first built for.
                item.act_main_bg.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        click_item.onclick(position,dataList.get(position).link_url);
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    class addview {
        RelativeLayout act_main_bg;
        ImageView act_img;
        TextView act_title;


    }
}
