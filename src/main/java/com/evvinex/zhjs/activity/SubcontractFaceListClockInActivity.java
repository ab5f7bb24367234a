/*
 * Runs a face-recognition clock-in screen: the camera preview surface matches faces against the
 * shared MainActivity.listClock and reports detected face rectangles and recognised candidates
 * back through a listener. When a recognition arrives with a captured bitmap, the bitmap is
 * Base64-encoded, shown in a confirmation dialog, and the candidates fill the adapter's list.
 * Tapping a candidate posts an attendance record, including that Base64 image, to urlHead plus
 * "/subcontract/clockIn/attendUpload" with the token. The recognition callback writes
 * stringIconBase64 and listIdentify, and the item click reads them, so the click depends on a
 * recognition having happened first.
 */
package com.evvinex.zhjs.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvinex.MainActivity;
import com.evvinex.help.FaceUtils;
import com.evvinex.help.OKHttpUtils_ZHJS;
import com.evvinex.help.Utils;
import com.evvinex.lxb.R;
import com.evvinex.model.UserInfo;
import com.evvinex.view.FaceLineView;
import com.evvinex.view.PvwSurfaceView;
import com.evvinex.zhjs.adapter.AdapterFaceListClock;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SubcontractFaceListClockInActivity extends Activity {

    private PvwSurfaceView surfaceView;
    private FaceLineView faceLineView;//人脸框

    private Button btnClockNo,btnChooseCamera,btnExit;
    private LinearLayout dialogLayout;
    private ImageView imageViewClock;

    /**
     * The adapter holds this same list instance, so it is changed in place with clear and addAll
     * and never reassigned.
     */
    private List<UserInfo> listIdentify = new ArrayList<>();
    /**
     * Stays null until the first recognition that comes with a bitmap; it is then overwritten by
     * each later capture.
     */
    private String stringIconBase64 = null;
    private AdapterFaceListClock adapter;
    private RecyclerView recyclerView;

    private OKHttpUtils_ZHJS okHttpUtilsZHJS;
    private Activity activity;
    private RequestOptions requestOptions;

    /**
     * Filled from intent extras in initData; missing numeric extras fall back to 0.
     */
    private String token,urlHead;
    private int projectID,work_on_off;
    private long deviceID;
    private double lat,lng;

    @Override
    protected void onDestroy() {
        // The static listClock is cleared and set to null here, so any later instance of this
        // screen finds it null and only shows the empty-list toast.
        surfaceView.onDestroy();

        if(MainActivity.listClock != null){
            MainActivity.listClock.clear();
            MainActivity.listClock = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_list_clock);

        activity = this;

        // The order matters: views must be found before initData wires the adapter, and the
        // adapter and HTTP client must exist before setListener attaches callbacks that use them.
        initView();
        initData();
        loadData();
        setListener();
    }

    private void initView() {
        surfaceView = findViewById(R.id.preview);
        faceLineView = findViewById(R.id.face_frame_view);

        imageViewClock = findViewById(R.id.clock_success_icon);

        dialogLayout = findViewById(R.id.clock_dialog_layout);
        btnClockNo = findViewById(R.id.clock_dialog_btn_no);
        btnChooseCamera = findViewById(R.id.clock_choose_camera);
        btnExit = findViewById(R.id.clock_exit);

        recyclerView = findViewById(R.id.clock_RecyclerView);
    }

    private void initData(){
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new AdapterFaceListClock(activity, listIdentify);
        recyclerView.setAdapter(adapter);

        //初始化surface
        surfaceView.setFaceLineView(faceLineView);
        FaceUtils.getInstance().initFace(activity);

        // Caching is turned off so each new capture is decoded afresh; corners are rounded with a
        // radius of 42 pixels.
        requestOptions = new RequestOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .transform(new RoundedCorners(42));

        token = getIntent().getStringExtra("token");
        urlHead = getIntent().getStringExtra("urlHead");
        // The "companyID" extra is kept as projectID and later sent as the "companyid" field.
        projectID = getIntent().getIntExtra("companyID",0);
        deviceID = getIntent().getLongExtra("deviceID", 0);
        work_on_off = getIntent().getIntExtra("work_on_off", 0);
        lat = getIntent().getDoubleExtra("lat", 0);
        lng = getIntent().getDoubleExtra("lng", 0);

        // If the list is null or empty, the surface is given no users to match against and only a
        // toast is shown.
        if(MainActivity.listClock != null && MainActivity.listClock.size() > 0){
            surfaceView.setListUser(MainActivity.listClock);
        }else{
            Toast.makeText(this,"待打卡人列表为空，请关闭后再试",Toast.LENGTH_LONG).show();
        }
    }

    private void loadData() {
        okHttpUtilsZHJS = new OKHttpUtils_ZHJS();
    }

    private void setListener() {
        btnExit.setOnClickListener(view -> {
            if (surfaceView != null) surfaceView.setClockSuccess(false);
            finish();
        });

        btnClockNo.setOnClickListener(view -> {
            dialogLayout.setVisibility(View.GONE);
            surfaceView.setClockSuccess(false);
        });

        adapter.setListener(new AdapterFaceListClock.OnItemClickListener() {
            @Override
            public void onClick(int position, UserInfo userInfo) {
                Utils.logD(getClass(),"打卡--->"+userInfo.getReal_name());

                // Numeric values are sent as strings, "uploaded" as a boolean, and faceFileList as
                // a single object. If building the JSON throws, the request is still sent with
                // whatever fields were already put.
                JSONObject json = new JSONObject();
                try {
                    json.put("employeeid", userInfo.getUser_id());
                    json.put("companyid", String.valueOf(projectID));
                    json.put("state", "0");
                    json.put("deviceid", String.valueOf(deviceID));
                    json.put("workOnOff", String.valueOf(work_on_off));
                    json.put("lat", String.valueOf(lat));
                    json.put("uploaded", true);
                    json.put("lng", String.valueOf(lng));

                    JSONObject jsonFaceFileList = new JSONObject();
                    jsonFaceFileList.put("similarDegree",String.valueOf(userInfo.getSimilarDegree()));
                    jsonFaceFileList.put("faceFile",stringIconBase64);
                    json.put("faceFileList",jsonFaceFileList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The callbacks may run off the UI thread, which is why every view or toast change
                // below goes through runOnUiThread.
                okHttpUtilsZHJS.JavaRequest(urlHead + "/subcontract/clockIn/attendUpload", token, json, new OKHttpUtils_ZHJS.OnAttendListener() {
                    @Override
                    public void onSuccess(String json) {
                        try {
                            if (Utils.isNotEmpty(json)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(json);
                                    int result = jsonObject.optInt("result");
                                    // optInt returns 0 when "result" is missing, so a reply
                                    // without it takes the failure branch.
                                    if (result == 1) {
                                        //打卡成功
                                        activity.runOnUiThread(() -> {
                                            dialogLayout.setVisibility(View.GONE);
                                            Toast.makeText(activity, "打卡成功", Toast.LENGTH_LONG).show();
                                            // When listClock holds exactly one person the screen
                                            // closes after a success; with more people, or none,
                                            // the dialog is dismissed and false is passed to
                                            // setClockSuccess so the screen stays open for the
                                            // next clock-in.
                                            if(MainActivity.listClock != null && MainActivity.listClock.size() == 1){
                                                finish();
                                            }else {
                                                surfaceView.setClockSuccess(false);
                                            }
                                        });
                                    } else {
                                        // optString gives an empty string when "errMsg" is absent,
                                        // so the toast then shows only the prefix.
                                        activity.runOnUiThread(() -> Toast.makeText(activity, "打卡失败：" + jsonObject.optString("errMsg"), Toast.LENGTH_LONG).show());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                activity.runOnUiThread(() -> Toast.makeText(activity, "打卡失败：result is null", Toast.LENGTH_LONG).show());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(String json) {
                        // The failure text from the HTTP helper is shown as it is, after the
                        // prefix.
                        activity.runOnUiThread(() -> Toast.makeText(activity, "打卡失败：" + json, Toast.LENGTH_LONG).show());
                    }
                });
            }
        });

        btnChooseCamera.setOnClickListener(view -> surfaceView.switchCamera());

        surfaceView.setOnDataListener(new PvwSurfaceView.OnDataListener() {
            @Override
            public void onFaceFT(List<Rect> rects) {
                // Each batch of detected face rectangles goes straight to the overlay view that
                // draws the face frames.
                faceLineView.setListFaceRect(rects);
            }

            @Override
            public void onFRSuccessed(List<UserInfo> listUser, Bitmap bitmap) {

                // Skips results that arrive after the activity is destroyed, since the views and
                // Glide would then be invalid.
                if(activity != null && !activity.isDestroyed()){
                    activity.runOnUiThread(() -> {
                        if (bitmap != null) {
                            // The Base64 string is kept for the upload, and the same string is
                            // decoded back to bytes only to give Glide something to load.
                            stringIconBase64 = Utils.getBase64FromBitmap(bitmap);

                            byte[] bytes = Base64.decode(stringIconBase64, Base64.DEFAULT);

                            Glide
                                    .with(activity)
                                    .applyDefaultRequestOptions(requestOptions)
                                    .load(bytes)
                                    .into(imageViewClock);

                            // The candidate list and dialog change only when a bitmap came with
                            // the result; a result without a bitmap changes nothing on screen.
                            listIdentify.clear();
                            listIdentify.addAll(listUser);
                            adapter.notifyDataSetChanged();

                            dialogLayout.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is KeyEvent.KEYCODE_BACK: while the dialog is open, Back only closes it and
        // passes false to setClockSuccess, and the event is consumed so the activity stays open.
        if (4 == keyCode && dialogLayout.getVisibility() == View.VISIBLE) {
            dialogLayout.setVisibility(View.GONE);
            surfaceView.setClockSuccess(false);
            return true;
        }

        // Any other key, or Back with no dialog open, first passes false to setClockSuccess and
        // then gets default handling, which for Back finishes the activity.
        if (surfaceView != null) surfaceView.setClockSuccess(false);
        return super.onKeyDown(keyCode, event);
    }
}
