/*
 * Screen where the user picks a work type and a years-of-experience value, then submits them.
 * Tapping either label has a fresh WorkTypeUtils fill the shared overlay with a list. Its
 * callbacks write the chosen codes into chooseWorkType and update the labels. The add button reads
 * that map and hands four integers to the presenter, whose reply comes back through onAddWorkType.
 * Every finish, whether from the close button or after a successful add, sends an update notice
 * before the screen closes.
 */
package com.evvinex.youyouwork.activity.build_person_intro_edit.add_work_type;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinex.lxb.R;
import com.evvinex.youyouwork.Watched;
import com.evvinex.youyouwork.base.BaseActivity;
import com.evvinex.youyouwork.dict.YoyoDictDispose;
import com.evvinex.youyouwork.mInterFace;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_add_work_type)
public class AddWorkTypeActivity extends BaseActivity implements AddWorkTypeContract.View{

    @ViewInject(R.id.close_this_page)
    private TextView close_this_page;//关闭本页

    @ViewInject(R.id.view_bg)
    private LinearLayout view_bg;//选择背景

    @ViewInject(R.id.work_type_bg)
    private RelativeLayout work_type_bg;//选择工种背景

    @ViewInject(R.id.work_type_tv)
    private TextView work_type_tv;//选择工种

    @ViewInject(R.id.work_age_bg)
    private RelativeLayout work_age_bg;//选择工作经验背景

    @ViewInject(R.id.work_age_tv)
    private TextView work_age_tv;//选择工作经验


    @ViewInject(R.id.add_btn)
    private Button add_btn;//添加经验按钮

    @ViewInject(R.id.choose_view_bg)
    private LinearLayout choose_view_bg;//选择项目背景

    private AddWorkTypeContract.Presenter presenter;

	@Override
	public void setPresenter(AddWorkTypeContract.Presenter presenter) {
        this.presenter = presenter;
    }
	
    /**
     * Holds the picked values as strings under work_type1, work_type2, work_type3 and age; they
     * are parsed with Integer.valueOf only when the add button is pressed.
     */
    HashMap<String,String> chooseWorkType = new HashMap<>();//选择工种

    @Override
    protected void initView() {
        // Binds the @ViewInject fields and the layout; until this runs, the view fields are null.
        x.view().inject(activity);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The presenter's constructor calls setPresenter on this activity, which is what fills the
        // presenter field used on the next line.
        new AddWorkTypePresenter(this);
        // Creates the presenter's model, so it has to run before any addWorkType call.
        presenter.initData(activity,savedInstanceState);

        view_bg.setVisibility(View.GONE);


        // All three levels default to "0"; age gets no default and is only stored once an age is
        // picked.
        chooseWorkType.put("work_type1","0");
        chooseWorkType.put("work_type2","0");
        chooseWorkType.put("work_type3","0");//工种

    }

    @Override
    protected void setListener() {

        add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both labels must show text before the map is read, so a submit without a type or
                // an age only shows a toast.
                if(work_type_tv.getText().toString().equals("") || work_age_tv.getText().toString().equals("")){

                    showToast("请先选择工种和工作经验！");
                }else {


                    // Integer.valueOf throws on a null or non-numeric entry, so every key read
                    // here must already hold a number string.
                    presenter.addWorkType(Integer.valueOf(chooseWorkType.get("work_type1")),
                            Integer.valueOf(chooseWorkType.get("work_type2")),
                            Integer.valueOf(chooseWorkType.get("work_type3")),
                            Integer.valueOf(chooseWorkType.get("age")));
                }
            }
        });



        close_this_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });


        //工种
        work_type_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only one of the two panel backgrounds is visible at a time, depending on which
                // label was tapped.
                work_age_bg.setVisibility(View.GONE);
                work_type_bg.setVisibility(View.VISIBLE);

                //初始化工种
                new WorkTypeUtils(activity,context).initChooseWorkType(view_bg, choose_view_bg, new mInterFace.onClickItm() {
                    @Override
                    public void onclick(int positon, HashMap<String, String> hashMap) {
                        // Here positon carries the chosen work type Id rather than a list index,
                        // so the label text is looked up from YoyoDictDispose with that Id as a
                        // string.
                        chooseWorkType.put("work_type1",hashMap.get("work_type1"));
                        chooseWorkType.put("work_type2",hashMap.get("work_type2"));
                        chooseWorkType.put("work_type3",hashMap.get("work_type3"));										   			work_type_tv.setText(""+ YoyoDictDispose.getWorktypeName(positon+""));

                    }
                });
            }
        });


        //工作经验
        work_age_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                work_age_bg.setVisibility(View.VISIBLE);
                work_type_bg.setVisibility(View.GONE);
                //初始化工作经验
                new WorkTypeUtils(activity,context).initWorkAge(view_bg, choose_view_bg, new mInterFace.onClickItm() {
                    @Override
                    public void onclick(int positon, HashMap<String, String> hashMap) {
                        // positon is the year count itself, so picking the row shown as 3年 sets
                        // the label to 3年 and stores age "3".
                        work_age_tv.setText(positon + "年");
                        chooseWorkType.put("age", positon + "");
                    }
                });
            }
        });

        work_type_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping either panel background hides the whole overlay without changing any
                // choice.
                view_bg.setVisibility(View.GONE);
            }
        });
        work_age_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view_bg.setVisibility(View.GONE);
            }
        });


    }

    @Override
    public void onAddWorkType(boolean success, String errorMsg, JSONObject json) {

        // The handler changes views and may finish the screen, so it is posted to the UI thread
        // whatever thread delivered the result.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(success) {

                    // On top of the model's boolean check, the response's state read as a string
                    // must equal "true" before the screen closes.
                    if (json.optString("state").equals("true")) {

                        finish();
                    } else {

                        showToast("失败：" + json.optString("message"));
                    }
                }else {

                    // json is null on this path, so only errorMsg is shown.
                    showToast("失败：" + errorMsg);
                }

            }
        });

    }

    @Override
    public void finish() {
        // Builds the notice aimed at the PersonIntroEditActivity page, with action
        // update_edit_work_type and empty data.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("action","update_edit_work_type");
            jsonObject.put("page","com.evvinex.youyouwork.activity.build_person_intro_edit.PersonIntroEditActivity");
            jsonObject.put("data","");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The notice is sent before super.finish, so it goes out on every way this screen closes.
        Watched.OveryWatchData(jsonObject);
        super.finish();
    }

    /**
     * This screen reacts to none of the observer or app messages, so these bodies are empty.
     */
    @Override
    public void OveryWatchData(JSONObject jsonObject) {

    }

    @Override
    public void quit_app() {

    }

    @Override
    public void update_page(String str) {

    }

    @Override
    public void receiverMsg(String str) {

    }
}
