package com.common.entity;

/**
 * One entry of the reading history (list key "history"), also the answer of loadIdOfPlayHistory,
 * whose id is the history record the reader reports its position to. type "2" is a web page;
 * subType is the ResourceType of the resource.
 */
public class ResourcesChildTypeEntity extends Data {

	private static final long serialVersionUID = 1L;

	/**
	 * id is the history record's id, not coursewareId. type and subType are text.
	 */
	public String id;
	public String coursewareId;
	public String title;
	public String resourceUrl;
	public String position;
	public String subType;
	public String type;

	public String getId() {
		return id;
	}

	public String getCoursewareId() {
		return coursewareId;
	}

	public String getResourceUrl() {
		return resourceUrl;
	}

	public String getSubType() {
		return subType;
	}

	public String getType() {
		return type;
	}
}
