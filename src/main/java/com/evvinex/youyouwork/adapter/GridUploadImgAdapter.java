/*
 * Fills an upload grid whose entries are maps with the keys path_SD, path_NET and progress. An
 * entry falls into one of three cases. If path_SD is "add_img", the cell shows the add-photo
 * button with no delete button or progress bar. If path_SD is empty, the image comes from path_NET
 * through ImageLoader. Otherwise it is a local file, shown with a progress bar scaled to the
 * progress value. In check mode every delete button is hidden. Both taps report the position to
 * the AdapterClickItem callback, with the string "delect" for delete and path_SD for the image.
 */
package com.evvinex.youyouwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.yoyolib.imgdispose.ImageDispose;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.help.ImageLoader;
import com.evvinex.yoyolib.lib.view.WidthHighImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @Description: ListView 图片上传显示
 */

public class GridUploadImgAdapter extends BaseAdapter {

    private LayoutInflater infl = null;
    private Context context;
    // 显示图片
    private ArrayList<HashMap<String, String>> list_data = new ArrayList<>();
    private mInterFace.AdapterClickItem result;
    /**
     * When true, the grid is view-only and no cell shows its delete button.
     */
    private boolean isCheck = false;

    public GridUploadImgAdapter(Context context, ArrayList<HashMap<String, String>> list_data, boolean isCheck, mInterFace.AdapterClickItem result) {
        this.context = context;
        this.list_data = list_data;
        this.result = result;
        this.isCheck = isCheck;
        infl = LayoutInflater.from(context);
    }

    /**
     * Swaps in a new list reference and redraws.
     */
    public void setData(ArrayList<HashMap<String, String>> list_data) {
        this.list_data = list_data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list_data.size();
    }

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
                convertView = infl.inflate(R.layout.adapter_uploadimg_item, null);
                mholder.upload_file_img = (WidthHighImageView) convertView.findViewById(R.id.upload_file_img);
                mholder.progress_lay = (LinearLayout) convertView.findViewById(R.id.progress_lay);
                mholder.progress_iv = (ImageView) convertView.findViewById(R.id.progress_iv);
                mholder.close_file_upload = (Button) convertView.findViewById(R.id.close_file_upload);
                convertView.setTag(mholder);
            } else {
                mholder = (addview) convertView.getTag();

            }
            try {
                // Visibility is reset to shown first, because a recycled cell may carry the hidden
                // state of another row.
                mholder.close_file_upload.setVisibility(View.VISIBLE);
                mholder.progress_lay.setVisibility(View.VISIBLE);
                // The "add_img" sentinel marks the add button cell. Every entry must have path_SD,
                // or this equals call throws and the cell is left as bound so far.
                if (list_data.get(position).get("path_SD").equals("add_img")) {
                    mholder.upload_file_img.setImageBitmap(ImageDispose.BitmapCompressed(context, R.mipmap.add_photo_plus));
                    mholder.close_file_upload.setVisibility(View.GONE);
                    mholder.progress_lay.setVisibility(View.GONE);
                } else {
                    // An empty local path means the image exists only on the server; a relative
                    // path_NET gets the host prefix, as in GridJobImgAdapter.
                    if (list_data.get(position).get("path_SD").length() == 0) {
                        String imgPath = list_data.get(position).get("path_NET");
                        if (!imgPath.startsWith("http")) {
                            imgPath = "http://app.example" + imgPath;
                        }
                        ImageLoader.setImageView(imgPath, mholder.upload_file_img, LTYApplication.savePathImg + DataDispose.getStringMD5(imgPath));
                        mholder.progress_lay.setVisibility(View.GONE);
                    } else {
                        // A local file is decoded straight from path_SD with no placeholder or
                        // disk cache.
                        mholder.upload_file_img.setImageBitmap(ImageDispose.BitmapCompressed(list_data.get(position).get("path_SD")));

                        int wid = mholder.progress_lay.getWidth();
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mholder.progress_iv.getLayoutParams();
                        // The bar width is the container width scaled by progress, multiplied
                        // before the integer division, e.g. 200 px at progress 45 gives 200 * 45 /
                        // 100 = 90 px. getWidth is 0 until the container has been laid out, which
                        // gives a 0 px bar. Every entry that reaches here needs a numeric progress
                        // value.
                        params.width = wid * Integer.valueOf(list_data.get(position).get("progress")) / 100;
                        mholder.progress_iv.setLayoutParams(params);

                        // A progress above 99 hides the bar here, but the check below sets the
                        // final visibility.
                        if (Integer.valueOf(list_data.get(position).get("progress")) > 99) {
                            mholder.progress_lay.setVisibility(View.GONE);
                        } else {
                            mholder.progress_lay.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // 进度为 101 或为添加按钮时隐藏进度条
                if (list_data.get(position).get("progress").equals("101") || list_data.get(position).get("path_SD").equals("add_img")) {
                    mholder.progress_lay.setVisibility(View.GONE);
                } else {
                    mholder.progress_lay.setVisibility(View.VISIBLE);
                }
                // 查看模式下不显示删除按钮
                if (isCheck) {
                    // Applied after the earlier visibility settings, so check mode always wins for
                    // the delete button.
                    mholder.close_file_upload.setVisibility(View.GONE);
                }

                // The fixed string "delect" is how the receiver tells a delete tap from an image
                // tap.
                mholder.close_file_upload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        result.onclick(position, "delect");
                    }
                });
                mholder.upload_file_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes path_SD, so a tap on the add cell sends "add_img" and a network
                        // image sends an empty string; appending "" turns a missing value into
                        // "null".
                        result.onclick(position, list_data.get(position).get("path_SD") + "");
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
        WidthHighImageView upload_file_img;
        LinearLayout progress_lay;
        ImageView progress_iv;
        Button close_file_upload;
    }

}
