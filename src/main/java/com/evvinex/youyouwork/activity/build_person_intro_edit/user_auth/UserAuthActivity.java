/*
 * Runs an identity verification screen: the user fills in a real name and an ID number and
 * attaches two photos, each uploaded before the form can be sent. Each photo slot starts a gallery
 * pick under its own request code. onActivityResult turns the picked item into a file path, then
 * shrinks and saves a copy off the UI thread, previews it and hands it to the presenter for
 * upload; a successful reply stores that slot's URL. The submit button checks the inputs and both
 * URLs, then passes them to the presenter, whose outcome arrives in onAuthorUser. Every call to
 * finish first notifies two other pages to refresh.
 */
package com.evvinex.youyouwork.activity.build_person_intro_edit.user_auth;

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

@ContentView(R.layout.activity_auth_user)
public class UserAuthActivity extends BaseActivity implements UserAuthContract.View {

    /**
     * These fields stay null until x.view().inject in initView binds them to the layout's views,
     * so anything touching them must run after that.
     */
    @ViewInject(R.id.realname_tv)
    private EditText realname_tv;
    @ViewInject(R.id.idcard_no_tv)
    private EditText idcard_no_tv;
    @ViewInject(R.id.add_btn)
    private Button add_btn;
    @ViewInject(R.id.hint_1)
    private TextView hint_1;
    @ViewInject(R.id.hint_2)
    private TextView hint_2;

    @ViewInject(R.id.img1)
    private ImageView img1;
    @ViewInject(R.id.img2)
    private ImageView img2;
    @ViewInject(R.id.img_progress_1)
    private ImageView img_progress_1;
    @ViewInject(R.id.img_progress_2)
    private ImageView img_progress_2;
    @ViewInject(R.id.img_progress_lay1)
    private LinearLayout img_progress_lay1;
    @ViewInject(R.id.img_progress_lay2)
    private LinearLayout img_progress_lay2;

    @ViewInject(R.id.img_upload_lay1)
    private RelativeLayout img_upload_lay1;

    @ViewInject(R.id.img_upload_lay2)
    private RelativeLayout img_upload_lay2;

    @ViewInject(R.id.upload_btn1)
    private Button upload_btn1;
    @ViewInject(R.id.upload_btn2)
    private Button upload_btn2;

    @ViewInject(R.id.reupload_btn1)
    private Button reupload_btn1;
    @ViewInject(R.id.reupload_btn2)
    private Button reupload_btn2;

    @ViewInject(R.id.close_this_page)
    private TextView close_this_page;

    /**
     * Request codes for the gallery pick. The code also tells the result, preview, progress and
     * upload handlers which slot they belong to.
     */
    private final int CHOOSE_IMG_1 = 91;
    private final int CHOOSE_IMG_2 = 92;

    /**
     * URL of each slot's completed upload; empty means none yet. Only a successful upload reply
     * sets it, and a failed one leaves it as it was.
     */
    private String img_url1="";
    private String img_url2="";

    private UserAuthContract.Presenter presenter;

    @Override
    protected void initView() {
        x.view().inject(activity);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initData(Bundle instanceSavedState) {
        // The new presenter is not kept here. The next line works only if its constructor hands
        // itself back through setPresenter, the only place the presenter field is assigned.
        new UserAuthPresenter(this);
        presenter.initData(activity,instanceSavedState);
        // Both slots start showing only their upload buttons.
        changeImgStatus(1,0);
        changeImgStatus(2,0);
    }

    @Override
    public void setPresenter(UserAuthContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void setListener() {
        upload_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system picker for images in external storage; the chosen item comes
                // back in onActivityResult under CHOOSE_IMG_1.
                Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, CHOOSE_IMG_1);
            }
        });

        upload_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, CHOOSE_IMG_2);
            }
        });

        close_this_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure with a toast: a name of at
                // least 2 characters, an ID number of exactly 18 characters, then each slot's URL.
                // Lengths are taken before trimming, so surrounding spaces count here even though
                // trimmed values are sent.
                if(realname_tv.getText().toString().equals("") || realname_tv.getText().toString().length()<2){
                    showToast("\u8bf7\u8f93\u5165\u771f\u5b9e\u59d3\u540d");
                    return;
                }

                if(idcard_no_tv.getText().toString().length()!=18){
                    showToast("\u8bf7\u8f93\u516518\u4f4d\u7684\u6709\u6548\u8eab\u4efd\u8bc1\u53f7\u7801");
                    return;
                }

                JSONArray j_array = new JSONArray();

                if(img_url1.equals("")){
                    showToast("\u8bf7\u5148\u4e0a\u4f20\u5b8c\u6210\u8eab\u4efd\u8bc1\u6b63\u9762\u7167\u7247\uff01");
                    return;
                }
                if(img_url2.equals("")){
                    showToast("\u8bf7\u5148\u4e0a\u4f20\u5b8c\u6210\u624b\u6301\u8eab\u4efd\u8bc1\u7167\u7247\uff01");
                    return;
                }
                if(img_url1.equals("") || img_url2.equals("")){
                    showToast("\u8bf7\u5148\u5c06\u7167\u7247\u4e0a\u4f20\u5b8c\u6210");
                    return;
                }

                // The array gets one {"pic": url} object per slot, slot 1 first.
                if(!img_url1.equals("")){
                    JSONObject j_object = new JSONObject();
                    try {
                        j_object.put("pic",img_url1);
                        j_array.put(j_object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if(!img_url2.equals("")){
                    JSONObject j_object = new JSONObject();
                    try {
                        j_object.put("pic",img_url2);
                        j_array.put(j_object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Backslashes are stripped from the array text, so URL slashes escaped by JSON
                // serialization as \/ go out as plain /. Any other backslash is removed too.
                presenter.authorUser(idcard_no_tv.getText().toString().trim(),
                        realname_tv.getText().toString().trim(),
                        j_array.toString().replace("\\",""));
            }
        });


        // Re-upload opens the same picker under the same request code, so a new upload for that
        // slot replaces its URL on success.
        reupload_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, CHOOSE_IMG_1);
            }
        });
        reupload_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, CHOOSE_IMG_2);
            }
        });
    }

    /**
     * Sets which controls a slot shows: 0 shows the upload button, 1 shows the progress views, and
     * 2 shows the re-upload button and hides the slot's hint. Other values change nothing. It
     * posts to the UI thread, so worker threads and HTTP callbacks may call it directly.
     */
    private void changeImgStatus(final int img_number,final int status){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(img_number == 1){
                    switch (status){
                        case 0:
                            //没有图
                            reupload_btn1.setVisibility(View.GONE);
                            upload_btn1.setVisibility(View.VISIBLE);
                            img_progress_1.setVisibility(View.GONE);
                            img_progress_lay1.setVisibility(View.GONE);
                            break;
                        case 1:
                            //上传中
                            reupload_btn1.setVisibility(View.GONE);
                            upload_btn1.setVisibility(View.GONE);
                            img_progress_1.setVisibility(View.VISIBLE);
                            img_progress_lay1.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            //上传完成
                            reupload_btn1.setVisibility(View.VISIBLE);
                            upload_btn1.setVisibility(View.GONE);
                            img_progress_1.setVisibility(View.INVISIBLE);
                            img_progress_lay1.setVisibility(View.GONE);
                            // The hint is only ever hidden; no status shows it again.
                            hint_1.setVisibility(View.GONE);
                            break;
                    }
                }else if(img_number == 2){
                    switch (status){
                        case 0:
                            //没有图
                            img_upload_lay2.setVisibility(View.VISIBLE);
                            reupload_btn2.setVisibility(View.GONE);
                            upload_btn2.setVisibility(View.VISIBLE);
                            img_progress_2.setVisibility(View.GONE);
                            img_progress_lay2.setVisibility(View.GONE);
                            break;
                        case 1:
                            //上传中
                            reupload_btn2.setVisibility(View.GONE);
                            upload_btn2.setVisibility(View.GONE);
                            img_progress_2.setVisibility(View.VISIBLE);
                            img_progress_lay2.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            //上传完成
                            reupload_btn2.setVisibility(View.VISIBLE);
                            upload_btn2.setVisibility(View.GONE);
                            img_progress_2.setVisibility(View.INVISIBLE);
                            img_progress_lay2.setVisibility(View.GONE);
                            hint_2.setVisibility(View.GONE);
                            break;
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Only the two pick requests that come back with RESULT_OK and data are handled; a
        // cancelled pick leaves everything as it was.
        if((requestCode == CHOOSE_IMG_1  || requestCode == CHOOSE_IMG_2) && resultCode ==RESULT_OK && null != data){
            Uri selectedImage = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            // The picked URI is resolved to a file path through its DATA column, because the
            // decode step below reads from a path.
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            // Without a cursor there is no path to decode, so the slot is left as it was.
            if (cursor == null) {
                return;
            }
            String choose_img_path = "";

            // If several rows come back, the last row's path wins; with no rows the path stays
            // empty.
            while (cursor.moveToNext()) {
                choose_img_path = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
            }

            cursor.close();

            final String finalChoose_img_path = choose_img_path;
            // Decoding, compressing and saving run on a new thread, off the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The saved copy is named by the MD5 of the current time in milliseconds plus
                    // .jpg, so picks made in different milliseconds write different files.
                    String ff =DataDispose.getStringMD5(String.valueOf(System.currentTimeMillis()))+".jpg";
                    // A pick that gives no readable image file (no path from its provider) leaves
                    // the slot as it was.
                    Bitmap bitmap = BitmapDispose.getBitmapWithWidth(finalChoose_img_path,1024);
                    if (bitmap == null) {
                        return;
                    }
                    // The decoded bitmap goes through compressImage and is written to the app's
                    // image folder. path is the location the preview and the upload then read.
                    DataHelp.saveMyBitmap(LTYApplication.savePathImg,
                            ff,
                            BitmapDispose.compressImage(bitmap,1024));
                    final String path = LTYApplication.savePathImg+ff;
                    // The preview and uploading state are posted to the UI thread while this
                    // thread goes on to start the upload, so the two may happen in either order.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(requestCode == CHOOSE_IMG_1){
                                changeImgStatus(1,1);

                                try {
                                    img1.setImageBitmap(ImageDispose.BitmapCompressed(path));
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }else{
                                changeImgStatus(2,1);

                                try {
                                    img2.setImageBitmap(ImageDispose.BitmapCompressed(path));
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                    // Called from the worker thread. The result and progress handlers choose the
                    // slot from the captured requestCode and switch to the UI thread themselves.
                    presenter.uploadImg(path, new HttpLib.httpInterface() {
                        @Override
                        public void httpReturn(final JSONObject result) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // State is compared as the string "true". On failure a toast
                                    // shows and the slot goes back to the state matching its
                                    // previous URL, which it keeps.
                                    if(result.optString("state").equals("true")){
                                        showToast("\u4e0a\u4f20\u5b8c\u6210");
                                        if(requestCode == CHOOSE_IMG_1){
                                            // The stored URL is the fixed host followed by the
                                            // upfile path from the reply's data object.
                                            img_url1 ="http://upload-host.example"+result.optJSONObject("data").optString("upfile");
                                            changeImgStatus(1,2);
                                        }else{
                                            img_url2 = "http://upload-host.example"+result.optJSONObject("data").optString("upfile");
                                            changeImgStatus(2,2);
                                        }
                                    }else{
                                        showToast("\u4e0a\u4f20\u5931\u8d25");
                                        if(requestCode == CHOOSE_IMG_1){
                                            changeImgStatus(1, img_url1.equals("") ? 0 : 2);
                                        }else{
                                            changeImgStatus(2, img_url2.equals("") ? 0 : 2);
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void httpProgress(final int progress) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The progress overlay's height is the upload percentage of
                                    // the preview's height: progress 40 on a 500-pixel preview
                                    // gives 200 pixels.
                                    ImageView progressView = requestCode == CHOOSE_IMG_1 ? img_progress_1 : img_progress_2;
                                    ImageView imgView = requestCode == CHOOSE_IMG_1 ? img1 : img2;
                                    ViewGroup.LayoutParams l = progressView.getLayoutParams();
                                    l.height =(int)( progress*0.01d*imgView.getHeight());

                                    progressView.setLayoutParams(l);
                                }
                            });
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Every close, by the close link or after a successful submission, sends an update_page notice
     * with empty data through Watched, first to the edit page and then to the intro page, before
     * the screen finishes.
     */
    @Override
    public void finish() {
        JSONObject j_object = new JSONObject();
        try {
            j_object.put("action","update_page");
            j_object.put("page", "com.evvinex.youyouwork.activity.build_person_intro_edit.PersonIntroEditActivity");
            j_object.put("data","");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Watched.OveryWatchData(j_object);

        JSONObject j_object1 = new JSONObject();
        try {
            j_object1.put("action","update_page");
            j_object1.put("page", "com.evvinex.youyouwork.activity.build_person_intro.PersonIntroActivity");
            j_object1.put("data","");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Watched.OveryWatchData(j_object1);
        super.finish();
    }

    @Override
    public void onAuthorUser(final boolean isSuccess, final String msg, final JSONObject result) {
        // The screen closes only if the call succeeded and the reply's state is the string "true".
        // Otherwise a toast shows the reply's message, or msg for a failed call.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isSuccess){
                    if(result.optString("state").equals("true")){
                        finish();
                    }else{
                        showToast("\u5931\u8d25\uff1a"+result.optString("message"));
                    }
                }else{
                    showToast("\u5931\u8d25\uff1a"+msg);
                }
            }
        });
    }

    @Override
    public void OveryWatchData(JSONObject data) {

    }

    @Override
    public void receiverMsg(String data) {

    }

    @Override
    public void update_page(String page) {

    }

    @Override
    public void quit_app() {

    }
}
