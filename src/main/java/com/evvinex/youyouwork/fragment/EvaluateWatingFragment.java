/*
 * Loads the applications waiting for evaluation from the "GetFinishedApplyList" endpoint and shows
 * them in one list under a loading, empty or failure overlay. initData builds and encodes the
 * request, and the HTTP callback replaces list_data and posts messages, which the Handler turns
 * into every view change. The adapter is created on the first successful reply and only refilled
 * afterwards. A delayed message armed in initData works as a 3-second timeout that UPDATE_PAGE
 * cancels; once it has fired, a late reply is dropped until the next refresh.
 */
package com.evvinex.youyouwork.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.view.AtSwipeRefreshLayout;
import com.evvinex.youyouwork.activity.job_evaluate_page.JobEvaluateActivity;
import com.evvinex.youyouwork.adapter.EvaluateListAdapter;
import com.evvinex.youyouwork.datamodle.EvaluateListData;
import com.evvinex.youyouwork.help.ToastHelp;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.http.HttpLib;

import java.util.ArrayList;

import org.json.JSONObject;

public class EvaluateWatingFragment extends Fragment {

    private Context context;
    private View view = null;
    private LinearLayout loading_page;
    private ImageView loading_img;
    private ProgressBar loading_progress;
    private TextView loading_text;
    private ListView list_waiting_evaluate;
    private AtSwipeRefreshLayout SwipeRefresh_waiting_evaluate;

    /**
     * Message "what" codes for handler; they must differ from each other and from the literal 3000
     * used for the timeout.
     */
    private final int SHOW_TOAST = 159;
    private final int CHANGE_STATE = 3;
    /**
     * Set by the timeout message and cleared by initData; UPDATE_PAGE returns early while it is
     * true.
     */
    private boolean is_out_time = false;
    private final int UPDATE_PAGE = 1;
    private final int CLOSE_SWIP = 2;

    public EvaluateWatingFragment() {
    }

    /**
     * When no context is passed, as after recreation through the no-argument constructor,
     * onCreateView uses getActivity().
     */
    public EvaluateWatingFragment(Context context) {
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (context == null) {
            context = getActivity();
        }
        view = inflater.inflate(R.layout.fragment_waiting_evaluate, container, false);
        findviewID();
        initData();

        return view;
    }

    /**
     * Latest successful reply, replaced whole by the HTTP callback; the click handler reads this
     * field at click time.
     */
    private ArrayList<EvaluateListData> list_data = new ArrayList<>();
    /**
     * Stays null until the first UPDATE_PAGE that gets past the timeout check.
     */
    private EvaluateListAdapter adapter = null;
    private int loadState = 0;

    private void findviewID() {
        loading_page = (LinearLayout) view.findViewById(R.id.loading_page);
        loading_img = (ImageView) view.findViewById(R.id.loading_img);
        loading_progress = (ProgressBar) view.findViewById(R.id.loading_progress);
        loading_text = (TextView) view.findViewById(R.id.loading_text);
        // Shows the loading overlay; the visibility change runs when the Handler processes
        // CHANGE_STATE.
        changeLoadState(0);
        list_waiting_evaluate = (ListView) view
                .findViewById(R.id.list_waiting_evaluate);
        SwipeRefresh_waiting_evaluate = (AtSwipeRefreshLayout) view
                .findViewById(R.id.SwipeRefresh_waiting_evaluate);

        SwipeRefresh_waiting_evaluate.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_red_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light);

        // No adapter is set here; the list stays empty until a reply arrives.
        listener();
    }

    /**
     * Records the state and lets the Handler apply it, so the overlay reflects loadState at the
     * moment the message is handled.
     */
    private void changeLoadState(int state) {
        loadState = state;
        handler.sendEmptyMessage(CHANGE_STATE);
    }

    private void listener() {
        SwipeRefresh_waiting_evaluate.setOnRefreshListener(new AtSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Re-runs the full request, which also rearms the timeout; pageno stays "0".
                initData();
            }
        });
    }


    private void initData() {
        is_out_time = false;
        // Arms the timeout: the message with what 3000 arrives after 3000 ms unless UPDATE_PAGE
        // removes it. A reply whose state is not "true" never removes it, so the failure overlay
        // follows.
        handler.sendEmptyMessageDelayed(3000, 3000);
        String sendmsg = "";

        try {
            JSONObject object = new JSONObject();
            object.put("token", LTYApplication.userToken);
            object.put("deviceid", LTYApplication.userData.getDevice_id());
            object.put("pageno", "0");
            // Uses the same endpoint as the finished list; the two requests differ only in type,
            // which is "0" here.
            object.put("type", "0");

            sendmsg = object.toString();

            // Encoded with the application key; if building or encoding throws, the trace is
            // printed and the post goes out with whatever sendmsg holds.
            sendmsg = DESHelp.enCodeECB(LTYApplication.bDes_Key, sendmsg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpDispose httpDispose = new HttpDispose();
        httpDispose.yyHttpPost(context, true, LTYApplication.bDes_Key,
                LTYApplication.ipAdd_Main, "GetFinishedApplyList", sendmsg, false, new HttpLib.httpInterface() {
                    @Override
                    public void httpProgress(int progress) {

                    }

                    @Override
                    public void httpReturn(JSONObject jsonObject) {

                        Log.e("", "GetFinishedApplyList:" + jsonObject.toString());
                        // When "state" equals "true", data.datas must be present; every element
                        // becomes one EvaluateListData in a new list.
                        if (jsonObject.optString("state").equals("true")) {
                            list_data = new ArrayList<EvaluateListData>();

                            for (int i = 0; i < jsonObject.optJSONObject("data").optJSONArray("datas").length(); i++) {
                                list_data.add(new EvaluateListData(jsonObject.optJSONObject("data")
                                        .optJSONArray("datas").optJSONObject(i)));
                            }

                            // list_data is replaced before this message is posted, so UPDATE_PAGE
                            // sees the new list.
                            handler.sendEmptyMessage(UPDATE_PAGE);
                        } else {

                            // On failure the server message is shown as a toast, and the old list
                            // and adapter are kept.
                            handler.sendMessage(ToastHelp.GetHandlerMsg(jsonObject.optString("message"), SHOW_TOAST));
                        }
                        // Posted on both paths, so the refresh spinner always stops after a reply.
                        handler.sendEmptyMessage(CLOSE_SWIP);
                    }
                });
    }

    /**
     * Built by the no-argument constructor while the fragment is being constructed, so it runs on
     * that thread's Looper; every view change in this fragment goes through it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_TOAST:
                    try {
                        Toast.makeText(context, msg.getData().getString("data"), Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case CHANGE_STATE:
                    try {
                        if (loadState == 0) {//加载中
                            loading_page.setVisibility(View.VISIBLE);
                            loading_img.setVisibility(View.GONE);
                            loading_progress.setVisibility(View.VISIBLE);
                            loading_text.setText("正在为您加载数据...");
                        } else if (loadState == 1) {//加载完成
                            // Hides the overlay with INVISIBLE, which keeps its layout space, and
                            // resets its widgets to the loading look.
                            loading_page.setVisibility(View.INVISIBLE);
                            loading_img.setVisibility(View.GONE);
                            loading_progress.setVisibility(View.VISIBLE);
                            loading_text.setText("正在为您加载数据...");
                        } else if (loadState == 2) {//暂时没有内容
                            loading_page.setVisibility(View.VISIBLE);
                            loading_img.setVisibility(View.GONE);
                            loading_progress.setVisibility(View.GONE);
                            loading_text.setText("没有等待评价的内容...");
                        } else if (loadState == 3) {//加载失败
                            loading_page.setVisibility(View.VISIBLE);
                            loading_img.setVisibility(View.GONE);
                            loading_progress.setVisibility(View.GONE);
                            loading_text.setText("加载数据失败，请重试...");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case 3000:
                    try {
                        // Shows the failure overlay, blocks any late UPDATE_PAGE and stops the
                        // spinner, since no CLOSE_SWIP arrives until a reply does.
                        changeLoadState(3);
                        is_out_time = true;
                        SwipeRefresh_waiting_evaluate.setRefreshing(false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    break;
                case UPDATE_PAGE:
                    // Cancels the timeout; if it has already fired, the method returns and the
                    // reply is discarded, keeping the failure overlay.
                    handler.removeMessages(3000);
                    if (is_out_time) {
                        return;
                    }

                    // On the first successful reply the adapter is created over list_data and
                    // attached; later replies only pass the new list in through setListData.
                    // Either way an empty reply shows the empty-state overlay.
                    if (adapter == null) {
                        if (list_data.size() < 1) {
                            changeLoadState(2);
                        } else {
                            changeLoadState(1);
                        }
                        adapter = new EvaluateListAdapter(context, list_data, new mInterFace.AdapterClickItem() {
                            @Override
                            public void onclick(int position, String tag) {
                                try {
                                    Intent intent = new Intent();
                                    intent.setClass(context, JobEvaluateActivity.class);
                                    Bundle bundle = new Bundle();
                                    // Indexes the current list_data field; a bad position or any
                                    // other failure is swallowed and no screen opens.
                                    bundle.putString("apply_id", list_data.get(position).applyId);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                } catch (Exception ex) {

                                }
                            }
                        });
                        list_waiting_evaluate.setAdapter(adapter);
                    } else {
                        if (list_data.size() < 1) {
                            changeLoadState(2);
                        } else {
                            changeLoadState(1);
                        }

                        adapter.setListData(list_data);
                    }

                    break;
                case CLOSE_SWIP:
                    SwipeRefresh_waiting_evaluate.setRefreshing(false);

                    break;
                default:
                    break;
            }

        }
    };
}
