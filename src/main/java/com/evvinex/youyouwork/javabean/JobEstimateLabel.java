/*
 * Holds one evaluation label, built either from a server JSON object or by xUtils from the
 * job_estimate_label table, together with a selection flag used only on the page. Annotated fields
 * map to table columns, and evaluate_level_id is the primary key.
 */
package com.evvinex.youyouwork.javabean;

import java.io.Serializable;

import org.json.JSONObject;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name="job_estimate_label")
public class JobEstimateLabel implements Serializable {

     @Column(name = "evaluate_level")
     private int evaluate_level;

     @Column(name = "evaluate_content")
     private String evaluate_content;

     /**
      * autoGen = false means the database does not assign this key, so it must come from the JSON
      * or setEvaluate_level_id and be unique per row.
      */
     @Column(autoGen = false ,isId = true,name = "evaluate_level_id")
     private int evaluate_level_id;

     @Column(name = "evaluate_role_boss")
     private boolean evaluate_role_boss;

     private boolean isSelected = false;//自定义，针对页面是否选中的情况。

     public JobEstimateLabel(){}

     public JobEstimateLabel(JSONObject job){
         // Missing keys fall back to opt defaults: 0 for the ints, an empty string for the content
         // and false for the flag.
         this.evaluate_level = job.optInt("evaluate_level");
         this.evaluate_content = job.optString("evaluate_content");
         this.evaluate_level_id = job.optInt("evaluate_level_id");
         this.evaluate_role_boss = job.optBoolean("evaluate_role_boss");
     }

     public int getEvaluate_level() {
          return evaluate_level;
     }

     public void setEvaluate_level(int evaluate_level) {
          this.evaluate_level = evaluate_level;
     }

     public String getEvaluate_content() {
          return evaluate_content;
     }

     public void setEvaluate_content(String evaluate_content) {
          this.evaluate_content = evaluate_content;
     }

     public int getEvaluate_level_id() {
          return evaluate_level_id;
     }

     public void setEvaluate_level_id(int evaluate_level_id) {
          this.evaluate_level_id = evaluate_level_id;
     }

     public boolean isSelected() {
          return isSelected;
     }

     public void setSelected(boolean selected) {
          isSelected = selected;
     }

     public boolean isEvaluate_role_boss() {
          return evaluate_role_boss;
     }

     public void setEvaluate_role_boss(boolean evaluate_role_boss) {
          this.evaluate_role_boss = evaluate_role_boss;
     }
}
