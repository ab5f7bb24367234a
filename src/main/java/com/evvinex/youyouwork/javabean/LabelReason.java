/*
 * Holds one refusal reason and its apply state, built from a server JSON object or loaded by
 * xUtils from the label_reason table, plus a selection flag that lives only on the page.
 * refused_id is the primary key, and the other annotated fields are columns.
 */
package com.evvinex.youyouwork.javabean;

import java.io.Serializable;

import org.json.JSONObject;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name="label_reason")
public class LabelReason implements Serializable {

     @Column(autoGen = false ,isId = true,name = "refused_id")
     private int refused_id;

     @Column(name = "apply_state")
     private String apply_state;

     @Column(name = "apply_state_code")
     private int apply_state_code;

     @Column(name = "refused_content")
     private String refused_content;

     @Column(name = "refused_role_boss")
     private boolean refused_role_boss;

     private boolean isSelected = false;//自定义，针对页面是否选中的情况。

     public LabelReason(){}

     public LabelReason(JSONObject job){
          // Absent keys fall back to opt defaults: 0 for refused_id and apply_state_code, empty
          // strings for the texts and false for refused_role_boss.
          this.refused_id = job.optInt("refused_id");
          this.apply_state = job.optString("apply_state");
          this.apply_state_code = job.optInt("apply_state_code");
          this.refused_content = job.optString("refused_content");
          this.refused_role_boss = job.optBoolean("refused_role_boss");
     }

     public int getRefused_id() {
          return refused_id;
     }

     public void setRefused_id(int refused_id) {
          this.refused_id = refused_id;
     }

     public String getApply_state() {
          return apply_state;
     }

     public void setApply_state(String apply_state) {
          this.apply_state = apply_state;
     }

     public int getApply_state_code() {
          return apply_state_code;
     }

     public void setApply_state_code(int apply_state_code) {
          this.apply_state_code = apply_state_code;
     }

     public String getRefused_content() {
          return refused_content;
     }

     public void setRefused_content(String refused_content) {
          this.refused_content = refused_content;
     }

     public boolean isRefused_role_boss() {
          return refused_role_boss;
     }

     public void setRefused_role_boss(boolean refused_role_boss) {
          this.refused_role_boss = refused_role_boss;
     }

     public boolean isSelected() {
          return isSelected;
     }

     public void setSelected(boolean selected) {
          isSelected = selected;
     }
}
