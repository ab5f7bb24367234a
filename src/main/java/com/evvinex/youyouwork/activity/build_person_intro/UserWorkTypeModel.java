/*
 * Holds one work-type record read from a JSON object, exposing its fields both directly and
 * through getters and setters.
 */
package com.evvinex.youyouwork.activity.build_person_intro;

import org.json.JSONObject;

public class UserWorkTypeModel {
    public int id;
    public String user_id;
    /**
     * Three numeric work-type fields copied as is; work_type_name is carried separately as text.
     */
    public int work_type3;
    public int work_type2;
    public int work_type1;
    public int age;
    public String create_dt;
    public String work_type_name;

    public UserWorkTypeModel(JSONObject json){
        // Missing or non-numeric numbers become 0 and missing strings become empty, so
        // construction does not throw on sparse replies.
        id = json.optInt("id");
        user_id = json.optString("user_id");
        work_type3 = json.optInt("work_type3");
        work_type2 = json.optInt("work_type2");
        work_type1 = json.optInt("work_type1");
        age = json.optInt("age");
        create_dt = json.optString("create_dt");
        // The name is stored as sent; nothing here checks it against the numeric fields.
        work_type_name = json.optString("work_type_name");
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public int getWork_type3() {
        return work_type3;
    }

    public void setWork_type3(int work_type3) {
        this.work_type3 = work_type3;
    }

    public int getWork_type2() {
        return work_type2;
    }

    public void setWork_type2(int work_type2) {
        this.work_type2 = work_type2;
    }

    public int getWork_type1() {
        return work_type1;
    }

    public void setWork_type1(int work_type1) {
        this.work_type1 = work_type1;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getCreate_dt() {
        return create_dt;
    }

    public void setCreate_dt(String create_dt) {
        this.create_dt = create_dt;
    }

    public String getWork_type_name() {
        return work_type_name;
    }

    public void setWork_type_name(String work_type_name) {
        this.work_type_name = work_type_name;
    }
}
