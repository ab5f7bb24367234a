/*
 * Combines one hiring post with its company side and worker side: both locations, IDs, phones,
 * names and avatars, plus a status block with action buttons. The JSON constructor reads the flat
 * fields first, then the nested state_dispose object for the state title and the button list.
 * BtnDispose is an inner class, so each button keeps a reference to the WorkBothInfo that created
 * it.
 */
package com.evvinex.youyouwork.javabean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkBothInfo implements Serializable{
     private String hiring_title = "";//岗位标题
     private String state_title;//状态描述
     /**
      * This stays 0 when the JSON lacks hiring_id, because optInt defaults to 0.
      */
     private int hiring_id = 0;//岗位ID
     private double company_lat;
     private double company_lng;
     /**
      * These are filled from the user_lat and user_lng keys, not from worker_* keys.
      */
     private double worker_lat;
     private double worker_lng;
     private String company_face;
     private String company_id;
     private String manage_phone;
     private String company_name;
     private String user_face;
     private String user_id;
     private String user_phone;
     private String user_name;
     /**
      * This is null unless state_dispose carries a non-empty btn_dispose array, so callers get
      * null rather than an empty list when there are no buttons.
      */
     private List<BtnDispose> listBtn;

     public WorkBothInfo(){

     }

     public WorkBothInfo(JSONObject json){
          // Every String field read here becomes an empty string, never null, when its key is
          // missing, because optString returns an empty string for a missing key.
          hiring_title = json.optString("hiring_title");
          hiring_id = json.optInt("hiring_id");
          // A missing or non-numeric coordinate becomes NaN through optDouble, not 0.0, so check
          // with Double.isNaN before plotting.
          company_lat = json.optDouble("company_lat");
          company_lng = json.optDouble("company_lng");
          worker_lat = json.optDouble("user_lat");
          worker_lng = json.optDouble("user_lng");
          company_face = json.optString("company_face");
          company_id = json.optString("company_id");
          manage_phone = json.optString("manage_phone");
          company_name = json.optString("company_name");
          user_face = json.optString("user_face");
          user_id = json.optString("user_id");
          user_phone = json.optString("user_phone");
          user_name = json.optString("user_name");

          // The status title and the buttons live one level down, under state_dispose.
          JSONObject state_dispose_json = json.optJSONObject("state_dispose");
          state_title = state_dispose_json.optString("state_title");
          JSONArray btn_dispose_array = state_dispose_json.optJSONArray("btn_dispose");
          // Buttons keep the server's array order, and an absent or empty array leaves listBtn
          // null.
          if (btn_dispose_array != null && btn_dispose_array.length() > 0) {
               List<BtnDispose> listBtn_local = new ArrayList<>();
               for (int i = 0;i < btn_dispose_array.length();i++){
                    // Each new BtnDispose is bound to this instance as its enclosing object, which
                    // an inner class needs in order to be created.
                    listBtn_local.add(new BtnDispose(btn_dispose_array.optJSONObject(i)));
               }
               listBtn = listBtn_local;
          }
     }

     public String getHiring_title() {
          return hiring_title;
     }

     public void setHiring_title(String hiring_title) {
          this.hiring_title = hiring_title;
     }

     public int getHiring_id() {
          return hiring_id;
     }

     public void setHiring_id(int hiring_id) {
          this.hiring_id = hiring_id;
     }

     public List<BtnDispose> getListBtn() {
          return listBtn;
     }

     public void setListBtn(List<BtnDispose> listBtn) {
          this.listBtn = listBtn;
     }

     public String getState_title() {
          return state_title;
     }

     public void setState_title(String state_title) {
          this.state_title = state_title;
     }

     public double getCompany_lat() {
          return company_lat;
     }

     public void setCompany_lat(double company_lat) {
          this.company_lat = company_lat;
     }

     public double getCompany_lng() {
          return company_lng;
     }

     public void setCompany_lng(double company_lng) {
          this.company_lng = company_lng;
     }

     public double getWorker_lat() {
          return worker_lat;
     }

     public void setWorker_lat(double worker_lat) {
          this.worker_lat = worker_lat;
     }

     public double getWorker_lng() {
          return worker_lng;
     }

     public void setWorker_lng(double worker_lng) {
          this.worker_lng = worker_lng;
     }

     public String getCompany_face() {
          return company_face;
     }

     public void setCompany_face(String company_face) {
          this.company_face = company_face;
     }

     public String getCompany_id() {
          return company_id;
     }

     public void setCompany_id(String company_id) {
          this.company_id = company_id;
     }

     public String getManage_phone() {
          return manage_phone;
     }

     public void setManage_phone(String manage_phone) {
          this.manage_phone = manage_phone;
     }

     public String getUser_face() {
          return user_face;
     }

     public void setUser_face(String user_face) {
          this.user_face = user_face;
     }

     public String getUser_id() {
          return user_id;
     }

     public void setUser_id(String user_id) {
          this.user_id = user_id;
     }

     public String getUser_phone() {
          return user_phone;
     }

     public void setUser_phone(String user_phone) {
          this.user_phone = user_phone;
     }

     public String getCompany_name() {
          return company_name;
     }

     public void setCompany_name(String company_name) {
          this.company_name = company_name;
     }

     public String getUser_name() {
          return user_name;
     }

     public void setUser_name(String user_name) {
          this.user_name = user_name;
     }

     /**
      * This is a non-static inner class, so it can only be made with an enclosing WorkBothInfo,
      * and serializing a button also serializes that enclosing object.
      */
     public class BtnDispose implements Serializable{
          private  String title;
          private  String dispose_action;
          private  String action_code;
          private  String btn_color;//    按钮颜色代码

          public BtnDispose(){
               
          }

          public BtnDispose(JSONObject json){
               // Each field becomes an empty string when its key is absent.
               title = json.optString("title");
               dispose_action = json.optString("dispose_action");
               action_code = json.optString("action_code");
               btn_color = json.optString("btn_color");
          }

          public String getTitle() {
               return title;
          }

          public void setTitle(String title) {
               this.title = title;
          }

          public String getDispose_action() {
               return dispose_action;
          }

          public void setDispose_action(String dispose_action) {
               this.dispose_action = dispose_action;
          }

          public String getAction_code() {
               return action_code;
          }

          public void setAction_code(String action_code) {
               this.action_code = action_code;
          }

          public String getBtn_color() {
               return btn_color;
          }

          public void setBtn_color(String btn_color) {
               this.btn_color = btn_color;
          }
     }


}
