/*
 * Holds one activity entry read from a JSON object, using public fields plus getters and setters;
 * the constructor is the only place that parses JSON.
 */
package com.evvinex.youyouwork.activity.build_activity_center;

import org.json.JSONObject;

public class ActModel {

    public int id;
    public String title, link_url;
    public int join_count;
    public int activity_city;
    public String start_dt, end_dt, img_url;

    /**
     * A missing or non-numeric number field becomes 0. A string field that is missing or JSON null
     * becomes an empty string, because isNull is checked first. Without that check, optString
     * would turn a JSON null into the text "null". For example, {"title":null} gives title ""
     * rather than "null".
     */
    public ActModel(JSONObject jo) {
        this.id = jo.optInt("id", 0);
        this.title = jo.isNull("title") ? "" : jo.optString("title");
        this.link_url = jo.isNull("link_url") ? "" : jo.optString("link_url");
        this.join_count = jo.optInt("join_count", 0);
        this.activity_city = jo.optInt("activity_city", 0);
        this.start_dt = jo.isNull("start_dt") ? "" : jo.optString("start_dt");
        this.end_dt = jo.isNull("end_dt") ? "" : jo.optString("end_dt");
        this.img_url = jo.isNull("img_url") ? "" : jo.optString("img_url");
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink_url() {
        return link_url;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }

    public int getJoin_count() {
        return join_count;
    }

    public void setJoin_count(int join_count) {
        this.join_count = join_count;
    }

    public int getActivity_city() {
        return activity_city;
    }

    public void setActivity_city(int activity_city) {
        this.activity_city = activity_city;
    }

    public String getStart_dt() {
        return start_dt;
    }

    public void setStart_dt(String start_dt) {
        this.start_dt = start_dt;
    }

    public String getEnd_dt() {
        return end_dt;
    }

    public void setEnd_dt(String end_dt) {
        this.end_dt = end_dt;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }
}
