/*
 * Stores a successful login response and the typed credentials in the "User_Login_Info" shared
 * preferences, and mirrors the token and user profile into static fields of LTYApplication;
 * userLoginOut undoes both. The response, user name and password go through DESHelp.enCodeECB with
 * LTYApplication.mDes_Key before saving, while token, expiry and recommend code are saved as
 * received. Both methods must touch the same set of keys, so a key added to one needs handling in
 * the other.
 */
package com.evvinex.youyouwork.help;

import android.content.Context;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.datamodle.UserData;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.help.SharedPreferencesHelp;

import org.json.JSONObject;

/**
 * 用户登录
 */
public class MemberLoginDispose {

    /**
     * 登录成功信息保存
     */
    public void userLogin(Context context, JSONObject reJb, String name, String psw){
        try{
            // The "data" field is read as a string and parsed again, which accepts both a nested
            // object and a JSON-encoded string; if it is missing, the empty string fails to parse
            // and nothing is saved.
            JSONObject msgJb = new JSONObject(reJb.optString("data"));
            String recommend_code = DataHelp.disposeNullData(msgJb.optString("recommend_code"));

            SharedPreferencesHelp.saveDataString(context, "User_Login_Info", "Login_Info",
                    DESHelp.enCodeECB(LTYApplication.mDes_Key, reJb.toString()));

            // Login_Time is the save time in epoch milliseconds, stored as a string.
            SharedPreferencesHelp.saveDataString(context, "User_Login_Info", "Login_Time",
                    String.valueOf(System.currentTimeMillis()));

            SharedPreferencesHelp.saveDataString(context, "User_Login_Info", "User_Name",
                    DESHelp.enCodeECB(LTYApplication.mDes_Key, name));

            SharedPreferencesHelp.saveDataString(context, "User_Login_Info", "User_Psw",
                    DESHelp.enCodeECB(LTYApplication.mDes_Key, psw));

            SharedPreferencesHelp.saveDataString(context, "User_Login_Info", "Out_time",
                    msgJb.optString("expire"));

            SharedPreferencesHelp.saveDataString(context, "User_Login_Info", "Token",
                    msgJb.optString("token"));

            SharedPreferencesHelp.saveDataString(context, "User_Login_Info", "recommend_code",
                    recommend_code);


            //保存登录数据
            LTYApplication.userToken = msgJb.optString("token");
            // Preferences and userToken are already written when this runs; if "userdata" is
            // absent, optJSONObject returns null, the call throws, and userData keeps its old
            // value while the exception is only printed.
            LTYApplication.userData = new UserData(msgJb.optString("userid"),
                    msgJb.optJSONObject("userdata").optString("avatar"),
                    msgJb.optJSONObject("userdata").optString("real_name"),
                    "",
                    msgJb.optJSONObject("userdata").optString("sex"),
                    msgJb.optJSONObject("userdata").optString("id_card"),
                    msgJb.optJSONObject("userdata").optString("account"),
                    msgJb.optJSONObject("userdata").optString("birthday"),
                    msgJb.optJSONObject("userdata").optString("deviceid"),
                    msgJb.optJSONObject("userdata").optString("phone"),
                    true);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 退出登录信息清理
     */
    public void userLoginOut(Context context){
        // Keys are overwritten with empty strings rather than removed, so code reading them must
        // treat "" as logged out.
        SharedPreferencesHelp.saveDataString(context, "User_Login_Info", "Login_Info", "");
        SharedPreferencesHelp.saveDataString(context, "User_Login_Info", "Login_Time", "");
        SharedPreferencesHelp.saveDataString(context, "User_Login_Info", "User_Name", "");
        SharedPreferencesHelp.saveDataString(context, "User_Login_Info", "User_Psw", "");
        SharedPreferencesHelp.saveDataString(context, "User_Login_Info", "Out_time", "");
        SharedPreferencesHelp.saveDataString(context, "User_Login_Info", "Token", "");
        SharedPreferencesHelp.saveDataString(context, "User_Login_Info", "recommend_code", "");

        //清除登录数据
        LTYApplication.userToken = "";
        // The no-argument UserData replaces the profile, so userData is not null after logout.
        LTYApplication.userData = new UserData();
    }

}
