/*
 * Lets the user edit the company chosen by LTYApplication.chooseCompanyId and shows its
 * authentication state. On start the presenter fetches the details, and onGetCompanyDetails fills
 * the form and the auth panel. The save button sends presenter.editCompanyInfo only the fields
 * that differ from the loaded CompanyInfoDetails, plus any newly uploaded avatar URL and location
 * choice. A new avatar goes through a gallery pick, a crop activity and an upload, and the
 * returned address is held in avatarAddress until save. Watched JSON messages tie this screen to
 * others: an update_page message naming this class reloads the details, and finish posts
 * update_page for the company intro page.
 */
package com.evvinex.youyouwork.activity.build_company_intro_edit;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.Watched;
import com.evvinex.youyouwork.activity.build_company_intro.CompanyInfoDetails;
import com.evvinex.youyouwork.activity.build_company_intro_edit.company_auth.CompanyAuthActivity;
import com.evvinex.youyouwork.activity.build_person_intro_edit.CityChooseUtils;
import com.evvinex.youyouwork.base.BaseActivity;
import com.evvinex.youyouwork.dict.YoyoDictDispose;
import com.evvinex.youyouwork.help.ImageUtils;
import com.evvinex.youyouwork.help.toast.Toast;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.help.ImageLoader;
import com.evvinex.yoyolib.lib.help.SmartMemoryCache;
import com.evvinex.yoyolib.lib.http.HttpLib;
import com.evvinex.yoyolib.lib.view.photoview.PicturePreviewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * View side of the contract; every presenter callback handled here switches to the UI thread
 * before touching widgets.
 */
@ContentView(R.layout.activity_build_company_intro_edit)
public class BuildCompanyIntroEditActivity extends BaseActivity implements BuildCompanyIntroEditContract.View {

    /**
     * These four contract hooks are left empty; loading is driven from initData and refresh from
     * OveryWatchData.
     */
    @Override
    protected void loadData() {

    }

    @Override
    public void receiverMsg(String msg) {

    }

    @Override
    public void quit_app() {

    }

    @Override
    public void update_page(String page) {

    }


    /**
     * Details from the last successful load; the save button compares the edit boxes against
     * these, so they must be loaded before save is pressed.
     */
    private CompanyInfoDetails companyInfoDetails;

    @ViewInject(R.id.page_title)
    private TextView page_title;
    @ViewInject(R.id.close_this_page)
    private LinearLayout close_this_page;
    @ViewInject(R.id.save_btn)
    private Button save_btn;
    @ViewInject(R.id.company_avatar)
    private ImageView company_avatar;
    @ViewInject(R.id.company_avatar_progress)
    private TextView company_avatar_progress;
    @ViewInject(R.id.company_name_edit)
    private EditText company_name_edit;
    @ViewInject(R.id.company_phone_edit)
    private EditText company_phone_edit;
    @ViewInject(R.id.province_tv)
    private TextView province_tv;
    @ViewInject(R.id.city_tv)
    private TextView city_tv;
    @ViewInject(R.id.area_tv)
    private TextView area_tv;
    @ViewInject(R.id.address_tv)
    private EditText address_tv;
    @ViewInject(R.id.company_intro_edit)
    private EditText company_intro_edit;
    @ViewInject(R.id.choose_city_bg)
    private LinearLayout choose_city_bg;
    @ViewInject(R.id.choose_city_lay)
    private LinearLayout choose_city_lay;
    @ViewInject(R.id.bg_view)
    private View bg_view;
    @ViewInject(R.id.auth_wait)
    private LinearLayout auth_wait;
    @ViewInject(R.id.auth_no)
    private LinearLayout auth_no;
    @ViewInject(R.id.auth_info_lay)
    private LinearLayout auth_info_lay;

    @ViewInject(R.id.auth_btn)
    private Button auth_btn;
    @ViewInject(R.id.auth_status_img)
    private ImageView auth_status_img;
    @ViewInject(R.id.auth_finish_tv)
    private TextView auth_finish_tv;
    @ViewInject(R.id.reason_tv)
    private TextView reason_tv;
    @ViewInject(R.id.real_name)
    private TextView real_name;
    @ViewInject(R.id.phone_tv)
    private TextView phone_tv;
    @ViewInject(R.id.idcard_tv)
    private TextView idcard_tv;

    @ViewInject(R.id.none_idcard_pic)
    private TextView none_idcard_pic;
    @ViewInject(R.id.idcard_img1_lay)
    private RelativeLayout idcard_img1_lay;
    @ViewInject(R.id.idcard_img1)
    private ImageView idcard_img1;
    @ViewInject(R.id.idcard_img2_lay)
    private RelativeLayout idcard_img2_lay;
    @ViewInject(R.id.idcard_img2)
    private ImageView idcard_img2;


    @ViewInject(R.id.licence_id_tv)
    private TextView licence_id_tv;
    @ViewInject(R.id.none_licence_id_pic)
    private TextView none_licence_id_pic;
    @ViewInject(R.id.licence_id_img1)
    private ImageView licence_id_img1;
    @ViewInject(R.id.licence_id_img1_lay)
    private RelativeLayout licence_id_img1_lay;


    /**
     * Assigned through setPresenter, not in initData directly.
     */
    private BuildCompanyIntroEditContract.Presenter presenter;

    /**
     * Request codes that tell onActivityResult whether a result comes from the gallery pick or
     * from the crop step.
     */
    private final int REQUEST_PHOTO = 23;
    private final int REQUEST_CLIP = 24;
    private String choose_img_path = "";
    /**
     * Crop output location; set before the crop starts and read again when the crop result and the
     * upload reply arrive.
     */
    private Uri uriTempFile = null;
    /**
     * Full URL of the uploaded avatar; it stays empty until an upload succeeds, and save sends it
     * only when it is longer than one character.
     */
    private String avatarAddress = "";

    /**
     * Last ids reported by the city picker, where "0" means that level was not chosen.
     */
    private String province = "0";
    private String city = "0";
    private String area = "0";
    /**
     * Cleared by an update_page message so that the next load keeps what the user has typed; set
     * back to true after each successful load.
     */
    private boolean canChangeInfo = true;
    /**
     * Location ids sent on save, also handed to CityChooseUtils as its starting selection. All
     * three start at "0", so no location is sent unless the picker reports a choice.
     */
    private HashMap<String, String> chooseCity = new HashMap<>();

    @Override
    protected void initView() {
        x.view().inject(activity);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The new presenter is not stored here; the next line relies on the presenter field having
        // been set through setPresenter by this point.
        new BuildCompanyIntroEditPresenter(this);
        presenter.initData(activity, savedInstanceState);

        // Requires a "title" string in the extras of the launching intent.
        page_title.setText(getIntent().getExtras().getString("title"));

        // The reply comes back through onGetCompanyDetails, which fills the form.
        presenter.getCompanyDetails(LTYApplication.chooseCompanyId);

        // The upload progress label stays hidden until a cropped avatar starts uploading.
        company_avatar_progress.setVisibility(View.INVISIBLE);


        chooseCity.put("provinceId", "0");
        chooseCity.put("cityId", "0");
        chooseCity.put("areaId", "0");


    }

    @Override
    public void setPresenter(BuildCompanyIntroEditContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void setListener() {
        // Opens the authentication screen with an empty extras bundle and the shared slide
        // animation.
        auth_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, CompanyAuthActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
        });
        // All three location labels open the same picker.
        province_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initChooseCity();
            }
        });
        city_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initChooseCity();
            }
        });
        area_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initChooseCity();
            }
        });
        // Picks an image from the device gallery; the result comes back to onActivityResult under
        // REQUEST_PHOTO.
        company_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_PHOTO);
            }
        });
        close_this_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a patch holding only the changed values. Each trimmed text box is
                // compared with the loaded details, so typing " Foo " over a loaded "Foo" sends
                // nothing for that field.
                JSONObject postdata = new JSONObject();
                try {
                    if (!company_name_edit.getText().toString().trim().equals(companyInfoDetails.company_name)) {
                        postdata.put("company_name", company_name_edit.getText().toString().trim());
                    }
                    if (!address_tv.getText().toString().trim().equals(companyInfoDetails.company_address)) {
                        postdata.put("company_address", address_tv.getText().toString().trim());
                    }
                    if (!company_phone_edit.getText().toString().trim().equals(companyInfoDetails.contact_phone)) {
                        postdata.put("contact_phone", company_phone_edit.getText().toString().trim());
                    }
                    if (!company_intro_edit.getText().toString().trim().equals(companyInfoDetails.introduction)) {
                        postdata.put("introduction", company_intro_edit.getText().toString().trim());
                    }
                    if (avatarAddress.length() > 1) {
                        postdata.put("avatar", avatarAddress);
                    }
                    // Location keys cascade, so a coarser choice resets the finer ones. With
                    // provinceId "11" and the others "0", this sends province 11, city 0 and area
                    // 0. When all three are set, the later blocks overwrite city and area with
                    // their ids. When all three are "0", no location key is sent.
                    if (!chooseCity.get("provinceId").equals("0")) {
                        postdata.put("province", chooseCity.get("provinceId"));
                        postdata.put("city", "0");
                        postdata.put("area", "0");
                    }
                    if (!chooseCity.get("cityId").equals("0")) {
                        postdata.put("city", chooseCity.get("cityId"));
                        postdata.put("area", "0");
                    }
                    if (!chooseCity.get("areaId").equals("0")) {
                        postdata.put("area", chooseCity.get("areaId"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // The outcome returns through onEditCompanyInfo.
                presenter.editCompanyInfo(LTYApplication.chooseCompanyId, postdata);
            }
        });
    }

    /**
     * Only messages whose page is this class's full name and whose action is update_page are acted
     * on; all others are ignored.
     */
    @Override
    public void OveryWatchData(JSONObject jsonObject) {
        if (jsonObject.optString("page").equals("com.evvinex.youyouwork.activity.build_company_intro_edit.BuildCompanyIntroEditActivity")) {
            switch (jsonObject.optString("action")) {
                case "update_page":
                    // Reloads the details and the auth panel while leaving the edit fields as the
                    // user typed them.
                    canChangeInfo = false;
                    presenter.getCompanyDetails(LTYApplication.chooseCompanyId);
                    break;
            }
        }
    }

    @Override
    public void onGetCompanyDetails(boolean result, String msg, final JSONObject rejson) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On failure the form is untouched and only the message is shown.
                if (result) {
                    // Replaces the details that save compares against, even when the form is not
                    // refilled.
                    companyInfoDetails = new CompanyInfoDetails(rejson.optJSONObject("data"));
                    if (canChangeInfo) {
                        company_name_edit.setText(companyInfoDetails.company_name);
                        company_intro_edit.setText(companyInfoDetails.introduction);
                        address_tv.setText(companyInfoDetails.company_address);
                        company_phone_edit.setText(companyInfoDetails.contact_phone);

                        // A non-"0" id shows its dictionary name. A "0" shows a choose prompt and
                        // hides the finer levels, so province "0" hides both city and area.
                        if (!companyInfoDetails.province.equals("0")) {
                            province_tv.setVisibility(View.VISIBLE);
                            province_tv.setText(YoyoDictDispose.getAreaName(companyInfoDetails.province + ""));
                        } else {
                            province_tv.setText("选择省");
                            city_tv.setVisibility(View.GONE);
                            area_tv.setVisibility(View.GONE);
                        }
                        if (!companyInfoDetails.city.equals("0")) {
                            city_tv.setVisibility(View.VISIBLE);
                            city_tv.setText(YoyoDictDispose.getAreaName(companyInfoDetails.city + ""));
                        } else {
                            city_tv.setText("选择市");
                            area_tv.setVisibility(View.GONE);
                        }
                        if (!companyInfoDetails.area.equals("0")) {
                            area_tv.setVisibility(View.VISIBLE);
                            area_tv.setText(YoyoDictDispose.getAreaName(companyInfoDetails.area + ""));
                        } else {
                            area_tv.setText("选择区");
                        }

                        // Only an avatar value longer than five characters is loaded; a shorter
                        // one leaves the current image.
                        if (companyInfoDetails.avatar.length() > 5) {
                            ImageUtils.loadRoundImage(company_avatar, companyInfoDetails.avatar);
                        }
                    }
                    // Restored here so that only the first load after an update_page message skips
                    // the refill.
                    canChangeInfo = true;


                    // auth_state selects the panel: 0 not authenticated, 1 submitted and waiting,
                    // 2 authenticated with the stored details shown, 3 failed and 4 disabled. Both
                    // 3 and 4 show the reason and offer re-authentication.
                    switch (companyInfoDetails.auth_state) {
                        case 0:
                            auth_status_img.setBackgroundResource(R.mipmap.auth_no);
                            auth_no.setVisibility(View.VISIBLE);
                            auth_info_lay.setVisibility(View.GONE);
                            auth_wait.setVisibility(View.GONE);
                            reason_tv.setVisibility(View.GONE);
                            auth_btn.setText("公司认证");
                            auth_finish_tv.setText("未认证，请尽快认证");
                            break;

                        // Case 1 leaves reason_tv and the auth button text as they were.
                        case 1:
                            auth_status_img.setBackgroundResource(R.mipmap.auth_wait);
                            auth_no.setVisibility(View.GONE);
                            auth_info_lay.setVisibility(View.GONE);
                            auth_wait.setVisibility(View.VISIBLE);
                            auth_finish_tv.setText("已提交认证，请等待");
                            break;

                        case 2:
                            auth_status_img.setBackgroundResource(R.mipmap.auth_succeed);
                            auth_info_lay.setVisibility(View.VISIBLE);
                            auth_no.setVisibility(View.GONE);
                            auth_wait.setVisibility(View.GONE);

                            real_name.setText(companyInfoDetails.corporation_name);
                            idcard_tv.setText(companyInfoDetails.corporation_idcard);
                            phone_tv.setText(companyInfoDetails.corporation_phone);
                            idcard_tv.setText(companyInfoDetails.corporation_idcard);

                            try {
                                // Only the first two id card pictures get a slot, because the
                                // switch has no case beyond 1. Each slot opens the whole list in
                                // the preview, starting at its own index.
                                if (companyInfoDetails.corporation_idcard_pic_json.length() > 0) {
                                    none_idcard_pic.setVisibility(View.GONE);
                                    for (int i = 0; i < companyInfoDetails.corporation_idcard_pic_json.length(); i++) {
                                        JSONObject jsonObject = companyInfoDetails.corporation_idcard_pic_json.optJSONObject(i);
                                        String img = jsonObject.optString("pic");
                                        switch (i) {
                                            case 0:
                                                idcard_img1_lay.setVisibility(View.VISIBLE);
                                                ImageLoader.setImageView(img, idcard_img1, LTYApplication.savePathImg + DataDispose.getStringMD5(img), new SmartMemoryCache());
                                                idcard_img1_lay.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        checkPics(companyInfoDetails.corporation_idcard_pic_json, 0);
                                                    }
                                                });
                                                break;
                                            case 1:
                                                idcard_img2_lay.setVisibility(View.VISIBLE);
                                                ImageLoader.setImageView(img, idcard_img2, LTYApplication.savePathImg + DataDispose.getStringMD5(img), new SmartMemoryCache());
                                                idcard_img2_lay.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        checkPics(companyInfoDetails.corporation_idcard_pic_json, 1);
                                                    }
                                                });
                                                break;
                                        }
                                    }
                                } else {
                                    // With no pictures, the placeholder text is shown and both
                                    // slots are hidden.
                                    none_idcard_pic.setVisibility(View.VISIBLE);
                                    none_idcard_pic.setText("暂时没有上传身份证照片");
                                    idcard_img1_lay.setVisibility(View.GONE);
                                    idcard_img2_lay.setVisibility(View.GONE);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            licence_id_tv.setText(companyInfoDetails.licence_id);
                            try {
                                // Only the first licence picture is shown; later entries fall
                                // through the switch.
                                if (companyInfoDetails.licence_pic_json.length() > 0) {
                                    none_licence_id_pic.setVisibility(View.GONE);
                                    for (int i = 0; i < companyInfoDetails.licence_pic_json.length(); i++) {
                                        JSONObject jsonObject = companyInfoDetails.licence_pic_json.optJSONObject(i);
                                        String img = jsonObject.optString("pic");
                                        switch (i) {
                                            case 0:
                                                licence_id_img1_lay.setVisibility(View.VISIBLE);
                                                // A relative picture path gets the server host
                                                // prefixed before loading. The cache file name comes
                                                // from getStringMD5 of that final URL.
                                                if (!img.startsWith("http")) {
                                                    img = "http://yoyo.example" + img;
                                                }
                                                ImageLoader.setImageView(img, licence_id_img1, LTYApplication.savePathImg + DataDispose.getStringMD5(img), new SmartMemoryCache());
                                                licence_id_img1_lay.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        checkPics(companyInfoDetails.licence_pic_json, 0);
                                                    }
                                                });
                                                break;
                                        }
                                    }
                                } else {
                                    none_licence_id_pic.setVisibility(View.VISIBLE);
                                    none_licence_id_pic.setText("暂时没有上传身份证照片");
                                    licence_id_img1_lay.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            auth_finish_tv.setText("公司已认证，不可修改");
                            break;
                        case 3:
                            auth_status_img.setBackgroundResource(R.mipmap.auth_no);
                            auth_info_lay.setVisibility(View.GONE);
                            auth_no.setVisibility(View.VISIBLE);
                            auth_wait.setVisibility(View.GONE);
                            reason_tv.setText("认证失败，请重新认证！");

                            auth_finish_tv.setText("认证失败");
                            reason_tv.setVisibility(View.VISIBLE);
                            auth_btn.setText("重新认证");
                            break;
                        case 4:
                            auth_status_img.setBackgroundResource(R.mipmap.auth_no);
                            auth_info_lay.setVisibility(View.GONE);
                            auth_no.setVisibility(View.VISIBLE);
                            auth_wait.setVisibility(View.GONE);
                            reason_tv.setText("账号禁用，请重新认证！");

                            auth_finish_tv.setText("公司被禁止使用");
                            reason_tv.setVisibility(View.VISIBLE);
                            auth_btn.setText("重新认证");
                            break;
                        // Any other state only sets the not-authenticated icon and leaves the
                        // panels as they were.
                        default:
                            auth_status_img.setBackgroundResource(R.mipmap.auth_no);
                            break;
                    }


                } else {
                    showToast(msg);
                }
            }
        });
    }

    /**
     * On success the screen finishes, which also posts update_page for the intro page.
     */
    @Override
    public void onEditCompanyInfo(boolean result, String msg, JSONObject rejson) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result) {
                    finish();
                } else {
                    showToast("操作失败:" + msg);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gallery result: the query reads the file path column, and if several rows come back the
        // loop keeps the last one.
        if (REQUEST_PHOTO == requestCode && RESULT_OK == resultCode && data != null) {
            Uri mImageCaptureUri = data.getData();
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(mImageCaptureUri, proj, null, null, null);


            while (cursor != null && cursor.moveToNext()) {
                int column_index = cursor.getColumnIndex(proj[0]);
                choose_img_path = cursor.getString(column_index);
            }
            if (cursor != null) {
                cursor.close();
            }


            // Passes the picked image to a crop activity answering com.android.camera.action.CROP.
            // It asks for a 350 by 350 PNG written to my_new_face.png under savePathImg. If no
            // activity handles the action, the exception is only logged and the avatar does not
            // change.
            try {
                Intent intent = new Intent();
                intent.setAction("com.android.camera.action.CROP");
                intent.setDataAndType(mImageCaptureUri, "image/*");
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 350);
                intent.putExtra("aspectY", 350);
                intent.putExtra("outputX", 350);
                intent.putExtra("outputY", 350);
                uriTempFile = Uri.parse("file:///" + LTYApplication.savePathImg + "my_new_face.png");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uriTempFile);
                intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
                startActivityForResult(intent, REQUEST_CLIP);

            } catch (Exception e) {
                e.printStackTrace();
            }


        } else if (requestCode == REQUEST_CLIP && resultCode == RESULT_OK) {
            // Crop result: the upload starts only if the crop output file exists; otherwise a
            // failure toast is shown.
            File mFile = new File(uriTempFile.getPath());
            if (mFile.exists()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        company_avatar_progress.setVisibility(View.VISIBLE);
                    }
                });
                // The upload reports progress and its final reply through the callbacks below.
                presenter.uploadUserAvatra(uriTempFile.getPath(), new HttpLib.httpInterface() {
                    @Override
                    public void httpReturn(final JSONObject jsonObject) {

                        // Success requires state to be the string "true". The temp file is then
                        // deleted, and data.upfile with the host prefixed becomes avatarAddress,
                        // ready for the next save.
                        if (jsonObject.optString("state").equals("true")) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    company_avatar_progress.setText("");
                                    company_avatar_progress.setVisibility(View.INVISIBLE);
                                    Toast.makeText(context, "上传完成！", Toast.LENGTH_SHORT).show();
                                    File temp_user_face = new File(uriTempFile.getPath());
                                    if (temp_user_face.exists()) {
                                        temp_user_face.delete();
                                    }


                                    avatarAddress = "http://yoyo.example" + jsonObject.optJSONObject("data").optString("upfile");
                                    ImageUtils.loadRoundImage(company_avatar, avatarAddress);
                                }
                            });

                        } else {
                            Toast.makeText(context, "头像修改失败！", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void httpProgress(final int ends) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                company_avatar_progress.setText(ends + "%");
                            }
                        });
                    }
                });
            } else {

                Toast.makeText(context, "操作失败！", Toast.LENGTH_SHORT).show();
            }
        }
        // Passed on for every request code, including the two handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    //选择城市
    private void initChooseCity() {
        // Opens the location picker, seeded with chooseCity. On a selection the map is reset to
        // "0" and refilled only with non-"0" ids, so choosing just province "11" leaves city and
        // area at "0". The labels follow the same show and hide rules as onGetCompanyDetails.
        new CityChooseUtils(activity, context, new mInterFace.onClickItm() {
            @Override
            public void onclick(int position, HashMap<String, String> data) {
                province = data.get("provinceId");
                city = data.get("cityId");
                area = data.get("areaId");
                chooseCity.put("provinceId", "0");
                chooseCity.put("cityId", "0");
                chooseCity.put("areaId", "0");

                if (!province.equals("0")) {
                    province_tv.setVisibility(View.VISIBLE);
                    province_tv.setText(YoyoDictDispose.getAreaName(province + ""));
                    chooseCity.put("provinceId", province + "");
                } else {
                    province_tv.setText("选择省");
                    city_tv.setVisibility(View.GONE);
                    area_tv.setVisibility(View.GONE);
                }
                if (!city.equals("0")) {
                    city_tv.setVisibility(View.VISIBLE);
                    city_tv.setText(YoyoDictDispose.getAreaName(city + ""));
                    chooseCity.put("cityId", city + "");
                } else {
                    city_tv.setText("选择市");
                    area_tv.setVisibility(View.GONE);
                }
                if (!area.equals("0")) {
                    area_tv.setVisibility(View.VISIBLE);
                    area_tv.setText(YoyoDictDispose.getAreaName(area + ""));
                    chooseCity.put("areaId", area + "");
                } else {
                    area_tv.setText("选择区");
                }

                // Hides the picker overlay once the choice has been applied.
                choose_city_bg.setVisibility(View.GONE);

            }
        }).initChooseView(choose_city_bg, choose_city_lay, chooseCity);
    }

    //查看图片
    private void checkPics(JSONArray jsonArray, int position) {
        // Collects each entry's pic field in order, so position indexes the same list the preview
        // shows. savePathImg is passed as the folder where the thumbnails were cached.
        ArrayList<String> imgArr = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject img = jsonArray.optJSONObject(i);
            imgArr.add(img.optString("pic"));
        }
        Intent intent = new Intent();
        intent.setClass(context, PicturePreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("img_arr", imgArr);
        bundle.putInt("position", position);
        bundle.putString("path", LTYApplication.savePathImg);
        intent.putExtras(bundle);
        startActivity(intent);

    }

    @Override
    public void finish() {
        // Runs whenever the activity finishes, including from the close button and after a
        // successful save. It posts update_page addressed to the company intro page with empty
        // data.
        JSONObject watchData = new JSONObject();
        try {
            watchData.put("action", "update_page");
            watchData.put("page", "com.evvinex.youyouwork.activity.build_company_intro.BuildCompanyIntroActivity");
            watchData.put("data", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Watched.OveryWatchData(watchData);
        super.finish();
    }
}
