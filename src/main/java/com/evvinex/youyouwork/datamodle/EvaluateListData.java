/*
 * Builds one evaluation list row from JSON, with apply, hiring and finish fields, plus the nested
 * member_info and company_info parsed into their own data classes. It also derives the face image
 * URL from the company avatar. It decides whether the current user is the company side by
 * comparing the client's name with the logged-in user's real name.
 */
package com.evvinex.youyouwork.datamodle;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.help.DataHelp;

import org.json.JSONObject;

public class EvaluateListData {
    public String applyId = "";        //申请ID
    public String hiringId = "";       //职位ID
    public String hiringTitle = "";    //职位标题
    public String finishTime = "";     //完成时间
    public ClientInfoData clientData;  //用户信息
    public CompanyInfoData companyData;//公司信息
    public String showFace = "";      //显示图片
    /**
     * Derived in the constructor; true whenever the client's name differs from the logged-in
     * user's real name.
     */
    public boolean myIsCompany = false;//我是否是公司身份


    public EvaluateListData(JSONObject jsonData) {
        applyId = DataHelp.disposeNullData(jsonData.optString("apply_id"));
        hiringId = DataHelp.disposeNullData(jsonData.optString("hiring_id"));
        hiringTitle = DataHelp.disposeNullData(jsonData.optString("hiring_title"));
        finishTime = DataHelp.disposeNullData(jsonData.optString("finish_time"));
        clientData = new ClientInfoData(jsonData.optJSONObject("member_info"));
        companyData = new CompanyInfoData(jsonData.optJSONObject("company_info"));
        // Only an avatar longer than 6 characters is used. For example, "" or "null" gives an
        // empty showFace, and so does "/a.png", which is exactly 6 characters.
        if (jsonData.optJSONObject("company_info").optString("avatar").length() > 6) {
            if (jsonData.optJSONObject("company_info").optString("avatar").startsWith("http")) {
                showFace = jsonData.optJSONObject("company_info").optString("avatar");
            } else {
                showFace = "http://media.example" + jsonData.optJSONObject("company_info").optString("avatar");
            }
        } else {
            showFace = "";
        }
        // The role is decided only by name equality. For example, if the client is named "Li" and
        // the logged-in real name is also "Li", the result is false; any other name gives true.
        if (clientData.getUserName().equals(LTYApplication.userData.getUser_real_name())) {
            myIsCompany = false;
        } else {
            myIsCompany = true;
        }

    }

}
