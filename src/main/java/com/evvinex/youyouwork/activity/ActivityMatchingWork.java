/*
 * Shows the hiring posts the server matched to the current user and opens the apply page for a
 * tapped post. onCreate sets up the window and calls FindId, which binds the views, builds the
 * adapter over the shared hiringListData list and then starts the request in InitData. InitData
 * posts an encrypted token/device id body to GetMatchedHiringList. Its callback appends the
 * returned items to hiringListData and then sends UPDATE_PAGE, so the adapter is refreshed inside
 * the handler. On a failed reply it first sends SHOW_TOAST with the server's message text.
 */
package com.evvinex.youyouwork.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.adapter.MainListAdapter;
import com.evvinex.youyouwork.datamodle.NearbyHiringListData;
import com.evvinex.youyouwork.help.ApplyPageController;
import com.evvinex.youyouwork.help.StatusBarUtils;
import com.evvinex.youyouwork.help.ToastHelp;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.http.HttpLib;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 匹配到的招工工作列表
 */

public class ActivityMatchingWork extends Activity {

    /**
     * Set in onCreate before FindId runs, because the adapter callback and the handler both use
     * it.
     */
    private Activity context;

    private LinearLayout close_this_page;
    private ListView match_find_word;
    private MainListAdapter matchAdapter;

    /**
     * Message codes that the handler switches on; a SHOW_TOAST message must carry its text in the
     * bundle under the key "data".
     */
    private final int UPDATE_PAGE = 1;
    private final int SHOW_TOAST = 159;

    /**
     * The adapter is given this same list both when it is built and on every UPDATE_PAGE; the code
     * shown only ever appends to it.
     */
    private ArrayList<NearbyHiringListData> hiringListData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, which is why this comes
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.main_color_blue, false);
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.activity_match_work);
        FindId();
    }

    private void FindId() {
        close_this_page = (LinearLayout) findViewById(R.id.close_this_page);
        match_find_word = (ListView) findViewById(R.id.match_find_word);

        // The click position indexes straight into hiringListData to get the work id, so the
        // adapter must show items in the list's order; the tag is ignored.
        matchAdapter = new MainListAdapter(context, hiringListData, LTYApplication.serviceLatLng, new mInterFace.AdapterClickItem() {
            @Override
            public void onclick(int position, String tag) {
                //跳转页面
                new ApplyPageController().jumpPage(context, hiringListData.get(position).getWorkId(), "");
            }
        });
        match_find_word.setAdapter(matchAdapter);

        //初始化数据
        InitData();
        // Listeners are attached after the request has started; the request only needs the
        // adapter, which is already set.
        onListener();
    }

    private void onListener() {
        close_this_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Called right after finish so the exit uses the app's own transition animations.
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
        });
    }

    private void InitData() {
        try {
            JSONObject obj = new JSONObject();
            String data = "";
            try {
                // If building or encrypting the body throws, data stays empty and the request
                // below is still sent with that empty body.
                data = obj.put("token", LTYApplication.userToken).put("deviceid", LTYApplication.userData.getDevice_id())
                        .toString();
                data = DESHelp.enCodeECB(LTYApplication.bDes_Key, data);
            } catch (Exception e) {
                e.printStackTrace();
            }

            HttpDispose httpDispose = new HttpDispose();
            httpDispose.yyHttpPost(context, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "GetMatchedHiringList", data, false, new HttpLib.httpInterface() {
                @Override
                public void httpProgress(int percent) {

                }

                @Override
                public void httpReturn(JSONObject obj) {
                    Log.e("", "GetMatchedHiringList:" + obj.toString());

                    // The server reports success as the string "true" in the state field, not as a
                    // JSON boolean.
                    if (obj.optString("state").equals("true")) {
                        for (int i = 0; i < obj.optJSONArray("data").length(); i++) {
                            // Each element of the data array is turned into one
                            // NearbyHiringListData, keeping the server's order.
                            hiringListData.add(new NearbyHiringListData(obj.optJSONArray("data").optJSONObject(i)));
                        }
                    } else {
                        //不成功，可能是没有返回招工列表
                        handler.sendMessage(ToastHelp.GetHandlerMsg(obj.optString("message"), SHOW_TOAST));
                    }

                    // Sent in both branches, so the list is refreshed even when the request fails.
                    handler.sendEmptyMessage(UPDATE_PAGE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created during construction on the main thread, so it handles messages there, whatever
     * thread the HTTP callback runs on.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_TOAST:
                    try {
                        Toast.makeText(context, msg.getData().getString("data"), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                //更新页面
                case UPDATE_PAGE:
                    try {
                        // Hands the adapter the same list object it already holds, so that it
                        // redraws with the newly appended items.
                        matchAdapter.setListData(hiringListData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

            }
        }
    };

    /**
     * The back key closes the page with the same animation as the close button, and the event is
     * then still passed to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }

        return super.onKeyDown(keyCode, event);
    }

}
