/*
 * Declares two click callbacks that report a position with either an id string or a whole list.
 */
package com.evvinex.yoyolib.minterface;

import java.util.ArrayList;
import java.util.HashMap;

public class mInterFace {
    /**
     * view 点击事件回调
     */
    public interface ViewOnClick {
        void onclick(int position, String id);
    }
    public interface AdapterClick {
        void onclick(int position, ArrayList<HashMap<String, String>> list);
    }
}
