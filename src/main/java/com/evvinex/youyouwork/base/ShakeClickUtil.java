/*
 * Click debouncer for the whole process: a lazily created singleton remembers the time of the last
 * allowed click and rejects clicks that follow it too closely.
 */
package com.evvinex.youyouwork.base;

import java.util.ArrayList;
import java.util.List;

/**<p/>
 *  利用时间轴和时间戳来限定点击事件
 */
public class ShakeClickUtil {
    private static ShakeClickUtil clickUtil;
    private static final long TIME = 800;
    private List<ShakeClick> list = new ArrayList<ShakeClick>();

    /**
     * 获取单例对象
     */
    public static ShakeClickUtil getInstance() {
        if (clickUtil == null) {
            clickUtil = new ShakeClickUtil();
        }
        return clickUtil;
    }
    /**
     * The object is stored but never compared, so all callers share one 800 ms window, and
     * rejected clicks do not reset it. Example: after a click allowed at t=1000, a call at 1700
     * returns false and a call at 1801 returns true.
     */
    public boolean isAllowClick(Object object) {
        long time = System.currentTimeMillis();
        if (null == list || list.size() <= 0) {
            list.add(new ShakeClick(object, time));
        } else {
            ShakeClick click = list.get(list.size() - 1);
            if (time - click.getTime() > TIME) {
                list.clear();
                list.add(new ShakeClick(object, time));
            } else {
                return false;
            }
        }
        return true;
    }
}
