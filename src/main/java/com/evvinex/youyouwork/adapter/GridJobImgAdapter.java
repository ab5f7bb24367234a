/*
 * Fills a grid with construction images from a list of paths, some full URLs and some
 * server-relative. Each cell first shows a default picture, then ImageLoader fetches the real
 * image into it and caches it on disk under an MD5-named file. Tapping a cell hands its position
 * and its original path, not the prefixed URL, to the optional click listener.
 */
package com.evvinex.youyouwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.base.OnListener;
import com.evvinex.yoyolib.imgdispose.ImageDispose;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.help.ImageLoader;
import com.evvinex.yoyolib.lib.help.SmartMemoryCache;
import com.evvinex.yoyolib.lib.view.WidthHighImageView;

import java.util.ArrayList;

/**
 * @Description: ListView 施工图片显示
 */

public class GridJobImgAdapter extends BaseAdapter {

    private LayoutInflater infl = null;
    private Context context;
    // 显示图片
    private ArrayList<String> list_data;
    private OnListener.OnItemClickListener<String> onItemClickListener;

    public GridJobImgAdapter(Context context, ArrayList<String> list_data, OnListener.OnItemClickListener<String> onItemClickListener) {
        this.context = context;
        this.list_data = list_data;
        this.onItemClickListener = onItemClickListener;
        infl = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        return list_data.size();
    }

    /**
     * Returns the position rather than the path.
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
            // Recycled cells reuse the holder stored in their tag.
            if (convertView == null) {
                mholder = new addview();
                convertView = infl.inflate(R.layout.adapter_jobimg_item, null);
                mholder.job_img = (WidthHighImageView) convertView.findViewById(R.id.grid_job_img);
                convertView.setTag(mholder);
            } else {
                mholder = (addview) convertView.getTag();
            }
            try {
                String imgPath = list_data.get(position);
                // A path not starting with "http" is treated as relative and gets the fixed host
                // prefix; full URLs are used as they are.
                if (!list_data.get(position).startsWith("http")) {
                    imgPath = "http://app.example" + imgPath;
                }

                // A recycled cell is reset to the default image before loading, so it does not
                // show the previous row's picture until the download finishes. The disk cache file
                // name is the MD5 of the full URL, so the same image shares one cache file across
                // rows.
                mholder.job_img.setImageBitmap(ImageDispose.BitmapCompressed(
                        context, R.mipmap.default_img));

                // 并且添加了即刻缓存
                ImageLoader.setImageView(imgPath, mholder.job_img, LTYApplication.savePathImg + DataDispose.getStringMD5(imgPath), new SmartMemoryCache());

                // The listener may be null, in which case taps are ignored; the reported value is
                // the path as stored in the list.
                mholder.job_img.setOnClickListener((v) -> {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position, list_data.get(position));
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

    ///////////////////////////////////////////////////////////////////////////
    // item 控件
    ///////////////////////////////////////////////////////////////////////////
    class addview {
        WidthHighImageView job_img;
    }

}
