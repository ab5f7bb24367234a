/*
 * Shows the user's face photo and their attendance projects inside the face clock-in host
 * activity, and lets the user pick a project or replace the face photo. onCreateView inflates the
 * layout and calls setDataView, which wires the change-face button and starts initData. Both
 * initData and pull-to-refresh reload the photo through initUserFaceData and fetch the project
 * list on a worker thread. Worker threads post their results back through runOnUiThread or through
 * handler message 999, so list_data and the views are changed on the UI thread. The face request
 * also writes the static user id and face URL on ClockInMapFragment, and picking a project pushes
 * its id and long-clock flag to the host.
 */
package com.evvinex.zhjs.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evvinex.help.HttpUtils;
import com.evvinex.help.Utils;
import com.evvinex.lxb.R;
import com.evvinex.zhjs.activity.FaceClockInByCompanyActivity;
import com.evvinex.zhjs.activity.UploadFaceFileActivity;
import com.evvinex.zhjs.adapter.AdapterCompany;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends Fragment {

    /**
     * Preference file and key holding the time of the last face change in epoch milliseconds. A
     * missing value reads as 0, which lets the first change through.
     */
    public static final String SHARED_NAME_FACE_CHANGE_TIME = "face_change_time";
    public static final String SHARED_KEY_FACE_CHANGE_TIME = "face_last_change_time";

    // 宿主Activity
    private FaceClockInByCompanyActivity activityParent;

    // 从ActivityParent传递过来的参数
    private String key;
    /**
     * key and userType are sent as the "key" and "type" fields of both server requests and are
     * passed on to the face upload screen.
     */
    private String userType;

    // 视图
    private View view = null; // 此Fragment的根视图
    private SwipeRefreshLayout SwipeRefresh_punch_set;
    private ImageView faceView;
    private TextView hintListData;
    private ListView listView;

    // 数据源
    private List<Map<String, String>> list_data = new ArrayList<Map<String, String>>();

    // 当前选中项目编号
    private String project_id = "";

    // 选中项list下标
    int choose_position = -1;

    /**
     * Set from getActivity() in onCreateView and used to build the upload Intent and the project
     * adapter.
     */
    private Context context;

    //Object types
    private RequestOptions requestOptions = null;
    /**
     * These are created lazily on first use and then reused, so repeated loads and button taps
     * share one dialog, one date format, one preference handle and one adapter.
     */
    private SharedPreferences sharedPreferences = null;
    private SimpleDateFormat simpleDateFormat = null;
    private ProgressDialog progressDialog = null;
    private AdapterCompany adapter2 = null;

    //只保留该构造
    public SettingsFragment(FaceClockInByCompanyActivity activityParent, String key, String userType) {
        this.activityParent = activityParent;
        this.key = key;
        this.userType = userType;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Permits every operation under StrictMode's thread policy for the calling thread, so no
        // thread-policy violation is raised on it. The requests themselves run on new threads.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

        // 得到Fragment根布局
        view = inflater.inflate(R.layout.fragment_settings, container, false);

        // 找到要刷新的组件
        SwipeRefresh_punch_set = (SwipeRefreshLayout) view.findViewById(R.id.SwipeRefresh_punch_set);
        // 设置刷新时，图片的颜色循环
        Resources resources = getActivity().getResources();
        // The refresh spinner cycles through these four colors in order.
        SwipeRefresh_punch_set.setColorSchemeColors(resources.getColor(R.color.color_bar),
                resources.getColor(R.color.color_text_blue),
                resources.getColor(R.color.color_abnormal),
                resources.getColor(R.color.color_normal));
        // 设置刷新背景色
        SwipeRefresh_punch_set.setProgressBackgroundColor(R.color.swipe_background_color);
        // 设置自定义刷新监听
        SwipeRefresh_punch_set.setOnRefreshListener(() -> {
            //刷新请求
            initData(true);
        });


        // Stored before setDataView runs, so the button and adapter callbacks find it set.
        context = getActivity();

        // setDataView looks up widgets in the inflated root, so it must run after inflation and
        // before the view is returned.
        this.setDataView();

        return view;
    }

    /*发放数据到View*/
    private void setDataView() {
        // 找到人脸照片控件
        faceView = (ImageView) view.findViewById(R.id.yun_my_face_img);

        // 设置更改人脸功能
        Button changeFaceBtn = view.findViewById(R.id.yun_my_change_face_btn);
        // A face change is allowed only once 24 hours have passed since the stored time. A change
        // recorded at 10:00 gives an allowed time of 10:00 the next day, and a tap at 9:59 that
        // day only shows a toast naming that time. With nothing stored the base is 0, so the
        // allowed time lies long in the past and the upload screen opens.
        changeFaceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPreferences == null)
                    sharedPreferences = getActivity().getSharedPreferences(SHARED_NAME_FACE_CHANGE_TIME, Context.MODE_PRIVATE);
                if (simpleDateFormat == null)
                    simpleDateFormat = new SimpleDateFormat("MM月dd日 HH:mm");

                long lastChangeTime = sharedPreferences.getLong(SHARED_KEY_FACE_CHANGE_TIME, 0);
                Date beforeDate = new Date(lastChangeTime);
                Calendar c = Calendar.getInstance();
                c.setTime(beforeDate);
                // Adding 24 to HOUR_OF_DAY carries over into the date fields, so this moves the
                // time forward one day instead of wrapping within it.
                c.add(Calendar.HOUR_OF_DAY, 24);
                Date afterDate = c.getTime();

                Utils.logDebug(this.getClass().getName(), "时间差 = before:" + simpleDateFormat.format(beforeDate) + " / after:" + simpleDateFormat.format(afterDate));

                // 如果现在时间已经大于最后一次更改时间24小时，则允许打开更改
                // 否则提示
                if (afterDate.getTime() <= new Date().getTime()) {
                    // 打开人脸上传页面
                    try {
                        Intent intent = new Intent(context, UploadFaceFileActivity.class);
                        intent.putExtra("key", key);
                        intent.putExtra("userType", userType);
                        intent.putExtra("jumpType", 3);
                        // The screen is started through the host activity, so the result for
                        // request code 233 is delivered to the activity's onActivityResult, not to
                        // this fragment. A failure to start is only printed.
                        getActivity().startActivityForResult(intent, 233);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getActivity(), "修改限制,请 " + simpleDateFormat.format(afterDate) + " 后更换！", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // 找到没有我的项目时的提示文字
        hintListData = view.findViewById(R.id.yun_my_pro_hint);

        // 找到项目选择列表
        listView = view.findViewById(R.id.manager_punch_list);

        // The first load passes false, so it shows the blocking progress dialog, unlike
        // pull-to-refresh.
        initData(false);

    }

    //加载数据
    private void initData(boolean isReload) {
        // The dialog is built once and kept. It cannot be cancelled with the back key, so only the
        // dismiss calls on the result paths close it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity(), R.style.Theme_AppCompat_Light_Dialog);
            // 设置ProgressDialog 的进度条是否不明确
            progressDialog.setIndeterminate(true);
            // 设置ProgressDialog 是否可以按退回键取消
            progressDialog.setCancelable(false);
            // 设置ProgressDialog 标题
            progressDialog.setTitle("");
            // 设置ProgressDialog 提示信息
            progressDialog.setMessage("加载中...");
        }
        // A pull-to-refresh already shows the swipe spinner, so the dialog is shown only on the
        // first load. The dismiss calls below still run in both cases.
        if (!isReload)
            progressDialog.show();

        // The face photo is reloaded on every load and refresh, on its own thread, alongside the
        // project request.
        initUserFaceData();

        // 组装请求表单内容
        Map<String, String> map = new HashMap<>();
        map.put("act", "attendance_project");
        map.put("op", "list");
        map.put("type", userType);
        map.put("key", key);

        // 开启子线程执行耗时请求
        new Thread(() -> {
            String result = HttpUtils.submitPostData("https://www.clockin.example/attendance/index.php", map);

            // An empty or blank response ends the load with a toast and stops both the dialog and
            // the spinner.
            if (result.trim().length() == 0) {
                // If the fragment has left its activity or the activity is destroyed, the result
                // is dropped without touching the views.
                if (getActivity() == null || getActivity().isDestroyed()) return;

                // 回到UI线程更新UI
                getActivity().runOnUiThread(() -> {
                    progressDialog.dismiss();
                    SwipeRefresh_punch_set.setRefreshing(false);
                    Toast.makeText(getActivity(), "获取数据为空，请返回后重试！", Toast.LENGTH_SHORT).show();
                });
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                // optString yields an empty string when "data" is absent, so a missing field takes
                // this path. The toast shows the "error" text if present, else "errMsg", else a
                // generic message.
                String dataResult = jsonObject.optString("data");
                if (dataResult == null || dataResult.isEmpty()) {
                    if (getActivity() == null || getActivity().isDestroyed()) return;
                    getActivity().runOnUiThread(() -> {
                        progressDialog.dismiss();
                        SwipeRefresh_punch_set.setRefreshing(false);
                        if (Utils.isNotEmpty(jsonObject.optString("error"))) {
                            Toast.makeText(getActivity(), "获取项目信息失败：" + jsonObject.optString("error"), Toast.LENGTH_LONG).show();
                        } else if (Utils.isNotEmpty(jsonObject.optString("errMsg"))) {
                            Toast.makeText(getActivity(), "获取项目信息失败：" + jsonObject.optString("errMsg"), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "获取项目信息失败，请返回后重试！", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                // "data" holds a JSON array as a string. Each element becomes a row of four
                // strings. A missing field reads as "", except long_attend, which defaults to "0".
                JSONArray result_array = new JSONArray(dataResult);
                // The rows are built here and handed over in the message; list_data is changed only
                // on the UI thread, which the adapter reads from.
                List<Map<String, String>> items = new ArrayList<>();
                for (int i = 0; i < result_array.length(); i++) {
                    JSONObject object = new JSONObject(result_array.get(i).toString());
                    Map<String, String> item = new HashMap<>();
                    item.put("project_name", object.optString("project_name"));
                    item.put("project_id", object.optString("project_id"));
                    item.put("has_auth", object.optString("has_auth"));
                    item.put("long_attend", object.optString("long_attend", "0"));
                    items.add(item);
                }

                // 回到UI线程更新UI
                handler.obtainMessage(999, items).sendToTarget();

            } catch (Exception e) {
                e.printStackTrace();

                if (getActivity() == null || getActivity().isDestroyed()) return;
                // 回到UI线程更新UI
                getActivity().runOnUiThread(() -> {
                    progressDialog.dismiss();
                    SwipeRefresh_punch_set.setRefreshing(false);
                    Toast.makeText(getActivity(), "访问出错，请返回后重试！", Toast.LENGTH_SHORT).show();
                });
            }
        }).start();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this fragment. The
     * fragment must therefore be created on the UI thread for handleMessage to update views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 999) {

                if (getActivity() == null || getActivity().isDestroyed()) return;

                // The list is cleared and refilled in place, so the object given to AdapterCompany
                // on the first load is the one holding the new rows when notifyDataSetChanged
                // runs.
                list_data.clear();
                list_data.addAll((List<Map<String, String>>) msg.obj);

                progressDialog.dismiss();
                // 设置人员项目列表
                try {
                    // The adapter and its tap callback are created once; later loads only refresh
                    // it.
                    if (adapter2 == null) {
                        adapter2 = new AdapterCompany(context, list_data, (position, view) -> {
                            // A tap whose position is past the end of the current rows is ignored.
                            if (list_data.size() <= position) return;
                            project_id = list_data.get(position).get("project_id");

                            // Only the exact string "1" enables long clock-in on the host; "0", an
                            // empty string or anything else disables it. For a row with project_id
                            // "7" and long_attend "1", the host gets true and "7", the row is
                            // marked as chosen, and tab 1 is opened.
                            if ("1".equals(list_data.get(position).get("long_attend")))
                                activityParent.setCanLongClock(true);
                            else activityParent.setCanLongClock(false);

                            activityParent.setProject_id(project_id);
                            choose_position = position;
                            adapter2.setChooseItem(position);
                            activityParent.onClickTabItem(1);
                        });
                        listView.setAdapter(adapter2);
                    } else {
                        adapter2.notifyDataSetChanged(); // 通知listView刷新数据
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The empty-list hint shows only when the load returned no rows.
                if (list_data.size() > 0) hintListData.setVisibility(View.GONE);
                else hintListData.setVisibility(View.VISIBLE);

                SwipeRefresh_punch_set.setRefreshing(false);
            }
        }
    };

    //用于初始化人脸数据
    public void initUserFaceData() {
        // The static id and face URL are cleared before the request, so readers do not see earlier
        // values while it runs. They stay null if the request or the parsing fails.
        ClockInMapFragment.user_id = null;
        ClockInMapFragment.user_faceUrl = null;
        if (requestOptions == null) {
            // The options are built once. They bypass Glide's memory cache, round the corners by
            // 16 pixels and show the default head image until the photo loads.
            requestOptions = new RequestOptions()
                    // 跳过内存缓存
                    .skipMemoryCache(true)
                    // 圆角
                    .transform(new RoundedCorners(16))
                    // 加载成功之前占位图
                    .placeholder(getResources().getDrawable(R.mipmap.head));
        }
        new Thread(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("act", "attendance_login");
            params.put("op", "get_info_from_key");
            params.put("type", userType);
            params.put("key", key);
            String result = HttpUtils.submitPostData("https://www.clockin.example/attendance/index.php", params);
            try {
                JSONObject attendStatusObject = new JSONObject(result);
                // getString throws when "data" is absent, and the catch only prints the error. An
                // empty value returns early and leaves the photo as it was.
                String user_info = attendStatusObject.getString("data");
                if (Utils.isEmpty(user_info)) return;

                JSONObject userObj = new JSONObject(user_info);
                // The user id is published here on the worker thread, before the photo is handled
                // on the UI thread.
                ClockInMapFragment.user_id = userObj.getString("id");
                String faceUrl = userObj.getString("face_file");
                // A one-element array lets the UI lambda rewrite the URL, because captured locals
                // must be effectively final.
                final String[] finalFaceUrl = {faceUrl};

                Activity activity = getActivity();
                // Stops if the fragment has left its activity, so nothing is posted to an absent
                // activity.
                if (activity == null) return;

                activity.runOnUiThread(() -> {
                    // An empty face_file or the literal text "null" shows the default head image
                    // and leaves user_faceUrl null.
                    if (Utils.isEmpty(faceUrl) || "null".equals(faceUrl)) {
                        faceView.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.head));
                        return;
                    }
                    // A value without "http" is treated as a path on the image host: "u/1.jpg"
                    // becomes the host prefix followed by "u/1.jpg".
                    if (!finalFaceUrl[0].contains("http")) {
                        finalFaceUrl[0] = "http://img.clockin.example/" + finalFaceUrl[0];
                    }
                    ClockInMapFragment.user_faceUrl = finalFaceUrl[0];
                    Glide.with(activity).applyDefaultRequestOptions(requestOptions).load(ClockInMapFragment.user_faceUrl).into(faceView);
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }).start();
    }
}
