/*
 * Plain mutable holder with public fields and no constructor logic. Every int starts at 0, both
 * booleans at false, and the String and JSONArray fields at null until the screen assigns them.
 */
package com.evvinex.youyouwork.activity.build_company_main.build_add_new_work;

import org.json.JSONArray;

/**
 * The job being posted, filled field by field on the new-job screen and sent by
 * AddNewWorkModel.AddRecruitmentInfo. Area fields hold area ids as text; benefits holds attribute
 * ids and BroadcastCity the cities to broadcast to; work_id is the id the server gave the job.
 */
public class SendWorkModel {
    public String title;
    public String content;
    public int work_type1;
    public int work_type2;
    public int work_type3;
    public int salary_start;
    public int salary_end;
    public boolean negotiable;
    public int exp_demand;
    public String province;
    public String city;
    public String area;
    public String street;
    public String address;
    public JSONArray benefits;
    public boolean useBroadcast;
    public JSONArray BroadcastCity;
    public int pay_type;
    public int work_id;
}
