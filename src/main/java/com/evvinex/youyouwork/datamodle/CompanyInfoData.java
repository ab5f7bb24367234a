/*
 * Builds a company profile from a JSON object, or starts empty through the no-argument
 * constructor. Only the id, name, face, credit and manager phone setters normalize their input.
 * Type, code, tel, address and introduction are stored as received. The manager phone is taken
 * from the application-wide logged-in user data, not from the JSON. All parsing runs inside one
 * try block, so a failure part way leaves the fields set before it and null for the rest.
 */
package com.evvinex.youyouwork.datamodle;

import android.text.TextUtils;

import com.evvinex.LTYApplication;

import org.json.JSONObject;

public class CompanyInfoData {
    private String companyId;
    private String companyName;
    private String companyFace;
    private String companyCode;
    private String companyType;
    private String companyCredit;
    private String companyIntroduction;
    private String companyTel;
    private String companyAddress;
    /**
     * Set by the JSON constructor from the logged-in user's phone on LTYApplication.userData.
     */
    private String companyManagerPhone;

    public String getCompanyType() {
        return companyType;
    }

    public void setCompanyType(String companyType) {
        this.companyType = companyType;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public String getCompanyTel() {
        return companyTel;
    }

    public void setCompanyTel(String companyTel) {
        this.companyTel = companyTel;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    public String getCompanyManagerPhone() {
        return companyManagerPhone;
    }

    public void setCompanyManagerPhone(String companyManagerPhone) {
        if (companyManagerPhone.equals("") || companyManagerPhone.equals("null") || companyManagerPhone.isEmpty()) {
            // A blank or "null" phone falls back to the logged-in user's phone.
            this.companyManagerPhone = LTYApplication.userData.getUser_phone();
        } else {
            this.companyManagerPhone = companyManagerPhone;
        }
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        // A blank or "null" id is stored as an empty string.
        if (companyId.equals("null") || companyId.equals("") || companyId.isEmpty()) {
            this.companyId = "";
        } else {
            this.companyId = companyId;
        }
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        if (companyName.equals("null") || companyName.equals("") || companyName.isEmpty()) {
            // A blank name is replaced by a placeholder sentence meant for display.
            this.companyName = "该公司（单位）没有设置名称";
        } else {
            this.companyName = companyName;
        }

    }

    public String getCompanyFace() {
        return companyFace;
    }

    public void setCompanyFace(String companyFace) {
        if (TextUtils.isEmpty(companyFace) || companyFace.equals("null")) {
            this.companyFace = "";
        } else {
            if (companyFace.startsWith("http")) {
                this.companyFace = companyFace;
            } else {
                // A relative avatar path is appended to the fixed media host prefix; a value
                // starting with http is kept as is.
                this.companyFace = "http://media.example" + companyFace;
            }
        }
    }

    public String getCompanyCredit() {
        return companyCredit;
    }

    public void setCompanyCredit(String companyCredit) {
        if (companyCredit.equals("null") || companyCredit.equals("") || companyCredit.isEmpty()) {
            // A missing credit defaults to "100" here, unlike the "0" default in the collect entry
            // classes.
            this.companyCredit = "100";
        } else {
            this.companyCredit = companyCredit;
        }
    }

    public String getCompanyIntroduction() {
        return companyIntroduction;
    }

    public void setCompanyIntroduction(String companyIntroduction) {
        this.companyIntroduction = companyIntroduction;
    }

    public CompanyInfoData(JSONObject jsonData) {
        // Any exception is printed and swallowed. Fields assigned before it keep their values, and
        // later fields stay null.
        try {
            setCompanyId(jsonData.optString("company_id"));
            setCompanyFace(jsonData.optString("avatar"));
            String name = jsonData.optString("name");
            // "name" wins when present. For {"company_name":"X"}, "name" is empty, so X is used.
            // When both are empty, setCompanyName stores its placeholder.
            if (name.equals("null") || name.equals("") || name.isEmpty()) {
                setCompanyName(jsonData.optString("company_name"));
            } else {
                setCompanyName(name);
            }
            setCompanyCredit(jsonData.optString("credit"));
            setCompanyIntroduction(jsonData.optString("introduction"));
            setCompanyTel(jsonData.optString("tel"));
            setCompanyAddress(jsonData.optString("address"));
            setCompanyCode(jsonData.optString("licence_id"));
            // Reads the global user data. If that object is null, the call throws, and the catch
            // leaves companyType unset.
            setCompanyManagerPhone(LTYApplication.userData.getUser_phone());
            setCompanyType(jsonData.optString("trade_type"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves every field null for callers that fill the object through the setters.
     */
    public CompanyInfoData() {
    }

}
