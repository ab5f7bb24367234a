/*
 * Holds an id and a name for pick lists, set by one of three constructors depending on where the
 * entry comes from. There are no setters, so both fields stay as the constructor left them.
 */
package com.evvinex.model;

import org.json.JSONObject;

/**
 * One entry of a pick list: an id and a display name. Used for the area table
 * (datas.area_list[] entries with area_id/area_name), for fixed lists that only have a name
 * (education, political status) and for id/name lists built by the caller.
 */
public class AreaObj {
    private String area_id;
    private String area_name;

    /**
     * Name only; the id stays null.
     */
    public AreaObj(String area_name) {
        this.area_name = area_name;
    }

    public AreaObj(String area_id, String area_name) {
        this.area_id = area_id;
        this.area_name = area_name;
    }

    /**
     * Reads "area_id" and "area_name"; missing keys give "".
     */
    public AreaObj(JSONObject json) {
        // optString never returns null, so entries built from JSON always have non-null fields,
        // unlike those from the name-only constructor.
        this.area_id = json.optString("area_id");
        this.area_name = json.optString("area_name");
    }

    public String getArea_id() {
        return area_id;
    }

    public String getArea_name() {
        return area_name;
    }
}
