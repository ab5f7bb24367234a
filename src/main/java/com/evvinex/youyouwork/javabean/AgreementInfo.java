/*
 * Holds one application's work agreement. It is either read from a server reply through the JSON
 * constructor, or built empty and filled through the setters by the change screen. The JSON
 * constructor copies each key into its field and turns attribute_list into strings. It keeps
 * pic_list as given and collects each entry's file_path into picture_list at the same index. The
 * list getters return the fields themselves, so callers that add to a list change this object.
 */
package com.evvinex.youyouwork.javabean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The work agreement of one application (DisplayWorkAgreement / ChangeWorkAgreement reply "data"),
 * also filled by the change screen before it is sent back. Keys are the field names; attribute_list
 * is an array of attribute ids, pic_list an array of {file_id, file_path}.
 */
public class AgreementInfo {
     private String apply_id;
     private String work_position;
     private String work_content;
     private int date_type;
     private int pay_type;
     private double pay_salary;
     private int attended;
     private ArrayList<String> attribute_list = new ArrayList<>();
     private JSONArray pic_list = new JSONArray();
     /**
      * The file_path of each pic_list entry, in the same order.
      */
     private ArrayList<String> picture_list = new ArrayList<>();

     /**
      * The empty form: strings stay null, numbers 0 and the lists empty, ready for the setters.
      */
     public AgreementInfo() {
     }

     /**
      * json must be non-null; missing keys give "", 0 or empty lists.
      */
     public AgreementInfo(JSONObject json) {
          this.apply_id = json.optString("apply_id");
          this.work_position = json.optString("work_position");
          this.work_content = json.optString("work_content");
          this.date_type = json.optInt("date_type");
          this.pay_type = json.optInt("pay_type");
          // Plain optDouble gives NaN for a missing or non-numeric salary; the fallback makes it 0
          // instead.
          this.pay_salary = json.optDouble("pay_salary", 0);
          this.attended = json.optInt("attended");
          // Ids are kept as text, so a numeric id 5 in the reply becomes "5".
          JSONArray attributes = json.optJSONArray("attribute_list");
          if (attributes != null) {
               for (int i = 0; i < attributes.length(); i++) {
                    attribute_list.add(attributes.optString(i));
               }
          }
          JSONArray pics = json.optJSONArray("pic_list");
          if (pics != null) {
               // The reply's array object is stored as it is, so pic_list keeps every entry,
               // including entries that are not objects.
               this.pic_list = pics;
               for (int i = 0; i < pics.length(); i++) {
                    JSONObject pic = pics.optJSONObject(i);
                    // A non-object entry still adds "", so picture_list and pic_list stay the same
                    // length and index i names the same picture in both.
                    picture_list.add(pic == null ? "" : pic.optString("file_path"));
               }
          }
     }

     public String getApply_id() {
          return apply_id;
     }

     public void setApply_id(String apply_id) {
          this.apply_id = apply_id;
     }

     public String getWork_position() {
          return work_position;
     }

     public void setWork_position(String work_position) {
          this.work_position = work_position;
     }

     public String getWork_content() {
          return work_content;
     }

     public void setWork_content(String work_content) {
          this.work_content = work_content;
     }

     public int getDate_type() {
          return date_type;
     }

     public void setDate_type(int date_type) {
          this.date_type = date_type;
     }

     public int getPay_type() {
          return pay_type;
     }

     public void setPay_type(int pay_type) {
          this.pay_type = pay_type;
     }

     public double getPay_salary() {
          return pay_salary;
     }

     public void setPay_salary(double pay_salary) {
          this.pay_salary = pay_salary;
     }

     public int getAttended() {
          return attended;
     }

     public void setAttended(int attended) {
          this.attended = attended;
     }

     public ArrayList<String> getAttribute_list() {
          return attribute_list;
     }

     public void setAttribute_list(ArrayList<String> attribute_list) {
          this.attribute_list = attribute_list;
     }

     public JSONArray getPic_list() {
          return pic_list;
     }

     public ArrayList<String> getPicture_list() {
          return picture_list;
     }
}
