/*
 * A company's public card, filled once from the reply's JSON object and read through getters only.
 */
package com.evvinex.youyouwork.javabean;

import org.json.JSONObject;

/**
 * A company's public card (DisplayCompanyInfo reply "data"). Missing keys read as "".
 */
public class CompanyInfo {
     private String company_id;
     private String company_name;
     private String company_avatar;
     private String company_position;
     private String company_intro;

     /**
      * json must be non-null; there are no setters, so the values read here are the ones the
      * getters return for the object's whole life.
      */
     public CompanyInfo(JSONObject json) {
          this.company_id = json.optString("company_id");
          this.company_name = json.optString("company_name");
          this.company_avatar = json.optString("company_avatar");
          this.company_position = json.optString("company_position");
          this.company_intro = json.optString("company_intro");
     }

     public String getCompany_id() {
          return company_id;
     }

     public String getCompany_name() {
          return company_name;
     }

     public String getCompany_avatar() {
          return company_avatar;
     }

     public String getCompany_position() {
          return company_position;
     }

     public String getCompany_intro() {
          return company_intro;
     }
}
