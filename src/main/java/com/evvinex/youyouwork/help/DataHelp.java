/*
 * Static helpers shared across screens. They cover great-circle distances between two
 * longitude/latitude points, DES encoding with the app key, saving a bitmap as JPEG and timestamp
 * formatting. Others turn dictionary ids into display text, and small helpers clean up strings and
 * URLs. The lookup methods read global tables on LTYApplication, so they give real names only
 * after those tables are filled, and each returns a fixed fallback text when nothing matches.
 */
package com.evvinex.youyouwork.help;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.datamodle.WorkRangData;
import com.evvinex.youyouwork.datamodle.WorkTypeContent;
import com.evvinex.yoyolib.lib.help.DESHelp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**优优的通用方法组件
 */
public class DataHelp {




    /**
     * Both distance methods use the haversine formula with the WGS84 equatorial radius. The inputs
     * are degrees and the result is meters on a sphere.
     */
    public static String getDistanceToString(double lon1, double lat1, double lon2, double lat2) {
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(lon1) - rad(lon2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * 6378137.0;// 取WGS84标准参考椭球中的地球长半径(单位:m)
        // Math.round returns a long, so dividing by the int 10000 is integer division, and the net
        // effect is truncation to whole meters. Example: 1234.5678 becomes 12345678, then 1234.
        s = Math.round(s * 10000) / 10000;
        int meterDistance = (int) s;
        String result = "";
        // Under 999 meters the text shows whole meters. From 999 on it shows kilometers with one
        // decimal, so 999 gives 0.999, which formats as 1.0 and is shown as 1 kilometer.
        if (meterDistance < 999) {
            result = meterDistance + "米";
        } else {
            DecimalFormat df = new DecimalFormat("######0.0");
            s= s / 1000;
            result = df.format(s) + "公里";
        }
        // Drops a trailing .0, so 2000 meters reads as 2 kilometers while 1500 keeps 1.5.
        return result.replace(".0","");
    }
    /**
     * Same computation without the text formatting; it returns whole meters.
     */
    public static int getDistanceToM(double lon1, double lat1, double lon2, double lat2) {
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(lon1) - rad(lon2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * 6378137.0;// 取WGS84标准参考椭球中的地球长半径(单位:m)
        s = Math.round(s * 10000) / 10000;
        return (int)s;
    }
    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    /**
     * 使用DES(ECB)加密字符串
     */


    public static String Encode(String str){
        // Uses ECB mode with the key held in LTYApplication.bDes_Key, so equal inputs always give
        // equal output.
        return DESHelp.enCodeECB(LTYApplication.bDes_Key, str);
    }

    public static void saveMyBitmap(String filePath,String fileName,Bitmap bitmap) {
        // The name is appended to the path as is, so filePath must end with a separator.
        File myCaptureFile = new File(filePath+fileName);//这需要的是这个文件路径
        try {
            myCaptureFile.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(myCaptureFile);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        // Writes JPEG at quality 100. Each step's exception is only printed, so the caller is
        // never told of a failure.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        Log.e("", "文件保存本地成功!");
        try {
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // The bitmap is recycled here, so the caller must not draw or reuse it afterwards.
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**  时间戳(毫秒)转为 yyyy-MM-dd HH:mm:ss 格式的时间*/

    public static String stampToDate(String stamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The text must be a decimal millisecond count; anything else throws NumberFormatException
        // out of this method. The output uses the device's default time zone.
        long lt = new Long(stamp);
        Date date = new Date(lt);
        String timeStamp = sdf.format(date);
        return timeStamp;
    }



    /*
     * 在工种数据中按dict_id查询工种名称
     */

    public static String queryWorkType(String type){
        // Only third-level entries, reached through two nested childs arrays, are compared by
        // dict_id, so top- and second-level ids never match.
        for(int i=0;i<LTYApplication.work_type.length();i++){
            JSONArray work_type=LTYApplication.work_type.optJSONObject(i).optJSONArray("childs");
           for(int j=0;j<work_type.length();j++){
               JSONArray work_child=work_type.optJSONObject(j).optJSONArray("childs");
               for(int k=0;k<work_child.length();k++){
                   if(work_child.optJSONObject(k).optString("dict_id").equals(type)){
                       return  work_child.optJSONObject(k).optString("intro");
                   }
               }
           }
        }
        return "未知工种";
    }
    public static String queryWorkTypeName(String type){
           if(StringUtil.isNotEmpty(type)) {
               // Unlike queryWorkType, this searches the flat workType list by type id. An empty
               // id, no match or an empty name all give the fallback.
               for (WorkTypeContent content : LTYApplication.workType) {
                   if (type.equals(content.getTypeId())) {
                       String name = content.getType();
                       return StringUtil.isNotEmpty(name) ? name : "未知工种";
                   }
               }
           }
        return "未知工种";
    }
     /* 查询工种价格*/

    public static String  queryWorkPay(String type){
        for(WorkRangData data:LTYApplication.workSalaryRang){
            if(data.getId().equals(type)){
               return  data.getIntro();
            }
        }
        return "未知金额";
    }

    public static String queryPayTypeToString(String type){
        for(int i=0;i<LTYApplication.work_days_type.length();i++){
            if(LTYApplication.work_days_type.optJSONObject(i).optString("dict_id").equals(type)){
                // The matching intro is returned with a fixed settlement suffix.
                return LTYApplication.work_days_type.optJSONObject(i).optString("intro")+"结算";
            }
        }
        return "未知结算方式";
    }

    public static String querySalaryTypeToString(String type,String pay){
        for(int i=0;i<LTYApplication.work_days_type.length();i++){
            if(LTYApplication.work_days_type.optJSONObject(i).optString("dict_id").equals(type)){
                // The first character of intro is dropped, and a remainder equal to the literal 干
                // is widened. With pay 100 the result is 100, the currency unit, a slash, then
                // that remainder.
                String days=LTYApplication.work_days_type.optJSONObject(i).optString("intro").substring(1,LTYApplication.work_days_type.optJSONObject(i).optString("intro").length());
                days=days.equals("干")?"包干":days;
                return pay+"元/"+days;
            }
        }
        return "未知结算方式";
    }

    /**
     * 通用的处理null数据的方式
     */
    public static String disposeNullData(String str){
        try{
            // The literal null text, an empty string and a single space all become empty. A real
            // null throws at the first equals, and the catch returns empty as well.
            if(str.equals("null")||(str==null)||(str.isEmpty())||(str.equals(" "))){
                return "";
            }else{
                return str;
            }
        } catch (Exception ex){
            return "";
        }
    }

    /**
     * 判断当前的界面是否在前端显示
     * @param context
     * @param classNameFull  要判断的Activity实例
     * @return
     */
    public static boolean isForeground(Context context, Activity classNameFull) {
        // The Activity's runtime class name is compared with the top activity of the most recent
        // task. The context only supplies the ActivityManager.
        String className=classNameFull.getClass().getName();
        if(context==null){
            return false;
        }
        if(TextUtils.isEmpty(className)){
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            if (className.equals(cpn.getClassName()))
                return true;
        }
        return false;
    }
    /**
     * 在一些数据里面有存储http://****的路径  在一些数据里面存在相对路径  *** 处理这个相对路径
     * @param url  旧URL
     * @return 拼装好的URL
     */
    public static String getHttpUrl(String url){
        String outUrl=disposeNullData(url);
        // Null-like input becomes empty, and values that already start with http are kept.
        // Anything else is treated as a relative path and gets the fixed host prefix.
        if(TextUtils.isEmpty(outUrl)||outUrl.equals("null")){
            outUrl="";
            return  outUrl;
        }  else if(!outUrl.startsWith("http")){
            outUrl="http://yoyo.example"+outUrl;
        }
        return outUrl;
    }
}
