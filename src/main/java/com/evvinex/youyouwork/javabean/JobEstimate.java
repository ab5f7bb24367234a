/*
 * Holds both sides' ratings of one finished job, read once from the reply's JSON. Each side's
 * level, comment and label ids come from keys with the same prefix. my_is_boss tells the screen
 * which side the asking user is on. The two label-id lists are the only parts callers can change
 * afterwards.
 */
package com.evvinex.youyouwork.javabean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Both ratings of one finished job (DisplayEvaluate reply "data"): the worker's (user_*) and the
 * manager's (manage_*), each a level (0 = not rated yet), a comment and the chosen label ids.
 * my_is_boss tells whether the asking user is the employer.
 */
public class JobEstimate {
     private String user_id;
     private String manage_id;
     private boolean my_is_boss;
     private int user_evaluate_level;
     private String user_evaluate_content;
     private List<Integer> user_evaluate_id;
     private int manage_evaluate_level;
     private String manage_evaluate_content;
     private List<Integer> manage_evaluate_id;

     public JobEstimate(JSONObject json) {
          this.user_id = json.optString("user_id");
          this.manage_id = json.optString("manage_id");
          // A missing or non-boolean my_is_boss reads as false, so the user is then taken as the
          // worker.
          this.my_is_boss = json.optBoolean("my_is_boss");
          // A missing level reads as 0, which the screen takes as not rated yet.
          this.user_evaluate_level = json.optInt("user_evaluate_level");
          this.user_evaluate_content = json.optString("user_evaluate_content");
          this.user_evaluate_id = toIdList(json.optJSONArray("user_evaluate_id"));
          this.manage_evaluate_level = json.optInt("manage_evaluate_level");
          this.manage_evaluate_content = json.optString("manage_evaluate_content");
          this.manage_evaluate_id = toIdList(json.optJSONArray("manage_evaluate_id"));
     }

     /**
      * A missing array gives an empty list, so the screen can add label ids to it.
      */
     private static List<Integer> toIdList(JSONArray array) {
          List<Integer> ids = new ArrayList<>();
          if (array != null) {
               for (int i = 0; i < array.length(); i++) {
                    // A non-numeric entry becomes 0 instead of failing the parse.
                    ids.add(array.optInt(i));
               }
          }
          return ids;
     }

     public String getUser_id() {
          return user_id;
     }

     public String getManage_id() {
          return manage_id;
     }

     public boolean isMy_is_boss() {
          return my_is_boss;
     }

     public int getUser_evaluate_level() {
          return user_evaluate_level;
     }

     public String getUser_evaluate_content() {
          return user_evaluate_content;
     }

     /**
      * The list itself is returned, so label ids the screen adds stay in this object.
      */
     public List<Integer> getUser_evaluate_id() {
          return user_evaluate_id;
     }

     public int getManage_evaluate_level() {
          return manage_evaluate_level;
     }

     public String getManage_evaluate_content() {
          return manage_evaluate_content;
     }

     public List<Integer> getManage_evaluate_id() {
          return manage_evaluate_id;
     }
}
