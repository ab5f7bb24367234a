/*
 * Holds one purchasable package as parsed from a server JSON object, with public fields plus plain
 * getters and setters over them. The constructor reads each field with org.json's opt methods, so
 * missing keys fall back to empty strings, 0 and false rather than throwing, and it never leaves
 * shoping_list null. BuyCommodityViewPagerAdapter renders these fields and sends shoping_list's
 * text when buying.
 */
package com.evvinex.youyouwork.activity.build_company_main.fragment_company_my;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyVipPriceModel {
    /**
     * Named exactly like its JSON key, and shown as the page title.
     */
    public String promisssion_name  ;
    public int type  ;
    /**
     * Read by the adapter as 1 to 5 for a day, week, month, quarter or year; other values print as
     * unknown.
     */
    public int date_type  ;
    public int period_type  ;
    public int vip_level  ;
    public boolean can_see_worker ;   //能否看工人
    public boolean can_see_recomment ; //能否发布推荐
    public boolean can_see_browse_history ; //能否看访问记录
    public boolean can_see_contact_history ; //能否看联系记录
    /**
     * In the adapter, counts of zero or less produce no perk line.
     */
    public int free_send_work   ;//免费可以发布的工作
    public int free_send_broadcast   ;//免费可以发布的大喇叭
    public int free_set_top   ;//免费可以置顶次数
    public int free_phone_minute   ;//免费工人联系时长
    public int free_phone_count;//免费工人联系次数
    /**
     * Kept as strings from the reply and printed with 元 appended; no arithmetic is done on them
     * here.
     */
    public String original_price  ; //原价
    public String now_price  ; //现在价格
    public String discount_name  ; //折扣名称
    /**
     * The purchase payload handed to the buy callback as JSON text.
     */
    public JSONArray shoping_list;

    /**
     * Accessors only read or write the public fields above and do no checking, so a setter can
     * store values the constructor never produces, such as null.
     */
    public int getFree_phone_count() {
        return free_phone_count;
    }

    public void setFree_phone_count(int free_phone_count) {
        this.free_phone_count = free_phone_count;
    }

    public JSONArray getShoping_list() {
        return shoping_list;
    }

    public void setShoping_list(JSONArray shoping_list) {
        this.shoping_list = shoping_list;
    }

    public String getPromisssion_name() {
        return promisssion_name;
    }

    public void setPromisssion_name(String promisssion_name) {
        this.promisssion_name = promisssion_name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDate_type() {
        return date_type;
    }

    public void setDate_type(int date_type) {
        this.date_type = date_type;
    }

    public int getPeriod_type() {
        return period_type;
    }

    public void setPeriod_type(int period_type) {
        this.period_type = period_type;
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

    public int getFree_phone_minute() {
        return free_phone_minute;
    }

    public void setFree_phone_minute(int free_phone_minute) {
        this.free_phone_minute = free_phone_minute;
    }

    public String getOriginal_price() {
        return original_price;
    }

    public void setOriginal_price(String original_price) {
        this.original_price = original_price;
    }

    public String getNow_price() {
        return now_price;
    }

    public void setNow_price(String now_price) {
        this.now_price = now_price;
    }

    public String getDiscount_name() {
        return discount_name;
    }

    public void setDiscount_name(String discount_name) {
        this.discount_name = discount_name;
    }

    /**
     * optInt coerces numbers and numeric strings and truncates decimals, so "3" or 3.7 becomes 3;
     * optBoolean accepts true or the string "true", and anything else is false.
     */
    public BuyVipPriceModel(JSONObject obj){
        // optString yields an empty string for a missing key and "null" text for a JSON null, so
        // the String fields are never null after construction.
        promisssion_name = obj.optString("promisssion_name");
        type = obj.optInt("type");
        date_type = obj.optInt("date_type");
        period_type = obj.optInt("period_type");
        vip_level = obj.optInt("vip_level");
        can_see_worker = obj.optBoolean("can_see_worker"); //能否看工人
        can_see_recomment = obj.optBoolean("can_see_recomment"); //能否发布推荐
        can_see_browse_history = obj.optBoolean("can_see_browse_history"); //能否看访问记录
        can_see_contact_history = obj.optBoolean("can_see_contact_history"); //能否看联系记录
        free_send_work  = obj.optInt("free_send_work");  //免费可以发布的工作
        free_send_broadcast  = obj.optInt("free_send_broadcast");  //免费可以发布的大喇叭
        free_set_top  = obj.optInt("free_set_top");  //免费可以置顶次数
        free_phone_minute  = obj.optInt("free_phone_minute");  //免费工人联系时长
        free_phone_count = obj.optInt("free_phone_count"); //免费工人联系次数
        original_price = obj.optString("original_price");  //原价
        now_price = obj.optString("now_price");  //现在价格
        discount_name = obj.optString("discount_name");  //折扣名称
        // Starts as an empty array so the field is non-null even when the reply lacks the key.
        shoping_list = new JSONArray();
        try {
            // keep the empty default when the key is missing
            JSONArray list = obj.optJSONArray("shoping_list");
            if (list != null) {
                shoping_list = list;
            }
        }catch (Exception e){
        }
    }

}
