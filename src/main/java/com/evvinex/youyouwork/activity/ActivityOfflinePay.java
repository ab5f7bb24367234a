/*
 * Lets a user attach photos as proof of an offline payment for one order, identified by apply_id,
 * and then confirm that payment. On start it loads the order's existing proofs from the server
 * into img_path, a list of string maps that the grid adapter displays. In editing mode a trailing
 * "add_img" entry acts as the add button. A picked photo is compressed, saved locally and uploaded
 * as a file, and the handler's UPLOAD_IMG case then links the returned path to the order. Network
 * callbacks go through the handler, which refreshes the adapter and shows toasts on the main
 * thread. In view mode (isCheck) the add entry and the submit button are hidden.
 */
package com.evvinex.youyouwork.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.adapter.GridUploadImgAdapter;
import com.evvinex.youyouwork.help.DataHelp;
import com.evvinex.youyouwork.help.DeviceInfoHelp;
import com.evvinex.youyouwork.help.StatusBarUtils;
import com.evvinex.youyouwork.help.ToastHelp;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.help.BitmapDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;
import com.evvinex.yoyolib.lib.view.ITGridView;
import com.evvinex.yoyolib.lib.view.photoview.PicturePreviewActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityOfflinePay extends Activity {

    private Activity activity;
    private Context context;

    /**
     * Order id taken from the launching intent and sent with the load, confirm and link requests.
     */
    private String apply_id = "";


    private Button pay_work_salary;
    private LinearLayout close_this_page;

    /**
     * Request code for the gallery pick; onActivityResult ignores results with any other code.
     */
    public static final int REQUEST_CODE_PHOTO = 113;
    /**
     * Filesystem path of the last picked image, read from the media store and used by the
     * background save thread.
     */
    private String choose_img_path;

    /**
     * Handler message codes. UPLOAD_IMG carries the server file path in the "data" bundle string,
     * UPDATE_ADAPTER refreshes the grid, and SHOW_TOAST carries the toast text.
     */
    private final int UPLOAD_IMG = 2;
    private final int UPDATE_ADAPTER = 3;
    private final int SHOW_TOAST = 159;

    private GridUploadImgAdapter adapter;
    /**
     * Each entry uses these keys: path_SD holds a local path or the "add_img" marker, path_NET the
     * remote URL, id_NET the uploaded file id, progress is "0" to "100" while uploading and "101"
     * once the image is on the server, and id_OFFLINEPAY is the proof id used for deletion ("0"
     * while not yet linked).
     */
    private ArrayList<HashMap<String, String>> img_path = new ArrayList<>();

    private boolean isCheck = false;    //当前是否是查看模式，如果是查看模式则无法添加和删除照片


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, so it comes first here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.main_color_blue, false);
        super.onCreate(savedInstanceState);

        context = this;
        activity = this;

        try {
            apply_id = getIntent().getStringExtra("apply_id");
        } catch (Exception e) {
            //没有传递订单号，出错
            handler.sendMessage(ToastHelp.GetHandlerMsg("没有找到订单信息", SHOW_TOAST));
            finish();
        }

        try {
            // isCheck must be read before FindId, because FindId uses it to choose the title, the
            // button visibility and whether to show the add entry.
            isCheck = getIntent().getBooleanExtra("isCheck", false);    //判断是否是查看模式
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_apay_page);
        FindId();
    }


    private void FindId() {
        pay_work_salary = (Button) findViewById(R.id.pay_work_salary);
        close_this_page = (LinearLayout) findViewById(R.id.close_this_page);
        TextView title = findViewById(R.id.title);

        // In view mode the page only displays proofs.
        if (isCheck) {
            //如果是查看模式，则修改标题并隐藏提交按钮
            title.setText("查看付款凭证");
            pay_work_salary.setVisibility(View.GONE);
        }

        ITGridView offline_img_grid = (ITGridView) findViewById(R.id.offline_img_grid);
        // Placeholder add entry, so the grid shows an add button before the server list arrives;
        // initData later clears and rebuilds the list.
        HashMap<String, String> map = new HashMap<>();
        map.put("path_SD", "add_img");
        map.put("path_NET", "");
        map.put("id_NET", "");
        map.put("progress", "0");
        map.put("id_OFFLINEPAY", "0");

        if (!isCheck) {
            img_path.add(map);  //非查看模式才有添加图片功能
        }

        // The adapter reports the clicked position and a tag. "add_img" opens the gallery,
        // "delect" deletes the entry, and any other tag opens a full-size preview.
        adapter = new GridUploadImgAdapter(context, img_path, isCheck, new mInterFace.AdapterClickItem() {
            @Override
            public void onclick(int position, String tag) {
                if (tag.equals("add_img")) {
                    //添加新图片
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, REQUEST_CODE_PHOTO);
                } else if (tag.equals("delect")) {
                    //删除图片
                    deleteOfflinePic(img_path.get(position).get("id_OFFLINEPAY"), position);
                } else {
                    //预览大图
                    ArrayList<String> path_list = new ArrayList<>();
                    // The preview list takes path_NET from every entry except the add marker. The
                    // code here always keeps the add entry last, so the clicked position still
                    // matches an index in this list.
                    for (int i = 0; i < img_path.size(); i++) {
                        if (!"add_img".equals(img_path.get(i).get("path_SD"))) {
                            path_list.add(img_path.get(i).get("path_NET"));
                        }
                    }

                    Intent intent = new Intent();
                    intent.setClass(ActivityOfflinePay.this.context, PicturePreviewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("img_arr", path_list);
                    bundle.putInt("position", position);
                    bundle.putString("path", LTYApplication.savePathImg);
                    intent.putExtras(bundle);
                    startActivity(intent);

                }
            }
        });

        offline_img_grid.setAdapter(adapter);

        // Listeners are attached before the first server load starts.
        onListener();
        initData();
    }

    //获取服务器已有的凭证
    private void initData() {
        try {
            // The payload holds token, device id and apply_id as JSON, encrypted with DES in ECB
            // mode under bDes_Key before posting.
            JSONObject obj = new JSONObject();
            String data = obj.put("token", LTYApplication.userToken).put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("apply_id", apply_id).toString();

            data = DESHelp.enCodeECB(LTYApplication.bDes_Key, data);

            HttpDispose httpDispose = new HttpDispose();
            httpDispose.yyHttpPost(context, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "GetChargeBillPics", data, false, new HttpLib.httpInterface() {
                @Override
                public void httpProgress(int percent) {

                }

                @Override
                public void httpReturn(JSONObject obj) {
                    // Clearing also removes the placeholder add entry; it is re-added below when
                    // there is room.
                    img_path.clear();

                    if ("true".equals(obj.optString("state"))) {
                        JSONArray data_arr = obj.optJSONArray("data");  //包含多个对象的数组

                        if (data_arr!=null&&data_arr.length()>0){
                            for (int i = 0; i < data_arr.length(); i++) {
                                String image_url = data_arr.optJSONObject(i).optString("file_path");
                                // Relative file paths get a fixed host prefix so the adapter and
                                // preview receive a full URL.
                                if (!image_url.startsWith("http")){
                                    image_url = "http://files.example" + image_url;
                                }
                                HashMap<String, String> map = new HashMap<>();
                                map.put("path_SD", "");
                                map.put("path_NET", image_url);
                                map.put("id_NET", "");
                                // "101" marks an image as already on the server, so no upload
                                // progress is shown for it.
                                map.put("progress", "101");
                                // The proof id kept here is the one deleteOfflinePic sends.
                                map.put("id_OFFLINEPAY", data_arr.optJSONObject(i).optString("id"));
                                img_path.add(map);
                            }
                        }

                    } else {
                        // runOnUiThread posts the failure toast to the main thread; the message
                        // includes the raw response.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "读取凭证失败：" + obj.toString(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    // For example, with 4 proofs loaded the add entry makes 5 entries, while with
                    // 6 proofs none is added.
                    if (img_path.size() < 6) {
                        //最多6张，如果不足6张则增加一张添加图片的图（不是查看模式才有）
                        HashMap<String, String> map = new HashMap<>();
                        map.put("path_SD", "add_img");
                        map.put("path_NET", "");
                        map.put("id_NET", "");
                        map.put("progress", "0");
                        map.put("id_OFFLINEPAY", "0");

                        if (!isCheck) {
                            img_path.add(map);  //非查看模式才有添加图片功能
                        }
                    }

                    handler.sendEmptyMessage(UPDATE_ADAPTER);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onListener() {
        //线下支付
        pay_work_salary.setOnClickListener((View view) -> {
            // In editing mode the add entry counts as one item, so fewer than two entries means no
            // proof has been added. With six photos there is no add entry, and the size of 6
            // passes this check.
            if (img_path.size() < 2) {  //因为有一个添加图片的图例占着
                Toast.makeText(context, "请您上传支付凭证。", Toast.LENGTH_SHORT).show();
                return;
            }
            submitApplyOffline();
        });

        //关闭当前页面
        close_this_page.setOnClickListener((View v) -> finish());
    }

    private void submitApplyOffline() {
        //提交支付数据给服务器
        try {
            JSONObject obj = new JSONObject();
            // Same encrypted payload shape as initData.
            String data = obj.put("token", LTYApplication.userToken).put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("apply_id", apply_id).toString();

            data = DESHelp.enCodeECB(LTYApplication.bDes_Key, data);

            HttpDispose httpDispose = new HttpDispose();
            // Confirms the offline payment for the order, which relies on the proofs already
            // linked through SubmitChargeBillPic.
            httpDispose.yyHttpPost(context, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "ConfirmChargeOffline", data, false, new HttpLib.httpInterface() {
                @Override
                public void httpProgress(int percent) {

                }

                @Override
                public void httpReturn(JSONObject obj) {
                    // On success the page closes right after queueing the toast.
                    if (obj.optString("state").equals("true")) {
                        handler.sendMessage(ToastHelp.GetHandlerMsg("线下支付凭证提供完成", SHOW_TOAST));
                        //提交成功，关闭当前页面
                        finish();
                    } else {
                        handler.sendMessage(ToastHelp.GetHandlerMsg("线下支付凭证提供失败，请重新尝试", SHOW_TOAST));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //上传图片
                case UPLOAD_IMG:
                    // Runs after a file upload succeeds, linking the returned server path to the
                    // order.
                    submitPic(msg.getData().getString("data"));
                    break;

                case SHOW_TOAST:
                    try {
                        Toast.makeText(context, msg.getData().getString("data"), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case UPDATE_ADAPTER:
                    // Passes the current img_path list to the adapter. Background code may have
                    // replaced the list object, so it is passed again on every refresh.
                    adapter.setData(img_path);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK; cancelled picks and foreign request codes are ignored.
        if (requestCode != REQUEST_CODE_PHOTO || resultCode != -1 || null == data) {
            return;
        }

        Uri selectedImage = data.getData();
        if (selectedImage != null) {
            // The media store DATA column gives the file path; if there are several rows, the last
            // one read wins.
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            Cursor c = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    int columnIndex = c.getColumnIndex(filePathColumns[0]);
                    choose_img_path = c.getString(columnIndex);
                }
                c.close();
            }
        }

        // Decoding, compressing, saving and uploading run off the main thread; the grid is
        // refreshed through the handler.
        new Thread(() -> {
            //保存图片到 app 空间
            String filename = DataDispose.getStringMD5(String.valueOf(System.currentTimeMillis())) + ".jpg";

            ArrayList<HashMap<String, String>> tmp_arr = new ArrayList<>();
            // Copies every entry except the last one, which is expected to be the add entry. For
            // example, [A, B, add] becomes [A, B], then [A, B, new, add].
            for (int i = 0; i < img_path.size() - 1; i++) {
                tmp_arr.add(img_path.get(i));   //主要是为了把 “添加按钮”去除
            }

            HashMap<String, String> map = new HashMap<>();
            map.put("path_SD", LTYApplication.savePathImg + filename);
            map.put("path_NET", "");
            map.put("id_NET", "");
            map.put("progress", "0");
            map.put("id_OFFLINEPAY", "0");

            tmp_arr.add(map);   //增加新的图片对象

            //重新加上添加按钮
            if (tmp_arr.size() < 6) {
                HashMap<String, String> add_map = new HashMap<>();
                add_map.put("path_SD", "add_img");
                add_map.put("path_NET", "");
                add_map.put("id_NET", "");
                add_map.put("progress", "0");
                add_map.put("id_OFFLINEPAY", "0");

                tmp_arr.add(add_map);
            }

            // The bitmap is loaded at width 1024, compressed and written under savePathImg with
            // the same name that path_SD now holds.
            DataHelp.saveMyBitmap(LTYApplication.savePathImg, filename, BitmapDispose.compressImage(BitmapDispose.getBitmapWithWidth(choose_img_path, 1024), 1024));  //保存图片到本地

            // The new list replaces the old one as a whole.
            img_path = new ArrayList<>();
            img_path = tmp_arr;

            handler.sendEmptyMessage(UPDATE_ADAPTER);

            // The local path is the key the upload callbacks use to find this entry.
            upLoadImg(LTYApplication.savePathImg + filename);

        }).start();
    }

    private void upLoadImg(String pathurl) {
        JSONObject t_obj;
        String data = "";
        try {
            t_obj = new JSONObject();
            // This payload uses filetype "3" and the IMEI helper for deviceid, and is encoded with
            // DataHelp.Encode rather than DES.
            data = t_obj.put("token", LTYApplication.userToken).put("deviceid", DeviceInfoHelp.getPhoneImei(context)).put("filetype", "3").toString();
            data = DataHelp.Encode(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Posts the file to UpLoadFile; progress and the result come back through the callbacks
        // below.
        HttpLib.httpPostUploadFile(LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, pathurl, data, "UpLoadFile", "image/png", new HttpLib.httpInterface() {
            @Override
            public void httpProgress(int percent) {
                Log.e("", "文件上传进度" + percent);

                // Updates the progress of the entry whose local path matches this upload and
                // refreshes the grid.
                for (int i = 0; i < img_path.size(); i++) {
                    if (pathurl.equals(img_path.get(i).get("path_SD"))) {
                        img_path.get(i).put("progress", percent + "");  //修改对应的对象
                        handler.sendEmptyMessage(UPDATE_ADAPTER);
                    }
                }
            }

            @Override
            public void httpReturn(JSONObject obj) {
                Log.e("", "上传完成" + obj.toString());

                handler.sendEmptyMessage(UPDATE_ADAPTER);

                if ("true".equals(obj.optString("state"))) {
                    // The raw upfile value goes to the handler, which calls submitPic with it. The
                    // entry's URL, file id and "101" state are filled in just after.
                    handler.sendMessage(ToastHelp.GetHandlerMsg(obj.optJSONObject("data").optString("upfile"), UPLOAD_IMG));
                    for (int i = 0; i < img_path.size(); i++) {
                        if (pathurl.equals(img_path.get(i).get("path_SD"))) {
                            String image_url = obj.optJSONObject("data").optString("upfile");
                            // Same host prefixing as in initData.
                            if (!image_url.startsWith("http")){
                                image_url = "http://files.example" + image_url;
                            }
                            img_path.get(i).put("path_NET", image_url);  //填充网络路径
                            img_path.get(i).put("id_NET", "" + obj.optJSONObject("data").optString("id"));  //网络id
                            img_path.get(i).put("progress", "101");  //修改对应的对象
                        }
                    }
                }
            }
        });
    }


    private void submitPic(String img_url) {
        try {
            JSONObject obj = new JSONObject();
            // Links the uploaded file path to the order.
            String data = obj.put("token", LTYApplication.userToken).put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("apply_id", apply_id).put("file_path", img_url).toString();

            data = DESHelp.enCodeECB(LTYApplication.bDes_Key, data);

            HttpDispose httpDispose = new HttpDispose();
            httpDispose.yyHttpPost(context, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "SubmitChargeBillPic", data, false, new HttpLib.httpInterface() {
                @Override
                public void httpProgress(int percent) {

                }

                @Override
                public void httpReturn(JSONObject obj) {
                    if (obj.optString("state").equals("true")) {
                        for (int i = 0; i < img_path.size(); i++) {
                            // path_NET may carry the host prefix, so entries are matched by suffix
                            // against the raw server path.
                            if (img_path.get(i).get("path_NET").endsWith(img_url)) {
                                // The response data is the proof id; without it the entry keeps
                                // "0" and cannot be deleted by its real id.
                                img_path.get(i).put("id_OFFLINEPAY", obj.optString("data"));  //凭证id，删除时用
                            }
                        }
                        handler.sendMessage(ToastHelp.GetHandlerMsg("照片上传成功", SHOW_TOAST));
                    } else {
                        handler.sendMessage(ToastHelp.GetHandlerMsg("照片上传失败", SHOW_TOAST));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void deleteOfflinePic(String pic_id, int position) {
        //删除支付凭证中的图片
        try {
            JSONObject obj = new JSONObject();
            String data = obj.put("token", LTYApplication.userToken).put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("id", pic_id).toString();

            data = DESHelp.enCodeECB(LTYApplication.bDes_Key, data);

            HttpDispose httpDispose = new HttpDispose();
            httpDispose.yyHttpPost(context, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "DeleteChargeBillPic", data, false, new HttpLib.httpInterface() {
                @Override
                public void httpProgress(int percent) {

                }

                @Override
                public void httpReturn(JSONObject obj) {
                    if (obj.optString("state").equals("true")) {
                        handler.sendMessage(ToastHelp.GetHandlerMsg("照片删除成功", SHOW_TOAST));

                        try {
                            // Removes by the position captured at click time, and only after the
                            // server confirms.
                            img_path.remove(position);  //删除要删除的照片
                            boolean isHaveAddButton = false;
                            // Looks for an add entry; when a full list of six loses one photo, no
                            // add entry exists and one is appended at the end.
                            for (int i = 0; i < img_path.size(); i++) {
                                //需要判断添加按钮的问题
                                if ("add_img".equals(img_path.get(i).get("path_SD"))) {
                                    isHaveAddButton = true;
                                }
                            }
                            if (!isHaveAddButton) {
                                HashMap<String, String> map = new HashMap<>();
                                map.put("path_SD", "add_img");
                                map.put("path_NET", "");
                                map.put("id_NET", "");
                                map.put("progress", "0");
                                map.put("id_OFFLINEPAY", "0");

                                // In view mode no add entry is restored.
                                if (!isCheck) {
                                    img_path.add(map);  //非查看模式才有添加图片功能
                                }
                            }

                            handler.sendEmptyMessage(UPDATE_ADAPTER);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        handler.sendMessage(ToastHelp.GetHandlerMsg("照片删除失败", SHOW_TOAST));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back closes the page with the custom exit animation, and the key is still passed on to the
     * default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }

        return super.onKeyDown(keyCode, event);
    }
}
