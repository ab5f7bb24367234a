/*
 * Holds one saved person entry built from a server JSON object. The constructor reads the entry id
 * and the referenced user id from the top level. It then reads every profile field from the nested
 * member_info object through the setters, which replace blank text or the literal text "null" with
 * fixed fallbacks. The location is built last from lat and lng, and is left null when either value
 * does not parse as a number.
 */
package com.evvinex.youyouwork.datamodle;

import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;

import org.json.JSONObject;

public class CollectPeopleData {
    /**
     * Id of the collection record itself, read from "id", as opposed to userID, which comes from
     * "object_id".
     */
    private String CollectID;
    private String userID;
    private String userName;
    private String userGender;
    private String userFace;
    private String userCredit;
    private String userIntro;
    private String userAddress;
    /**
     * Null when the coordinates fail to parse; (0,0) when both keys are absent, because of the "0"
     * defaults passed to optString.
     */
    private LatLng userLatlng;

    public LatLng getUserLatlng() {
        return userLatlng;
    }

    public void setUserLatlng(LatLng userLatlng) {
        this.userLatlng = userLatlng;
    }

    public String getCollectID() {
        return CollectID;
    }

    public void setCollectID(String collectID) {
        // Blank input and the text "null" are both stored as an empty string, so the getter
        // returns "" rather than a sentinel word.
        if (collectID.equals("") || collectID.equals("null") || collectID.isEmpty()) {
            CollectID = "";
        } else {
            CollectID = collectID;
        }
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        if (userID.equals("") || userID.equals("null") || userID.isEmpty()) {
            this.userID = "";
        } else {
            this.userID = userID;
        }
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        if (userName.equals("") || userName.equals("null") || userName.isEmpty()) {
            this.userName = "";
        } else {
            this.userName = userName;
        }
    }

    public String getUserGender() {
        return userGender;
    }

    public void setUserGender(String userGender) {
        // A missing gender is first treated as code "0". After that, only "0" maps to 男, and any
        // other code, such as "1" or "2", maps to 女. The field therefore holds display text, not
        // the server code.
        if (userGender.equals("") || userGender.equals("null") || userGender.isEmpty()) {
            userGender = "0";
        }
        if (userGender.equals("0")) {
            this.userGender = "男";
        } else {
            this.userGender = "女";
        }

    }

    public String getUserFace() {
        return userFace;
    }

    public void setUserFace(String userFace) {
        if (TextUtils.isEmpty(userFace) || userFace.equals("null")) {
            this.userFace = "";
        } else {
            // Values starting with http are kept as they are, and https also matches. Any other
            // value is treated as a relative path and appended to the fixed media host prefix.
            if (userFace.startsWith("http")) {
                this.userFace = userFace;
            } else {
                this.userFace = "http://media.example" + userFace;
            }
        }
    }

    public String getUserIntro() {
        return userIntro;
    }

    public void setUserIntro(String userIntro) {
        if (userIntro.equals("") || userIntro.equals("null") || userIntro.isEmpty()) {
            // An empty intro is replaced by a placeholder sentence meant for display, so the
            // getter never returns "" for this field.
            this.userIntro = "用户太懒了，没有填写个人说明";
        } else {
            this.userIntro = userIntro;
        }
    }

    public String getUserAddress() {
        return userAddress;
    }

    public void setUserAddress(String userAddress) {
        if (userAddress.equals("") || userAddress.equals("null") || userAddress.isEmpty()) {
            this.userAddress = "用户位置暂时未知";
        } else {
            this.userAddress = userAddress;
        }
    }

    public String getUserCredit() {
        return userCredit;
    }

    public void setUserCredit(String userCredit) {
        // A missing credit becomes the string "0", so screens get a numeric-looking default rather
        // than an empty string.
        if (userCredit.equals("") || userCredit.equals("null") || userCredit.isEmpty()) {
            this.userCredit = "0";
        } else {
            this.userCredit = userCredit;
        }
    }

    public CollectPeopleData(JSONObject peopleJson) {
        // Only id and object_id are read from the top level. The remaining fields come from
        // member_info, which is looked up again for each one.
        setCollectID(peopleJson.optString("id"));
        setUserID(peopleJson.optString("object_id"));
        setUserName(peopleJson.optJSONObject("member_info").optString("real_name"));
        setUserGender(peopleJson.optJSONObject("member_info").optString("sex"));
        setUserFace(peopleJson.optJSONObject("member_info").optString("avatar"));
        setUserCredit(peopleJson.optJSONObject("member_info").optString("credit"));
        setUserIntro(peopleJson.optJSONObject("member_info").optString("intro"));
        setUserAddress(peopleJson.optJSONObject("member_info").optString("address"));
        try {
            // For example, {"lat":"31.2","lng":"121.5"} gives LatLng(31.2, 121.5). A non-numeric
            // value such as "null" makes Double.valueOf throw, and the catch below leaves the
            // location null.
            setUserLatlng(new LatLng(Double.valueOf(peopleJson.optJSONObject("member_info").optString("lat", "0")), Double.valueOf(peopleJson.optJSONObject("member_info").optString("lng", "0"))));
        } catch (Exception e) {
            setUserLatlng(null);
        }
    }
}
