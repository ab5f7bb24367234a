/*
 * Looks up and builds dictionaries of areas, work types, default work content, attributes and
 * salary ranges as lists of string maps. Area and work type lookups scan static lists held on
 * LTYApplication, while the builders parse JSON arrays stored in preferences, defaulting to "[]".
 * Most methods catch any exception, print it and return what was built so far, so a bad entry ends
 * parsing at that point instead of failing the caller.
 */
package com.evvinex.youyouwork.dict;

import android.content.Context;
import android.util.Log;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.datamodle.WorkTypeContent;
import com.evvinex.yoyolib.lib.help.SharedPreferencesHelp;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class YoyoDictDispose {
	
	//获取地区名称
	public static String getAreaName(String areaId){
		// Returned unchanged when no entry matches, and also when areaId is null, since the
		// resulting exception is caught.
		String resultAreaName="未知";
		try {
			for (HashMap<String, String> hashMap : LTYApplication. YOYOAreaDict) {
				if(areaId.equals(hashMap.get("area_id"))){
					resultAreaName=hashMap.get("area_name");
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultAreaName;
	}
	
	//获取下一级地区名称
	public static ArrayList<HashMap<String, String>> getChildArea(String parent_id){
		ArrayList<HashMap<String, String>> resultArea=new ArrayList<>();
		try {
			for (HashMap<String, String> hashMap : LTYApplication. YOYOAreaDict) {
				if(parent_id.equals(hashMap.get("area_parent_id"))){
					HashMap<String, String> hmAreaName=new HashMap<>();
					hmAreaName.put("area_id", hashMap.get("area_id"));
					hmAreaName.put("area_parent_id", hashMap.get("area_parent_id"));
					hmAreaName.put("area_name", hashMap.get("area_name"));
					hmAreaName.put("area_level", hashMap.get("area_level"));
					// Children named exactly 市辖区 are skipped, so a city whose only child has that
					// name yields an empty list.
					if(!"市辖区".equals(hashMap.get("area_name"))){
						resultArea.add(hmAreaName);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultArea;
	}
	
	//地址词典
	public static ArrayList<HashMap<String, String>> getAreaArray(Context con,String Level){
		Log.i("YoYoWork", "开始进行地区词典初始化...");
		ArrayList<HashMap<String, String>> YOYOarrayData=new ArrayList<>();
		try {
			// With nothing stored, the "[]" default gives an empty result. A non-object element
			// leaves obj1 null, and the caught exception ends parsing with the entries read so
			// far.
			JSONArray array1=new JSONArray(SharedPreferencesHelp.OpenDataString(con, "DictArea", "DictArea", "[]"));
			JSONObject obj1;
			for (int i = 0; i < array1.length(); i++) {
				obj1=array1.optJSONObject(i);
				// Level "-1" keeps areas of every level and adds no "pinyin" key; any other value
				// keeps only areas whose area_level matches it exactly and sets "pinyin" to an
				// empty string.
				if("-1".equals(Level)){
					HashMap<String, String> hmArea=new HashMap<>();
					hmArea.put("area_id", obj1.optString("area_id"));
					hmArea.put("area_parent_id", obj1.optString("parent_id"));
					hmArea.put("area_name", obj1.optString("area_name").startsWith("直辖")?obj1.optString("short_name"): obj1.optString("area_name"));
					hmArea.put("area_level", obj1.optString("area_level"));
					YOYOarrayData.add(hmArea);
				}else{
					if(obj1.optString("area_level").equals(Level)){
						HashMap<String, String> hmArea=new HashMap<>();
						hmArea.put("area_id", obj1.optString("area_id"));
						hmArea.put("area_parent_id", obj1.optString("parent_id"));
						hmArea.put("area_name", obj1.optString("area_name").startsWith("直辖")?obj1.optString("short_name"): obj1.optString("area_name"));
						hmArea.put("area_level", obj1.optString("area_level"));
						hmArea.put("pinyin", "");
						YOYOarrayData.add(hmArea);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("YoYoWork", "词典初始化完成：size = " + YOYOarrayData.size());
		return YOYOarrayData;
	}
	
	//获取职业名称
	public static String getWorktypeName(String worktype_id){
		// Falls back to 全部 when no work type matches. There is no catch here, so a null id throws
		// once the list is non-empty.
		String result_worktypename="全部";
		for (WorkTypeContent content : LTYApplication.workType) {
			if(worktype_id.equals(content.getTypeId())){
				result_worktypename=content.getType();
				break;
			}
		}
		return result_worktypename;
	}
	
	//获取下级职业列表
	public static ArrayList<HashMap<String, String>> getWorktypeList(String parent_id){
		ArrayList<HashMap<String, String>> resultArray=new ArrayList<>();
		for (WorkTypeContent content : LTYApplication.workType) {
			//-1为查所有职业
			if(parent_id.equals("-1")){
				HashMap<String, String> hmWorkType=new HashMap<>();
				hmWorkType.put("parent_name",content.getParentName());
				hmWorkType.put("id",content.getTypeId());
				hmWorkType.put("parent_id",content.getParentId());
				hmWorkType.put("name",content.getType());
				resultArray.add(hmWorkType);
			}else{
				//0为查一级职业
				if(parent_id.equals(content.getParentId())){
					HashMap<String, String> hmWorkType=new HashMap<>();
					if(parent_id.equals("0")){
						hmWorkType.put("parent_name","全部职业");
					}else{
						hmWorkType.put("parent_name",content.getParentName());
					}
					hmWorkType.put("id",content.getTypeId());
					hmWorkType.put("parent_id",content.getParentId());
					hmWorkType.put("name",content.getType());
					resultArray.add(hmWorkType);
				}
			}
		}
		return resultArray;
	}
	
	
	/**
	 * The list is created before parsing starts, so the result is never null and holds the entries
	 * parsed before any failure.
	 */
	public static ArrayList<HashMap<String, String>> initWorkContent(final Context con){
		ArrayList<HashMap<String, String>> dict=null;
		try {
			dict=new ArrayList<>();
			JSONArray array1=new JSONArray(SharedPreferencesHelp.OpenDataString(con, "DictWorkContent", "DictWorkContent", "[]"));
			JSONObject obj1;
			for (int i = 0; i < array1.length(); i++) {
				obj1=array1.optJSONObject(i);
				HashMap<String, String> hmData=new HashMap<>();
				if(obj1.optString("work_content").isEmpty()){
					hmData.put("work_content", "");
				}else{
					hmData.put("work_content", obj1.optString("work_content"));
				}
				hmData.put("worktype_id", obj1.optString("worktype_id"));
				hmData.put("worktype_parent_id", obj1.optString("worktype_parent_id"));
				hmData.put("worktype_name", obj1.optString("worktype_name"));
				dict.add(hmData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dict;
	}
	
	//获取默认工作内容
	public static String getWorkContent(String worktype_id){
		String result_content="",worktype_parent_id="";
		try {
			for (int i=0;i<LTYApplication.YOYOWorkContentDict.size();i++) {
				if(worktype_id.equals(LTYApplication.YOYOWorkContentDict.get(i).get("worktype_id"))){
					result_content=LTYApplication.YOYOWorkContentDict.get(i).get("work_content");
					worktype_parent_id=LTYApplication.YOYOWorkContentDict.get(i).get("worktype_parent_id");
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(worktype_parent_id!=null&&worktype_parent_id.length()>0){
			if(result_content==null||"null".equals(result_content)||result_content.length()<5){
				result_content=getWorkContent(worktype_parent_id);
			}
		}else{
			result_content="工作认真，吃苦耐劳。做事细心大胆，能承担相应的责任！";
		}
		return result_content;
	}
	
	//获取属性列表
	public static ArrayList<HashMap<String, String>> getAttributeList(Context context,String attributeType){
		// Returns attributes of the given type, each marked with ischoose "-1"; the list is
		// non-null even when parsing fails part way.
		ArrayList<HashMap<String, String>> dict=null;
		try {
			dict=new ArrayList<>();
			JSONArray array1=new JSONArray(SharedPreferencesHelp.OpenDataString(context, "DictAttribute", "DictAttribute", "[]"));
			JSONObject obj1;
			for (int i = 0; i < array1.length(); i++) {
				obj1=array1.optJSONObject(i);
				if(attributeType.equals(obj1.optString("attribute_type"))){
					HashMap<String, String> hmData=new HashMap<>();
					hmData.put("attribute_name", obj1.optString("attribute_name"));
					hmData.put("attribute_id", obj1.optString("attribute_id"));
					hmData.put("attribute_type", obj1.optString("attribute_type"));
					hmData.put("attribute_img", obj1.optString("attribute_img"));
					hmData.put("ischoose", "-1");
					dict.add(hmData);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dict;
	}
	
	//获取属性名
	public static String getAttributeName(Context context,String attributeId){
		String result_name="";
		try {
			for (HashMap<String, String> attribute : getAttributeList(context, "1")) {
				if(attributeId.equals(attribute.get("attribute_id"))){
					result_name=attribute.get("attribute_name");
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result_name;
	}
	
	//获取工资词典
	public static ArrayList<HashMap<String, String>> getSalaryDict(Context context,String type){
		// Filters the stored range list by its type field; name repeats intro so callers reading
		// either key get the same label.
		ArrayList<HashMap<String, String>> result=new ArrayList<>();
		try {
			JSONArray array=new JSONArray(SharedPreferencesHelp.OpenDataString(context, "DictRang", "DictRang", "[]"));
			for (int i=0;i < array.length();i++) {
				if(array.optJSONObject(i).optString("type").equals(type)){
					HashMap<String, String> hmData=new HashMap<>();
					hmData.put("id",array.optJSONObject(i).optString("id"));
					hmData.put("start",array.optJSONObject(i).optString("start"));
					hmData.put("end",array.optJSONObject(i).optString("end"));
					hmData.put("intro",array.optJSONObject(i).optString("intro"));
					hmData.put("name",array.optJSONObject(i).optString("intro"));
					result.add(hmData);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	//按id查询工资项
	public static HashMap<String, String> queryPayFromId(Context context,int Id){
		ArrayList<HashMap<String, String>> salaryData=getSalaryDict(context, "1");
		if(salaryData.size()==0) return null;
		for (HashMap<String, String> hmSalary : salaryData) {
			if(String.valueOf(Id).equals(hmSalary.get("id"))){
				return hmSalary;
			}
		}
		return null;
	}
	
	//获取工作类别级别
	public static int getWorkTypeLevel(String workTypeId){
		int level=0;
		String RworkTypeId=workTypeId,lastWorkTypeId;
		do {
			level++;
			lastWorkTypeId=RworkTypeId;
			for (WorkTypeContent tempWork : LTYApplication.workType) {
				if(tempWork.getTypeId().equals(RworkTypeId)){
					RworkTypeId=tempWork.getParentId();
					break;
				}
			}
		} while (!RworkTypeId.equals("0")&&!RworkTypeId.equals(lastWorkTypeId));
		return level;
	}
	
}
