/*
 * Callback interface reporting a chosen date as year, month, day and week strings.
 */
package com.evvinex.yoyolib.lib.help;

public class InterFace {
    public interface DateChooseInterface{
        void DateChoose(String year, String month, String day, String week);
    }
}
