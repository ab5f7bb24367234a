/*
 * Holds one map marker together with its position, its job data as a JSON object, and a click
 * flag.
 */
package com.evvinex.youyouwork.amap.help;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import org.json.JSONObject;

public class MarkerDataContent {
    private LatLng latlng = null;
    private JSONObject jobInfo = null;
    private boolean is_click = false;

    private Marker mark = null;

    /**
     * Fills every field through its setter and always starts with the click flag cleared; the
     * marker and JSON object are stored as given, not copied.
     */
    public MarkerDataContent(LatLng latlng, Marker mark, JSONObject jobInfo){
        this.setLatlng(latlng);
        this.setMark(mark);
        this.setJobInfo(jobInfo);
        this.setIs_click(false);
    }

    /**
     * Only setIs_click changes the flag; nothing in this class sets it to true.
     */
    public boolean isIs_click() {
        return is_click;
    }

    public void setIs_click(boolean is_click) {
        this.is_click = is_click;
    }

    public JSONObject getJobInfo() {
        return jobInfo;
    }

    public void setJobInfo(JSONObject jobInfo) {
        this.jobInfo = jobInfo;
    }

    public Marker getMark() {
        return mark;
    }

    public void setMark(Marker mark) {
        this.mark = mark;
    }

    public LatLng getLatlng() {
        return latlng;
    }

    public void setLatlng(LatLng latlng) {
        this.latlng = latlng;
    }
}
