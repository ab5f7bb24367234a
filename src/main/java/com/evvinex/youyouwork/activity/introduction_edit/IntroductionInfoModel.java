/*
 * Holds one member's profile as parsed from the GetMemberInfo data object, plus two map-view
 * fields, Mark and Is_click, that the parser never fills. The JSON constructor feeds each string
 * field through its setter, and most setters turn missing values into a display default. org.json
 * gives an empty string for an absent key and the text null for a JSON null. Depending on the
 * field, both become an empty string, 1 for work age, a placeholder text for address, or a gender
 * label. The list and location fields are parsed in separate try blocks, so a bad value in one
 * leaves the others intact.
 */
package com.evvinex.youyouwork.activity.introduction_edit;

import android.text.TextUtils;

import com.evvinex.youyouwork.datamodle.WorkExperienceData;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人资料类
 */

public class IntroductionInfoModel {
    private int auth_state;
    /**
     * 简介内容
     */
    private String userIntro;
    /**
     * 用户手机号
     */
    private String userPhone;
    /**
     * 用户真实姓名
     */
    private String userName;
    /**
     * 用户性别
     */
    private String userGender;
    /**
     * 用户头像
     */
    private String userFace;
    /**
     * 用户的地址
     */
    private String userAddress;
    /**
     * 用户的邮箱
     */
    private String userEmail;
    /**
     * 用户生日
     */
    private String userBirthady;
    /**
     * 用户id
     */
    private String userID;
    /**
     * 用户身份证
     */
    private String userIdCard;
    /**
     * 用户QQ
     */
    private String userQQ;
    /**
     * 工作年限
     */
    private String userWorkAge;
    /**
     * 工作类型
     */
    private ArrayList<String> workType;
    /**
     * 工作志向
     */
    private String will;
    /**
     * 工作经历
     */
    private ArrayList<WorkExperienceData> workExper;
    /**
     * 位置
     */
    private LatLng userLocation;
    /**
     * 地图标记点
     */
    private Marker Mark;
    /**
     * 是否点击
     */
    private boolean Is_click;

    /**
     * 构造模型
     */
    public IntroductionInfoModel() {
        // Starts with an empty will and empty lists so these three getters do not return null. The
        // other string fields stay null until set.
        this.will = "";
        workType = new ArrayList<>();
        workExper = new ArrayList<>();
    }

    /**
     * 构造带参数的模型
     *
     * @param data 返回的数据
     */
    public IntroductionInfoModel(JSONObject data) {
        // Same starting values as the no-argument constructor, so the lists exist even when the
        // parsing below fails.
        this.will = "";
        this.workType = new ArrayList<>();
        this.workExper = new ArrayList<>();
        // Each setter below needs a non-null string. optString never returns null, so parsed data
        // always satisfies this.
        this.setUserFace(data.optString("avatar"));
        this.setUserGender(data.optString("sex"));
        this.setUserID(data.optString("user_id"));
        this.setUserName(data.optString("real_name"));
        this.setUserPhone(data.optString("phone"));
        this.setUserAddress(data.optString("address"));
        this.setUserBirthady(data.optString("birthday"));
        this.setUserEmail(data.optString("email"));
        this.setUserIdCard(data.optString("id_card"));
        this.setUserWorkAge(data.optString("work_exper"));
        this.setWill(data.optString("will"));
        this.setUserIntro(data.optString("intro"));
        this.setUserQQ(data.optString("qq"));
        // a missing key or a JSON null both count as 0
        this.auth_state = JSONObject.NULL.equals(data.opt("auth_state")) ? 0 : data.optInt("auth_state");
        try {
            String str = data.optString("work_type");
            // An empty string makes the JSONArray constructor throw, which the empty catch
            // absorbs, leaving workType empty. A value such as ["3","7"] yields the list 3, 7 as
            // strings.
            if (str.equals("null") || str.isEmpty() || str.equals("")) {
                str = "";
            }
            JSONArray w_t = new JSONArray(str);
            for (int i = 0; i < w_t.length(); i++) {
                this.workType.add("" + w_t.optString(i));
            }
        } catch (Exception ex) {
        }
        try {
            // The array arrives as JSON text inside a string field. If building a
            // WorkExperienceData throws, the entries already added stay and the later ones are
            // skipped.
            JSONArray w_h = new JSONArray(data.optString("work_history"));
            for (int i = 0; i < w_h.length(); i++) {
                workExper.add(new WorkExperienceData(w_h.optJSONObject(i)));
            }
        } catch (Exception ex) {
        }
        try {
            // Both coordinates must parse as numbers: lat 31.2 and lng 121.5 give LatLng(31.2,
            // 121.5). A missing key yields an empty string, Double.valueOf throws, and
            // userLocation stays null.
            this.setUserLocation(new LatLng(Double.valueOf(data.optString("lat")), Double.valueOf(data.optString("lng"))));
        } catch (Exception ex) {
        }
    }

    public String getWill() {
        return will;
    }

    public void setWill(String will) {
        // Shared normalising pattern for the string setters: the text null and the empty string
        // both become the field's default. Passing an actual null throws NullPointerException.
        if (will.equals("null") || will.isEmpty() || will.equals("")) {
            will = "";
        }
        this.will = will;
    }

    public int getAuth_state() {
        return auth_state;
    }

    public void setAuth_state(int auth_state) {
        this.auth_state = auth_state;
    }

    /**
     * 获取标记点
     */
    public Marker getMark() {
        // Neither Mark nor Is_click is set by the JSON constructor. They stay null and false until
        // map code sets them.
        return Mark;
    }

    /**
     * 设置标记点
     */
    public void setMark(Marker mark) {
        Mark = mark;
    }

    public boolean isIs_click() {
        return Is_click;
    }

    public void setIs_click(boolean is_click) {
        Is_click = is_click;
    }

    /**
     * 获取用户位置
     */
    public LatLng getUserLocation() {
        return userLocation;
    }

    /**
     * 设置用户位置
     */
    public void setUserLocation(LatLng userLocation) {
        this.userLocation = userLocation;
    }

    /**
     * 获取用户qq
     */
    public String getUserQQ() {
        return userQQ;
    }

    /**
     * 设置qq
     */
    public void setUserQQ(String userQQ) {
        if (userQQ.equals("null") || userQQ.isEmpty() || userQQ.equals("")) {
            userQQ = "";
        }
        this.userQQ = userQQ;
    }

    /**
     * 获取工作经验
     */
    public ArrayList<WorkExperienceData> getWorkExper() {
        // Returns the live list, not a copy, so changes made by the caller alter this profile.
        return workExper;
    }

    /**
     * 设置工作经验
     */
    public void setWorkExper(ArrayList<WorkExperienceData> workExper) {
        // Keeps the caller's list itself, so later changes to it show through here.
        this.workExper = workExper;
    }

    /**
     * 获取期望工作类型
     */
    public ArrayList<String> getWorkType() {
        return workType;
    }

    /**
     * 期望工作类型
     */
    public void setWorkType(ArrayList<String> workType) {
        this.workType = workType;
    }

    /**
     * 获取工作年限
     */
    public String getUserWorkAge() {
        return userWorkAge;
    }

    /**
     * 设置工作年限
     */
    public void setUserWorkAge(String userWorkAge) {
        if (userWorkAge.equals("null") || userWorkAge.isEmpty() || userWorkAge.equals("")) {
            // A missing work age defaults to 1 rather than to an empty string.
            userWorkAge = "1";
        }
        this.userWorkAge = userWorkAge;
    }

    /**
     * 获取地址
     */
    public String getUserAddress() {
        return userAddress;
    }

    /**
     * 设置地址
     */
    public void setUserAddress(String userAddress) {
        if (userAddress.equals("null") || userAddress.isEmpty() || userAddress.equals("")) {
            // A missing address gets a fixed placeholder text for display instead of an empty
            // string.
            userAddress = "没有获取到详细位置";
        }
        this.userAddress = userAddress;
    }

    /**
     * 获取邮箱
     */
    public String getUserEmail() {
        return userEmail;
    }

    /**
     * 设置邮箱
     */
    public void setUserEmail(String userEmail) {
        if (userEmail.equals("null") || userEmail.isEmpty() || userEmail.equals("")) {
            userEmail = "";
        }
        this.userEmail = userEmail;
    }

    /**
     * 获取用户生日
     */
    public String getUserBirthady() {
        return userBirthady;
    }

    /**
     * 设置用户生日
     */
    public void setUserBirthady(String userBirthady) {
        if (userBirthady.equals("null") || userBirthady.isEmpty() || userBirthady.equals("")) {
            userBirthady = "";
        }
        this.userBirthady = userBirthady;
    }

    /**
     * 获取身份证
     */
    public String getUserIdCard() {
        return userIdCard;
    }

    /**
     * 设置身份证
     */
    public void setUserIdCard(String userIdCard) {
        if (userIdCard.equals("null") || userIdCard.isEmpty() || userIdCard.equals("")) {
            userIdCard = "";
        }
        this.userIdCard = userIdCard;
    }

    /**
     * 获取用户简介
     */
    public String getUserIntro() {
        return userIntro;
    }

    /**
     * 设置用户简介
     */
    public void setUserIntro(String userIntro) {
        if (userIntro.equals("null") || userIntro.isEmpty() || userIntro.equals("")) {
            userIntro = "";
        }
        this.userIntro = userIntro;
    }

    /**
     * 获取用户真实姓名
     */
    public String getUserName() {
        return userName;
    }

    /**
     * 设置用户真实姓名
     */
    public void setUserName(String userName) {
        if (userName.equals("null") || userName.isEmpty() || userName.equals("")) {
            userName = "";
        }
        this.userName = userName;
    }

    /**
     * 获取用户id
     */
    public String getUserID() {
        return userID;
    }

    /**
     * 设置用户id
     */
    public void setUserID(String userID) {
        if (userID.equals("null") || userID.isEmpty() || userID.equals("")) {
            userID = "";
        }
        this.userID = userID;
    }

    /**
     * 获取用户性别
     */
    public String getUserGender() {
        return userGender;
    }

    /**
     * 设置用户性别
     */
    public void setUserGender(String userGender) {
        // Only 1 maps to 女 (female). 0, the default for missing input, and any other value such as
        // 2 map to 男 (male), so the raw code is not kept.
        if (userGender.equals("null") || userGender.isEmpty() || userGender.equals("")) {
            userGender = "0";
        }
        if (userGender.equals("1")) {
            this.userGender = "女";
        } else {
            this.userGender = "男";
        }
    }

    /**
     * 获取用户号码
     */
    public String getUserPhone() {
        return userPhone;
    }

    /**
     * 设置用户号码
     */
    public void setUserPhone(String userPhone) {
        if (userPhone.equals("null") || userPhone.isEmpty() || userPhone.equals("")) {
            userPhone = "";
        }
        this.userPhone = userPhone;
    }

    /**
     * 获取用户头像
     */
    public String getUserFace() {
        return userFace;
    }

    /**
     * 设置用户头像，相对路径补全为完整地址
     */
    public void setUserFace(String userFace) {
        // TextUtils.isEmpty also accepts null here, unlike the checks in the other setters.
        if (TextUtils.isEmpty(userFace) || userFace.equals("null")) {
            this.userFace = "";
        } else if (userFace.startsWith("http")) {
            this.userFace = userFace;
        } else {
            this.userFace = "http://app-server.example" + userFace;
        }
    }
}
