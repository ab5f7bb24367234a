/*
 * Immutable pair: id and intro are set once by the constructor and only read afterwards through
 * the getters.
 */
package com.evvinex.youyouwork.datamodle;

/**
 * One entry of a range dictionary (LTYApplication.workSalaryRang): its id and display text.
 */
public class WorkRangData {
	private String id;
	private String intro;

	public WorkRangData(String id, String intro) {
		this.id = id;
		this.intro = intro;
	}

	public String getId() {
		return id;
	}

	public String getIntro() {
		return intro;
	}
}
