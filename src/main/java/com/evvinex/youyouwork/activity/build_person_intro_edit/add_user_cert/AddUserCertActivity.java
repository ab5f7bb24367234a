/*
 * Screen for adding a certificate that has a title and up to two photos. A photo is picked from
 * the gallery, then scaled and saved to the app's image folder on a background thread. It is shown
 * in its slot and uploaded through the presenter, and the returned file path, prefixed with a
 * fixed host, becomes img_url1 or img_url2. Slot two stays hidden until photo one has uploaded.
 * The add button builds a JSON array of pic objects from the filled URLs and sends it with the
 * title. A successful reply closes the screen, and finish sends an update_edit_cert message
 * through Watched.
 */
package com.evvinex.youyouwork.activity.build_person_intro_edit.add_user_cert;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.Watched;
import com.evvinex.youyouwork.base.BaseActivity;
import com.evvinex.youyouwork.help.DataHelp;
import com.evvinex.yoyolib.imgdispose.ImageDispose;
import com.evvinex.yoyolib.lib.help.BitmapDispose;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import java.io.FileNotFoundException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * xUtils reads this annotation to supply the layout, and the inject call in initView binds the
 * ViewInject fields below.
 */
@ContentView(R.layout.activity_add_user_cert)
public class AddUserCertActivity extends BaseActivity implements AddUserCertContract.View {

    /**
     * Set by setPresenter, which the presenter's constructor calls, and null until initData builds
     * the presenter.
     */
    private AddUserCertContract.Presenter presenter;
    @ViewInject(R.id.upload_btn1)
    private Button upload_btn1;
    @ViewInject(R.id.upload_btn2)
    private Button upload_btn2;
    @ViewInject(R.id.img1)
    private ImageView img1;
    @ViewInject(R.id.img2)
    private ImageView img2;
    @ViewInject(R.id.close_this_page)
    private TextView close_this_page;
    @ViewInject(R.id.add_btn)
    private Button add_btn;
    @ViewInject(R.id.cert_tv)
    private EditText cert_tv;
    @ViewInject(R.id.img_progress_1)
    private ImageView img_progress_1;
    @ViewInject(R.id.img_progress_2)
    private ImageView img_progress_2;
    @ViewInject(R.id.reupload_btn1)
    private Button reupload_btn1;
    @ViewInject(R.id.reupload_btn2)
    private Button reupload_btn2;
    @ViewInject(R.id.count_tv)
    private TextView count_tv;
    @ViewInject(R.id.img_progress_lay1)
    private LinearLayout img_progress_lay1;
    @ViewInject(R.id.img_progress_lay2)
    private LinearLayout img_progress_lay2;
    @ViewInject(R.id.img_upload_lay1)
    private RelativeLayout img_upload_lay1;
    @ViewInject(R.id.img_upload_lay2)
    private RelativeLayout img_upload_lay2;
    /**
     * Remote URL of each uploaded photo. An empty value means the slot has no finished upload, and
     * only an upload success sets it.
     */
    private String img_url1 = "";
    private String img_url2 = "";
    /**
     * Request codes for the gallery pick. onActivityResult uses them to tell which slot the picked
     * image belongs to, so the two must differ.
     */
    private final int CHOOSE_IMG_1 = 91;
    private final int CHOOSE_IMG_2 = 92;
    @Override
    protected void initView() {
        // Binds the annotated view fields, which stay null until this runs.
        x.view().inject(activity);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The constructor calls setPresenter, which fills the presenter field used on the next
        // line.
        new AddUserCertPresenter(this);
        presenter.initData(activity, savedInstanceState);
        // Only the first slot shows at start; changeImgStatus(2,0) reveals slot two once photo one
        // has uploaded.
        img_upload_lay2.setVisibility(View.GONE);
        changeImgStatus(1,0);
    }



    @Override
    public void setPresenter(AddUserCertContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void setListener() {
        upload_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the gallery picker, and the chosen image comes back to onActivityResult
                // under CHOOSE_IMG_1.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                startActivityForResult(intent, CHOOSE_IMG_1);
            }
        });
        upload_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                startActivityForResult(intent, CHOOSE_IMG_2);
            }
        });
        close_this_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title is required, so an empty field stops here with a toast and nothing is
                // sent.
                if (cert_tv.getText().toString().equals("")){
                    showToast("请输入证书名称");
                    return;
                }
                JSONArray jsonArray = new JSONArray();
                if (img_url1.equals("") && img_url1.equals("")){
                    showToast("请至少上传一张证书照片");
                    return;
                }else {
                    // Each filled URL becomes one object with a pic key, in slot order.
                    if (!img_url1.equals("")){
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("pic",img_url1);
                            jsonArray.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (!img_url2.equals("")){
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("pic",img_url2);
                            jsonArray.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // dict_id is always sent as 0. Backslashes are stripped from the serialized array,
                // because JSONArray writes a slash as \/, so a/b would otherwise be sent as a\/b.
                presenter.addCert(0, jsonArray.toString().replace("\\",""),cert_tv.getText().toString());
            }
        });
        // Re-upload opens the same picker under the same request code, so a successful new photo
        // replaces that slot's image and URL.
        reupload_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                startActivityForResult(intent, CHOOSE_IMG_1);
            }
        });
        reupload_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                startActivityForResult(intent, CHOOSE_IMG_2);
            }
        });
    }

    /**
     * Sets the buttons and progress views of slot count (1 or 2) for status 0 initial, 1 uploading
     * or 2 done; other values change nothing. Work is posted to the UI thread, so callers may be
     * on any thread.
     */
    private void changeImgStatus(int count,int status){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (count){
                    case 1:
                        switch (status){
                            case 0: //初始
                                reupload_btn1.setVisibility(View.GONE);
                                upload_btn1.setVisibility(View.VISIBLE);
                                img_progress_1.setVisibility(View.GONE);
                                img_progress_lay1.setVisibility(View.GONE);

                                break;
                            case 1: //上传中
                                reupload_btn1.setVisibility(View.GONE);
                                upload_btn1.setVisibility(View.GONE);
                                img_progress_1.setVisibility(View.VISIBLE);
                                img_progress_lay1.setVisibility(View.VISIBLE);
                                break;
                            case 2: //上传完成
                                reupload_btn1.setVisibility(View.VISIBLE);
                                upload_btn1.setVisibility(View.GONE);
                                // INVISIBLE keeps the progress view's space in the layout, unlike
                                // the GONE used for its container.
                                img_progress_1.setVisibility(View.INVISIBLE);
                                img_progress_lay1.setVisibility(View.GONE);
                                // Shows 1/2 only while slot two has no URL; once slot two is done
                                // the text stays 2/2 even if photo one is uploaded again.
                                if (img_url2.equals(""))
                                    count_tv.setText("1/2");
                                break;
                        }
                        break;
                    case 2:
                        switch (status){
                            case 0: //初始

                                // The initial state of slot two also makes its whole layout
                                // visible, which is how the second slot first appears.
                                img_upload_lay2.setVisibility(View.VISIBLE);
                                reupload_btn2.setVisibility(View.GONE);
                                upload_btn2.setVisibility(View.VISIBLE);
                                img_progress_2.setVisibility(View.GONE);
                                img_progress_lay2.setVisibility(View.GONE);
                                break;
                            case 1: //上传中
                                reupload_btn2.setVisibility(View.GONE);
                                upload_btn2.setVisibility(View.GONE);
                                img_progress_2.setVisibility(View.VISIBLE);
                                img_progress_lay2.setVisibility(View.VISIBLE);
                                break;
                            case 2: //上传完成
                                reupload_btn2.setVisibility(View.VISIBLE);
                                upload_btn2.setVisibility(View.GONE);
                                img_progress_2.setVisibility(View.INVISIBLE);
                                img_progress_lay2.setVisibility(View.GONE);
                                count_tv.setText("2/2");
                                break;
                        }
                        break;
                }

            }
        });
    }
    @Override  //选取图片回调
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes share this path, and requestCode is read again later to choose the
        // slot.
        if (requestCode == CHOOSE_IMG_1 || requestCode == CHOOSE_IMG_2){
            if (resultCode == RESULT_OK && data != null) {
                // 获得图片的uri
                Uri originalUri = data.getData();
                //查询选择图片
                String[] proj = {MediaStore.Images.Media.DATA};
                // Looks up the file path behind the picked content URI through the media DATA
                // column; a null cursor ends the handling.
                Cursor cursor = getContentResolver().query(
                        originalUri,
                        proj,
                        null,
                        null,
                        null
                );
                if (cursor == null) {
                    return;
                }
                String choose_img_path = "";
                // If several rows come back the last path wins, and no row leaves the path empty.
                while (cursor.moveToNext()) {
                    choose_img_path = cursor.getString(cursor.getColumnIndex(proj[0]));
                }
                cursor.close();
                final String finalChoose_img_path = choose_img_path;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The file name is built from a hash of the current time plus .jpg, so
                        // each pick writes a new file.
                        String imgName = DataDispose.getStringMD5(String.valueOf(System.currentTimeMillis()))+".jpg";
                        // A pick that gives no readable image file (no path from its provider)
                        // leaves the slot as it was.
                        Bitmap bitmap = BitmapDispose.getBitmapWithWidth(finalChoose_img_path,1024);
                        if (bitmap == null) {
                            return;
                        }
                        // The saved copy, scaled and compressed, is what gets previewed and
                        // uploaded, not the gallery original.
                        DataHelp.saveMyBitmap(LTYApplication.savePathImg,imgName,BitmapDispose.compressImage(bitmap,1024));

                        final String path = LTYApplication.savePathImg + imgName;

                        // Posted to the UI thread, while the upload below starts right away on
                        // this background thread without waiting for it.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (requestCode == CHOOSE_IMG_1){
                                    changeImgStatus(1,1);
                                    try {
                                        img1.setImageBitmap(ImageDispose.BitmapCompressed(path));
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }else {
                                    changeImgStatus(2,1);
                                    try {
                                        img2.setImageBitmap(ImageDispose.BitmapCompressed(path));
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });

                        // Reply and progress are each posted to the UI thread before they touch
                        // views or the URL fields.
                        presenter.uploadImg(path, new HttpLib.httpInterface() {
                            @Override
                            public void httpReturn(final JSONObject result) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Success means state is the string true. The stored URL
                                        // is the fixed host followed by data.upfile; an upfile of
                                        // /img/a.jpg gives the host plus /img/a.jpg.
                                        if (result.optString("state").equals("true")){
                                            showToast("上传完成");
                                            if (requestCode == CHOOSE_IMG_1) {
                                                img_url1 = "http://files.example" + result.optJSONObject("data").optString("upfile");
                                                changeImgStatus(1, 2);
                                                // After photo one succeeds, slot two opens for a
                                                // first upload unless it already has a URL.
                                                if (img_url2.equals(""))
                                                    changeImgStatus(2, 0);
                                            }else {
                                                img_url2 = "http://files.example" + result.optJSONObject("data").optString("upfile");
                                                changeImgStatus(2, 2);
                                            }
                                        }else {
                                            // On failure the slot keeps its uploading state and
                                            // any earlier URL.
                                            showToast("上传失败");
                                        }
                                    }
                                });
                            }

                            @Override
                            public void httpProgress(final int progress) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        ViewGroup.LayoutParams linearParams = img_progress_1.getLayoutParams(); //取控件当前的布局参数
                                        // Height grows as a share of the image height: progress 50
                                        // on a 400-pixel image gives 50*0.01*400 = 200.
                                        linearParams.height = (int)(progress*0.01*img1.getHeight());// 按进度设置控件的高

                                        img_progress_1.setLayoutParams(linearParams); //使设置好的布局参数应用到控件
                                    }
                                });
                            }
                        });
                    }
                }).start();

            }
        }
    }

    @Override
    public void receiverMsg(String action) {

    }

    @Override
    public void quit_app() {

    }

    @Override
    public void update_page(String page_name) {

    }

    @Override
    public void onAddCert(boolean result, String message, final JSONObject data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The screen closes only when both the presenter flag and the reply's state are
                // true; otherwise a toast shows the reply's message or the error message.
                if (result){
                    if (data.optString("state").equals("true")){
                        finish();
                    }else {
                        showToast("失败："+data.optString("message"));
                    }
                }else {
                    showToast("失败："+message);
                }
            }
        });
    }

    @Override
    public void finish() {
        // Runs on every close through finish, whether or not a certificate was added, so the page
        // named below is told each time.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action","update_edit_cert");
            jsonObject.put("page","com.evvinex.youyouwork.activity.build_person_intro_edit.PersonIntroEditActivity");
            jsonObject.put("data","");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Handed to Watched before super.finish, so the message goes out while this screen still
        // exists.
        Watched.OveryWatchData(jsonObject);

        super.finish();
    }

    @Override
    public void OveryWatchData(JSONObject watchData) {

    }
}
