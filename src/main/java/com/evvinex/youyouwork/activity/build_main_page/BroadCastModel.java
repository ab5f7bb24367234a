/*
 * Reads both fields with opt calls, so a missing title becomes an empty string and a missing job
 * id becomes 0.
 */
package com.evvinex.youyouwork.activity.build_main_page;

import org.json.JSONObject;

/**
 * One line of the city broadcast ticker (getCityBroadcastList reply "data[]"): its text and the
 * job it opens.
 */
public class BroadCastModel {
    public String bc_title;
    public int work_id;

    public BroadCastModel(JSONObject json) {
        this.bc_title = json.optString("bc_title");
        this.work_id = json.optInt("work_id");
    }
}
