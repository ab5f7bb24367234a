/*
 * Immutable after construction: the constructor copies the four ad fields with opt calls, and only
 * getters expose them. A missing jump_type reads as 0, which the class comment ties to opening
 * click_link in the web view.
 */
package com.evvinex.youyouwork.activity.build_main_page;

import org.json.JSONObject;

/**
 * One banner ad (GetAdvertisingInfo reply "data[]", also read back from the cached copy): its
 * name, picture, link, and jump_type (0 = open the link in the web view, 1 = the link is a job id).
 */
public class advertisingModel {
    private String adv_name;
    private String img_url;
    private String click_link;
    private int jump_type;

    public advertisingModel(JSONObject json) {
        this.adv_name = json.optString("adv_name");
        this.img_url = json.optString("img_url");
        this.click_link = json.optString("click_link");
        this.jump_type = json.optInt("jump_type");
    }

    public String getAdv_name() {
        return adv_name;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getClick_link() {
        return click_link;
    }

    public int getJump_type() {
        return jump_type;
    }
}
