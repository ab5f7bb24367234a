/*
 * Shows a grid of pictures in which each cell can be selected, and draws an entry with id -1 as a
 * camera tile. getView binds cells from list_data and shows a shared placeholder until a
 * background decode fills imgChe and posts notifyDataSetChanged. chooseList keeps the selection as
 * picture ids, capped at MAX_COUNT. Each change goes through OnChoosePicListener with a type: 0
 * for the camera tile, 1 for a selection toggle and 2 for a tap on a picture itself. updateData
 * swaps the list and starts a new cache, so decodes still running for the old list cannot write
 * into it.
 */
package com.evvinex.yoyolib.imageChoose.ActivityChoosePic;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evvinex.lxb.R;
import com.evvinex.yoyolib.lib.view.WidthHighImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PictureGridAdapter extends BaseAdapter {

    private ArrayList<PicGroupModel> list_data = new ArrayList<>();

    private Activity activity;

    private OnChoosePicListener listener;

    private LayoutInflater infl = null;

    Bitmap defaultImg = null;

    /**
     * imgChe maps a position to its thumbnail, and runing marks 1 once a load has started for that
     * position. Both start empty, so lookups before updateData return null, which getView treats
     * like 0.
     */
    HashMap<Integer, Bitmap> imgChe = new HashMap<>();
    HashMap<Integer, Integer> runing = new HashMap<>();

    /**
     * Holds selected picture ids, not positions, so a selection follows its picture when the list
     * is replaced or reordered.
     */
    ArrayList<Integer> chooseList = new ArrayList<>();

    /**
     * A value of 1 hides the select button and the gray overlay, so only taps on the picture
     * remain.
     */
    private int MAX_COUNT = 9;

    private boolean openCamera = false;

    /**
     * 初始化
     *
     * @param activity 当前上下文
     */
    public PictureGridAdapter(Activity activity, ArrayList<PicGroupModel> list, OnChoosePicListener listener) {
        this.activity = activity;
        this.list_data = list;
        this.listener = listener;
        infl = LayoutInflater.from(activity);
        // Decoded once and reused as each cell's placeholder.
        defaultImg = BitmapFactory.decodeResource(this.activity.getResources(), R.mipmap.pictrue_default_img, null);
    }

    public void setCameraStatus(boolean status) {
        openCamera = status;
    }

    public void setMaxCount(int maxCount) {
        MAX_COUNT = maxCount;
    }

    @Override
    public int getCount() {
        return list_data.size();
    }

    /**
     * Replaces the list and the cache map; flags for positions in the new list reset to 0, and
     * chooseList is kept.
     */
    public void updateData(ArrayList<PicGroupModel> list) {
        this.list_data = list;
        // A new map rather than clear(): decode threads hold the old map and write there, and an
        // OutOfMemoryError retry compares against this map to decide whether to go on.
        imgChe = new HashMap<Integer, Bitmap>();
        for (int i = 0; i < list.size(); i++) {
            imgChe.put(i, null);
            runing.put(i, 0);
        }
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        addview aview;
        try {
            // The view is inflated once per recycled view, and its children are cached in an
            // addview tag.
            if (convertView == null) {
                aview = new addview();
                convertView = infl.inflate(R.layout.view_grid_picture, null);
                aview.grid_img = (WidthHighImageView) convertView.findViewById(R.id.grid_img);
                aview.choose_img_bg = (WidthHighImageView) convertView.findViewById(R.id.choose_img_bg);
                aview.camera_bg = (WidthHighImageView) convertView.findViewById(R.id.camera_bg);
                aview.choose_btn = (Button) convertView.findViewById(R.id.choose_btn);
                aview.camera_lay = (LinearLayout) convertView.findViewById(R.id.camera_lay);
                aview.gray_bg = (ImageView) convertView.findViewById(R.id.gray_bg);
                convertView.setTag(aview);
            } else {
                aview = (addview) convertView.getTag();
            }
            final String absoluteImagePath = list_data.get(position).path;
            int id = list_data.get(position).id;
            // Optional parts are hidden first, so a recycled cell drops the camera or select state
            // of its previous position.
            aview.camera_lay.setVisibility(View.GONE);
            aview.camera_bg.setVisibility(View.GONE);
            aview.choose_btn.setVisibility(View.GONE);
            // For the camera tile, a tap reports type 0 with a null list.
            if (id == -1) {
                aview.camera_lay.setVisibility(View.VISIBLE);
                aview.camera_bg.setVisibility(View.VISIBLE);
                aview.camera_lay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.OnChooseClick(null, 0);
                    }
                });
            } else {
                aview.choose_btn.setVisibility(View.VISIBLE);
                try {
                    aview.choose_img_bg.setVisibility(View.GONE);
                    aview.grid_img.setImageBitmap(defaultImg);
                    // The placeholder is set first, then a 256-pixel decode starts once per
                    // position when the file exists; the refresh that follows takes the else
                    // branch.
                    if (imgChe.get(position) == null) {
                        if (new File(absoluteImagePath).exists() && (runing.get(position) == null || runing.get(position) == 0)) {
                            runing.put(position, 1);
                            adapterGetBitmapWithWidth(absoluteImagePath, 256, position);
                        }
                    } else {
                        aview.grid_img.setImageBitmap(imgChe.get(position));
                    }
                    aview.choose_btn.setBackgroundResource(R.mipmap.choose_img_normal);
                    // The pressed state is rebuilt from chooseList on each bind, because the cell
                    // may have shown another picture before.
                    for (int checkIndex : chooseList) {
                        if (list_data.get(position).id == checkIndex) {
                            aview.choose_img_bg.setVisibility(View.VISIBLE);
                            aview.choose_btn.setBackgroundResource(R.mipmap.choose_img_press);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final addview finalAview = aview;
                aview.choose_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the picture's id: if found it is removed by index, otherwise it
                        // is added only while fewer than MAX_COUNT are chosen. With MAX_COUNT 9
                        // and 9 chosen, a tenth tap shows the toast and changes nothing. The cell
                        // is updated directly and the grid is not bound again.
                        boolean isAdd = true;
                        for (int index = 0; index < chooseList.size(); index++) {
                            if (list_data.get(position).id == chooseList.get(index)) {
                                isAdd = false;
                                chooseList.remove(index);
                                break;
                            }
                        }
                        if (isAdd) {
                            if (chooseList.size() < MAX_COUNT) {
                                chooseList.add(list_data.get(position).id);
                                finalAview.choose_img_bg.setVisibility(View.VISIBLE);
                                finalAview.choose_btn.setBackgroundResource(R.mipmap.choose_img_press);
                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity, "最多只能选择" + MAX_COUNT + "张", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } else {
                            finalAview.choose_img_bg.setVisibility(View.GONE);
                            finalAview.choose_btn.setBackgroundResource(R.mipmap.choose_img_normal);
                        }
                        // Type 1 fires even when the cap blocked the add, and passes chooseList
                        // itself rather than a copy, so the receiver sees later changes.
                        listener.OnChooseClick(chooseList, 1);
                    }
                });
                aview.grid_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on the image reports only this picture, as a one-element list with
                        // type 2, and leaves chooseList untouched.
                        ArrayList<Integer> chooseListTemp = new ArrayList<>();
                        chooseListTemp.add(list_data.get(position).id);
                        listener.OnChooseClick(chooseListTemp, 2);
                    }
                });
                /**
                 * 多张图片选择的时候才显示选择按钮
                 */
                aview.gray_bg.setVisibility(View.GONE);
                aview.choose_btn.setVisibility(View.GONE);
                if (MAX_COUNT != 1) {
                    aview.gray_bg.setVisibility(View.VISIBLE);
                    aview.choose_btn.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * 列表或图片适配器获取本地图片，防止内存溢出
     *
     * @param width 图片最大长边
     */
    private void adapterGetBitmapWithWidth(final String path, final int width, final int pos) {
        // Captures the map current at call time; if updateData replaces imgChe before this decode
        // ends, the result lands in the discarded map and leaves the new list's cell alone.
        final HashMap<Integer, Bitmap> cache = imgChe;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, opts);
                    opts.inJustDecodeBounds = false;
                    // RGB_565 stores two bytes per pixel, half of what ARGB_8888 uses.
                    opts.inPreferredConfig = Bitmap.Config.RGB_565;
                    int wS = 1;
                    int hS = 1;
                    int zS = 1;
                    // inSampleSize is the long edge divided by width, rounded down and at least 1:
                    // a 3000x4000 portrait with width 256 gives 4000/256 = 15.6, so 15, and
                    // 100x200 gives 0, so 1. Ratios of 3:1 or more also use the long edge.
                    if (opts.outWidth >= opts.outHeight) {
                        wS = (int) ((float) opts.outWidth / (float) width);
                    }
                    if (opts.outWidth < opts.outHeight) {
                        hS = (int) ((float) opts.outHeight / (float) width);
                    }
                    if (opts.outHeight >= opts.outWidth * 3) {
                        zS = (int) ((float) opts.outHeight / (float) width);
                    } else if (opts.outWidth >= opts.outHeight * 3) {
                        zS = (int) ((float) opts.outWidth / (float) width);
                    } else {
                        zS = opts.outWidth >= opts.outHeight ? wS : hS;
                    }
                    opts.inSampleSize = zS > 0 ? zS : 1;
                    bitmap = BitmapFactory.decodeFile(path, opts);
                    cache.put(pos, bitmap);
                    // notifyDataSetChanged must run on the UI thread, so it is posted there from
                    // the decode thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    // On OutOfMemoryError, another thread retries at half the width, roughly
                    // doubling the sample divisor, but only while the captured map is still the
                    // adapter's current one.
                    if (cache == imgChe) {
                        adapterGetBitmapWithWidth(path, width / 2, pos);
                    }
                }
            }
        }).start();
    }

    /**
     * 点击GridView子元素之后抛出相应的ID
     */
    public interface OnChoosePicListener {
        /**
         * idS is null for type 0, the live selection for type 1 and a one-element list for type 2.
         */
        public void OnChooseClick(ArrayList<Integer> idS, int type);
    }

    /**
     * 暂时不需要修改类
     * 除非有新的控件或要绑定的参数
     */
    class addview {
        WidthHighImageView grid_img;
        WidthHighImageView choose_img_bg;
        WidthHighImageView camera_bg;
        Button choose_btn;
        LinearLayout camera_lay;
        ImageView gray_bg;
    }

}
