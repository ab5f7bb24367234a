/*
 * Immutable four-string record of a work-type node. A node refers to its parent by copies of the
 * parent's id and name, not by an object reference, so reading the parent needs no tree lookup.
 */
package com.evvinex.youyouwork.datamodle;

/**
 * One node of the work-type tree (LTYApplication.workType): its id and name, and the id and name
 * of its parent type.
 */
public class WorkTypeContent {
	private String typeId;
	private String type;
	private String parentId;
	private String parentName;

	public WorkTypeContent(String typeId, String type, String parentId, String parentName) {
		this.typeId = typeId;
		this.type = type;
		this.parentId = parentId;
		this.parentName = parentName;
	}

	public String getTypeId() {
		return typeId;
	}

	public String getType() {
		return type;
	}

	public String getParentId() {
		return parentId;
	}

	public String getParentName() {
		return parentName;
	}
}
