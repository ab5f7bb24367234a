/*
 * One nearby team from a team search: the project's id and name, its position and its inwork text,
 * read once from JSON.
 */
package com.evvinex.youyouwork.javabean;

import org.json.JSONObject;

/**
 * A working team near the user (SearchNearbyPerson reply "data[]" for team searches): the project,
 * where it is, and its "inwork" text.
 */
public class WorkTeam {
     private String project_id;
     private String project_name;
     private double lat;
     private double lng;
     private String inwork;

     public WorkTeam(JSONObject json) {
          this.project_id = json.optString("project_id");
          this.project_name = json.optString("project_name");
          // optDouble without a fallback gives NaN for a missing or non-numeric coordinate, so a
          // team without a position has NaN coordinates, not 0.
          this.lat = json.optDouble("lat");
          this.lng = json.optDouble("lng");
          this.inwork = json.optString("inwork");
     }

     public String getProject_id() {
          return project_id;
     }

     public String getProject_name() {
          return project_name;
     }

     public double getLat() {
          return lat;
     }

     public double getLng() {
          return lng;
     }

     public String getInwork() {
          return inwork;
     }
}
