/*
 * Runs a three-panel form for publishing a job posting. The first panel searches the global
 * work-type list, the second edits the title, pay, attributes, company, address, phone and photos,
 * and the third edits the job description text. NowPage records which panel is showing, and
 * ChangePage swaps panels and copies text between them. Background threads (search, image save,
 * upload) and the location and HTTP callbacks write shared fields such as sear_result_list,
 * img_path, address_data and group_array, then send message codes to the handler, which updates
 * the views. The report button packs the fields into two JSON strings and hands them to
 * ChangeAgreementActivity instead of sending them itself.
 */
package com.evvinex.youyouwork.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.Watched;
import com.evvinex.youyouwork.activity.change_agreement.ChangeAgreementActivity;
import com.evvinex.youyouwork.adapter.GridUploadImgAdapter;
import com.evvinex.youyouwork.adapter.SearchWorkTypeResultAdapter;
import com.evvinex.youyouwork.amap.help.AMapHelp;
import com.evvinex.youyouwork.animation.YoyoAnimation;
import com.evvinex.youyouwork.dict.YoyoDictDispose;
import com.evvinex.youyouwork.help.ChooseWorkType;
import com.evvinex.youyouwork.help.DataHelp;
import com.evvinex.youyouwork.help.DeviceInfoHelp;
import com.evvinex.youyouwork.help.StatusBarUtils;
import com.evvinex.youyouwork.help.ToastHelp;
import com.evvinex.youyouwork.help.overyWatchHelp.OWatchUtils;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.arraydispose.ArrayDispose;
import com.evvinex.yoyolib.dialogdispose.AttributeChooseDialog;
import com.evvinex.yoyolib.lib.help.BitmapDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;
import com.evvinex.yoyolib.lib.view.ITGridView;
import com.evvinex.yoyolib.lib.view.SearchEdittext;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers as an AppOverWatch on a Watched instance so that a matching page-check message can
 * close it; update_page, receiverMsg and quit_app do nothing here.
 */
public class NewRecuitmentActivity extends Activity implements mInterFace.AppOverWatch {

    /**
     * Handler code that copies address_data into the province, city, district and address views.
     * The location callback and the location result send the literal 11, which is this value.
     */
    public static final int LOCATION = 11;
    /**
     * Serves as both the request code and the result code expected back from
     * ChooseLocationActivity. onActivityResult reads the address only when the result code is also
     * 112.
     */
    public static final int REQUEST_CODE_LOCATION = 112;
    /**
     * Same value as the literal 10 the handler switches on to push sear_result_list into the
     * search adapter.
     */
    public static final int SEARCH_RESULT = 10;
    /**
     * Handler code that rebuilds the attribute summary text from the ischoose flags in
     * attribute_list.
     */
    public static final int UPDATE_ATTRIBUTE = 12;
    /**
     * Handler code that shows the name of the first id in chooseResult and fills the intro with
     * that type's dictionary content.
     */
    public static final int UPDATE_CHOOSE = 9;

    private Activity context;
    private ImageView month_pay_img, day_pay_img;
    private LinearLayout month_pay_lay, day_pay_lay;
    /**
     * 0 means daily pay and 1 means monthly pay, as set by choosepayType and sent as the date
     * field. It is 0 until a pay row is tapped, even though neither icon is highlighted before
     * then.
     */
    private int pay_type;
    private TextView choose_person_text, choose_company_text;
    private TextView title_page_title;
    private LinearLayout search_page, edit_page, content_page;
    /**
     * Handler code for a toast whose text sits under the key data in the message bundle, as built
     * by ToastHelp.GetHandlerMsg.
     */
    private final int SHOW_TOAST = 159;
    private LinearLayout title_close_page;
    private ListView search_result_listview;
    private SearchEdittext search_work_edit;
    SearchWorkTypeResultAdapter searchAdapter;
    private LinearLayout work_type_lay;
    private LinearLayout work_company_lay;
    private EditText edit_work_phone;
    private TextView company_name_tv;
    private TextView area_district_tv;
    private TextView area_city_tv;
    private TextView area_province_tv;
    private EditText company_address_tv;
    private Button choose_location_btn;
    ITGridView recruitment_img_grid;
    private Button enter_edit_content;
    private Button report_btn;
    private TextView choose_work_type;
    private EditText edit_work_content;
    private TextView edit_work_intro;
    /**
     * Handler code that hands the current img_path list to the photo grid adapter.
     */
    private final int UPDATE_ADAPTER = 1;
    private EditText edit_work_pay;
    private GridUploadImgAdapter adapter;
    /**
     * Rows of Id, Type and Parent for the search list. runsearch replaces the whole list on the
     * main thread instead of editing it in place.
     */
    ArrayList<HashMap<String, String>> sear_result_list = new ArrayList<>();
    /**
     * One map per grid tile. path_SD is the local file path, or the sentinel add_img for the add
     * tile. path_NET and id_NET hold the server's reply, and progress holds upload percent as
     * text, with 101 meaning the upload finished.
     */
    private ArrayList<HashMap<String, String>> img_path = new ArrayList<>();
    /**
     * Companies returned by GetMemberCompanys. The first entry becomes the default company each
     * time the edit page opens.
     */
    private JSONArray group_array = new JSONArray();
    /**
     * Attribute dictionary entries of type 1. An ischoose value of "1" marks an entry as selected,
     * and the report uses its attribute_id.
     */
    private ArrayList<HashMap<String, String>> attribute_list;
    private TextView edit_work_attribute;
    private AttributeChooseDialog attributeDialog;
    /**
     * Set only at the end of ChangePage, so while a switch runs it still holds the page being
     * left.
     */
    private int NowPage = 0; // 0 搜索页 1 编辑页 2内容编辑页
    private TextView edit_work_title;
    /**
     * Watcher registration kept for the page's lifetime; it is added in onCreate and removed in
     * onDestroy.
     */
    private final Watched ovwatcher = new Watched();

    /**
     * Like the location code, this is also expected back as the result code from
     * CompanyManagerActivity.
     */
    public static final int REQUEST_CODE_COMPANY = 111;
    /**
     * Filesystem path of the last picked photo, read from the MediaStore DATA column. It is null
     * when the query returns no row.
     */
    private String choose_img_path;
    /**
     * Unlike the other two request codes, the result for this one is checked against RESULT_OK.
     */
    public static final int REQUEST_CODE_PHOTO = 113;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The platform requires window features to be requested before content is added, so this
        // call comes ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏  
        StatusBarUtils.setStatusBarColor(this);

        super.onCreate(savedInstanceState);

        // Lets the page receive OveryWatchData calls until onDestroy removes it.
        ovwatcher.addOverWatch(this);
        this.context = this;

        setContentView(R.layout.activity_new_recruitment);
        attribute_list = YoyoDictDispose.getAttributeList(context, "1");

        // FindId also starts the company fetch, the location lookup and the first search, so every
        // view must exist first.
        FindId();
    }

    private Button cancel_search_btn;

    /**
     * Binds the views, then sets up the photo grid and search list, attaches listeners, starts the
     * company fetch and a location lookup, and finally runs one search so the list is filled
     * before any typing.
     */
    private void FindId() {

        cancel_search_btn = (Button) findViewById(R.id.cancel_search_btn);
        title_page_title = (TextView) findViewById(R.id.title_page_title);
        title_close_page = (LinearLayout) findViewById(R.id.title_close_page);
        content_page = (LinearLayout) findViewById(R.id.content_page);
        search_page = (LinearLayout) findViewById(R.id.search_page);
        edit_page = (LinearLayout) findViewById(R.id.edit_page);
        content_page = (LinearLayout) findViewById(R.id.content_page);
        choose_person_text = (TextView) findViewById(R.id.choose_person_text);
        choose_company_text = (TextView) findViewById(R.id.choose_company_text);
        month_pay_lay = (LinearLayout) findViewById(R.id.month_pay_lay);
        day_pay_lay = (LinearLayout) findViewById(R.id.day_pay_lay);
        search_result_listview = (ListView) findViewById(R.id.search_result_listview);
        search_work_edit = (SearchEdittext) findViewById(R.id.search_work_edit);
        // Each text change stores the text in searchtext and starts a new background search
        // thread.
        search_work_edit.addTextChangedListener(watcher);
        sear_result_list = new ArrayList<>();
        report_btn = (Button) findViewById(R.id.report_btn);
        edit_work_pay = (EditText) findViewById(R.id.edit_work_pay);
        edit_work_title = (TextView) findViewById(R.id.edit_work_title);
        work_type_lay = (LinearLayout) findViewById(R.id.work_type_lay);
        work_company_lay = (LinearLayout) findViewById(R.id.work_company_lay);
        edit_work_phone = (EditText) findViewById(R.id.edit_work_phone);
        company_name_tv = (TextView) findViewById(R.id.company_name_tv);
        area_district_tv = (TextView) findViewById(R.id.area_district_tv);
        area_city_tv = (TextView) findViewById(R.id.area_city_tv);
        area_province_tv = (TextView) findViewById(R.id.area_province_tv);
        company_address_tv = (EditText) findViewById(R.id.company_address_tv);
        choose_location_btn = (Button) findViewById(R.id.choose_location_btn);
        recruitment_img_grid = (ITGridView) findViewById(R.id.recruitment_img_grid);
        edit_work_attribute = (TextView) findViewById(R.id.edit_work_attribute);
        choose_work_type = (TextView) findViewById(R.id.choose_work_type);
        edit_work_intro = (TextView) findViewById(R.id.edit_work_intro);
        enter_edit_content = (Button) findViewById(R.id.enter_edit_content);
        edit_work_content = (EditText) findViewById(R.id.edit_work_content);
        month_pay_img = (ImageView) findViewById(R.id.month_pay_img);
        day_pay_img = (ImageView) findViewById(R.id.day_pay_img);

        // Only the search page starts visible; the edit and content pages are shown later through
        // ChangePage.
        content_page.setVisibility(View.GONE);

        // 公司招聘  个人招聘
        chooseCompanyType(0);
        // The grid opens with one placeholder tile whose path_SD is the add_img sentinel. The
        // adapter reports taps on it with that same value.
        HashMap<String, String> data = new HashMap<>();
        data.put("path_SD", "add_img");
        data.put("path_NET", "");
        data.put("id_NET", "");
        data.put("progress", "0");
        data.put("id_OFFLINEPAY", "0");
        img_path.add(data);
        // The callback gets a position and an action string. add_img opens the gallery picker, and
        // delect removes the tile at that position.
        adapter = new GridUploadImgAdapter(context, img_path, false, (p, t) -> {
            if (t.equals("add_img")) {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // 开启一个带有返回值的Activity，请求码为REQUEST_CODE_PHOTO
                startActivityForResult(intent, REQUEST_CODE_PHOTO);
            } else if (t.equals("delect")) {
                // After a removal, the add tile is appended again if none is left. For example,
                // with six photos and no add tile, deleting one leaves five photos plus a fresh
                // add tile, so another photo can be picked.
                img_path.remove(p);
                boolean show_add_btn = false;
                for (int i = 0; i < img_path.size(); i++) {
                    if ("add_img".equals(img_path.get(i).get("path_SD"))) {
                        show_add_btn = true;
                        break;
                    }
                }
                if (!show_add_btn) {
                    HashMap<String, String> add_data = new HashMap<>();
                    add_data.put("path_SD", "add_img");
                    add_data.put("path_NET", "");
                    add_data.put("id_NET", "");
                    add_data.put("progress", "0");
                    add_data.put("id_OFFLINEPAY", "0");
                    img_path.add(add_data);
                }
                // The grid is refreshed through the handler rather than directly.
                handler.sendEmptyMessage(UPDATE_ADAPTER);

            }
        });
        recruitment_img_grid.setAdapter(adapter);
        // A tapped row's id becomes chooseWorkTypeId. The id is "0" for the fallback row that
        // offers to publish the typed text.
        searchAdapter = new SearchWorkTypeResultAdapter(context, sear_result_list, (position, id) -> {
            chooseWorkTypeId = id;
            ChangePage(1);
        });
        search_result_listview.setAdapter(searchAdapter);
        search_page.setVisibility(View.VISIBLE);
        edit_page.setVisibility(View.GONE);
        // Attaches the click listeners for pay type, company type, report, attributes, intro, work
        // type, cancel, close, title, company, location and content-done.
        onListener();

        // Asynchronous fetch; group_array stays empty until the reply arrives.
        InitCompanyData();
        // Starts in personal recruitment mode, which hides the company section.
        chooseCompanyType(0);
        amap = new AMapHelp(context);
        amap.initLocation();
        // Set after initLocation, on the helper's own field.
        amap.INTERVAL = 10 * 1000;
        amap.mLocationOption.setOnceLocationLatest(true);
        amap.startLocation(new AMapHelp.Amapinterface() {

            @Override
            public void Location(AMapLocation loc) {
                // A null location or a non-zero error code leaves address_data unchanged; the
                // error is only logged.
                if (null != loc) {
                    if (0 == loc.getErrorCode()) {
                        // Only the first successful fix fills address_data. Later callbacks change
                        // nothing, so a later fix cannot overwrite an address picked from
                        // ChooseLocationActivity.
                        if (!isFirstLocation) {
                            isFirstLocation = true;
                            address_data.put("province_name", loc.getProvince());
                            address_data.put("city_name", loc.getCity());
                            address_data.put("area_name", loc.getDistrict());
                            address_data.put("address_name", loc.getAddress());
                            // The ids start out as the raw names, so any level with no dictionary
                            // match is sent as its name.
                            address_data.put("province_id", loc.getProvince());
                            address_data.put("city_id", loc.getCity());
                            address_data.put("area_id", loc.getDistrict());
                            address_data.put("lat", loc.getLatitude() + "");
                            address_data.put("lng", loc.getLongitude() + "");

                            // Each level matches a dictionary entry when either name contains the
                            // other. Every match overwrites the id, so the last matching entry in
                            // dictionary order wins. For example, a reported province "Hebei
                            // Province" matches an entry named "Hebei" because the reported name
                            // contains it.
                            for (int i = 0; i < LTYApplication.YOYOAreaDict.size(); i++) {
                                if (LTYApplication.YOYOAreaDict.get(i).get("area_name").contains(loc.getProvince())
                                        || loc.getProvince().contains(LTYApplication.YOYOAreaDict.get(i).get("area_name"))
                                        || LTYApplication.YOYOAreaDict.get(i).get("area_name").equals(loc
                                        .getProvince())) {
                                    address_data.put("province_id", LTYApplication.YOYOAreaDict.get(i)
                                            .get("area_id"));
                                }
                                if (LTYApplication.YOYOAreaDict.get(i).get("area_name").contains(loc
                                        .getCity())
                                        || loc.getCity().contains(LTYApplication.YOYOAreaDict.get(i)
                                        .get("area_name"))
                                        || LTYApplication.YOYOAreaDict.get(i).get("area_name").equals(loc
                                        .getCity())) {
                                    address_data.put("city_id", LTYApplication.YOYOAreaDict.get(i)
                                            .get("area_id"));
                                }
                                if (LTYApplication.YOYOAreaDict.get(i).get("area_name").contains(loc
                                        .getDistrict())
                                        || loc.getDistrict().contains(LTYApplication.YOYOAreaDict
                                        .get(i).get("area_name"))
                                        || LTYApplication.YOYOAreaDict.get(i).get("area_name").equals(loc
                                        .getDistrict())) {
                                    address_data.put("area_id", LTYApplication.YOYOAreaDict.get(i)
                                            .get("area_id"));
                                }
                            }
                            // Sends 11, the LOCATION code, to show the resolved address in the
                            // edit page's fields.
                            handler.sendEmptyMessage(11);


                        }
                    } else {
                        Log.e("",
                                "locerror:" + loc.getErrorCode() + "errorInfo:" + loc.getErrorInfo());
                    }
                }
            }

            @Override
            public void ClickMark(Marker marker) {
            }

        });
        // Runs the search once for the current searchtext so the result list is filled before
        // anything is typed.
        new Thread(runsearch).start();
    }

    /**
     * Resets both toggles to grey and their plain labels, then highlights the chosen one with a
     * check mark. Type 0 (personal) hides the company section and type 1 (enterprise) shows it.
     * The report button reads that section's visibility to decide the company fields; any other
     * value leaves both toggles grey.
     */
    private void chooseCompanyType(int type) {

        choose_person_text.setBackgroundColor(Color.parseColor("#f1f1f1"));
        choose_person_text.setText("个人招聘");
        choose_person_text.setTextColor(Color.parseColor("#333333"));
        choose_company_text.setBackgroundColor(Color.parseColor("#f1f1f1"));
        choose_company_text.setText("企业招聘");
        choose_company_text.setTextColor(Color.parseColor("#333333"));
        switch (type) {
            case 0:
                choose_person_text.setBackgroundColor(Color.parseColor("#3397e2"));
                choose_person_text.setTextColor(Color.parseColor("#ffffff"));
                choose_person_text.setText("☑" + "个人招聘");
                work_company_lay.setVisibility(View.GONE);

                break;
            case 1:
                choose_company_text.setBackgroundColor(Color.parseColor("#3397e2"));
                choose_company_text.setTextColor(Color.parseColor("#ffffff"));
                choose_company_text.setText("☑" + "企业招聘");
                work_company_lay.setVisibility(View.VISIBLE);


                break;
        }
    }

    /**
     * Greys both pay icons, then marks type 0 (daily) or 1 (monthly) in orange and stores the type
     * in pay_type.
     */
    private void choosepayType(int type) {

        month_pay_img.setBackgroundResource(R.mipmap.choose_type_gray);
        day_pay_img.setBackgroundResource(R.mipmap.choose_type_gray);
        switch (type) {
            case 0:
                day_pay_img.setBackgroundResource(R.mipmap.choose_type_orange);
                pay_type = 0;
                break;
            case 1:
                month_pay_img.setBackgroundResource(R.mipmap.choose_type_orange);
                pay_type = 1;
                break;
        }
    }

    /**
     * Attaches every click listener. Most listeners call ChangePage or send a handler code instead
     * of changing views directly.
     */
    private void onListener() {

        month_pay_lay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                choosepayType(1);
            }
        });
        day_pay_lay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                choosepayType(0);
            }
        });
        choose_person_text.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseCompanyType(0);
            }
        });
        choose_company_text.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseCompanyType(1);

            }
        });
        // Checks the pay amount and the photo uploads, builds check_data and hiring_json_data, and
        // opens ChangeAgreementActivity with both as strings. Any early return leaves the page
        // unchanged after showing a toast.
        report_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                JSONObject check_data = new JSONObject();
                try {
                    check_data.put("address", company_address_tv.getText().toString());
                    check_data.put("money", edit_work_pay.getText().toString().trim());
                    // Text that fails to parse sets check_money to 1, so only text that parses to
                    // zero stops here. For example, "0" or "00" shows the amount toast, while
                    // "abc" passes through as the money string.
                    int check_money = 0;
                    try {
                        check_money = Integer.parseInt(edit_work_pay.getText().toString().trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                        check_money = 1;
                    }

                    if (check_money == 0) {
                        handler.sendMessage(ToastHelp.GetHandlerMsg("请填写正确的金额", SHOW_TOAST));
                        return;
                    }
                    check_data.put("content", edit_work_intro.getText().toString());
                    // The pay type goes out under the key date.
                    check_data.put("date", pay_type);
                    // Collects the ids of selected attributes as integers, for example "[3,7]"
                    // when entries 3 and 7 are chosen. It is stored as JSON text, not as a nested
                    // array.
                    JSONArray attribute_array = new JSONArray();
                    for (int i = 0; i < attribute_list.size(); i++) {
                        if ("1".equals(attribute_list.get(i).get("ischoose"))) {
                            attribute_array.put(Integer.valueOf(attribute_list.get(i).get("attribute_id")));

                        }
                    }
                    check_data.put("attribute", attribute_array.toString());

                } catch (Exception e) {
                    // An exception here is only printed. The later block still runs, and
                    // check_data holds whatever fields were put before the failure.
                    e.printStackTrace();
                }

                Intent intent = new Intent();
                intent.setClass(context, ChangeAgreementActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("hiring_data", check_data.toString());
                // Tells ChangeAgreementActivity that the bundle carries hiring data.
                bundle.putBoolean("is_hiring", true);
                JSONObject hiring_json_data = new JSONObject();
                try {
                    String title_text;
                    // The work-type row is visible only for a custom title typed on the search
                    // page. That title is sent as typed, while a title taken from a known work
                    // type gets the recruitment prefix.
                    if (work_type_lay.getVisibility() == View.VISIBLE) {
                        title_text = edit_work_title.getText().toString();
                    } else {
                        title_text = "招聘" + edit_work_title.getText().toString();
                    }

                    // Turns each chosen work-type id into an integer. A non-numeric id throws, the
                    // catch below prints it, and the activity still starts with only the fields
                    // put so far.
                    JSONArray chooseResultArray = new JSONArray();
                    for (int i = 0; i < chooseResult.size(); i++) {
                        chooseResultArray.put(Integer.valueOf(chooseResult.get(i)));
                    }
                    String work_type = chooseResultArray.toString();
                    JSONArray attribute_array = new JSONArray();
                    for (int i = 0; i < attribute_list.size(); i++) {
                        if ("1".equals(attribute_list.get(i).get("ischoose"))) {
                            attribute_array.put(Integer.valueOf(attribute_list.get(i).get("attribute_id")));
                        }
                    }
                    String intro = edit_work_intro.getText().toString();
                    String pay = edit_work_pay.getText().toString().trim();
                    // Fixed value, sent as work_days for every posting.
                    String work_days = "999";
                    JSONArray pics_array = new JSONArray();
                    // Skips the add tile, and requires every photo to have progress "101".
                    // Otherwise it asks the user to wait and returns without opening the next
                    // screen.
                    for (int i = 0; i < img_path.size(); i++) {
                        // 跳过添加图片按钮
                        if ("add_img".equals(img_path.get(i).get("path_SD"))) {
                            continue;
                        }
                        if ("101".equals(img_path.get(i).get("progress"))) {
                            JSONObject pic_data = new JSONObject();
                            pic_data.put("file_id", img_path.get(i).get("id_NET"));
                            pic_data.put("file_path", img_path.get(i).get("path_NET"));
                            pics_array.put(pic_data);
                        } else {
                            handler.sendMessage(ToastHelp.GetHandlerMsg("请等待图片上传完成", SHOW_TOAST));
                            return;
                        }
                    }
                    hiring_json_data.put("manage_phone", edit_work_phone.getText().toString().trim());
                    // Address values come from the first location fix or from the
                    // ChooseLocationActivity result, whichever wrote address_data last.
                    hiring_json_data.put("work_province", address_data.get("province_id"));
                    hiring_json_data.put("work_city", address_data.get("city_id"));
                    hiring_json_data.put("work_area", address_data.get("area_id"));
                    hiring_json_data.put("work_lng", address_data.get("lng"));
                    hiring_json_data.put("work_lat", address_data.get("lat"));
                    hiring_json_data.put("work_position", address_data.get("address_name"));
                    hiring_json_data.put("title", title_text);
                    // Enterprise mode sends company_type "0" with the chosen company_id. Personal
                    // mode sends company_type "1" with the user's own id as company_id.
                    if (work_company_lay.getVisibility() == View.VISIBLE) {
                        hiring_json_data.put("company_type", "0");
                        hiring_json_data.put("company_id", company_id);
                        // Rejects any company_id shorter than five characters, including the empty
                        // default before a company is loaded or chosen.
                        if (company_id.length() < 5) {
                            context.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    Toast.makeText(context, "请选择或者新建一个公司", Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }

                    } else {
                        hiring_json_data.put("company_id", LTYApplication.userData.getUser_ID());
                        hiring_json_data.put("company_type", "1");
                    }
                    hiring_json_data.put("work_type", work_type);
                    hiring_json_data.put("intro", intro);
                    hiring_json_data.put("pay", pay);
                    hiring_json_data.put("attribute", attribute_array.toString());
                    hiring_json_data.put("work_days", work_days);
                    hiring_json_data.put("pics", pics_array);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The string concatenation makes sure a non-null string goes into the bundle.
                bundle.putString("hiring_json", "" + hiring_json_data.toString());

                intent.putExtras(bundle);
                context.startActivity(intent);

            }
        });
        edit_work_attribute.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog works on a deep copy, so its edits reach attribute_list only when it
                // reports result 1. The summary text is rebuilt in either case.
                attributeDialog = new AttributeChooseDialog(context);
                attributeDialog.show();
                attributeDialog.setDialogData(ArrayDispose.deepCopyArray(attribute_list));
                attributeDialog.setChooseResult((result, data) -> {
                    if (result == 1) {
                        attribute_list = data;
                    }
                    handler.sendEmptyMessage(UPDATE_ATTRIBUTE);
                });
            }
        });
        // Opens the content page, which copies the current intro into the large editor.
        edit_work_intro.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    ChangePage(2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        choose_work_type.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The picker returns the chosen work-type ids. The report later parses them as
                // integers, and UPDATE_CHOOSE shows the first one.
                ChooseWorkType choosehelp = new ChooseWorkType();
                choosehelp.chooseWorkType(context, "选择工种", 1, (position, names, resurl) -> {
                    chooseResult = names;
                    handler.sendEmptyMessage(UPDATE_CHOOSE);
                });
            }
        });
        // Clearing the text also fires the watcher, which runs a fresh search.
        cancel_search_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                //点击取消搜索按钮，清空搜索Edittext文字
                search_work_edit.setText("");
            }
        });
        // The close button steps back one panel: content to edit, edit to search, and from search
        // it opens RecruitmentManagerActivity and finishes this page.
        title_close_page.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    switch (NowPage) {
                        case 0:
                            Intent intent = new Intent();
                            intent.setClass(context, RecruitmentManagerActivity.class);
                            startActivity(intent);
                            context.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                            finish();
                            break;
                        case 1:
                            ChangePage(0);
                            break;
                        case 2:
                            ChangePage(1);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Tapping the title returns to the search page so a different work type can be picked.
        edit_work_title.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    ChangePage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The choose_company flag opens the company list in pick mode. The choice comes back
        // through onActivityResult with REQUEST_CODE_COMPANY.
        company_name_tv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, CompanyManagerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("choose_company", true);
                intent.putExtras(bundle);
                context.startActivityForResult(intent, REQUEST_CODE_COMPANY);
                context.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);

            }
        });
        // Starts the map picker with an empty bundle. The chosen address returns through
        // onActivityResult with REQUEST_CODE_LOCATION.
        choose_location_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    Intent intent = new Intent();
                    intent.setClass(context, ChooseLocationActivity.class);

                    Bundle bundle = new Bundle();

                    intent.putExtras(bundle);
                    context.startActivityForResult(intent, REQUEST_CODE_LOCATION);
                    context.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Returns from the content page to the edit page. Because NowPage is 2 at this point,
        // ChangePage copies the edited text back into the intro.
        enter_edit_content.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                ChangePage(1);
            }
        });
    }

    /**
     * Animates to page i (0 search, 1 edit, 2 content), fills the fields that page needs, and
     * records i in NowPage last. The case 1 logic depends on reading the previous page before that
     * assignment.
     */
    private void ChangePage(int i) {

        YoyoAnimation animation = new YoyoAnimation();
        switch (i) {
            case 0: //搜索
                // Always animates out of the edit page, whatever page is currently showing.
                animation.setViewChangeAnimation(edit_page, search_page, 0);
                title_page_title.setText("搜索招聘职位");
                break;
            case 2: // 内容编辑
                animation.setViewChangeAnimation(edit_page, content_page, 0);
                // Seeds the large editor with the current intro so edits begin from it.
                edit_work_content.setText("" + edit_work_intro.getText().toString().trim());
                title_page_title.setText("填写工作内容");
                break;
            case 1: //编辑资料
                // Coming back from the content page only copies the text back. Any other entry
                // re-derives the title and intro from chooseWorkTypeId.
                if (NowPage == 2) {
                    edit_work_intro.setText("" + edit_work_content.getText().toString().trim());
                    animation.setViewChangeAnimation(content_page, edit_page, 0);

                } else {
                    animation.setViewChangeAnimation(search_page, edit_page, 0);
                    // Id "0" is the fallback row, so the typed search text becomes the title and
                    // the work-type row is shown so a type can still be chosen.
                    if (chooseWorkTypeId.equals("0")) {
                        edit_work_title.setText(search_work_edit.getText().toString().trim());
                        work_type_lay.setVisibility(View.VISIBLE);
                        edit_work_intro.setText("");
                    } else {
                        // A known type becomes the only chosen work type. The loop sets the title
                        // from every workType entry with that id, so the last match wins.
                        chooseResult = new ArrayList<>();
                        chooseResult.add(chooseWorkTypeId);
                        for (int k = 0; k < LTYApplication.workType.size(); k++) {
                            if (LTYApplication.workType.get(k).getTypeId().equals(chooseWorkTypeId)) {
                                edit_work_title.setText(LTYApplication.workType.get(k).getType().trim());
                            }
                        }
                        work_type_lay.setVisibility(View.GONE);
                        edit_work_intro.setText("" + YoyoDictDispose.getWorkContent(chooseWorkTypeId));
                    }
                }
                title_page_title.setText("编辑职位信息");
                // A missing phone, or the literal text null, leaves the phone field empty instead
                // of showing it.
                String phone_check = LTYApplication.userData.getUser_phone();
                if (phone_check == null || "null".equals(phone_check)) {
                    edit_work_phone.setText("");

                } else {
                    edit_work_phone.setText(phone_check);

                }
                // Each entry into this page resets the company to the first fetched one, even if
                // another was picked earlier. Nothing changes if the fetch has not returned.
                if (group_array.length() > 0) {
                    company_id = group_array.optJSONObject(0).optString("company_id");
                    company_name_tv.setText(group_array.optJSONObject(0).optString("company_name"));
                }
                // Refreshes the attribute summary so it matches attribute_list on every entry.
                handler.sendEmptyMessage(UPDATE_ATTRIBUTE);

                break;

        }
        NowPage = i;
    }

    /**
     * 初始化公司信息
     */
    private void InitCompanyData() {

        // Builds the request from the token, device id and account, then encrypts the JSON text
        // with DES in ECB mode under the shared key. If building fails, the exception is printed
        // and pra keeps its last value.
        String pra = "";
        try {
            JSONObject para = new JSONObject();
            para.put("token", LTYApplication.userToken);
            para.put("deviceid", LTYApplication.userData.getDevice_id());
            para.put("account", LTYApplication.userData.getUser_account());
            pra = para.toString();
            pra = DESHelp.enCodeECB(LTYApplication.bDes_Key, pra);
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpDispose httppost = new HttpDispose();
        // Posts to the GetMemberCompanys endpoint. On a state of "true" the data array replaces
        // group_array; otherwise a toast reports that no company was found.
        httppost.yyHttpPost(context, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main,
                "GetMemberCompanys", pra, false, new HttpLib.httpInterface() {

                    @Override
                    public void httpReturn(JSONObject jb) {
                        if (jb.optString("state").equals("true")) {
                            group_array = jb.optJSONArray("data");

                        } else {
                            handler.sendMessage(ToastHelp.GetHandlerMsg("没有获取到您的单位信息",
                                    SHOW_TOAST));
                        }
                    }

                    @Override
                    public void httpProgress(int progress) {

                    }
                });

    }

    /**
     * Empty until a company is loaded or picked. The report rejects ids shorter than five
     * characters.
     */
    String company_id = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch matches its own request code. The company and location branches also need
        // the result code to equal the request code.
        if (requestCode == REQUEST_CODE_COMPANY && resultCode == REQUEST_CODE_COMPANY) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                company_id = bundle.getString("company_id");
                // A missing or empty company_id shows a toast and keeps the old company name on
                // screen.
                if (company_id == null || company_id.equals("")) {
                    handler.sendMessage(ToastHelp.GetHandlerMsg("没有获取到公司信息，请联系管理员",
                            SHOW_TOAST));
                } else {
                    company_name_tv.setText(bundle.getString("company_name"));
                }
            } else {
                handler.sendMessage(ToastHelp.GetHandlerMsg("没有获取到公司信息，请联系管理员",
                        SHOW_TOAST));
            }
        }
        // Copies every address field from the picker's bundle, replacing the fields set by the
        // location fix.
        if (requestCode == REQUEST_CODE_LOCATION && resultCode == REQUEST_CODE_LOCATION) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                address_data.put("province_name", bundle.getString("province_name"));
                address_data.put("city_name", bundle.getString("city_name"));
                address_data.put("area_name", bundle.getString("area_name"));
                address_data.put("address_name", bundle.getString("address_name"));
                address_data.put("province_id", bundle.getString("province_id"));
                address_data.put("city_id", bundle.getString("city_id"));
                address_data.put("area_id", bundle.getString("area_id"));
                address_data.put("lat", bundle.getString("lat"));
                address_data.put("lng", bundle.getString("lng"));


            }
            // Sent even when the bundle is null, which just redraws the current address.
            handler.sendEmptyMessage(11);
        }
        if (requestCode == REQUEST_CODE_PHOTO) {

            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri originalUri = data.getData();
                String[] proj = {MediaStore.Images.Media.DATA};
                // Resolves the picked content URI to a file path through the DATA column. If
                // several rows come back, the last one wins.
                Cursor cursor = getContentResolver().query(originalUri, proj, null, null, null);
                choose_img_path = null;
                if (cursor != null) {
                    int column_index = cursor.getColumnIndex(proj[0]);
                    while (column_index >= 0 && cursor.moveToNext()) {
                        choose_img_path = cursor.getString(column_index);
                    }
                    cursor.close();
                }
                if (choose_img_path == null) {
                    return;
                }
                // Compressing and saving happen off the main thread. img_path is replaced only
                // after the file is written, and then the upload starts.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // 图片名称
                        String file_name = DataDispose.getStringMD5(System.currentTimeMillis() + "")
                                + ".jpg";
                        // Copies every tile except the last one, which is the add tile whenever
                        // the picker could be opened. The new photo is then appended.
                        ArrayList<HashMap<String, String>> post_datalist = new ArrayList<>();
                        for (int i = 0; i < img_path.size() - 1; i++) {
                            post_datalist.add(img_path.get(i));
                        }
                        HashMap<String, String> pic_info = new HashMap<>();
                        pic_info.put("path_SD", LTYApplication.savePathImg + file_name);
                        pic_info.put("path_NET", "");
                        pic_info.put("id_NET", "");
                        pic_info.put("progress", "0");
                        pic_info.put("id_OFFLINEPAY", "0");
                        post_datalist.add(pic_info);
                        // Appends an add tile only while there are fewer than six tiles, which
                        // caps the grid at six photos. For example, five photos plus the new one
                        // make six tiles and no add tile.
                        if (post_datalist.size() < 6) {
                            HashMap<String, String> add_img = new HashMap<>();
                            add_img.put("path_SD", "add_img");
                            add_img.put("path_NET", "");
                            add_img.put("id_NET", "");
                            add_img.put("progress", "0");
                            add_img.put("id_OFFLINEPAY", "0");
                            post_datalist.add(add_img);
                        }
                        // 保存大图
                        DataHelp.saveMyBitmap(
                                LTYApplication.savePathImg,
                                file_name,
                                BitmapDispose.compressImage(
                                        BitmapDispose.getBitmapWithWidth(choose_img_path, 1024), 1024));
                        // Swaps in the rebuilt list as a new object; the adapter gets it through
                        // UPDATE_ADAPTER.
                        img_path = new ArrayList<>();
                        img_path = post_datalist;
                        handler.sendEmptyMessage(UPDATE_ADAPTER);
                        // Uploads the compressed copy under savePathImg. Its path_SD is the key
                        // the upload callbacks use to find the tile.
                        upLoadImg(LTYApplication.savePathImg + file_name);

                    }
                }).start();

            }

        }
    }

    /**
     * Back on the search page leaves for RecruitmentManagerActivity. On the edit or content page
     * it jumps straight to search, unlike the close button, which steps back one page. The event
     * is always consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (NowPage == 0) {
                Intent intent = new Intent();
                intent.setClass(context, RecruitmentManagerActivity.class);
                startActivity(intent);
                context.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                finish();
            } else {
                ChangePage(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Created on the main thread, so handleMessage and posted runnables run there. Background
     * threads use it to reach the views.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case SHOW_TOAST:
                    try {
                        Toast.makeText(context, msg.getData().getString("data"), Toast.LENGTH_SHORT)
                                .show();
                        // When the toast is the publish-success text, the page also finishes and
                        // asks RecruitmentManagerActivity to refresh through Watched.updataPage.
                        if ("已为您发布招工信息".equals(msg.getData().getString("data"))) {
                            finish();
                            Watched.updataPage("RecruitmentManagerActivity");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case UPDATE_ADAPTER:
                    adapter.setData(img_path);
                    break;
                // Equal to SEARCH_RESULT; shows the latest result list after a search.
                case 10:
                    try {
                        searchAdapter.setData(sear_result_list);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case UPDATE_CHOOSE:
                    try {
                        // Uses only the first chosen id for the label and the intro. An empty list
                        // throws, which the catch prints.
                        choose_work_type.setText(YoyoDictDispose.getWorktypeName(chooseResult.get(0)));
                        edit_work_intro.setText("" + YoyoDictDispose.getWorkContent(chooseResult.get(0)));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case UPDATE_ATTRIBUTE:
                    // Joins the selected attribute names with a separator, then drops the trailing
                    // one. For example, choosing A and B gives "A、B、", which becomes "A、B". With
                    // none chosen the string is empty and the field is cleared.
                    String attribute_str = "";
                    // 确定职责属性
                    for (HashMap<String, String> map : attribute_list) {
                        if ("1".equals(map.get("ischoose"))) {
                            attribute_str += map.get("attribute_name") + "、";
                        }
                    }
                    if (attribute_str.length() > 1) {
                        String attribute_final = attribute_str.substring(0, attribute_str.length() - 1);
                        edit_work_attribute.setText(attribute_final);
                    } else {
                        edit_work_attribute.setText("");
                    }

                    break;
                // Shows the names stored in address_data; a missing key sets null text.
                case LOCATION:
                    try {
                        area_city_tv.setText(address_data.get("city_name"));
                        area_province_tv.setText(address_data.get("province_name"));
                        area_district_tv.setText(address_data.get("area_name"));
                        company_address_tv.setText(address_data.get("address_name"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Keys are province/city/area name and id, address_name, lat and lng, all stored as strings.
     */
    HashMap<String, String> address_data = new HashMap<>();
    /**
     * Becomes true after the first successful location fix and is never reset.
     */
    boolean isFirstLocation = false;
    /**
     * Location helper created in FindId and stopped in onDestroy.
     */
    private AMapHelp amap;

    /**
     * 上传图片
     */
    private void upLoadImg(final String path) {
        // Builds the upload parameters from the token, the device IMEI and filetype 3, encoded by
        // DataHelp.Encode.
        String pra = "";
        try {
            JSONObject para = new JSONObject();
            para.put("token", LTYApplication.userToken);
            para.put("deviceid", DeviceInfoHelp.getPhoneImei(context));
            para.put("filetype", "3");
            pra = para.toString();
            pra = DataHelp.Encode(pra);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Uploads the file at path to the UpLoadFile endpoint with an image/png content type. The
        // callbacks find the tile by comparing path with path_SD.
        HttpLib.httpPostUploadFile(LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, path, pra,
                "UpLoadFile", "image/png", new HttpLib.httpInterface() {

                    @Override
                    public void httpReturn(JSONObject obj) {
                        // Queues a grid refresh before the tile's fields are updated below.
                        handler.sendEmptyMessage(UPDATE_ADAPTER);
                        // 更新图片发送状态
                        if (obj.optString("state").equals("true")) {
                            // On success, stores the server file path and id on the matching tile.
                            // The report button needs progress "101" before it lets the posting
                            // continue.
                            for (int i = 0; i < img_path.size(); i++) {
                                if (path.equals(img_path.get(i).get("path_SD"))) {
                                    img_path.get(i).put("path_NET", "" + obj.optJSONObject("data").optString(
                                            "upfile"));
                                    img_path.get(i).put("id_NET", "" + obj.optJSONObject("data").optString("id"));
                                    img_path.get(i).put("progress", "101");// 上传成功后将进度标记为101
                                }
                            }

                        }

                    }

                    @Override
                    public void httpProgress(int progress) {
                        Log.e("", "文件上传进度" + progress);
                        // Records the reported percent on the matching tile and refreshes the grid
                        // on each update.
                        for (int i = 0; i < img_path.size(); i++) {
                            if (path.equals(img_path.get(i).get("path_SD"))) {
                                img_path.get(i).put("progress", progress + "");
                                handler.sendEmptyMessage(UPDATE_ADAPTER);
                            }
                        }
                    }
                });
    }

    /**
     * Ids of the chosen work types as strings. It is set from a search pick or from the work-type
     * dialog, and read by the report and UPDATE_CHOOSE.
     */
    private ArrayList<String> chooseResult = new ArrayList<>();
    /**
     * Empty until a search row is tapped; "0" means the fallback row for the typed text.
     */
    private String chooseWorkTypeId = "";

    /**
     * Removes the watcher registration and stops the location client when the page is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ovwatcher.removeOverWatch(this);
        // The location client, kept for the whole page, stops with it.
        amap.onDestroy(null);
    }

    @Override
    public void update_page(String name) {
    }

    @Override
    public void OveryWatchData(JSONObject Data) {
        // Acts only when OWatchUtils says the data targets this page. A missing action counts as
        // 1, which closes the page.
        if (new OWatchUtils().checkOWatchPage(this, Data)) {
            if (Data.optInt("action", 1) == 1) {
                finish();// 会触发ondestry方法.
            }

        }
    }

    @Override
    public void receiverMsg(String Data) {
    }

    @Override
    public void quit_app() {
    }

    /**
     * Filters the global work types by the snapshot text and builds result rows. If nothing
     * matches, it adds one row with id "0" that offers to publish the typed text.
     */
    Runnable runsearch = new Runnable() {

        @Override
        public void run() {
            try {
                // Takes the text once, so the filter and the later staleness check use the same
                // value.
                final String text = searchtext;
                final ArrayList<HashMap<String, String>> result_list = new ArrayList<>();
                for (int i = 0; i < LTYApplication.workType.size(); i++) {
                    if (LTYApplication.workType.get(i).getType().contains(text)) {
                        HashMap<String, String> temp = new HashMap<>();
                        temp.put("Id", LTYApplication.workType.get(i).getTypeId());
                        temp.put("Type", LTYApplication.workType.get(i).getType());
                        temp.put("Parent", LTYApplication.workType.get(i).getParentName());
                        result_list.add(temp);
                    }
                }
                // The fallback row keeps the list from being empty; selecting it leads to a custom
                // title on the edit page.
                if (result_list.size() < 1) {
                    HashMap<String, String> temp = new HashMap<>();
                    temp.put("Id", "0");
                    temp.put("Type", "发布'" + text + "'");
                    temp.put("Parent", "");
                    result_list.add(temp);
                }
                // Runs on the main thread and applies the results only if searchtext has not
                // changed since. A slower thread for older text is dropped.
                handler.post(() -> {
                    if (text.equals(searchtext)) {
                        sear_result_list = result_list;
                        handler.sendEmptyMessage(10);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Latest search text; it is written by the watcher and compared by each search thread.
     */
    String searchtext = "";

    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each change starts its own thread. The staleness check in runsearch keeps results
            // that finish out of order from replacing newer ones.
            searchtext = s.toString();
            new Thread(runsearch).start();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }


        @Override
        public void afterTextChanged(Editable s) {
        }


    };



}
