/*
 * Holds one certificate record read from a JSON object, with plain getters and setters over public
 * fields.
 */
package com.evvinex.youyouwork.activity.build_person_intro;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCertModel{
    public int id;
    public String user_id;
    public String cert_title;
    public String cert_pic;
    public String upload_dt;
    public int auth_state;
    public String auth_user;
    public int cert_dict_id;
    /**
     * Parsed form of cert_pic; it has no getter or setter, and setCert_pic does not refresh it.
     */
    public JSONArray pics;

    public UserCertModel(JSONObject json){
        // optInt gives 0 and optString an empty string for missing keys, so an absent field never
        // throws here.
        this.id = json.optInt("id");
        this.user_id = json.optString("user_id");
        this.cert_title = json.optString("cert_title");
        // Defaults to the text [] when the key is missing, so a record without pictures parses to
        // an empty array below.
        this.cert_pic = json.optString("cert_pic","[]");
        this.upload_dt = json.optString("upload_dt");
        this.auth_state = json.optInt("auth_state");
        this.auth_user = json.optString("auth_user");
        this.cert_dict_id = json.optInt("cert_dict_id");
        try {
            // If cert_pic holds text that is not a JSON array, the parse throws, the trace is
            // printed and pics stays null.
            this.pics = new JSONArray(this.cert_pic);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getCert_title() {
        return cert_title;
    }

    public void setCert_title(String cert_title) {
        this.cert_title = cert_title;
    }

    public String getCert_pic() {
        return cert_pic;
    }

    public void setCert_pic(String cert_pic) {
        this.cert_pic = cert_pic;
    }

    public String getUpload_dt() {
        return upload_dt;
    }

    public void setUpload_dt(String upload_dt) {
        this.upload_dt = upload_dt;
    }

    public int getAuth_state() {
        return auth_state;
    }

    public void setAuth_state(int auth_state) {
        this.auth_state = auth_state;
    }

    public String getAuth_user() {
        return auth_user;
    }

    public void setAuth_user(String auth_user) {
        this.auth_user = auth_user;
    }

    public int getCert_dict_id() {
        return cert_dict_id;
    }

    public void setCert_dict_id(int cert_dict_id) {
        this.cert_dict_id = cert_dict_id;
    }
}
