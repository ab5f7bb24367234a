/*
 * Groups the members of one project into teams, using a JSON array passed in the Intent, and lists
 * them. onCreate keeps only the records whose work_type matches choose_work_type or whose isLeader
 * is "1", and buckets them by group_id into team_info. deleteNull then drops every bucket with
 * fewer than two members. FindId hands team_info to ProjectTeamContactAdapter; no network request
 * is made.
 */
package com.evvinex.youyouwork.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evvinex.lxb.R;
import com.evvinex.youyouwork.adapter.ProjectTeamContactAdapter;
import com.evvinex.youyouwork.help.StatusBarUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class ActivityTeamProjectContact extends Activity {
    private Context context;
    private LinearLayout close_this_page;
    private ArrayList<HashMap<String, String>> list_data = new ArrayList<>();
    /**
     * Each inner list is one team, and its first element's group_id identifies the team when later
     * records are matched.
     */
    private ArrayList<ArrayList<HashMap<String, String>>> team_info = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);    //去掉功能栏
        StatusBarUtils.setStatusBarColor(this);
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_project_team_contact);
        String json = getIntent().getStringExtra("data");
        String choose_work = getIntent().getStringExtra("choose_work_type");
        try {
            JSONArray arr = new JSONArray(json);
            for (int i = 0; i < arr.length(); i++) {
                // Leaders are kept whatever their work_type, and a record without work_type
                // compares as "0".
                if (choose_work.equals(arr.optJSONObject(i).optString("work_type", "0")) || arr.optJSONObject(i).optString("isLeader").equals("1")) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("isLeader", arr.optJSONObject(i).optString("isLeader"));
                    map.put("project_id", arr.optJSONObject(i).optString("project_id"));
                    map.put("work_type", arr.optJSONObject(i).optString("work_type"));
                    map.put("user_id", arr.optJSONObject(i).optString("user_id"));
                    map.put("user_name", arr.optJSONObject(i).optString("user_name"));
                    map.put("sex", arr.optJSONObject(i).optString("sex"));
                    map.put("phone", arr.optJSONObject(i).optString("phone"));
                    map.put("group_id", arr.optJSONObject(i).optString("group_id"));
                    map.put("in_yoyo", arr.optJSONObject(i).optString("in_yoyo"));
                    list_data.add(map);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < list_data.size(); i++) {
            String id = list_data.get(i).get("group_id");
            // isFind stays true when no existing team matched, which starts a new bucket; a null
            // or empty group_id always starts its own single-member bucket.
            boolean isFind = true;
            if (id != null && id.length() > 0) {
                for (int j = 0; j < team_info.size(); j++) {
                    // Matching uses the first member's group_id, so all members of a bucket share
                    // that id; records with group_id A, B, A give the buckets [A, A] and [B].
                    if (id.equals(team_info.get(j).get(0).get("group_id"))) {

                        HashMap<String, String> map = list_data.get(i);
                        team_info.get(j).add(map);
                        isFind = false;
                    }
                }
            }
            if (isFind) {
                HashMap<String, String> map = list_data.get(i);
                ArrayList<HashMap<String, String>> listT = new ArrayList<>();
                listT.add(map);
                team_info.add(listT);
            }
        }
        // Removes single-member buckets, so in the example above [B] is dropped and only [A, A] is
        // shown.
        deleteNull();
        FindId();
    }

    /**
     * After each removal the scan restarts through recursion and then breaks, because removing
     * index i shifts the next bucket into i; recursion depth grows with the number of buckets
     * removed.
     */
    private void deleteNull() {
        for (int i = 0; i < team_info.size(); i++) {
            if (team_info.get(i).size() < 2) {
                team_info.remove(i);
                deleteNull();
                break;
            }
        }
    }

    private void FindId() {
        close_this_page = (LinearLayout) findViewById(R.id.close_this_page);
        ListView listview_project_contact = (ListView) findViewById(R.id.listview_project_contact);
        // Row clicks get an empty handler, so tapping a member does nothing here.
        ProjectTeamContactAdapter adapter = new ProjectTeamContactAdapter(context, team_info, (postion, obj) -> {
        });
        listview_project_contact.setAdapter(adapter);
        onListener();
    }

    private void onListener() {
        close_this_page.setOnClickListener(v -> {
            try {
                finish();
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the custom animation and then still passes the event to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }
        return super.onKeyDown(keyCode, event);
    }
}
