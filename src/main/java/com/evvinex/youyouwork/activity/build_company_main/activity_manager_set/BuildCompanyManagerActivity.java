/*
 * Shows the managers of the currently chosen company and lets an admin remove managers or open the
 * add-manager screen. initData builds a BuildCompanyManagerPresenter, which assigns itself back
 * through setPresenter, then calls presenter.initData so the model exists before any request. List
 * and delete results arrive in onGetManagerList and onDelManagerList. Both hop to the UI thread;
 * the list result rebuilds managerList and hands it to ManagerAdapter with whether the logged-in
 * user is an admin. The list is fetched on first load, on pull-to-refresh and on every onResume.
 */
package com.evvinex.youyouwork.activity.build_company_main.activity_manager_set;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.view.AtSwipeRefreshLayout;
import com.evvinex.youyouwork.activity.build_company_main.activity_manager_set.add_manager.AddManagerActivity;
import com.evvinex.youyouwork.base.BaseActivity;
import com.evvinex.youyouwork.help.DialogUtils;
import com.evvinex.youyouwork.mInterFace;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_build_company_manager)
public class BuildCompanyManagerActivity extends BaseActivity implements BuildCompanyManagerContract.View {
    private BuildCompanyManagerContract.Presenter presenter;

    @ViewInject(R.id.manager_list)
    private ListView manager_list;
    @ViewInject(R.id.swipe_refresh_view)
    private AtSwipeRefreshLayout swipe_refresh_view;
    @ViewInject(R.id.add_manager)
    private RelativeLayout add_manager;

    @ViewInject(R.id.close_this_page)
    private LinearLayout close_this_page;

    /**
     * Stops the first load and pull-to-refresh from starting overlapping requests. loadListData
     * clears it, and any list result sets it again. onResume and the refresh after a delete call
     * the presenter directly and bypass this flag.
     */
    private boolean canLoad = true;
    private ArrayList<BuildManagerInfoModel> managerList = new ArrayList<>();
    private ManagerAdapter adapter;

    @Override
    protected void initView() {
        x.view().inject(activity);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The constructor calls setPresenter on this activity, which fills the presenter field
        // used on the next line.
        new BuildCompanyManagerPresenter(this);
        presenter.initData(activity, savedInstanceState);
        //执行获取
        loadListData();
        swipe_refresh_view.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_red_light, android.R.color.holo_green_light, android.R.color.holo_orange_light);
        swipe_refresh_view.setOnRefreshListener(new AtSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadListData();
            }
        });
        // A row callback means the remove button was pressed. Deletion happens only when the
        // dialog returns the confirm button's label, "确认移除"; any other answer does nothing.
        adapter = new ManagerAdapter(activity, managerList, new mInterFace.AdapterClickItem() {
            @Override
            public void onclick(int position, String n) {
                DialogUtils.showDoubleBtnDialog(activity, "提示", "确认要删除该管理员吗？", "确认移除", "取消操作", new DialogUtils.OnEditListener() {
                    @Override
                    public void enter(String n) {
                        if (n.equals("确认移除")){
                            // The manager is looked up by position when the user confirms, using
                            // whatever managerList holds at that moment.
                            presenter.DelManagerList(managerList.get(position).manager_id);
                        }

                    }
                });
            }
        });
        manager_list.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen comes back, for example after AddManagerActivity closes,
        // so a newly added manager appears.
        presenter.GetManagerList();
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void setPresenter(BuildCompanyManagerContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void setListener() {
        // 设置监听事件
        close_this_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        add_manager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, AddManagerActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
        });
    }

    @Override
    public void update_page(String msg) {

    }

    @Override
    public void OveryWatchData(JSONObject result) {

    }

    @Override
    public void receiverMsg(String type) {

    }

    @Override
    public void quit_app() {

    }

    @Override
    public void onGetManagerList(final boolean isSuccess, final String msg, final JSONObject result) {
        // Reset before the UI hop, so a later refresh is allowed even if the parsing below throws.
        canLoad = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipe_refresh_view.setRefreshing(false);
                if (isSuccess) {
                    if (result.optString("state").equals("true")) {
                        JSONArray dataJson = result.optJSONArray("data");
                        // Builds a new list instead of clearing the old one, and the adapter then
                        // takes this new list by reference.
                        managerList = new ArrayList<>();
                        boolean this_user_is_admin = false;
                        for (int i = 0; i < dataJson.length(); i++) {
                            JSONObject this_json = dataJson.optJSONObject(i);
                            BuildManagerInfoModel this_model = new BuildManagerInfoModel(this_json);
                            // The user counts as admin only when their own entry has manager_level
                            // 0, 1 or 2. Level 3, which is the parsed default, and any other value
                            // do not count.
                            if (LTYApplication.userData.getUser_ID().equals(this_model.user_id)) {
                                if (this_model.manager_level == 0 || this_model.manager_level == 1 || this_model.manager_level == 2) {
                                    this_user_is_admin = true;
                                }
                            }
                            managerList.add(this_model);
                        }
                        adapter.updateData(managerList, this_user_is_admin);
                        // The add-manager entry is hidden first and shown again only for admins.
                        add_manager.setVisibility(View.GONE);
                        if (this_user_is_admin) add_manager.setVisibility(View.VISIBLE);
                    } else {
                        showToast(result.optString("message"));
                    }
                } else {
                    showToast(msg);
                }
            }
        });
    }

    @Override
    public void onDelManagerList(boolean isSuccess, String msg, JSONObject result) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stops the refresh spinner. On success the list is fetched again, so the removed
                // manager disappears.
                swipe_refresh_view.setRefreshing(false);
                if (isSuccess) {
                    showToast("删除完成");
                    presenter.GetManagerList();
                } else {
                    showToast(msg);
                }
            }
        });
    }

    private void loadListData() {
        if (canLoad) {
            canLoad = false;
            presenter.GetManagerList();
        }
    }
}
