/*
 * Plain holder for one quick-find history record with public fields. toString joins every field
 * with no separators, giving output such as "id=5pay=100dist=...", for logging.
 */
package com.evvinex.youyouwork.datamodle;

import java.util.ArrayList;

public class FastFindHistory {
    public String id;
    /**
     * Starts as an empty list, so toString and callers can use it without a null check.
     */
    public ArrayList<String> work_type = new ArrayList<String>();
    public String pay;
    public String dist;
    public String add_time;
    public String status;
    public String statusdesc;

    @Override
    public String toString() {
        String ss = "id=" + id + "pay=" + pay + "dist=" + dist + "add_time=" + add_time + "status=" + status +
                "statusdesc=" + statusdesc + "work_type=" + work_type.toString();
        return ss;
    }

}
