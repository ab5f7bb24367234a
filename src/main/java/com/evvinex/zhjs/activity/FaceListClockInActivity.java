/*
 * Runs a camera preview that recognizes faces against the pending clock-in list taken from
 * MainActivity.listClock, and lets the user confirm who to clock in. The preview reports detected
 * face rectangles, which are drawn on the overlay. It also reports recognition results together
 * with a snapshot bitmap. Each result is turned into Base64, shown as a rounded thumbnail beside
 * the candidate list, and the confirmation dialog is opened; tapping a candidate uploads a
 * clock-in record built from the intent extras, that candidate and the snapshot. Closing the
 * dialog, exiting or pressing back resets the preview's clock-success flag with
 * setClockSuccess(false).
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

public class FaceListClockInActivity extends Activity {

    private PvwSurfaceView surfaceView;
    private FaceLineView faceLineView;
    private ImageView imageViewClock;
    private LinearLayout dialogLayout;
    private Button btnClockNo, btnChooseCamera, btnExit;
    private RecyclerView recyclerView;
    /**
     * Backs the adapter's rows; it is cleared and refilled in place on each recognition so the
     * adapter keeps working on the same list instance.
     */
    private List<UserInfo> listIdentify = new ArrayList<>();
    private AdapterFaceListClock adapter;
    private Activity activity;
    private RequestOptions requestOptions;
    private String token, type;
    private int companyID, project_depart_id, work_on_off;
    private long deviceID;
    private double lat, lng;
    /**
     * Base64 of the latest recognition snapshot; it stays null until the first result and is sent
     * with every upload, so each upload carries the photo from the most recent recognition.
     */
    private String stringIconBase64 = null;

    private OKHttpUtils_ZHJS okHttpUtilsZHJS;

    @Override
    protected void onDestroy() {
        surfaceView.onDestroy();
        // The pending list is a static field on MainActivity; emptying and nulling it here means
        // it does not outlive this screen, and the success check at upload time treats a null list
        // as not the last person.
        if (null != MainActivity.listClock) {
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
        initView();
        initData();
        // Must run before setListener, whose item-click handler calls the uploader created here.
        loadData();
        setListener();
    }

    private void initView() {
        surfaceView = (PvwSurfaceView) findViewById(R.id.preview);
        faceLineView = (FaceLineView) findViewById(R.id.face_frame_view);
        imageViewClock = (ImageView) findViewById(R.id.clock_success_icon);
        dialogLayout = (LinearLayout) findViewById(R.id.clock_dialog_layout);
        btnClockNo = (Button) findViewById(R.id.clock_dialog_btn_no);
        btnChooseCamera = (Button) findViewById(R.id.clock_choose_camera);
        btnExit = (Button) findViewById(R.id.clock_exit);
        recyclerView = (RecyclerView) findViewById(R.id.clock_RecyclerView);
    }

    private void initData() {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new AdapterFaceListClock(activity, listIdentify);
        recyclerView.setAdapter(adapter);
        surfaceView.setFaceLineView(faceLineView);
        FaceUtils.getInstance().initFace(activity);
        // Both caches are skipped so each snapshot is loaded from its own bytes with nothing kept
        // in memory or on disk, and corners are rounded by 42 pixels.
        RequestOptions requestOptions = new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        this.requestOptions = requestOptions.transform(new RoundedCorners(42));// 圆角
        // Missing extras fall back to null for the strings and 0 for the numbers, so a launch
        // without location sends lat and lng of 0.
        token = getIntent().getStringExtra("token");
        type = getIntent().getStringExtra("type");
        companyID = getIntent().getIntExtra("companyID", 0);
        deviceID = getIntent().getLongExtra("deviceID", 0);
        project_depart_id = getIntent().getIntExtra("project_depart_id", 0);
        work_on_off = getIntent().getIntExtra("work_on_off", 0);
        lat = getIntent().getDoubleExtra("lat", 0);
        lng = getIntent().getDoubleExtra("lng", 0);
        ArrayList<UserInfo> listUserFace = MainActivity.listClock;
        // Without a non-empty list the preview is never given users to match, and only a toast
        // tells the user to close and retry.
        if (null != listUserFace && listUserFace.size() > 0) {
            surfaceView.setListUser(listUserFace);
        } else {
            Toast.makeText(this, "待打卡人列表为空，请关闭后再试", Toast.LENGTH_LONG).show();
        }
    }

    private void loadData() {
        okHttpUtilsZHJS = new OKHttpUtils_ZHJS();
    }

    private void setListener() {
        btnExit.setOnClickListener((view) -> {
            if (null != surfaceView) surfaceView.setClockSuccess(false);
            finish();
        });
        btnClockNo.setOnClickListener((view) -> {
            dialogLayout.setVisibility(View.GONE);
            surfaceView.setClockSuccess(false);
        });
        adapter.setListener(new AdapterFaceListClock.OnItemClickListener() {
            @Override
            public void onClick(int point, UserInfo info) {
                Utils.logD(getClass(), "打卡--->" + info.getReal_name());
                okHttpUtilsZHJS.doUploadClockInfo(
                        token, type, project_depart_id,
                        info.getUser_id(),
                        companyID, deviceID, work_on_off,
                        info.getSimilarDegree(), stringIconBase64,
                        lat, lng, new OKHttpUtils_ZHJS.OnListenerRequest() {
                            @Override
                            public void onSuccess(String url) {
                                activity.runOnUiThread(() -> {
                                    dialogLayout.setVisibility(View.GONE);
                                    Toast.makeText(activity, "打卡成功", Toast.LENGTH_LONG).show();
                                    // The screen closes only when the shared list holds exactly
                                    // one person; with 3 pending people it stays open and the
                                    // preview flag is reset instead. The list itself is not
                                    // shortened here.
                                    if (null != MainActivity.listClock && 1 == MainActivity.listClock.size()) {
                                        finish();
                                    } else {
                                        surfaceView.setClockSuccess(false);
                                    }
                                });
                            }

                            @Override
                            public void onFailed(String error) {
                                activity.runOnUiThread(() -> {
                                    Toast.makeText(activity, "" + error, Toast.LENGTH_LONG).show();
                                });
                            }
                        }
                );
            }
        });
        btnChooseCamera.setOnClickListener((view) -> {
            surfaceView.switchCamera();
        });
        surfaceView.setOnDataListener(new PvwSurfaceView.OnDataListener() {
            @Override
            public void onFaceFT(List<Rect> faceLine) {
                faceLineView.setListFaceRect(faceLine);
            }

            @Override
            public void onFRSuccessed(List<UserInfo> listUser, Bitmap bitmap) {
                // Recognition results arrive through the preview's listener, so all view work is
                // posted to the UI thread, and a destroyed activity is skipped both before and
                // after posting.
                if (null != activity && !activity.isDestroyed()) {
                    activity.runOnUiThread(() -> {
                        stringIconBase64 = Utils.getBase64FromBitmap(bitmap);
                        if (Utils.isNotEmpty(stringIconBase64) && !isDestroyed()) {
                            // The thumbnail is decoded from the same Base64 string that will be
                            // uploaded, so what the user sees matches the photo that is sent.
                            byte[] decode = Base64.decode(stringIconBase64, Base64.DEFAULT);
                            Glide.with(activity)
                                    .applyDefaultRequestOptions(requestOptions)
                                    .load(decode)
                                    .into(imageViewClock);
                            listIdentify.clear();
                            listIdentify.addAll(listUser);
                            adapter.notifyDataSetChanged();
                            dialogLayout.setVisibility(View.VISIBLE);
                        } else {
                            // An empty Base64 result opens no dialog; only the flag is reset.
                            if (!isDestroyed() && null != surfaceView)
                                surfaceView.setClockSuccess(false);
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the dialog is showing only hides it and consumes the key; any other key, or
        // back with the dialog hidden, resets the flag and falls through to default handling,
        // which for back finishes the activity.
        if (KeyEvent.KEYCODE_BACK == keyCode && dialogLayout.getVisibility() == View.VISIBLE) {
            dialogLayout.setVisibility(View.GONE);
            surfaceView.setClockSuccess(false);
            return true;
        } else {
            if (null != surfaceView) surfaceView.setClockSuccess(false);
            return super.onKeyDown(keyCode, event);
        }
    }
}
