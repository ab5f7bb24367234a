/*
 * Builds a flat list of work-type entries for one root type from the shared
 * LTYApplication.workType table, then filters it by text on a background thread and hands the
 * matches to a callback. initAllList fills all_build_work and must run first; otherwise the search
 * thread hits a null list, the exception is caught and printed, and the callback is never called.
 * Each SearchworkType call stores its text and callback in fields and starts a new thread running
 * the single shared runsearch, which reads those fields when it starts. The callback runs on that
 * worker thread, not on the caller's thread.
 */
package com.evvinex.youyouwork.activity.build_focus_workType;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.mInterFace;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class SearchWorkTypeUtils {
	private ArrayList<HashMap<String, String>> all_build_work;
	private mInterFace.AdapterClickAttend callBack;
	private String searchtext = "";
	private ArrayList<String> outList;
	private JSONArray chooseList;

	public SearchWorkTypeUtils() {

	}

	public void SearchworkType(String et, JSONArray chooseList, mInterFace.AdapterClickAttend callBack) {
		new ArrayList<>();
		this.callBack = callBack;
		this.searchtext = et;
		this.chooseList = chooseList;
		Thread thread = new Thread(runsearch);
		thread.start();
	}

	Runnable runsearch = new Runnable() {
		@Override
		public void run() {
			try {
				// Copies the fields into locals so the whole loop uses one text and one callback.
				final String text = searchtext;
				final mInterFace.AdapterClickAttend cb = callBack;
				ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();

				for (int i = 0; i < all_build_work.size(); i++) {
					// This is a case-sensitive substring test: "weld" does not match "Welder", and
					// an empty text matches every entry.
					if (all_build_work.get(i).get("Type").contains(text)) {
						HashMap<String, String> sear_hashMap = new HashMap<String, String>();
						sear_hashMap.put("Id", all_build_work.get(i).get("Id"));
						sear_hashMap.put("Type", all_build_work.get(i).get("Type"));
						sear_hashMap.put("Parent", all_build_work.get(i).get("Parent"));
						sear_hashMap.put("ParentId", all_build_work.get(i).get("ParentId"));
						result.add(sear_hashMap);
					}
				}
				// Matches keep the list's order. An entry without a Type key throws inside the
				// loop, which skips this callback entirely.
				cb.onclick(0, result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Rebuilds the list on each call. With taskId "5", any workType whose parent id is "5" is
	 * second level, and any whose parent id equals a second-level id is third level; each
	 * second-level entry is followed by its own children. Third-level entries are added whatever
	 * canOnlySec is, so false yields only them.
	 */
	public void initAllList(String taskId, String taskType, boolean canOnlySec) {
		try {
			all_build_work = new ArrayList<HashMap<String, String>>();

			HashMap<String, String> first_task_map = new HashMap<String, String>();
			first_task_map.put("Id", taskId);
			first_task_map.put("Type", taskType);
			// The root has no parent name and a parent id of "0".
			first_task_map.put("Parent", "");
			first_task_map.put("ParentId", "0");
            // first- and second-level entries are only selectable when allowed
            if (canOnlySec) {
                all_build_work.add(first_task_map);
            }
			for (int i = 0; i < LTYApplication.workType.size(); i++) {
				if (LTYApplication.workType.get(i).getParentId().equals(taskId)) {
					HashMap<String, String> sec_task_hashMap = new HashMap<String, String>();
					sec_task_hashMap.put("Id", LTYApplication.workType.get(i).getTypeId());
					sec_task_hashMap.put("Type", LTYApplication.workType.get(i).getType());
					sec_task_hashMap.put("Parent", LTYApplication.workType.get(i).getParentName());
					sec_task_hashMap.put("ParentId", taskId);
                    if (canOnlySec) {
                        all_build_work.add(sec_task_hashMap);
                    }


					for (int j = 0; j < LTYApplication.workType.size(); j++) {
						if (LTYApplication.workType.get(j).getParentId().equals(sec_task_hashMap.get("Id"))) {
							HashMap<String, String> third_task_hashMap = new HashMap<String, String>();
							third_task_hashMap.put("Id", LTYApplication.workType.get(j).getTypeId());
							third_task_hashMap.put("Type", LTYApplication.workType.get(j).getType());
							third_task_hashMap.put("Parent", LTYApplication.workType.get(j).getParentName());
							third_task_hashMap.put("ParentId", sec_task_hashMap.get("Id"));
							all_build_work.add(third_task_hashMap);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
