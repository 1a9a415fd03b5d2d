package com.common.entity;

/**
 * A resource type as the server defines it (list key "type"): id is the ResourceType value that
 * keys AppCache.ResourceTypes, playType ("1".."7") picks the activity that opens it.
 */
public class ResourceTypeFromServer extends Data {

	private static final long serialVersionUID = 1L;

	public String id;
	/**
	 * playType is text, "1" to "7".
	 */
	public String playType;
}
