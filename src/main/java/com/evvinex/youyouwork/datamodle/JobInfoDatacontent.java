/*
 * Holds the full detail of one job posting. An instance is filled field by field from the nested
 * "data" object of a server response, or from explicit values through the second constructor. Both
 * routes go through setters that change only the literal text "null" into "", so empty strings
 * pass through and no placeholders are added. The parsed member_info and company_info become
 * ClientInfoData and CompanyInfoData objects. The optional apply_info becomes ApplyUserData, and
 * each apply_timeline entry becomes a WorkTimeLine built with the caller's isFinish flag. Picture
 * paths are turned into absolute URLs, and the location stays null when the coordinates fail to
 * parse.
 */
package com.evvinex.youyouwork.datamodle;

import com.evvinex.help.Utils;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobInfoDatacontent {
    private String workId;
    private String workTitle;
    private String workPay;
    private String workDesc;
    private String workDetails;
    /**
     * Never null after construction; the JSON constructor replaces it with the parsed picture
     * list.
     */
    private ArrayList<String> workPic = new ArrayList<>();
    private ClientInfoData clientInfo;
    private CompanyInfoData companyData;
    private LatLng workLatlng;
    private String workAddress;
    private String workPhone;
    private String createTime;
    private String updateTime;
    /**
     * The apply count is stored as the raw string from the server.
     */
    private String WorkApplyCount;
    /**
     * Filled in the JSON constructor in the same order as the apply_timeline array.
     */
    private ArrayList<WorkTimeLine> timeLine = new ArrayList<>();
    private ApplyUserData applyInfo;

    public ApplyUserData getApplyInfo() {
        return applyInfo;
    }

    public void setApplyInfo(ApplyUserData applyInfo) {
        this.applyInfo = applyInfo;
    }

    public String getWorkApplyCount() {
        return WorkApplyCount;
    }

    public void setWorkApplyCount(String workApplyCount) {
        WorkApplyCount = workApplyCount;
    }

    public ArrayList<WorkTimeLine> getTimeLine() {
        return timeLine;
    }

    public void setTimeLine(ArrayList<WorkTimeLine> timeLine) {
        this.timeLine = timeLine;
    }

    public String getWorkId() {
        return workId;
    }

    public void setWorkId(String workId) {
        // Only the exact text "null" is cleared. An empty string is stored as is, and a null
        // argument would throw at equals.
        this.workId = workId.equals("null") ? "" : workId;
    }

    public String getWorkTitle() {
        return workTitle;
    }

    public void setWorkTitle(String workTitle) {
        this.workTitle = workTitle.equals("null") ? "" : workTitle;
    }

    public String getWorkPay() {
        return workPay;
    }

    public void setWorkPay(String workPay) {
        this.workPay = workPay.equals("null") ? "" : workPay;
    }

    public String getWorkDesc() {
        return workDesc;
    }

    public void setWorkDesc(String workDesc) {
        this.workDesc = workDesc.equals("null") ? "" : workDesc;
    }

    public String getWorkDetails() {
        return workDetails;
    }

    public void setWorkDetails(String workDetails) {
        this.workDetails = workDetails.equals("null") ? "" : workDetails;
    }

    public ArrayList<String> getWorkPic() {
        return workPic;
    }

    public void setWorkPic(ArrayList<String> workPic) {
        // Stores the caller's list reference, so later changes to that list show here.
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
        this.workAddress = workAddress.equals("null") ? "" : workAddress;
    }

    public String getWorkPhone() {
        return workPhone;
    }

    public void setWorkPhone(String workPhone) {
        this.workPhone = workPhone.equals("null") ? "" : workPhone;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime.equals("null") ? "" : createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime.equals("null") ? "" : updateTime;
    }

    public ClientInfoData getClientInfo() {
        return clientInfo;
    }

    public void setClientInfo(ClientInfoData clientInfo) {
        this.clientInfo = clientInfo;
    }

    public JobInfoDatacontent() {
    }

    /**
     * Values go through the same setters as the JSON route, so "null" strings become "". The lists
     * and nested objects are stored as given.
     */
    public JobInfoDatacontent(String workId, String workTitle, String workPay, String workDesc, String workDetails,
            String workAddress, String workPhone, String createTime, String updateTime, String workApplyCount,
            LatLng workLatlng, ArrayList<String> workPic, CompanyInfoData companyData, ClientInfoData clientInfo,
            ArrayList<WorkTimeLine> timeLine) {
        setClientInfo(clientInfo);
        setCompanyData(companyData);
        setCreateTime(createTime);
        setUpdateTime(updateTime);
        setWorkAddress(workAddress);
        setWorkDesc(workDesc);
        setWorkDetails(workDetails);
        setWorkId(workId);
        setWorkLatlng(workLatlng);
        setWorkPay(workPay);
        setWorkPhone(workPhone);
        setWorkPic(workPic);
        setWorkTitle(workTitle);
        setTimeLine(timeLine);
        setWorkApplyCount(workApplyCount);
    }

    /**
     * isFinish is not used here except to pass it into each WorkTimeLine.
     */
    public JobInfoDatacontent(JSONObject jsonData, boolean isFinish) {
        JSONObject jsonWork = jsonData.optJSONObject("data");
        // A response without a "data" object returns early, leaving the string fields null and
        // both lists empty.
        if (jsonWork == null) {
            return;
        }
        //工作图片
        ArrayList<String> pics = new ArrayList<>();
        JSONArray jsonpic = jsonWork.optJSONArray("pic_list");
        // Entries whose file_path is empty or "null" are skipped, so pics can be shorter than
        // pic_list.
        if (jsonpic != null && jsonpic.length() > 0) {
            for (int x = 0; x < jsonpic.length(); x++) {
                String ss = jsonpic.optJSONObject(x).optString("file_path");
                if (Utils.isNotEmpty(ss) && !"null".equals(ss)) {
                    // A path such as "/p/1.jpg" gets the media host prefix; a value starting with
                    // http is kept.
                    if (ss.startsWith("http"))
                        pics.add(ss);
                    else
                        pics.add("http://media.example" + ss);
                }
            }
        }
        // Replaces the initial empty list with the parsed one even when no picture was found.
        setWorkPic(pics);
        //ID
        setWorkId(jsonWork.optString("hiring_id"));
        //工作标题
        setWorkTitle(jsonWork.optString("title"));
        //工作描述
        setWorkDesc(jsonWork.optString("desc"));
        //工作详情
        setWorkDetails(jsonWork.optString("intro"));
        //工作地址
        setWorkAddress(jsonWork.optString("work_position"));
        //工作报酬
        setWorkPay(jsonWork.optString("pay"));
        setCreateTime(jsonWork.optString("add_time"));
        setUpdateTime(jsonWork.optString("update_time"));
        // Next, the contact phone prefers the job's own phone when it has at least 5 characters,
        // such as "12345". A shorter or missing value falls back to the phone in member_info.
        setWorkApplyCount(jsonWork.optString("apply_count"));
        //工作联系号码
        if (jsonWork.optString("phone") != null && jsonWork.optString("phone").length() >= 5)
            setWorkPhone(jsonWork.optString("phone"));
        else
            setWorkPhone(jsonWork.optJSONObject("member_info").optString("phone"));
        //工作位置
        try {
            // There are no defaults here. A missing key yields "", which makes parseDouble throw,
            // so the error is printed and workLatlng stays null.
            setWorkLatlng(new LatLng(Double.parseDouble(jsonWork.optString("work_lat")), Double.parseDouble(jsonWork.optString("work_lng"))));
        } catch (Exception e) {
            e.printStackTrace();
        }
        //用户信息
        clientInfo = new ClientInfoData(jsonWork.optJSONObject("member_info"));
        //公司信息
        companyData = new CompanyInfoData(jsonWork.optJSONObject("company_info"));
        timeLine.clear();
        //用户申请的信息
        if (jsonWork.optJSONObject("apply_info") != null) {
            // applyInfo stays null unless the response has an apply_info object.
            applyInfo = new ApplyUserData(jsonWork.optJSONObject("apply_info"));
        }
        //工作时间线
        JSONArray jsonTL = jsonWork.optJSONArray("apply_timeline");
        // Each array entry becomes one WorkTimeLine, appended to the list cleared above.
        if (jsonTL != null && jsonTL.length() > 0) {
            for (int x = 0; x < jsonTL.length(); x++) {
                timeLine.add(new WorkTimeLine(jsonTL.optJSONObject(x), isFinish));
            }
        }
    }
}
