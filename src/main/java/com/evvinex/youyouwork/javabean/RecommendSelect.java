/*
 * Carries a subscription filter made of work types, city, coordinates, wage range and sex, parsed
 * from one JSON object with fallbacks to alternate key names. Missing values keep set defaults: 1
 * for subscribe_type and -1 for wages_range_id and sex.
 */
package com.evvinex.youyouwork.javabean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订阅的筛选条件
 */

public class RecommendSelect {

     /**
      * This stays null unless the JSON holds a non-empty work_type_list array.
      */
     private List<JSONObject> work_type_list;
     private int subscribe_type = 1;
     private String work_city = "";
     private double work_lng;
     private double work_lat;
     private int wages_range_id =-1;
     private int wages_from;
     private int wages_to;
     private int sex = -1;

     public RecommendSelect(){}
     public RecommendSelect(JSONObject json_OBJ){
          // A null argument leaves the field initialisers in place: subscribe_type 1, work_city
          // empty, wages_range_id and sex -1, and both coordinates 0.0.
          if (json_OBJ == null){
               return;
          }
          JSONArray array = json_OBJ.optJSONArray("work_type_list");
          if (array != null&&array.length()>0){
               List<JSONObject> List_Type = new ArrayList<>() ;
               // If an element is not an object, getJSONObject throws and the loop stops, but the
               // objects read before it are kept. For example, [{..}, 5, {..}] yields a
               // one-element list.
               try {
                    for (int i = 0; i < array.length();i++) {
                         List_Type.add(array.getJSONObject(i));
                    }
               } catch (JSONException e) {
                    e.printStackTrace();
               }
               work_type_list = List_Type;
          }
          subscribe_type = json_OBJ.optInt("subscribe_type",1);
          work_city = json_OBJ.optString("work_city");
          // work_city falls back to city_id when work_city is missing or empty. optString returns
          // an empty string for a missing key, so equals needs no null check.
          if (work_city.equals("")){
               work_city = json_OBJ.optString("city_id");
          }
          if (work_city.equals("")){
               work_city ="";
          }

          work_lng = json_OBJ.optDouble("work_lng");
          // optDouble returns NaN for a missing or non-numeric key, which triggers the fallback to
          // lng. If lng is also absent, work_lng stays NaN rather than 0.
          if (Double.isNaN(work_lng)){
               work_lng = json_OBJ.optDouble("lng");
          }
          work_lat = json_OBJ.optDouble("work_lat");
          if (Double.isNaN(work_lat)){
               work_lat = json_OBJ.optDouble("lat");
          }
          // Both this and sex default to -1 when their key is missing.
          wages_range_id = json_OBJ.optInt("wages_range_id",-1);
          wages_from = json_OBJ.optInt("wages_from");
          wages_to = json_OBJ.optInt("wages_to");
          sex = json_OBJ.optInt("sex",-1);
     }

     public int getSubscribe_type() {
          return subscribe_type;
     }

     public void setSubscribe_type(int subscribe_type) {
          this.subscribe_type = subscribe_type;
     }

     public String getWork_city() {
          return work_city;
     }

     public void setWork_city(String work_city) {
          this.work_city = work_city;
     }

     public double getWork_lng() {
          return work_lng;
     }

     public void setWork_lng(double work_lng) {
          this.work_lng = work_lng;
     }

     public double getWork_lat() {
          return work_lat;
     }

     public void setWork_lat(double work_lat) {
          this.work_lat = work_lat;
     }

     public int getWages_range_id() {
          return wages_range_id;
     }

     public void setWages_range_id(int wages_range_id) {
          this.wages_range_id = wages_range_id;
     }

     public int getWages_from() {
          return wages_from;
     }

     public void setWages_from(int wages_from) {
          this.wages_from = wages_from;
     }

     public int getWages_to() {
          return wages_to;
     }

     public void setWages_to(int wages_to) {
          this.wages_to = wages_to;
     }

     public int getSex() {
          return sex;
     }

     public void setSex(int sex) {
          this.sex = sex;
     }

     public List<JSONObject> getWork_type_list() {
          return work_type_list;
     }

     public void setWork_type_list(List<JSONObject> work_type_list) {
          this.work_type_list = work_type_list;
     }
}
