/*
 * Holds one saved job entry parsed from a server JSON object. The collect and work ids come from
 * the top level. The title, pay and experience come from hiring_info, and the company name, avatar
 * and credit come from hiring_info.company_info, two levels down. Each setter turns blank text or
 * "null" into an empty string or a display label, so several getters return ready-to-show text.
 * The location comes from work_lat and work_lng and is left null when parsing fails.
 */
package com.evvinex.youyouwork.datamodle;

import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;

import org.json.JSONObject;

public class CollectWorkData {
    /**
     * Id of the collection record, from "id"; workID, from "object_id", identifies the job itself.
     */
    private String CollectID;
    private String workID;
    private String workTitle;
    private String workCompanyFace;
    /**
     * Company display name, empty when the server sends none.
     */
    private String workCompanyNmae;
    private String workCompanyCredit;
    private String workExpert;
    private String workPay;
    private LatLng workLatlng;

    public LatLng getWorkLatlng() {
        return workLatlng;
    }

    public void setWorkLatlng(LatLng workLatlng) {
        this.workLatlng = workLatlng;
    }

    public String getCollectID() {
        return CollectID;
    }

    public void setCollectID(String collectID) {
        if (collectID.equals("") || collectID.equals("null") || collectID.isEmpty()) {
            CollectID = "";
        } else {
            CollectID = collectID;
        }
    }

    public String getWorkID() {
        return workID;
    }

    public void setWorkID(String workID) {
        if (workID.equals("") || workID.equals("null") || workID.isEmpty()) {
            this.workID = "";
        } else {
            this.workID = workID;
        }
    }

    public String getWorkTitle() {
        return workTitle;
    }

    public void setWorkTitle(String workTitle) {
        if (workTitle.equals("") || workTitle.equals("null") || workTitle.isEmpty()) {
            this.workTitle = "";
        } else {
            this.workTitle = workTitle;
        }
    }

    public String getWorkCompanyNmae() {
        return workCompanyNmae;
    }

    public void setWorkCompanyNmae(String workCompanyNmae) {
        if (workCompanyNmae.equals("") || workCompanyNmae.equals("null") || workCompanyNmae.isEmpty()) {
            this.workCompanyNmae = "";
        } else {
            this.workCompanyNmae = workCompanyNmae;
        }
    }

    public String getWorkCompanyFace() {
        return workCompanyFace;
    }

    public void setWorkCompanyFace(String workCompanyFace) {
        if (TextUtils.isEmpty(workCompanyFace) || workCompanyFace.equals("null")) {
            this.workCompanyFace = "";
        } else {
            if (workCompanyFace.startsWith("http")) {
                this.workCompanyFace = workCompanyFace;
            } else {
                // For example, "/logo.png" becomes the media host prefix plus "/logo.png"; a value
                // that already starts with http is stored unchanged.
                this.workCompanyFace = "http://media.example" + workCompanyFace;
            }
        }
    }

    public String getWorkPay() {
        return workPay;
    }

    public void setWorkPay(String workPay) {
        if (workPay.equals("") || workPay.equals("null") || workPay.isEmpty()) {
            // A missing pay is shown as the "面议" (negotiable) label instead of an empty amount.
            this.workPay = "面议";
        } else {
            this.workPay = workPay;
        }
    }

    public String getWorkExpert() {
        return workExpert;
    }

    public void setWorkExpert(String workExpert) {
        if (workExpert.equals("") || workExpert.equals("null") || workExpert.isEmpty()) {
            this.workExpert = "无经验要求";
        } else {
            // The number of years is wrapped into a sentence, for example "3" becomes "3年经验要求".
            // Passing the stored value back through this setter would add the suffix a second
            // time.
            this.workExpert = workExpert + "年经验要求";
        }
    }

    public String getWorkCompanyCredit() {
        return workCompanyCredit;
    }

    public void setWorkCompanyCredit(String workCompanyCredit) {
        if (workCompanyCredit.equals("") || workCompanyCredit.equals("null") || workCompanyCredit.isEmpty()) {
            // A missing company credit defaults to "0".
            this.workCompanyCredit = "0";
        } else {
            this.workCompanyCredit = workCompanyCredit;
        }
    }

    public CollectWorkData(JSONObject jsonData) {
        // The ids are read before any nested lookup. The later fields each fetch hiring_info
        // again, and company fields also fetch company_info inside it.
        setWorkID(jsonData.optString("object_id"));
        setCollectID(jsonData.optString("id"));
        setWorkTitle(jsonData.optJSONObject("hiring_info").optString("title"));
        setWorkCompanyNmae(jsonData.optJSONObject("hiring_info").optJSONObject("company_info").optString("name"));
        setWorkCompanyFace(jsonData.optJSONObject("hiring_info").optJSONObject("company_info").optString("avatar"));
        setWorkCompanyCredit(jsonData.optJSONObject("hiring_info").optJSONObject("company_info").optString("credit"));
        setWorkPay(jsonData.optJSONObject("hiring_info").optString("pay"));
        setWorkExpert(jsonData.optJSONObject("hiring_info").optString("work_experience"));
        try {
            // Missing keys default to "0", giving (0,0). Text that is not a number throws inside
            // Double.valueOf, so the catch stores null instead.
            setWorkLatlng(new LatLng(Double.valueOf(jsonData.optJSONObject("hiring_info").optString("work_lat", "0")), Double.valueOf(jsonData.optJSONObject("hiring_info").optString("work_lng", "0"))));
        } catch (Exception e) {
            setWorkLatlng(null);
        }
    }
}
