/*
 * One nearby worker from a person search, read once from JSON into fields that have getters only.
 * It covers identity and avatar, sex, position, current job and the count of joined jobs.
 */
package com.evvinex.youyouwork.javabean;

import org.json.JSONObject;

/**
 * A worker near the user (SearchNearbyPerson reply "data[]" for person searches): who, where,
 * the job they are on and how many jobs they have joined.
 */
public class WorkUser {
     private String user_id;
     private String real_name;
     private String user_avatar;
     private int user_sex;
     private double user_lat;
     private double user_lng;
     private String job_title;
     private String job_content;
     private int join_count;

     public WorkUser(JSONObject json) {
          this.user_id = json.optString("user_id");
          this.real_name = json.optString("real_name");
          this.user_avatar = json.optString("user_avatar");
          // A missing sex reads as 0, the same as an explicit 0.
          this.user_sex = json.optInt("user_sex");
          // Missing or non-numeric coordinates become NaN rather than 0, which any distance or map
          // code using them must allow for.
          this.user_lat = json.optDouble("user_lat");
          this.user_lng = json.optDouble("user_lng");
          this.job_title = json.optString("job_title");
          this.job_content = json.optString("job_content");
          // A missing count reads as 0.
          this.join_count = json.optInt("join_count");
     }

     public String getUser_id() {
          return user_id;
     }

     public String getReal_name() {
          return real_name;
     }

     public String getUser_avatar() {
          return user_avatar;
     }

     public int getUser_sex() {
          return user_sex;
     }

     public double getUser_lat() {
          return user_lat;
     }

     public double getUser_lng() {
          return user_lng;
     }

     public String getJob_title() {
          return job_title;
     }

     public String getJob_content() {
          return job_content;
     }

     public int getJoin_count() {
          return join_count;
     }
}
