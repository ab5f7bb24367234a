/*
 * Holds one pending-job row copied from JSON as strings. optString turns a numeric apply_id into
 * text, and any missing key becomes an empty string.
 */
package com.evvinex.youyouwork.activity.build_main_page;

import org.json.JSONObject;

/**
 * A job of the user still waiting for an action (GetUnFinishWorks reply "data[]"): the
 * application, the other party's name and avatar, the job title and the current step text.
 */
public class UnfinishWorkModel {
    public String apply_id;
    public String name;
    public String show_avatar;
    /**
     * state is kept as the display text the server sent; nothing in this class interprets it.
     */
    public String state;
    public String title;

    /**
     * Missing keys read as "".
     */
    public UnfinishWorkModel(JSONObject json) {
        this.apply_id = json.optString("apply_id");
        this.name = json.optString("name");
        this.show_avatar = json.optString("show_avatar");
        this.state = json.optString("state");
        this.title = json.optString("title");
    }

    public String getShow_avatar() {
        return show_avatar;
    }

    public String getState() {
        return state;
    }
}
