/*
 * Lists picture folders for a chooser, with one row per key of the group map given to the
 * constructor, and puts the "所有图片" key first when it is present. The constructor flattens the map
 * into FolderInfo rows and seeds the per-row thumbnail cache and load flags. getView binds a row,
 * marks the row whose path equals the folder set through setNowFolder, and starts at most one
 * background decode per row. The decode thread stores the bitmap and posts notifyDataSetChanged,
 * so the row is bound again and shows the image. Row taps go to the OnClickFolderListener as the
 * folder's map key.
 */
package com.evvinex.yoyolib.imageChoose.ActivityChoosePic;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinex.lxb.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 文件夹选择界面adapter
 */
public class FolderChooseAdapter extends BaseAdapter {

    /**
     * Rows in display order; a row's index is also its key in imgChe and runing.
     */
    private ArrayList<FolderInfo> list_data = new ArrayList<FolderInfo>();

    private Activity activity;

    private LayoutInflater infl = null;

    /**
     * imgChe holds each row's decoded thumbnail and is null until its load ends; runing is 0
     * before a load starts for that index and 1 after, so rebinding a row while its load runs
     * starts no second thread. A failed load leaves 1 in place, so that row keeps the placeholder.
     */
    HashMap<Integer, Bitmap> imgChe = new HashMap<Integer, Bitmap>();
    HashMap<Integer, Integer> runing = new HashMap<Integer, Integer>();

    /**
     * Maps a folder key to its pictures; entry 0 of each list is left out of the count and the
     * cover choice.
     */
    HashMap<String, ArrayList<PicGroupModel>> picGroup = new HashMap<String, ArrayList<PicGroupModel>>();

    /**
     * Map key of the marked folder; it is compared with FolderInfo.folderPath, so it must be a
     * key, not a display name.
     */
    private String nowFolder = "";

    private OnClickFolderListener click;

    /**
     * 初始化
     *
     * @param activity 当前上下文
     */
    public FolderChooseAdapter(Activity activity, HashMap<String, ArrayList<PicGroupModel>> picGroup, OnClickFolderListener click) {
        this.activity = activity;
        this.picGroup = picGroup;
        this.click = click;
        infl = LayoutInflater.from(activity);
        // Keys are copied out so the two passes below can walk them twice; apart from "所有图片", rows
        // follow the HashMap's iteration order, which is unspecified.
        Iterator iter1 = this.picGroup.keySet().iterator();
        ArrayList name = new ArrayList();
        while (iter1.hasNext()) {
            name.add((String) iter1.next());
        }
        for (String key : (ArrayList<String>) name) {
            // The first pass adds only the "所有图片" row, so it lands at index 0.
            if (key.equals("所有图片")) {
                imgChe.put(forCount, null);
                runing.put(forCount, 0);
                // The display name is the text after the last slash, e.g. "/sdcard/DCIM/Camera"
                // gives "Camera"; a key with no slash stays whole because lastIndexOf returns -1.
                String folderName = key.substring(key.lastIndexOf("/") + 1, key.length());
                // The count leaves out entry 0, so a list of 5 shows "4张"; because get(1) is read,
                // each group needs at least two entries or the constructor throws.
                String fileCount = this.picGroup.get(key).size() - 1 + "张";
                String imgPath = this.picGroup.get(key).get(1).path;
                list_data.add(new FolderInfo(folderName, key, fileCount, imgPath));
                forCount++;
            }
        }
        for (String key : (ArrayList<String>) name) {
            if (!key.equals("所有图片")) {
                imgChe.put(forCount, null);
                runing.put(forCount, 0);
                String folderName = key.substring(key.lastIndexOf("/") + 1, key.length());
                String fileCount = this.picGroup.get(key).size() - 1 + "张";
                String imgPath = this.picGroup.get(key).get(1).path;
                list_data.add(new FolderInfo(folderName, key, fileCount, imgPath));
                forCount++;
            }
        }
        // forCount is only a construction counter; field initializers run before the constructor
        // body, so it was 0 on entry, and it is reset here.
        forCount = 0;
    }

    int forCount = 0;

    @Override
    public int getCount() {
        return list_data.size();
    }

    /**
     * Marks the folder with this map key and binds all rows again to move the check mark.
     */
    public void setNowFolder(String folderName) {
        nowFolder = folderName;
        notifyDataSetChanged();
    }

    //全角转半角
    public static String ToDBC(String input) {
        // The ideographic space 12288 becomes an ASCII space, and each char strictly between 65280
        // and 65375 is shifted down by 65248 onto printable ASCII, e.g. 65313 becomes 65; other
        // chars pass through.
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the FolderInfo.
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
            // addview tag, so later binds skip findViewById.
            if (convertView == null) {
                aview = new addview();
                convertView = infl.inflate(R.layout.view_choose_folder, null);
                aview.image = (ImageView) convertView.findViewById(R.id.image);
                aview.choose_img = (ImageView) convertView.findViewById(R.id.choose_img);
                aview.name = (TextView) convertView.findViewById(R.id.name);
                aview.path = (TextView) convertView.findViewById(R.id.path);
                aview.count = (TextView) convertView.findViewById(R.id.count);
                aview.click_bg = (RelativeLayout) convertView.findViewById(R.id.click_bg);
                convertView.setTag(aview);
            } else {
                aview = (addview) convertView.getTag();
            }
            // Each visibility is reset before it is set, because a recycled view still holds the
            // previous row's state.
            aview.choose_img.setVisibility(View.GONE);
            if (nowFolder.equals(list_data.get(position).folderPath)) {
                aview.choose_img.setVisibility(View.VISIBLE);
            }
            aview.name.setText(list_data.get(position).folderName);
            aview.path.setVisibility(View.GONE);
            // The path line is hidden for the "所有图片" row.
            if (!list_data.get(position).folderPath.equals("所有图片")) {
                aview.path.setVisibility(View.VISIBLE);
                aview.path.setText(ToDBC("路径:" + list_data.get(position).folderPath));
            }
            aview.count.setText(list_data.get(position).fileCount);
            final String imgPath = list_data.get(position).imgPath;
            try {
                // With no cached bitmap, the placeholder is shown and a 256-pixel decode starts
                // once, only if the file exists; when it finishes, notifyDataSetChanged binds this
                // row again into the else branch.
                if (imgChe.get(position) == null) {
                    aview.image.setImageResource(R.mipmap.pictrue_default_img);
                    if (new File(imgPath).exists() && runing.get(position) == 0) {
                        runing.put(position, 1);
                        adapterGetBitmapWithWidth(imgPath, 256, position);
                    }
                } else {
                    aview.image.setImageBitmap(imgChe.get(position));
                }
                // The listener is replaced on each bind, so a recycled view reports the path of
                // the row it now shows.
                aview.click_bg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        click.OnFolderClick(list_data.get(position).folderPath);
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

    /**
     * 列表或图片适配器获取本地图片，防止内存溢出
     *
     * @param width 图片最大长边
     */
    private void adapterGetBitmapWithWidth(final String path, final int width, final int pos) {
        // Each call starts its own thread, so rows load in parallel and finish in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // This first decode only fills outWidth and outHeight and allocates no pixels.
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, opts);
                    opts.inJustDecodeBounds = false;
                    opts.inPreferredConfig = Bitmap.Config.RGB_565;
                    int wS = 1;
                    int hS = 1;
                    int zS = 1;
                    // inSampleSize is the long edge divided by width, rounded down and at least 1:
                    // 4000x3000 with width 256 gives 4000/256 = 15.6, so 15, and 200x100 gives 0,
                    // so 1. Ratios of 3:1 or more also use the long edge.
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
                    imgChe.put(pos, bitmap);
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
                    adapterGetBitmapWithWidth(path, width / 2, pos);
                }
            }
        }).start();
    }

    /**
     * Receives the tapped row's folderPath, which is the map key.
     */
    public interface OnClickFolderListener {
        public void OnFolderClick(String folderName);
    }

    /**
     * 暂时不需要修改类
     * 除非有新的控件或要绑定的参数
     */
    class addview {
        ImageView image;
        ImageView choose_img;
        TextView name;
        TextView path;
        TextView count;
        RelativeLayout click_bg;
    }

    /**
     * One row's display data; fileCount is already formatted with its "张" suffix, and imgPath is
     * the cover picture's file path.
     */
    public class FolderInfo {
        public String folderName = "";
        public String folderPath = "";
        public String fileCount = "";
        public String imgPath = "";

        public FolderInfo(String folderName, String folderPath, String fileCount, String imgPath) {
            this.folderName = folderName;
            this.folderPath = folderPath;
            this.fileCount = fileCount;
            this.imgPath = imgPath;
        }
    }

}
