/*
 * Collects company verification details: a person's name, ID number and phone, a licence number,
 * and three photos, where slots 1 and 2 form one picture list and slot 3 is the licence picture.
 * Each upload or reupload button opens the gallery, and onActivityResult resolves the picked file,
 * then scales, saves, shows and uploads it on a worker thread through the presenter, whose
 * progress and reply drive changeImgStatus and fill img_url1 to img_url3. The add button checks
 * the fields and those URLs before calling presenter.authorCompany. onAuthorCompany closes the
 * page on success, and finish first tells two other pages to refresh.
 */
package com.evvinex.youyouwork.activity.build_company_intro_edit.company_auth;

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

@ContentView(R.layout.activity_auth_company)
public class CompanyAuthActivity extends BaseActivity implements CompanyAuthContract.View{

    /**
     * Assigned only in setPresenter, and every use in this class assumes that has already
     * happened.
     */
    private CompanyAuthContract.Presenter presenter;

    @ViewInject(R.id.close_this_page)  private TextView close_this_page;
    @ViewInject(R.id.add_btn)  private Button add_btn;
    @ViewInject(R.id.realname_tv)  private EditText realname_tv;
    @ViewInject(R.id.idcard_no_tv)  private EditText idcard_no_tv;
    @ViewInject(R.id.phone)  private EditText phone;
    @ViewInject(R.id.licence_id)  private EditText licence_id;

    /**
     * The three image slots repeat one set of views: upload button, reupload button, preview
     * image, progress overlay, upload layout, progress layout and hint.
     */
    @ViewInject(R.id.upload_btn1)  private Button upload_btn1;
    @ViewInject(R.id.reupload_btn1)  private Button reupload_btn1;
    @ViewInject(R.id.img1)  private ImageView img1;
    @ViewInject(R.id.img_progress_1)  private ImageView img_progress_1;
    @ViewInject(R.id.img_upload_lay1)  private RelativeLayout img_upload_lay1;
    @ViewInject(R.id.img_progress_lay1)  private LinearLayout img_progress_lay1;
    @ViewInject(R.id.hint_1)  private TextView hint_1;


    @ViewInject(R.id.upload_btn2)  private Button upload_btn2;
    @ViewInject(R.id.reupload_btn2)  private Button reupload_btn2;
    @ViewInject(R.id.img2)  private ImageView img2;
    @ViewInject(R.id.img_progress_2)  private ImageView img_progress_2;
    @ViewInject(R.id.img_upload_lay2)  private RelativeLayout img_upload_lay2;
    @ViewInject(R.id.img_progress_lay2)  private LinearLayout img_progress_lay2;
    @ViewInject(R.id.hint_2)  private TextView hint_2;



    /**
     * Slot 3 is bound to the licence picture views but is handled by the same code paths as slots
     * 1 and 2 under the names upload_btn3, img3 and so on.
     */
    @ViewInject(R.id.licence_id_img_btn)  private Button upload_btn3;
    @ViewInject(R.id.reupload_licence_id_img)  private Button reupload_btn3;
    @ViewInject(R.id.licence_id_img)  private ImageView img3;
    @ViewInject(R.id.licence_id_progress)  private ImageView img_progress_3;
    @ViewInject(R.id.licence_id_img_lay)  private RelativeLayout img_upload_lay3;
    @ViewInject(R.id.licence_id_progress_lay)  private LinearLayout img_progress_lay3;
    @ViewInject(R.id.licence_id_hint)  private TextView hint_3;

    /**
     * Request codes for the gallery pick; onActivityResult and the upload callbacks use them to
     * tell which slot a result belongs to, and any code other than the first two is treated as
     * slot 3.
     */
    private final int CHOOSE_IMG_1 = 91;
    private final int CHOOSE_IMG_2 = 92;
    private final int CHOOSE_IMG_3 = 93;


    /**
     * Server file URLs for the three slots, set only when an upload reports success; an empty
     * string means the slot has no finished upload and blocks submission, and a failed reupload
     * keeps the earlier URL.
     */
    private String img_url1 = "";
    private String img_url2 = "";
    private String img_url3 = "";

    @Override
    protected void initView() {
        // Fills the @ViewInject fields from the layout named in @ContentView; the listeners and
        // changeImgStatus use these fields.
        x.view().inject(activity);
    }

    @Override
    protected void initData(Bundle bundle) {
        // The presenter field is assigned only through setPresenter, so this construction has to
        // hand the presenter back to this view before the next line, or presenter is null there.
        new CompanyAuthPresenter(this);
        presenter.initData(activity,bundle);

        // Every slot starts in status 0, with the pick button shown and the reupload button and
        // progress overlay hidden.
        changeImgStatus(1,0);
        changeImgStatus(2,0);
        changeImgStatus(3,0);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void setPresenter(CompanyAuthContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void setListener() {
        // The upload and reupload buttons of a slot start the same gallery pick with that slot's
        // request code, and the chosen image arrives in onActivityResult.
        upload_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);//调用Android系统自带的一个图库
                startActivityForResult(intent, CHOOSE_IMG_1);
            }
        });

        upload_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);//调用Android系统自带的一个图库
                startActivityForResult(intent, CHOOSE_IMG_2);
            }
        });

        upload_btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);//调用Android系统自带的一个图库
                startActivityForResult(intent, CHOOSE_IMG_3);
            }
        });

        // Closing goes through the overridden finish below, so it also sends the refresh messages.
        close_this_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are trimmed before checking, so input made only of spaces counts as
                // empty.
                String realname = realname_tv.getText().toString().trim();
                String idcard_no = idcard_no_tv.getText().toString().trim();
                String _phone = phone.getText().toString().trim();
                String batch_id = licence_id.getText().toString().trim();

                // After trimming, a name must have at least two characters, and one-character
                // input is refused.
                if(realname.equals("") || realname.length() < 2){
                    showToast("请输入真实姓名");
                    return;
                }

                // Only lengths are checked: the ID must be exactly 18 characters, the phone
                // exactly 11 and the licence number at least 2, and the characters themselves are
                // not inspected.
                if(idcard_no.length() != 18){
                    showToast("请输入18位的有效身份证号码");
                    return;
                }

                if(_phone.length() != 11){
                    showToast("请输入11位手机号");
                    return;
                }

                if(batch_id.length() < 2){
                    showToast("请输入营业执照号码");
                    return;
                }

                JSONArray  pic_array = new JSONArray();
                JSONArray  licence_pic_array = new JSONArray();
                // Submission needs all three uploads finished; because this guard returns on any
                // empty URL, the checks inside the else always pass and each slot adds exactly one
                // entry.
                if(img_url1.equals("") || img_url2.equals("") || img_url3.equals("")){
                    showToast("请先将照片上传完成");
                    return;
                }else{
                    // Slots 1 and 2 go into pic_array and slot 3 into licence_pic_array, each as
                    // an object with a single pic key, so pic_array.toString() reads like
                    // [{"pic":url1},{"pic":url2}].
                    if(!img_url1.equals("")){
                        JSONObject jo = new JSONObject();
                        try {
                            jo.put("pic",img_url1);
                            pic_array.put(jo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if(!img_url2.equals("")){
                        JSONObject jo = new JSONObject();
                        try {
                            jo.put("pic",img_url2);
                            pic_array.put(jo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if(!img_url3.equals("")){
                        JSONObject jo = new JSONObject();
                        try {
                            jo.put("pic",img_url3);
                            licence_pic_array.put(jo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Both arrays are sent as JSON text together with the company id held in
                // LTYApplication.chooseCompanyId, and the outcome comes back through
                // onAuthorCompany.
                presenter.authorCompany(LTYApplication.chooseCompanyId,realname,idcard_no,_phone,pic_array.toString(),batch_id,licence_pic_array.toString());
            }
        });
        reupload_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);//调用Android系统自带的一个图库
                startActivityForResult(intent, CHOOSE_IMG_1);
            }
        });

        reupload_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);//调用Android系统自带的一个图库
                startActivityForResult(intent, CHOOSE_IMG_2);

            }
        });

        reupload_btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);//调用Android系统自带的一个图库
                startActivityForResult(intent, CHOOSE_IMG_3);

            }
        });
    }

    /**
     * Sets how slot codeType (1 to 3) looks for a status: 0 waits for a pick, 1 shows the progress
     * overlay during an upload, and 2 shows the reupload button and hides the hint after a
     * successful upload. The work is posted to the UI thread, so the worker thread and the upload
     * callbacks can call it, and codes outside these values change nothing.
     */
    private void changeImgStatus(int codeType,int status){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (codeType){
                    case 1:
                        switch (status){
                            case 0:
                                reupload_btn1.setVisibility(View.GONE);
                                upload_btn1.setVisibility(View.VISIBLE);
                                img_progress_1.setVisibility(View.GONE);
                                img_progress_lay1.setVisibility(View.GONE);
                                break;
                            case 1:
                                reupload_btn1.setVisibility(View.GONE);
                                upload_btn1.setVisibility(View.GONE);
                                img_progress_1.setVisibility(View.VISIBLE);
                                img_progress_lay1.setVisibility(View.VISIBLE);
                                break;
                            case 2:
                                reupload_btn1.setVisibility(View.VISIBLE);
                                upload_btn1.setVisibility(View.GONE);
                                img_progress_1.setVisibility(View.INVISIBLE);
                                img_progress_lay1.setVisibility(View.GONE);
                                hint_1.setVisibility(View.GONE);
                                break;
                        }
                        break;
                    case 2:
                        switch (status){
                            case 0:
                                // For slots 2 and 3, status 0 also makes the upload layout
                                // visible, while slot 1 leaves its layout as it is.
                                img_upload_lay2.setVisibility(View.VISIBLE);
                                reupload_btn2.setVisibility(View.GONE);
                                upload_btn2.setVisibility(View.VISIBLE);
                                img_progress_2.setVisibility(View.GONE);
                                img_progress_lay2.setVisibility(View.GONE);
                                break;
                            case 1:
                                reupload_btn2.setVisibility(View.GONE);
                                upload_btn2.setVisibility(View.GONE);
                                img_progress_2.setVisibility(View.VISIBLE);
                                img_progress_lay2.setVisibility(View.VISIBLE);
                                break;
                            case 2:
                                reupload_btn2.setVisibility(View.VISIBLE);
                                upload_btn2.setVisibility(View.GONE);
                                img_progress_2.setVisibility(View.INVISIBLE);
                                img_progress_lay2.setVisibility(View.GONE);
                                hint_2.setVisibility(View.GONE);
                                break;
                        }
                        break;
                    case 3:
                        switch (status){
                            case 0:
                                img_upload_lay3.setVisibility(View.VISIBLE);
                                reupload_btn3.setVisibility(View.GONE);
                                upload_btn3.setVisibility(View.VISIBLE);
                                img_progress_3.setVisibility(View.GONE);
                                img_progress_lay3.setVisibility(View.GONE);
                                break;
                            case 1:
                                reupload_btn3.setVisibility(View.GONE);
                                upload_btn3.setVisibility(View.GONE);
                                img_progress_3.setVisibility(View.VISIBLE);
                                img_progress_lay3.setVisibility(View.VISIBLE);
                                break;
                            case 2:
                                reupload_btn3.setVisibility(View.VISIBLE);
                                upload_btn3.setVisibility(View.GONE);
                                img_progress_3.setVisibility(View.INVISIBLE);
                                img_progress_lay3.setVisibility(View.GONE);
                                hint_3.setVisibility(View.GONE);
                                break;
                        }
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Only the three pick codes with RESULT_OK and non-null data are handled, so a cancelled
        // pick leaves the slot unchanged.
        if((requestCode == CHOOSE_IMG_1 || requestCode == CHOOSE_IMG_2 || requestCode == CHOOSE_IMG_3) && resultCode == RESULT_OK && data != null){
            Uri uri = data.getData();
            // The picked content URI becomes a file path through the MediaStore DATA column. If
            // several rows come back, the last row's path wins, and if none come back the path
            // stays empty.
            String[] _IMAGE = new String[] { MediaStore.Images.Media.DATA };
            Cursor cursor = this.getContentResolver().query(uri, _IMAGE, null,null, null);
            if (cursor == null) {
                return;
            }
            String choose_img_path = "";
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(_IMAGE[0]));
                choose_img_path = path;
            }
            cursor.close();
            final String finalChoose_img_path = choose_img_path;
            // Decoding, compressing, saving and uploading run on a new thread so the UI thread is
            // not blocked, and every view change is posted back with runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The saved copy is named from the MD5 of the current time in milliseconds
                    // plus .jpg, so picks made in different milliseconds get different files in
                    // LTYApplication.savePathImg.
                    String iconName = DataDispose.getStringMD5(String.valueOf(System.currentTimeMillis()))+ ".jpg";
                    // A pick that gives no readable image file (no path from its provider) leaves
                    // the slot as it was.
                    Bitmap bitmap = BitmapDispose.getBitmapWithWidth(finalChoose_img_path,1024);
                    if (bitmap == null) {
                        return;
                    }
                    // The scaled bitmap is compressed and written to disk, and the upload reads
                    // this saved copy rather than the picked file.
                    Bitmap bitmap_compress = BitmapDispose.compressImage(bitmap,1024);
                    DataHelp.saveMyBitmap(LTYApplication.savePathImg, iconName, bitmap_compress);
                    final String path = LTYApplication.savePathImg + iconName;

                    // Status 1 and the preview are shown before the upload starts; because this is
                    // posted, it may run after the upload has already begun.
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
                            }else if(requestCode == CHOOSE_IMG_2){
                                changeImgStatus(2,1);
                                try {
                                    img2.setImageBitmap(ImageDispose.BitmapCompressed(path));
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }else{
                                changeImgStatus(3,1);
                                try {
                                    img3.setImageBitmap(ImageDispose.BitmapCompressed(path));
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                    // Both callbacks post their view work to the UI thread instead of touching
                    // views on the thread that calls them.
                    presenter.uploadImg(path, new HttpLib.httpInterface() {
                        @Override
                        public void httpReturn(JSONObject object) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // "state" is compared as the string "true". On failure the
                                    // slot returns to its upload state and any earlier URL for that
                                    // slot is kept.
                                    if(object.optString("state").equals("true")){
                                        showToast("上传完成");
                                        if(requestCode == CHOOSE_IMG_1){
                                            // The stored URL is a fixed host prefix followed by
                                            // the upfile value inside the reply's data object.
                                            img_url1 = "http://files.example"+object.optJSONObject("data").optString("upfile");
                                            changeImgStatus(1,2);
                                        }else if(requestCode == CHOOSE_IMG_2){
                                            img_url2 = "http://files.example"+object.optJSONObject("data").optString("upfile");
                                            changeImgStatus(2,2);
                                        }else{
                                            img_url3 = "http://files.example"+object.optJSONObject("data").optString("upfile");
                                            changeImgStatus(3,2);
                                        }
                                    }else{
                                        showToast("上传失败");
                                        // Maps the request code back to slot 1, 2 or 3 and returns
                                        // that slot to status 0 so the user can pick again.
                                        changeImgStatus(requestCode == CHOOSE_IMG_1 ? 1 : (requestCode == CHOOSE_IMG_2 ? 2 : 3), 0);
                                    }
                                }
                            });
                        }

                        @Override
                        public void httpProgress(int progress) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(requestCode == CHOOSE_IMG_1){
                                        ViewGroup.LayoutParams lp = img_progress_1.getLayoutParams();
                                        // Progress is read as a percentage of the preview height:
                                        // at 40 with a 500-pixel image, 40 × 0.01 × 500 gives a
                                        // bar 200 pixels tall, and 100 fills the whole image.
                                        lp.height = (int) (((double)progress)*0.01 * ((double)img1.getHeight()) );
                                        img_progress_1.setLayoutParams(lp);
                                    }else if(requestCode == CHOOSE_IMG_2){
                                        ViewGroup.LayoutParams lp = img_progress_2.getLayoutParams();
                                        lp.height = (int) (((double)progress)*0.01 * ((double)img2.getHeight()) );
                                        img_progress_2.setLayoutParams(lp);
                                    }else{
                                        ViewGroup.LayoutParams lp = img_progress_3.getLayoutParams();
                                        lp.height = (int) (((double)progress)*0.01 * ((double)img3.getHeight()) );
                                        img_progress_3.setLayoutParams(lp);
                                    }
                                }
                            });
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public void finish() {
        // Before closing, sends update_page messages for the intro edit page and then the intro
        // page through Watched.OveryWatchData, so an exit through finish, such as the close button
        // or a successful submission, asks both pages to refresh.
        JSONObject jo_restart_build_intro_edit = new JSONObject();
        try {
            jo_restart_build_intro_edit.put("action","update_page");
            jo_restart_build_intro_edit.put("page","com.evvinex.youyouwork.activity.build_company_intro_edit.BuildCompanyIntroEditActivity");
            jo_restart_build_intro_edit.put("data","");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Watched.OveryWatchData(jo_restart_build_intro_edit);

        JSONObject jo_restart_intro = new JSONObject();
        try {
            jo_restart_intro.put("action","update_page");
            jo_restart_intro.put("page","com.evvinex.youyouwork.activity.build_company_intro.BuildCompanyIntroActivity");
            jo_restart_intro.put("data","");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Watched.OveryWatchData(jo_restart_intro);

        // super.finish runs last, so both messages go out before the activity closes.
        super.finish();
    }

    /**
     * These message callbacks are empty, so messages sent to this page change nothing here.
     */
    @Override
    public void receiverMsg(String msg) {

    }

    @Override
    public void OveryWatchData(JSONObject jo_data) {

    }

    @Override
    public void update_page(String page) {

    }

    @Override
    public void quit_app() {

    }

    @Override
    public void onAuthorCompany(final boolean isSuccess, final String msg, final JSONObject result) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Success needs both the presenter's success flag and a state equal to the string
                // "true" in the result. Otherwise the server message or msg is shown and the page
                // stays open for another attempt.
                if(isSuccess){
                    if(result.optString("state").equals("true")){
                        finish();
                    }else{
                        showToast("失败："+result.optString("message"));
                    }
                }else{
                    showToast("失败："+msg);
                }
            }
        });
    }

}
