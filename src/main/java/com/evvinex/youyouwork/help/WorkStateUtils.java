/*
 * Maps integer hiring and application state codes to what the UI shows and what it can send next.
 * getWorkBut builds the action buttons for a state, getWorkStateToImg and getWorkStateImg pick an
 * icon resource id, a hex colour or a label, and getWorkSatateToStr builds a status sentence.
 * applyStateChange sends an action and state code to the server as DES-encoded JSON and hands the
 * reply to a callback. The button maps use the same action strings, "ApplyStart" and
 * "ApplyProcess", that applyStateChange branches on. All methods are static and share no state
 * beyond the session values read from LTYApplication.
 */
package com.evvinex.youyouwork.help;

import android.content.Context;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.http.HttpLib;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 招工状态工具类
 */
public class WorkStateUtils{

	/**
	 * Returns the buttons available in state num, one map per button with keys action, state_code
	 * (the target state as a string) and state_name (the label). isMy picks the side in most
	 * states, but codes 22, 27 and 41 use isWander instead. A list with one or two entries is the
	 * normal result.
	 */
	public static ArrayList<HashMap<String, String>> getWorkBut(int num, boolean isMy, boolean isWander){
		ArrayList<HashMap<String, String>> workButList = new ArrayList<>();
		// Example: num=6 with isMy=true gives two buttons, "21" (同意应召) and "7" (拒绝申请). With
		// isMy=false it gives one button, "8" (取消参与应召).
		switch(num){
			case 1: //发送工作邀请
				if(isMy){
					// Each branch adds fresh maps first and then fills them through get(0) and
					// get(1). That indexing is correct only because the list starts empty and
					// every case breaks before any other case adds to it.
					workButList.add(new HashMap<String, String>());
					workButList.get(0).put("action", "ApplyProcess");
					workButList.get(0).put("state_code", "2");
					workButList.get(0).put("state_name", "取消邀请");
				}else{
					workButList.add(new HashMap<String, String>());
					workButList.add(new HashMap<String, String>());
					workButList.get(0).put("action", "ApplyProcess");
					workButList.get(0).put("state_code", "21");
					workButList.get(0).put("state_name", "同意邀请");
					workButList.get(1).put("action", "ApplyProcess");
					workButList.get(1).put("state_code", "3");
					workButList.get(1).put("state_name", "拒绝邀请");
				}
				break;
			case 2: //取消邀请
				if(isMy){
					workButList.add(new HashMap<String, String>());
					workButList.get(0).put("action", "ApplyProcess");
					workButList.get(0).put("state_code", "1");
					workButList.get(0).put("state_name", "发送工作邀请");
				}else{
					workButList.add(new HashMap<String, String>());
					workButList.get(0).put("action", "ApplyStart");
					workButList.get(0).put("state_code", "6");
					workButList.get(0).put("state_name", "参与应召");
				}
				break;
			case 3: //拒绝邀请
				// For 3, 7 and 8 only one side gets a button. The other side gets an empty list.
				if(!isMy){
					workButList.add(new HashMap<String, String>());
					workButList.get(0).put("action", "ApplyStart");
					workButList.get(0).put("state_code", "6");
					workButList.get(0).put("state_name", "参与应召");
				}
				break;
			case 6: //参与应召
				if(isMy){
					workButList.add(new HashMap<String, String>());
					workButList.add(new HashMap<String, String>());
					workButList.get(0).put("action", "ApplyProcess");
					workButList.get(0).put("state_code", "21");
					workButList.get(0).put("state_name", "同意应召");
					workButList.get(1).put("action", "ApplyProcess");
					workButList.get(1).put("state_code", "7");
					workButList.get(1).put("state_name", "拒绝申请");
				}else{
					workButList.add(new HashMap<String, String>());
					workButList.get(0).put("action", "ApplyProcess");
					workButList.get(0).put("state_code", "8");
					workButList.get(0).put("state_name", "取消参与应召");
				}
				break;
			case 7: //拒绝申请
				if(isMy){
					workButList.add(new HashMap<String, String>());
					workButList.get(0).put("action", "ApplyProcess");
					workButList.get(0).put("state_code", "1");
					workButList.get(0).put("state_name", "发送工作邀请");
				}
				break;
			case 8: //取消申请
				if(!isMy){
					workButList.add(new HashMap<String, String>());
					workButList.get(0).put("action", "ApplyProcess");
					workButList.get(0).put("state_code", "6");
					workButList.get(0).put("state_name", "参与招工");
				}
				break;
			// Codes 11, 12 and 16, like 24 and 29 further down, yield an empty list, so no button
			// is offered.
			case 11:
			case 12:
			case 16:
				break;
			case 21:  //单位同意应召
				if(isMy){
					workButList.add(new HashMap<String, String>());
					workButList.get(0).put("action", "ApplyProcess");
					workButList.get(0).put("state_code", "22");
					workButList.get(0).put("state_name", "终止工作");
				}else{
					workButList.add(new HashMap<String, String>());
					workButList.add(new HashMap<String, String>());
					workButList.get(0).put("action", "ApplyProcess");
					workButList.get(0).put("state_code", "26");
					workButList.get(0).put("state_name", "工作开始");
					workButList.get(1).put("action", "ApplyProcess");
					workButList.get(1).put("state_code", "22");
					workButList.get(1).put("state_name", "终止工作");
				}
				break;
			case 22: //申请终止工作
				// In this case isWander, not isMy, decides which button is shown. Cases 27 and 41
				// follow the same rule.
				if(isWander){
					workButList.add(new HashMap<String, String>());
					workButList.get(0).put("action", "ApplyProcess");
					workButList.get(0).put("state_code", "23");
					workButList.get(0).put("state_name", "取消申请终止工作");
				}else{
					workButList.add(new HashMap<String, String>());
					workButList.get(0).put("action", "ApplyProcess");
					workButList.get(0).put("state_code", "24");
					workButList.get(0).put("state_name", "同意终止(请电话联系对方)");
				}
				break;
			case 23: //取消终止申请
				if(isMy){
					workButList.add(new HashMap<String, String>());
					workButList.get(0).put("action", "ApplyProcess");
					workButList.get(0).put("state_code", "22");
					workButList.get(0).put("state_name", "终止工作");
				}else{
					workButList.add(new HashMap<String, String>());
					workButList.get(0).put("action", "ApplyProcess");
					workButList.get(0).put("state_code", "26");
					workButList.get(0).put("state_name", "开始工作");
				}
				break;
			case 24: //同意终止
				break;
			case 26: //用户开始工作
				if(isMy){
					workButList.add(new HashMap<String, String>());
					workButList.get(0).put("action", "ApplyProcess");
					workButList.get(0).put("state_code", "27");
					workButList.get(0).put("state_name", "终止工作");
				}else{
					workButList.add(new HashMap<String, String>());
					workButList.add(new HashMap<String, String>());
					workButList.get(0).put("action", "ApplyProcess");
					workButList.get(0).put("state_code", "31");
					workButList.get(0).put("state_name", "申请完工");
					workButList.get(1).put("action", "ApplyProcess");
					workButList.get(1).put("state_code", "27");
					workButList.get(1).put("state_name", "终止工作");
				}
				break;
			case 27:  //申请终止工作
				if(isWander){
					workButList.add(new HashMap<String, String>());
					workButList.get(0).put("action", "ApplyProcess");
					workButList.get(0).put("state_code", "28");
					workButList.get(0).put("state_name", "取消申请终止工作");
				}else{
					workButList.add(new HashMap<String, String>());
					workButList.get(0).put("action", "ApplyProcess");
					workButList.get(0).put("state_code", "29");
					workButList.get(0).put("state_name", "同意终止(请电话联系对方)");
				}
				break;
			case 28: //取消申请终止
				if(isMy){
					workButList.add(new HashMap<String, String>());
					workButList.get(0).put("action", "ApplyProcess");
					workButList.get(0).put("state_code", "27");
					workButList.get(0).put("state_name", "终止工作");
				}else{
					workButList.add(new HashMap<String, String>());
					workButList.get(0).put("action", "ApplyProcess");
					workButList.get(0).put("state_code", "31");
					workButList.get(0).put("state_name", "完工申请");
				}
				break;
			case 29: //同意终止申请
				break;
			case 31: //申请完工
				if(isMy){
					workButList.add(new HashMap<String, String>());
					workButList.get(0).put("action", "ApplyProcess");
					workButList.get(0).put("state_code", "36");
					workButList.get(0).put("state_name", "确认完工");
				}else{
					workButList.add(new HashMap<String, String>());
					workButList.get(0).put("action", "ApplyProcess");
					// On the isMy=false side this button carries state_code "-1" with a waiting
					// label instead of a real next state.
					workButList.get(0).put("state_code", "-1");
					workButList.get(0).put("state_name", "正在申请完工");
				}
				break;
			case 36: //已经完工
				if(isMy){
					workButList.add(new HashMap<String, String>());
					workButList.get(0).put("action", "ApplyProcess");
					workButList.get(0).put("state_code", "41");
					workButList.get(0).put("state_name", "立即评价");
				}else{
					workButList.add(new HashMap<String, String>());
					workButList.get(0).put("action", "ApplyProcess");
					workButList.get(0).put("state_code", "41");
					workButList.get(0).put("state_name", "立即评价");
				}
				break;
			case 41: //一方已经评价
				if(isWander){
					workButList.add(new HashMap<String, String>());
					workButList.get(0).put("action", "ApplyProcess");
					workButList.get(0).put("state_code", "1");
					workButList.get(0).put("state_name", "查看评价");
				}else{
					workButList.add(new HashMap<String, String>());
					workButList.get(0).put("action", "ApplyProcess");
					workButList.get(0).put("state_code", "41");
					workButList.get(0).put("state_name", "立即评价");
				}
				break;
			case 46:  //双方已经评价  查看评价
				if(isMy){
					workButList.add(new HashMap<String, String>());
					workButList.get(0).put("action", "ApplyProcess");
					workButList.get(0).put("state_code", "1");
					workButList.get(0).put("state_name", "查看评价");
				}else{
					workButList.add(new HashMap<String, String>());
					workButList.get(0).put("action", "ApplyProcess");
					workButList.get(0).put("state_code", "1");
					workButList.get(0).put("state_name", "查看评价");
				}
				break;
			// Any code not listed, such as 0, falls back to a single ApplyStart button. It targets
			// state "1" when isMy is true and state "6" otherwise.
			default:
				if(isMy){
					workButList.add(new HashMap<String, String>());
					workButList.get(0).put("action", "ApplyStart");
					workButList.get(0).put("state_code", "1");
					workButList.get(0).put("state_name", "发送一个工作邀请");
				}else{
					workButList.add(new HashMap<String, String>());
					workButList.get(0).put("action", "ApplyStart");
					workButList.get(0).put("state_code", "6");
					workButList.get(0).put("state_name", "参与应召");
				}
				break;
		}
		// Never null, but possibly empty.
		return workButList;
	}

	/**
	 * With x=true this returns the group's hex colour string. Otherwise it returns the mipmap
	 * resource id as a decimal string, which the caller has to parse back into an int.
	 */
	public static String getWorkStateToImg(int num, boolean x){  //获取招工图标
		int imgInt;  //图标
		String imgColStr;  //颜色

		// Codes are grouped into waiting, lost, in progress and finished. Example: 26 gives
		// work_proceed_img with "#129dff". Anything unlisted, such as 41 or 46, uses
		// work_wait_evaluate with "#ffa944".
		switch(num){
			case 1: //发送工作邀请
			case 6: //参与应召
			case 11:
			case 12:
			case 16:  //等待状态
				imgInt = R.mipmap.work_wait_state;
				imgColStr = "#12ff82";
				break;
			case 2: //取消邀请
			case 3: //拒绝邀请
			case 7: //拒绝申请
			case 8: //取消申请
			case 29: //对方同意终止
				imgInt = R.mipmap.work_lose_img;
				imgColStr = "#ff445a";
				break;
			case 21: //单位同意应召
			case 22: //申请终止工作
			case 23: //撤回终止申请
			case 24: //同意终止
			case 26: //用户开始工作
			case 27: //申请终止工作
			case 28: //取消终止申请
			case 31: //申请完工
			case 32:
			case 33:
				imgInt = R.mipmap.work_proceed_img;
				imgColStr = "#129dff";
				break;
			case 36: //完工状态
				imgInt = R.mipmap.work_finish_img;
				imgColStr = "#ffa944";
				break;
			default:
				imgInt = R.mipmap.work_wait_evaluate;
				imgColStr = "#ffa944";
		}

		if(x){
			return imgColStr;
		}

		return ""+imgInt;
	}

	/**
	 * 获取状态返回提示文字
	 * @param code 状态码
	 * @param str 前缀文字
	 * @return 状态说明
	 */

	public static String getWorkSatateToStr(int code, String str){
		// Most codes prepend str.substring(0,10), so str must be non-null and at least 10
		// characters long, or a StringIndexOutOfBoundsException is thrown.
		String strUser;
		switch(code){
			case 1:
				strUser = str.substring(0,10)+"发送工作邀请";
				break;
			case 2:
				strUser = str.substring(0,10)+"取消工作邀请";
				break;
			case 3:
				strUser = str.substring(0,10)+"拒绝工作邀请";
				break;
			case 6:
				strUser = str.substring(0,10)+"用户参与应召";
				break;
			case 7:
				strUser = str.substring(0,10)+"应召被拒绝了";
				break;
			case 8:
				strUser = str.substring(0,10)+"用户取消应召";
				break;
			case 21:
				strUser = str.substring(0,10)+"单位同意应召";
				break;
			case 22: 
				strUser = str.substring(0,10)+"申请终止工作";
				break;
			case 23: 
				strUser = str.substring(0,10)+"撤回终止申请";
				break;
			case 24:
				strUser = str.substring(0,10)+"同意终止";
				break;
			case 25:
				// Codes 25, 30, 32, 33 and any unlisted code return an empty string, so callers
				// should expect "" rather than null.
				strUser = "";
				break;
			case 26: 
				strUser = str.substring(0,10)+"用户开始工作";
				break;
			case 27: 
				strUser = str.substring(0,10)+"申请终止工作";
				break;
			case 28: 
				strUser = str.substring(0,10)+"取消终止申请";
				break;
			case 29: 
				strUser = str.substring(0,10)+"同意终止工作";
				break;
			case 30:
				strUser = "";
				break;
			case 31:
				strUser = str.substring(0,10)+"申请完工";
				break;
			case 32:
				strUser = "";
				break;
			case 33:
				strUser = "";
				break;
			case 36:
				strUser = str.substring(0,10)+"工作已确认完成";
				break;
			case 41:
				// Codes 41 and 46 use the whole of str rather than its first 10 characters.
				strUser = str+"一方已评价";
				break;
				
			case 46:
				strUser = str+"双方已评价";
				break;
			default:
				strUser = "";
				break;
		}
		return strUser;
	}

	//申请流程
	public static void applyStateChange(Context context, final String action, String num, String work_Id, String apply_id, String user_id,
										final mInterFace.selectResult mresult){
		// Starts as "", which is what gets posted if building or encoding the JSON throws below.
		String jStr = "";
		try{
			// Only "ApplyStart" sends hiring_id and user_id. Every other action sends apply_id
			// instead. Both send token, deviceid and status_code. action must be non-null, and
			// LTYApplication.userData must already be set.
			if(action.equals("ApplyStart")){
				jStr = new JSONObject().put("token", LTYApplication.userToken)
					.put("deviceid", LTYApplication.userData.getDevice_id())
					.put("hiring_id",
					work_Id)
					.put("user_id",
					user_id)
					.put("status_code", num)
					.toString();
			}else{
				jStr = new JSONObject().put("token",
					LTYApplication.userToken)
					.put("deviceid", LTYApplication.userData.getDevice_id())
					.put("apply_id",
					apply_id)
					.put("status_code", num)
					.toString();
			}
			// The JSON text is replaced by its DES-ECB encoding under LTYApplication.bDes_Key. The
			// same key is passed to yyHttpPost below.
			jStr = DESHelp.enCodeECB(LTYApplication.bDes_Key, jStr);
		}catch(Exception e){
			// A failure is only printed and does not stop the request below from being sent.
			e.printStackTrace();
		}
		// Posts to LTYApplication.ipAdd_Main with action passed through as the request name. The
		// reply arrives asynchronously through the callback.
		new HttpDispose().yyHttpPost(context, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main,
			action, jStr, false, new HttpLib.httpInterface(){
				@Override
				public void httpProgress(int total){

				}

				@Override
				public void httpReturn(JSONObject rtJson){
					// The response JSON goes to mresult unchanged. Progress updates above are
					// ignored.
					mresult.result(rtJson);
				}
			});
	}

	/**
	 * 获取招工标签
	 *
	 * @param type =1 文字，2=文字颜色,0=图片
	 */
	public static String getWorkStateImg(int applyType, int type){

		// imgInt, imgColStr and imgStr are all filled for every applyType, and type then chooses
		// which one is returned.
		int imgInt;  //图标
		String imgColStr;  //颜色
		String imgStr = "";

		// Example: applyType=7 with type=1 returns "进行中", and with type=2 returns "#129dff". Code
		// 6 and any unlisted value fall to default and read as 已完工.
		switch(applyType){
			case 1:
				imgInt = R.mipmap.work_wait_state;
				imgColStr = "#12ff82";
				imgStr = "邀请中";
				break;
			case 2:
				imgInt = R.mipmap.work_wait_state;
				imgColStr = "#12ff82";
				imgStr = "申请中";
				break;
			case 3:
				imgInt = R.mipmap.work_lose_img;
				imgColStr = "#ff445a";
				imgStr = "已取消";
				break;
			case 4:
				imgInt = R.mipmap.work_lose_img;
				imgColStr = "#ff445a";
				imgStr = "已终止";
				break;
			case 5:
				imgInt = R.mipmap.work_wait_evaluate;
				imgColStr = "#12ff82";
				imgStr = "待评价";
				break;
			case 7:
				imgInt = R.mipmap.work_proceed_img;
				imgColStr = "#129dff";
				imgStr = "进行中";
				break;
			default:
				imgInt = R.mipmap.work_finish_img;
				imgColStr = "#ffa944";
				imgStr = "已完工";
		}

		// Any type other than 1 or 2, not only 0, returns the image resource id as a decimal
		// string.
		if(type==1){
			return imgStr;
		}else if(type==2){
			return imgColStr;
		}else{
			return ""+imgInt;
		}

	}


}
