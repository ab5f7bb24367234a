/*
 * Holds the callback interfaces passed between screens, adapters, dialogs and Watched; it has no
 * fields or logic of its own. Every interface has a single method except AppOverWatch, whose four
 * methods match the four broadcasts in Watched.
 */
package com.evvinex.youyouwork;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class mInterFace {

    /**
     * @Description dialog一键式询问
     */
    public interface returnBoolean{
        void bol(boolean isTrue);
    }
    /**
     * @Description 用户点击列表条目
     */
    public interface onClickItm{
        void onclick(int location, HashMap<String,String> map);
    }
    public interface ClickWorkTypeItem{
        void onclick(int location, ArrayList<String> list , String message);
    }

    /**
     * @Description 获取bitmap
     */
    public interface callbackBitmap{
        void callBack(Bitmap bit);
    }

    /**
     * @Description 列表条目点击回调
     */
    public interface AdapterClickItem{
        /**
         * The attendance screen reads position as an index into its row list and ignores paras.
         */
        void onclick(int position ,String paras);
    }
    public interface AdapterClickAttend{
        void onclick(int position , ArrayList<HashMap<String,String>> list);
    }

    /**
     * @Description 时间选择完毕后将时间回传
     */
    public interface DateChooseInterface{
        /**
         * The date parts arrive as separate strings, with the selected time as a fourth string.
         */
        void DateChoose(String year , String month , String day , String select_time);
    }


    /**
     * @Description 用于监听APP状态
     */
    public interface AppOverWatch{
        /**
         * Implementers get these calls only while registered through Watched.addOverWatch, and
         * they are called in registration order.
         */
        void update_page(String msg);    //启动页面
        void quit_app();        //退出
        void receiverMsg(String msg);    //收到数据
        void OveryWatchData(JSONObject obj);    //收到JSON数据
    }

    /**
     * @Description 用于各个填写信息的界面返回数据结果
     */
    public interface selectResult{
        void result(JSONObject data);
    }
    /**
     * @Description 支付结果回调
     */
    public interface AliPayResult{
        void AliResult(Map<String,String> data);
    }
}
