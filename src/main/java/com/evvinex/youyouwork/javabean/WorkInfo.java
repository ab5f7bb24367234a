/*
 * Describes one job posting for a map or list, built from a JSON object, with the map-marker state
 * (markerId, chooseMarker) set later through setters. Two fields are org.json arrays, which cannot
 * go through Java serialization, so they are transient, and writeObject and readObject carry them
 * as JSON text after the default fields.
 */
package com.evvinex.youyouwork.javabean;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkInfo implements Serializable{
     private String hiring_id;
     private String title;
     private String intro;
     private String pay;
     private double work_lat;
     private double work_lng;
     private String work_experience;
     private String credit;
     private String company_name;
     private String avatar;
     /**
      * This is transient because JSONArray is not Serializable, and writeObject stores it as a
      * string instead.
      */
     private transient JSONArray work_type;
     private transient JSONArray attribute;
     private String area;
     /**
      * This is not read from the JSON and is only set through setMarkerId.
      */
     private String markerId;
     /**
      * This stays false until setChooseMarker changes it, and it is serialized with the default
      * fields.
      */
     private boolean chooseMarker = false;

     public WorkInfo(){

     }

     public WorkInfo(JSONObject jsonOBJ){
          this.hiring_id = jsonOBJ.optString("hiring_id");
          this.title = jsonOBJ.optString("title");
          this.intro = jsonOBJ.optString("intro");
          this.pay = jsonOBJ.optString("pay");
          // optDouble turns a missing or non-numeric coordinate into NaN.
          this.work_lat = jsonOBJ.optDouble("work_lat");
          this.work_lng = jsonOBJ.optDouble("work_lng");
          this.work_experience = jsonOBJ.optString("work_experience");
          this.credit = jsonOBJ.optString("credit");
          this.company_name = jsonOBJ.optString("company_name");
          this.avatar = jsonOBJ.optString("avatar");
          // optJSONArray gives null when the key is missing or is not an array, and the
          // serialization hooks keep that null.
          this.work_type = jsonOBJ.optJSONArray("work_type");
          this.attribute = jsonOBJ.optJSONArray("attribute");
          // area is read from the area_id key.
          this.area = jsonOBJ.optString("area_id");
     }

     public String getHiring_id() {
          return hiring_id;
     }

     public void setHiring_id(String hiring_id) {
          this.hiring_id = hiring_id;
     }

     public String getTitle() {
          return title;
     }

     public void setTitle(String title) {
          this.title = title;
     }

     public String getIntro() {
          return intro;
     }

     public void setIntro(String intro) {
          this.intro = intro;
     }

     public String getPay() {
          return pay;
     }

     public void setPay(String pay) {
          this.pay = pay;
     }

     public double getWork_lat() {
          return work_lat;
     }

     public void setWork_lat(double work_lat) {
          this.work_lat = work_lat;
     }

     public double getWork_lng() {
          return work_lng;
     }

     public void setWork_lng(double work_lng) {
          this.work_lng = work_lng;
     }

     public String getWork_experience() {
          return work_experience;
     }

     public void setWork_experience(String work_experience) {
          this.work_experience = work_experience;
     }

     public String getCredit() {
          return credit;
     }

     public void setCredit(String credit) {
          this.credit = credit;
     }

     public String getCompany_name() {
          return company_name;
     }

     public void setCompany_name(String company_name) {
          this.company_name = company_name;
     }

     public String getAvatar() {
          return avatar;
     }

     public void setAvatar(String avatar) {
          this.avatar = avatar;
     }

     public String getMarkerId() {
          return markerId;
     }

     public void setMarkerId(String markerId) {
          this.markerId = markerId;
     }

     public boolean isChooseMarker() {
          return chooseMarker;
     }

     public void setChooseMarker(boolean chooseMarker) {
          this.chooseMarker = chooseMarker;
     }

     public JSONArray getWork_type() {
          return work_type;
     }

     public void setWork_type(JSONArray work_type) {
          this.work_type = work_type;
     }

     public JSONArray getAttribute() {
          return attribute;
     }

     public void setAttribute(JSONArray attribute) {
          this.attribute = attribute;
     }

     public String getArea() {
          return area;
     }

     public void setArea(String area) {
          this.area = area;
     }

     private void writeObject(ObjectOutputStream out) throws IOException {
          // Default fields are written first, then work_type, then attribute, each as a string or
          // null, and readObject must read them back in exactly this order.
          out.defaultWriteObject();
          out.writeObject(work_type == null ? null : work_type.toString());
          out.writeObject(attribute == null ? null : attribute.toString());
     }

     private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
          in.defaultReadObject();
          // These casts match the two strings that writeObject wrote after the default fields: the
          // first is work_type and the second is attribute.
          String type = (String) in.readObject();
          String attr = (String) in.readObject();
          try {
               work_type = type == null ? null : new JSONArray(type);
               attribute = attr == null ? null : new JSONArray(attr);
          } catch (JSONException e) {
               // A stored string that does not parse as a JSON array is reported as an
               // IOException, a type readObject may throw, and only the message is kept.
               throw new IOException(e.getMessage());
          }
     }
}
