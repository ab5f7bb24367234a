/*
 * Builds, encrypts and posts the map screen's server requests, then turns each JSON response into
 * model objects for a listener. Every call sends the app-wide token and device ID, runs the body
 * through DataHelp.Encode, and posts with HttpDispose to the main address under a named action.
 * When the response's boolean state is true, the data array is parsed element by element and
 * passed to onSuccess; otherwise onError is called. With a null listener the response is ignored.
 */
package com.evvinex.youyouwork.fragment.main_page_filtrate_show;

import android.content.Context;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.activity.build_main_page.UnfinishWorkModel;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.base.HandlerListener;
import com.evvinex.youyouwork.dict.YoyoDictDispose;
import com.evvinex.youyouwork.help.DataHelp;
import com.evvinex.youyouwork.javabean.WorkInfo;
import com.evvinex.youyouwork.javabean.WorkTeam;
import com.evvinex.youyouwork.javabean.WorkUser;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class MainMapFiltrateModel {
    /**
     * Formats coordinates to six decimal places; Locale.US symbols force a '.' separator, so
     * Double.valueOf can parse the result whatever the device locale.
     */
    private DecimalFormat df;
    private Context context;
    public MainMapFiltrateModel(Context context) {
       this.context = context;
        // The pattern ends with a space, which Double.valueOf ignores as trailing whitespace. With
        // the default HALF_EVEN rounding, 116.3974128 becomes "116.397413 " and then 116.397413.
        // 0.5 becomes ".500000 ", which parses to 0.5.
        df = new DecimalFormat("#.000000 ", new DecimalFormatSymbols(Locale.US));
    }
    /**
     * 根据自定义搜索半径范围搜索周边工作信息
     * @param lon
     * @param lat
     * @param distance   距离范围
     * @param workType  工作类别
     */
    public void SearchNearByWork(final double lon, final double lat, int distance, int workType, final HandlerListener<List<WorkInfo>> handlerListener){
        String msg = "";
        try {
            msg = new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("lng", Double.valueOf(df.format(lon)))
                    .put("lat", Double.valueOf(df.format(lat)))
                    .put("radius", distance)
                    .put("work_type", workType).put("work_type_level", YoyoDictDispose.getWorkTypeLevel(workType+""))
                    .toString();
        } catch (JSONException e) {
            // On a JSON error msg stays empty and is still encoded and sent.
            e.printStackTrace();
        }
        msg = DataHelp.Encode(msg);
        new HttpDispose().yyHttpPost(context, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "SearchNearByWork", msg,
                false, new HttpLib.httpInterface() {

                    @Override
                    public void httpReturn(JSONObject msg) {
                        // Checked before parsing, so a caller that passes no listener gets a
                        // fire-and-forget request.
                        if(handlerListener==null)return;
                        boolean status = msg.optBoolean("state");
                        if(status){
                            JSONArray jsonArray = msg.optJSONArray("data");
                            List<WorkInfo> list = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.optJSONObject(i);
                                list.add(new WorkInfo(object));
                            }
                            handlerListener.onSuccess(list);
                        }else{
                            // The server's failure message is only logged; the listener receives
                            // null and gets no reason text.
                            handlerListener.onError(null);
                            LogUtil.e("调用失败------SearchNearByWork:" + msg.optString("message"));
                        }

                    }

                    @Override
                    public void httpProgress(int progressValue) {
                    }
                });}/*
	 * 搜索附近的工作人员或团队
     * @param lon
     * @param lat
	 * @param type 搜索 类型 1=个人 其他=团队
	 * @param distance 搜索范围
	 * @param workType  工作类别
	 */
	public void SearchNearbyPerson(double lon, double lat,final int distance, final int type, final int workType, final HandlerListener<List<Object>> handlerListener){
		String msg = "";
		try {
            msg = new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("lng", lon)
                    .put("lat", lat)
                    .put("radius",distance)
                    .put("searchType", type)
                    .put("work_type", workType).put("work_type_level", YoyoDictDispose.getWorkTypeLevel(workType+""))
                    .toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
        msg = DataHelp.Encode(msg);
        new HttpDispose().yyHttpPost(context, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "SearchNearbyPerson", msg,
                false, new HttpLib.httpInterface() {

                    @Override
                    public void httpReturn(JSONObject msg) {
                        if(handlerListener==null)return;
                        boolean status = msg.optBoolean("state");
                        if(status){
                            JSONArray jsonArray = msg.optJSONArray("data");
                            List<Object> list;
                            // The caller's type decides the element class: 1 parses every item as
                            // WorkUser, any other value as WorkTeam, and the presenter relies on
                            // this to pick its mapping.
                            if(1==type){
                                list = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.optJSONObject(i);
                                        list.add(new WorkUser(object));
                                }
                            }else{
                                list = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.optJSONObject(i);
                                    list.add(new WorkTeam(object));
                                }
                            }
                            handlerListener.onSuccess(list);
                        }else{
                            handlerListener.onError(null);
                            LogUtil.e("调用失败------SearchNearbyPerson:" + msg.optString("message"));
                        }

                    }

                    @Override
                    public void httpProgress(int progressValue) {

                    }
                });}
    /**
     * 获得未完成工作信息
     * */
    public void requestUnfinishedWorkMsgHint(final ComHandlerListener<ArrayList<UnfinishWorkModel>> handlerListener){
        String msg = "";
        try {
            msg = new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        msg = DataHelp.Encode(msg);
        // Unlike the two searches, this request passes false as the second flag.
        new HttpDispose().yyHttpPost(context, false, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "GetUnFinishWorks", msg,
                false, new HttpLib.httpInterface() {
                    @Override
                    public void httpReturn(JSONObject msg){
                        if(handlerListener==null)return;
                        boolean status = msg.optBoolean("state");
                        if(status){
                            JSONArray jsonArray;
                            ArrayList<UnfinishWorkModel> models = new ArrayList<>();
                            // A missing data array makes length() throw; the catch still delivers
                            // whatever models were parsed so far, possibly an empty list.
                            try {
                                jsonArray = msg.optJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.optJSONObject(i);
                                    models.add(new UnfinishWorkModel(object));
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            handlerListener.onSuccess(models);
                        }else{
                            // Here the failure text is forwarded to the listener, unlike in the
                            // searches.
                            handlerListener.onError(msg.optString("message"));
                        }

                    }

                    @Override
                    public void httpProgress(int progressValue) {
                    }
                });}
}
