/*
 * Holds one worker's profile built from a JSON object, plus map marker state kept while it is
 * shown on a map. The JSON constructor passes each text field through a setter that turns missing
 * or "null" values into defaults, then parses work types, work history and coordinates, each in
 * its own try block so a bad part leaves only that part empty or null. The setters call equals on
 * their argument, so apart from setUserFace they throw on null.
 */
package com.evvinex.youyouwork.datamodle;

import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClientInfoData {

    private String userName; // 姓名
    private String userID; // id
    private String userFace; // 头像
    private String userGender; // 性别 男女
    private String userPhone; // 手机号
    private String userBirthady; // 生日
    private String userIdCard; // 身份证号

    private String userIntro; // 个人介绍
    private String will; // 个人意愿
    private String userAddress; // 市区县

    private String userEmail; // 邮箱
    private String userWorkAge; // 工作经验

    private String userQQ; // QQ

    /**
     * Starts empty and only grows in the JSON constructor, so a profile without work_type data
     * keeps an empty list, not null.
     */
    private ArrayList<String> workType = new ArrayList<String>();
    private ArrayList<WorkExperienceData> workExper = new ArrayList<WorkExperienceData>(); // 工作经验

    /**
     * AMap marker attached to this profile; only stored and returned here.
     */
    private Marker Mark;
    private boolean Is_click; // 点击了详情

    private LatLng userLocation; // 经纬度

    public String getWill() {
        return will;
    }

    public void setWill(String will) {
        this.will = will;
    }

    public ClientInfoData() {

    }

    public ClientInfoData(JSONObject job) {
        // optString never returns null, so these setter calls cannot fail on a missing key.
        this.setUserFace(job.optString("avatar"));
        this.setUserGender(job.optString("sex"));
        this.setUserID(job.optString("user_id"));
        this.setUserName(job.optString("real_name"));
        this.setUserPhone(job.optString("phone"));
        this.setUserAddress(job.optString("address"));
        this.setUserBirthady(job.optString("birthday"));
        this.setUserEmail(job.optString("email"));
        this.setUserIdCard(job.optString("id_card"));
        this.setUserWorkAge(job.optString("work_exper"));
        this.setWill(job.optString("will"));
        this.setUserIntro(job.optString("intro"));
        this.setUserQQ(job.optString("qq"));

        try {
            String s = job.optString("work_type");
            // An empty string is not a valid JSON array, so this path throws and the catch leaves
            // workType empty; e.g. ["A","B"] adds "A" and "B".
            if (s.equals("null") || s.isEmpty())
                s = "";
            JSONArray aryType = new JSONArray(s);
            for (int i = 0; i < aryType.length(); i++) {
                workType.add("" + aryType.optString(i));
            }
        } catch (Exception e) {
        }
        try {
            // Each element becomes a WorkExperienceData; if one throws, the loop stops and entries
            // already added stay in the list.
            JSONArray ws = new JSONArray(job.optString("work_history"));
            for (int i = 0; i < ws.length(); i++) {
                workExper.add(new WorkExperienceData(ws.optJSONObject(i)));
            }
        } catch (Exception e) {
        }
        // 经纬度
        try {
            // A missing or non-numeric lat or lng throws inside parseDouble, leaving userLocation
            // null.
            this.setUserLocation(new LatLng(Double.parseDouble(job.optString("lat")), Double.parseDouble(job.optString("lng"))));
        } catch (Exception e) {
        }
    }

    public Marker getMark() {
        return Mark;
    }

    public void setMark(Marker mark) {
        Mark = mark;
    }

    public boolean isIs_click() {
        return Is_click;
    }

    public void setIs_click(boolean is_click) {
        Is_click = is_click;
    }

    public LatLng getUserLocation() {
        return userLocation;
    }

    public void setUserLocation(LatLng userLocation) {
        this.userLocation = userLocation;
    }

    public String getUserQQ() {
        return userQQ;
    }

    public void setUserQQ(String userQQ) {

        if (userQQ.equals("null") || userQQ.isEmpty())
            userQQ = "";

        this.userQQ = userQQ;
    }

    public ArrayList<WorkExperienceData> getWorkExper() {
        return workExper;
    }

    public void setWorkExper(ArrayList<WorkExperienceData> workExper) {
        this.workExper = workExper;
    }

    public ArrayList<String> getWorkType() {

        return workType;

    }

    public void setWorkType(ArrayList<String> workType) {
        this.workType = workType;

    }

    public String getUserWorkAge() {
        return userWorkAge;
    }

    public void setUserWorkAge(String userWorkAge) {

        // A missing work age defaults to "1", not to empty text.
        if (userWorkAge.equals("null") || userWorkAge.isEmpty())
            userWorkAge = "1";

        this.userWorkAge = userWorkAge;
    }

    public String getUserAddress() {
        return userAddress;
    }

    public void setUserAddress(String userAddress) {
        if (userAddress.equals("null") || userAddress.isEmpty()) {
            // A missing address is replaced by a fixed Chinese message saying no detailed location
            // was obtained, so after this setter the address is never empty.
            userAddress = "没有获取到详细位置";
        }
        this.userAddress = userAddress;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {

        if (userEmail.equals("null") || userEmail.isEmpty())
            userEmail = "";

        this.userEmail = userEmail;
    }

    public String getUserBirthady() {
        return userBirthady;
    }

    public void setUserBirthady(String userBirthady) {

        if (userBirthady.equals("null") || userBirthady.isEmpty())
            userBirthady = "";

        this.userBirthady = userBirthady;
    }

    public String getUserIdCard() {
        return userIdCard;
    }

    public void setUserIdCard(String userIdCard) {
        if (userIdCard.equals("null") || userIdCard.isEmpty())
            userIdCard = "";
        this.userIdCard = userIdCard;
    }

    public String getUserIntro() {
        return userIntro;
    }

    public void setUserIntro(String userIntro) {

        if (userIntro.equals("null") || userIntro.isEmpty())
            userIntro = "";

        this.userIntro = userIntro;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {


        if (userName.equals("null") || userName.isEmpty())
            userName = "";

        this.userName = userName;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {

        if (userID.equals("null") || userID.isEmpty())
            userID = "";

        this.userID = userID;
    }

    public String getUserGender() {
        return userGender;
    }

    public void setUserGender(String userGender) {


        // Stores a display label, not the code: "1" gives 女 (female) and anything else, including
        // empty, "null", "0" or "2", gives 男 (male), so getUserGender never returns the original
        // code.
        if (userGender.equals("null") || userGender.isEmpty())
            userGender = "0";

        if (userGender.equals("1"))
            this.userGender = "女";
        else {
            this.userGender = "男";
        }

    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        if (userPhone.equals("null") || userPhone.isEmpty())
            userPhone = "";
        this.userPhone = userPhone;
    }

    public String getUserFace() {
        return userFace;
    }

    public void setUserFace(String userFace) {
        if (TextUtils.isEmpty(userFace) || userFace.equals("null")) {
            this.userFace = "";
        } else {
            if (userFace.startsWith("http")) {
                this.userFace = userFace;
            } else {
                this.userFace = "http://images.example" + userFace;
            }
        }

    }

}
