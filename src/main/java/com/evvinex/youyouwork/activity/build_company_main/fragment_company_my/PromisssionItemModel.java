/*
 * Holds one permission entry parsed from a JSON object. The constructor copies each field with
 * org.json opt getters, so absent keys become 0, false or "" and no exception is thrown for them.
 * The fields are public and also mirrored by getters and setters that do no validation.
 */
package com.evvinex.youyouwork.activity.build_company_main.fragment_company_my;

import org.json.JSONObject;

public class PromisssionItemModel {



    /**
     * Read with optInt like the other numeric fields, so a missing key gives 0.
     */
    public int type;
    public String promisssion_name;
    /**
     * The dates buy_dt, end_dt and period_dt are kept as raw strings, exactly as sent, with no
     * parsing.
     */
    public String buy_dt;
    public String end_dt;
    public String period_dt;
    /**
     * A missing vip_level becomes 0.
     */
    public int vip_level;
    /**
     * The can_see flags use optBoolean, which also accepts the strings "true" and "false" and
     * yields false for a missing or unrecognised value.
     */
    public boolean can_see_worker;
    public boolean can_see_recomment;
    public boolean can_see_browse_history;
    public boolean can_see_contact_history;
    /**
     * The free counts are read with optInt. An absent key, or a value that cannot be read as a
     * number, yields 0. A numeric string such as "3" is coerced to 3.
     */
    public int free_send_work;
    public int free_send_broadcast;
    public int free_set_top;
    public int free_phone_minute;
    public int free_phone_count;

    /**
     * The argument must be non-null, because every field is read from it without a check.
     */
    public PromisssionItemModel(JSONObject promisssionListItem){
        promisssion_name = promisssionListItem.optString("promisssion_name");
        type = promisssionListItem.optInt("type");
        buy_dt = promisssionListItem.optString("buy_dt");
        end_dt = promisssionListItem.optString("end_dt");
        period_dt = promisssionListItem.optString("period_dt");
        vip_level = promisssionListItem.optInt("vip_level");
        can_see_worker = promisssionListItem.optBoolean("can_see_worker");
        can_see_recomment = promisssionListItem.optBoolean("can_see_recomment");
        can_see_browse_history = promisssionListItem.optBoolean("can_see_browse_history");
        can_see_contact_history = promisssionListItem.optBoolean("can_see_contact_history");
        free_send_work = promisssionListItem.optInt("free_send_work");
        free_send_broadcast = promisssionListItem.optInt("free_send_broadcast");
        free_set_top = promisssionListItem.optInt("free_set_top");
        free_phone_minute = promisssionListItem.optInt("free_phone_minute");
        free_phone_count = promisssionListItem.optInt("free_phone_count");
    }

    /**
     * The getters and setters read and write the public fields directly. A setter call simply
     * overwrites the value parsed in the constructor, with no range or null checks.
     */
    public int getFree_phone_count() {
        return free_phone_count;
    }

    public void setFree_phone_count(int free_phone_count) {
        this.free_phone_count = free_phone_count;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPromisssion_name() {
        return promisssion_name;
    }

    public void setPromisssion_name(String promisssion_name) {
        this.promisssion_name = promisssion_name;
    }

    public String getBuy_dt() {
        return buy_dt;
    }

    public void setBuy_dt(String buy_dt) {
        this.buy_dt = buy_dt;
    }

    public String getEnd_dt() {
        return end_dt;
    }

    public void setEnd_dt(String end_dt) {
        this.end_dt = end_dt;
    }

    public String getPeriod_dt() {
        return period_dt;
    }

    public void setPeriod_dt(String period_dt) {
        this.period_dt = period_dt;
    }

    public int getVip_level() {
        return vip_level;
    }

    public void setVip_level(int vip_level) {
        this.vip_level = vip_level;
    }

    public boolean isCan_see_worker() {
        return can_see_worker;
    }


    public void setCan_see_worker(boolean can_see_worker) {
        this.can_see_worker = can_see_worker;
    }

    public boolean isCan_see_recomment() {
        return can_see_recomment;
    }

    public void setCan_see_recomment(boolean can_see_recomment) {
        this.can_see_recomment = can_see_recomment;
    }

    public boolean isCan_see_browse_history() {
        return can_see_browse_history;
    }

    public void setCan_see_browse_history(boolean can_see_browse_history) {
        this.can_see_browse_history = can_see_browse_history;
    }

    public boolean isCan_see_contact_history() {
        return can_see_contact_history;
    }

    public void setCan_see_contact_history(boolean can_see_contact_history) {
        this.can_see_contact_history = can_see_contact_history;
    }

    public int getFree_send_work() {
        return free_send_work;
    }

    public void setFree_send_work(int free_send_work) {
        this.free_send_work = free_send_work;
    }

    public int getFree_send_broadcast() {
        return free_send_broadcast;
    }

    public void setFree_send_broadcast(int free_send_broadcast) {
        this.free_send_broadcast = free_send_broadcast;
    }

    public int getFree_set_top() {
        return free_set_top;
    }

    public void setFree_set_top(int free_set_top) {
        this.free_set_top = free_set_top;
    }

    /**
     * free_phone_minute is parsed and exposed like the other counts, and a missing key gives 0.
     */
    public int getFree_phone_minute() {
        return free_phone_minute;
    }

    public void setFree_phone_minute(int free_phone_minute) {
        this.free_phone_minute = free_phone_minute;
    }
}
