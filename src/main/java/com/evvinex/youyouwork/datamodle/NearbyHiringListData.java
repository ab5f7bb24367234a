/*
 * Builds one nearby hiring post from a server JSON object and holds it for display. The JSON
 * constructor reads each key with optString and passes it through setters that turn the literal
 * text "null" into an empty string, add display text to the experience value, and prefix relative
 * image paths with the file host. Nested member, company and apply objects are wrapped in their
 * own data classes. When the post's own phone is too short, the recruiter's member phone is used
 * instead. Click and marker state are not in the JSON and change only through their setters.
 */
package com.evvinex.youyouwork.datamodle;

import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;

import org.json.JSONObject;

public class NearbyHiringListData {
    private String workId; // 工作id
    /**
     * Never touched by the JSON constructor: Is_click starts false and Mark starts null until
     * their setters are called.
     */
    private boolean Is_click;
    private Marker Mark = null;
    private String workTitle; // 工作标题
    private String workDesc; // 工作描述
    private String workDetails; // 工作详细描述
    private String workAddress; // 工作地址
    private String workPay; // 工作报酬
    private LatLng workLatlng; // 工作经纬度
    /**
     * Company avatar URL, which setFaceUrl leaves either absolute or empty.
     */
    private String faceUrl;
    private String workExp;
    private String createTime; // 信息创建时间
    private String updateTime; // 信息更新时间
    private String WorkApplyCount; // 信息报名人数
    private String workPhone; // 工作招聘者联系电话
    private ClientInfoData clientInfo; // 招聘者个人信息
    private CompanyInfoData companyData; // 招聘信息的公司信息
    private ApplyUserData applyInfo; // 申请本招聘人员信息
    /**
     * Starts as an empty list, so getWorkPic still returns a list when parsing stops before
     * setWorkPic runs.
     */
    private ArrayList<String> workPic = new ArrayList<String>(); // 招聘信息图片
    // url


    public NearbyHiringListData() {

    }

    /**
     * Each read uses optString, which yields an empty string for a missing key, so the setters
     * below receive non-null text. The whole body sits in one try block. The first exception stops
     * parsing and leaves every later field at its default, and the object is still returned.
     */
    public NearbyHiringListData(JSONObject jsonObject) {
        try {
            this.setWorkId(jsonObject.optString("hiring_id"));
            this.setWorkTitle(jsonObject.optString("title"));
            this.setWorkDesc(jsonObject.optString("desc"));
            this.setWorkDetails(jsonObject.optString("intro"));
            this.setWorkAddress(jsonObject.optString("work_position"));
            this.setWorkPay(jsonObject.optString("pay"));
            this.setCreateTime(jsonObject.optString("add_time"));
            this.setUpdateTime(jsonObject.optString("update_time"));
            this.setWorkApplyCount(jsonObject.optString("apply_count"));
            // Coordinates arrive as strings and are parsed with Double.valueOf. An absent or
            // non-numeric value throws here, so the nested info objects, experience, face URL,
            // phone and pictures are all left unset.
            this.setWorkLatlng(new LatLng(Double.valueOf(jsonObject.optString("work_lat")),Double.valueOf(jsonObject.optString("work_lng"))));
            this.setClientInfo(new ClientInfoData(jsonObject.optJSONObject("member_info")));
            this.setCompanyData(new CompanyInfoData(jsonObject.optJSONObject("company_info")));
            this.setApplyInfo(new ApplyUserData(jsonObject.optJSONObject("apply_info")));
            this.setWorkExp(jsonObject.optString("work_experience"));
            // The avatar comes from the nested company object. When that object is absent an empty
            // string is passed, which setFaceUrl stores as empty.
            this.setFaceUrl(jsonObject.optJSONObject("company_info") == null ? "" : jsonObject.optJSONObject("company_info").optString("avatar"));

            // A post phone shorter than 5 characters, such as "" or "1234", is treated as missing
            // and the member_info phone is used instead. If member_info is absent, that lookup
            // throws and the catch below ends parsing.
            if (jsonObject.optString("phone") == null || jsonObject.optString("phone").length() < 5) {
                this.setWorkPhone(jsonObject
                        .optJSONObject("member_info").optString("phone"));
            } else {
                this.setWorkPhone(jsonObject.optString("phone"));
            }
            // Builds a fresh list instead of appending to workPic, so setWorkPic replaces the
            // default empty list.
            ArrayList<String> workPicList = new ArrayList<String>();
            // A missing pic_list makes optJSONArray return null, so the loop throws before any
            // picture is kept.
            for (int i = 0; i < jsonObject.optJSONArray("pic_list")
                    .length(); i++) {
                // Skips entries whose file_path is under 4 characters or is the text "null". For
                // example, "ab" is dropped, while "/img/1.jpg" is kept with the file host prefix.
                if (jsonObject.optJSONArray("pic_list").optJSONObject(i)
                        .optString("file_path").length() < 4 || jsonObject.optJSONArray("pic_list").optJSONObject(i)
                        .optString("file_path").equals("null")) {
                    continue;
                }
                workPicList.add("http://files.example"
                        + jsonObject.optJSONArray("pic_list").optJSONObject(i)
                        .optString("file_path"));
            }
            this.setWorkPic(workPicList);
        }catch (Exception e){
            e.printStackTrace();
        }



    }

    public String getWorkExp() {
        return workExp;
    }

    /**
     * Turns a raw year count into display text: "null" or empty gives "不限经验", while "3" gives
     * "3年经验".
     */
    public void setWorkExp(String workExp) {
        if (workExp.equals("null") || workExp.isEmpty() || workExp.equals("")) {
            this.workExp = "不限经验";
        } else {
            this.workExp = workExp + "年经验";
        }
    }

    public boolean isIs_click() {
        return Is_click;
    }

    public void setIs_click(boolean is_click) {
        Is_click = is_click;
    }

    public Marker getMark() {
        return Mark;
    }

    public void setMark(Marker mark) {
        Mark = mark;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    /**
     * Normalizes an avatar path. Empty or "null" gives "", a value starting with "http" is kept as
     * is, and any other value such as "/a/b.png" gets the file host prefix.
     */
    public void setFaceUrl(String faceUrl) {
        if (TextUtils.isEmpty(faceUrl) || faceUrl.equals("null")) {
            this.faceUrl = "";
        } else {
            if (faceUrl.startsWith("http")) {
                this.faceUrl = faceUrl;
            } else {
                this.faceUrl = "http://files.example" + faceUrl;
            }
        }
    }

    public ApplyUserData getApplyInfo() {
        return applyInfo;
    }

    public void setApplyInfo(ApplyUserData applyInfo) {
        this.applyInfo = applyInfo;
    }

    public String getWorkApplyCount() {
        return WorkApplyCount;
    }

    /**
     * Stored exactly as given, with no "null" check, unlike most string fields here.
     */
    public void setWorkApplyCount(String workApplyCount) {
        WorkApplyCount = workApplyCount;
    }

    public String getWorkId() {
        return workId;
    }

    public void setWorkId(String workId) {
        // The literal text "null" is stored as empty. The other string setters below that check
        // for "null" follow the same rule.
        if (workId.equals("null")) {
            this.workId = "";
        } else {
            this.workId = workId;
        }
    }

    public String getWorkTitle() {
        return workTitle;
    }

    public void setWorkTitle(String workTitle) {
        if (workTitle.equals("null")) {
            this.workTitle = "";
        } else {
            this.workTitle = workTitle;
        }
    }

    public String getWorkPay() {
        return workPay;
    }

    public void setWorkPay(String workPay) {
        if (workPay.equals("null")) {
            this.workPay = "";
        } else {
            this.workPay = workPay;
        }
    }

    public String getWorkDesc() {
        return workDesc;
    }

    public void setWorkDesc(String workDesc) {
        if (workDesc.equals("null")) {
            this.workDesc = "";
        } else {
            this.workDesc = workDesc;
        }
    }

    public String getWorkDetails() {
        return workDetails;
    }

    public void setWorkDetails(String workDetails) {
        if (workDetails.equals("null")) {
            this.workDetails = "";
        } else {
            this.workDetails = workDetails;
        }
    }

    public ArrayList<String> getWorkPic() {
        return workPic;
    }

    public void setWorkPic(ArrayList<String> workPic) {
        this.workPic = workPic;
    }

    public CompanyInfoData getCompanyData() {
        return companyData;
    }

    public void setCompanyData(CompanyInfoData companyData) {
        this.companyData = companyData;
    }

    public LatLng getWorkLatlng() {
        return workLatlng;
    }

    public void setWorkLatlng(LatLng workLatlng) {
        this.workLatlng = workLatlng;
    }

    public String getWorkAddress() {
        return workAddress;
    }

    public void setWorkAddress(String workAddress) {
        if (workAddress.equals("null")) {
            this.workAddress = "";
        } else {
            this.workAddress = workAddress;
        }
    }

    public String getWorkPhone() {
        return workPhone;
    }

    public void setWorkPhone(String workPhone) {
        if (workPhone.equals("null")) {
            this.workPhone = "";
        } else {
            this.workPhone = workPhone;
        }
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        if (createTime.equals("null")) {
            this.createTime = "";
        } else {
            this.createTime = createTime;
        }
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        if (updateTime.equals("null")) {
            this.updateTime = "";
        } else {
            this.updateTime = updateTime;
        }
    }

    public ClientInfoData getClientInfo() {
        return clientInfo;
    }

    public void setClientInfo(ClientInfoData clientInfo) {
        this.clientInfo = clientInfo;
    }

}
