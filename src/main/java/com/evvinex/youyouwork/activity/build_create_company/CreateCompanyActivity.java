/*
 * Collects a new company's name, account, avatar, introduction, address, province/city/area and
 * licence number, checks that each is filled in, and hands them to the presenter, which reports
 * the outcome back through onAddCompanyInfo. The avatar is picked from the gallery, passed to the
 * system crop activity, which writes a fixed PNG file, and then uploaded with progress shown as a
 * percentage; the file name the server returns becomes avatarAddress. Region ids start as "0" and
 * are replaced by picks from the CityChooseUtils panel. chooseCity mirrors those ids and is handed
 * back to the panel each time it opens.
 */
package com.evvinex.youyouwork.activity.build_create_company;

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
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.activity.build_person_intro_edit.CityChooseUtils;
import com.evvinex.youyouwork.base.BaseActivity;
import com.evvinex.youyouwork.dict.YoyoDictDispose;
import com.evvinex.youyouwork.help.ImageUtils;
import com.evvinex.youyouwork.help.toast.Toast;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.yoyolib.lib.http.HttpLib;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_build_create_company)
public class CreateCompanyActivity extends BaseActivity implements  CreateCompanyContract.View{
    private CreateCompanyContract.Presenter presenter;

    @ViewInject(R.id.save_btn)
    private Button save_btn;//保存

    @ViewInject(R.id.close_this_page)
    private LinearLayout close_this_page;//关闭页面

    @ViewInject(R.id.company_avatar)
    private ImageView company_avatar;//上传照片头像
    @ViewInject(R.id.company_name_edit)
    private EditText company_name_edit;//公司名称
    @ViewInject(R.id.company_account_edit)
    private EditText company_account_edit;//账号
    @ViewInject(R.id.company_avatar_progress)
    private TextView company_avatar_progress;
    @ViewInject(R.id.company_intro_edit)
    private EditText company_intro_edit; //公司简介
    @ViewInject(R.id.address_tv)
    private EditText address_tv;  //公司地址
    @ViewInject(R.id.license_id_edit)
    private EditText license_id_edit;     // 营业执照

    @ViewInject(R.id.province_tv)//选择城市->省 属性
    private TextView province_tv;
    @ViewInject(R.id.city_tv)//选择城市->市 属性
    private TextView city_tv;
    @ViewInject(R.id.area_tv)//选择城市->区 属性
    private TextView area_tv;
    /**
     * Region ids are kept as strings, and "0" means not chosen; the save check rejects any of the
     * three that is still "0".
     */
    private String province = "0";
    private String city = "0";
    private String area = "0";
    /**
     * Holds the same three ids under provinceId/cityId/areaId for initChooseView, with "0" for any
     * level not chosen.
     */
    private HashMap<String,String> chooseCity = new HashMap<>();

    @ViewInject(R.id.bg_view)
    private View bg_view;

    @ViewInject(R.id.choose_city_bg)//选择城市
    private LinearLayout choose_city_bg;
    @ViewInject(R.id.choose_city_lay)//选择城市
    private LinearLayout choose_city_lay;  //选择城市

    //照片裁剪
    private final int REQUEST_PHOTO = 23;//相册
    /**
     * These request codes are told apart in onActivityResult: 23 for the gallery pick and 24 for
     * the crop result.
     */
    private final int REQUEST_CLIP = 24;//剪裁照片
    /**
     * Filesystem path of the picked image, read from the media store's DATA column.
     */
    private String choose_img_path = "";
    /**
     * Target of the crop; it is set when the crop starts and read again when its result arrives.
     */
    private Uri uriTempFile = null;  //裁剪照片地址
    /**
     * Full avatar URL after a successful upload; it stays empty until then, and while empty it
     * blocks saving.
     */
    private String avatarAddress = "";


    @Override
    protected void initView() {
        // Binds every @ViewInject field to its view in the layout named by @ContentView; the
        // fields are null until this runs.
        x.view().inject(activity);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The presenter's constructor calls setPresenter, so the field is already set when the
        // next line uses it.
        new CreateCompanyPresenter(this);
        presenter.initData(activity, savedInstanceState);
        // The progress label stays hidden, but keeps its space, until an upload starts.
        company_avatar_progress.setVisibility(View.INVISIBLE);
        // Seeds all three levels as unselected, so the first time the city panel opens nothing is
        // chosen.
        chooseCity.put("provinceId", "0");
        chooseCity.put("cityId","0");
        chooseCity.put("areaId", "0");
    }

    @Override
    public void setPresenter(CreateCompanyContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void setListener() {
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order and stop at the first gap, so each tap shows at most
                // one toast; the avatar must have been uploaded, not just picked.
                if (company_name_edit.getText().toString().length() < 1) {
                    showToast("请输入公司名称");
                    return;
                }
                if (company_account_edit.getText().toString().length() < 1) {
                    showToast("请输入账号");
                    return;
                }
                if (avatarAddress.length() < 1) {
                    showToast("请上传头像");
                    return;
                }
                if (company_intro_edit.getText().toString().length() < 1) {
                    showToast("请输入公司简介");
                    return;
                }
                if(address_tv.getText().length() < 1){
                    showToast("请输入地址");
                    return;
                }
                // All three levels must be chosen; any one still at "0" fails.
                if(province.equals("0") || area.equals("0") || city.equals("0")) {
                    showToast("请选择所在省/市/区县");
                    return;
                }
                if (license_id_edit.getText().toString().length() < 1) {
                    showToast("请输入营业执照号码");
                    return;
                }
                // Text is sent as typed, without trimming; the result comes back asynchronously
                // through onAddCompanyInfo.
                presenter.addCompanyInfo(company_name_edit.getText().toString(),
                        company_account_edit.getText().toString(),
                        avatarAddress,
                        company_intro_edit.getText().toString(),
                        address_tv.getText().toString(),
                        province,city,area,
                        license_id_edit.getText().toString());
            }
        });
        company_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the gallery; the chosen image's Uri returns to onActivityResult under
                // REQUEST_PHOTO.
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_PHOTO);
            }
        });
        close_this_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // All three region labels open the same chooser panel.
        province_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initChooseCity();
            }
        });
        city_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initChooseCity();
            }
        });
        area_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initChooseCity();
            }
        });
    }

    @Override
    protected void loadData() {

    }
    /**
     * Builds a fresh chooser each time and shows it in choose_city_bg; the callback stores the
     * picked ids, refreshes the labels and hides the panel.
     */
    private void initChooseCity() {
        CityChooseUtils cityChooseUtils = new CityChooseUtils(activity, context, new mInterFace.onClickItm() {
            @Override
            public void onclick(int postion, HashMap<String, String> dictInfo) {
                // A level the user did not reach comes back as "0", which the checks below treat
                // as unselected.
                province = dictInfo.get("provinceId");
                city = dictInfo.get("cityId");
                area = dictInfo.get("areaId");

                // Reset first, so a level left empty in this pick does not keep an id from an
                // earlier pick.
                chooseCity.put("provinceId", "0");
                chooseCity.put("cityId","0");
                chooseCity.put("areaId", "0");

                // Example: a non-zero province with city "0" and area "0" shows the province name,
                // resets the city label to 选择市, hides the area label and sets its text to 选择区.
                if (!province.equals("0")) {
                    province_tv.setVisibility(View.VISIBLE);
                    province_tv.setText(YoyoDictDispose.getAreaName("" + province));
                    chooseCity.put("provinceId",  "" + province);
                } else {
                    province_tv.setText("选择省");
                    // Without a province, the lower levels are hidden.
                    city_tv.setVisibility(View.GONE);
                    area_tv.setVisibility(View.GONE);
                }
                if (!city.equals("0")) {
                    city_tv.setVisibility(View.VISIBLE);
                    city_tv.setText(YoyoDictDispose.getAreaName("" + city));
                    chooseCity.put("cityId",  "" + city);
                } else {
                    city_tv.setText("选择市");
                    area_tv.setVisibility(View.GONE);
                }
                if (!area.equals("0")) {
                    area_tv.setVisibility(View.VISIBLE);
                    area_tv.setText(YoyoDictDispose.getAreaName("" + area));
                    chooseCity.put("areaId",  "" + area);
                } else {
                    area_tv.setText("选择区");
                }
                // The panel closes after every pick.
                choose_city_bg.setVisibility(View.GONE);
            }
        });
        // Passes the current ids so the panel opens with them.
        cityChooseUtils.initChooseView(choose_city_bg, choose_city_lay, chooseCity);
    }

    @Override
    public void quit_app() {

    }

    @Override
    public void update_page(String path) {

    }

    @Override
    public void receiverMsg(String type) {

    }
    @Override
    public void OveryWatchData(JSONObject json) {

    }

    /**
     * 通过回调的方式返回值
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    final Intent data) {
        // A cancelled pick returns no data and matches neither branch, so nothing changes.
        if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK
                && data != null) {
            Uri selectedImage = data.getData();
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            Cursor c = getContentResolver().query(selectedImage,
                    filePathColumns, null, null, null);
            // If more than one row matches, the last row's path is kept.
            while (c != null && c.moveToNext()) {
                choose_img_path = c.getString(c
                        .getColumnIndex(filePathColumns[0]));
            }
            if (c != null) {
                c.close();
            }
            try {

                // Asks for a square 350x350 PNG crop written to my_new_face.png under the app's
                // image folder; the result returns under REQUEST_CLIP.
                Intent intent = new Intent();
                // 调用安卓自带的剪切
                intent.setAction("com.android.camera.action.CROP");
                intent.setDataAndType(selectedImage, "image/*");
                intent.putExtra("crop", "true");
                // aspectX aspectY 是裁剪框宽高的比例
                intent.putExtra("aspectX", 350);
                intent.putExtra("aspectY", 350);
                // outputX outputY 是裁剪图片宽高
                intent.putExtra("outputX", 350);
                intent.putExtra("outputY", 350);
                intent.putExtra("output", uriTempFile = Uri.parse("file:///"
                        + LTYApplication.savePathImg + "my_new_face.png"));
                intent.putExtra("outputFormat",
                        Bitmap.CompressFormat.PNG.toString());
                startActivityForResult(intent, REQUEST_CLIP);
            } catch (Exception e) {
                // If no app handles the crop intent, starting it throws; the exception is printed
                // and no avatar is uploaded.
                e.printStackTrace();
            }

        } else if (requestCode == REQUEST_CLIP && resultCode == RESULT_OK) {

            // The crop counts as successful only if its output file exists; otherwise a failure
            // toast is shown.
            if (new File(uriTempFile.getPath()).exists()) {
                // 上传头像
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        company_avatar_progress.setVisibility(View.VISIBLE);
                    }
                });
                presenter.uploadUserAvatra(uriTempFile.getPath(), new HttpLib.httpInterface() {
                    @Override
                    public void httpReturn(JSONObject json) {
                        // state is compared as the string "true", which matches both a JSON
                        // boolean true and the text true.
                        if (json.optString("state").equals("true")) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    company_avatar_progress.setText("");
                                    company_avatar_progress.setVisibility(View.INVISIBLE);
                                    Toast.makeText(context, "上传完成！", Toast.LENGTH_SHORT).show();
                                    // The local cropped file is removed once the upload succeeds.
                                    File file = new File(uriTempFile.getPath());
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    // The server's upfile value is appended to a fixed host to
                                    // form the stored avatar URL, and the now non-empty value
                                    // clears the save check.
                                    avatarAddress = "http://files.example" + json.optJSONObject("data").optString("upfile");
                                    ImageUtils.loadRoundImage(company_avatar, avatarAddress);
                                }
                            });
                        } else {
                            Toast.makeText(context, "头像修改失败！", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void httpProgress(final int progress) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Shows the raw percentage, for example 45 becomes "45%".
                                company_avatar_progress.setText(progress + "%");
                            }
                        });

                    }
                });
            } else {
                Toast.makeText(context, "操作失败！", Toast.LENGTH_SHORT).show();
            }
        }
        // Every result, handled or not, is still passed to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAddCompanyInfo(boolean isSuccess, String msg, JSONObject json) {
        // The result may arrive from a network callback, so the toast and finish are posted to the
        // UI thread; on failure the page stays open and shows the server's message.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isSuccess) {
                    showToast("创建成功");
                    finish();
                } else {
                    showToast("失败！" + msg);
                }
            }
        });
    }
}
