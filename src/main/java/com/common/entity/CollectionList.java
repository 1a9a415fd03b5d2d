/*
 * A ResourceData response carrying the fvts list of ResourceEntity items; the list stays null
 * until it is set.
 */
package com.common.entity;

import java.util.List;

import com.norvenix.literary.web.ResourceData;

public class CollectionList extends ResourceData{

	private List<ResourceEntity> fvts;

	public List<ResourceEntity> getFvts() {
		return fvts;
	}

	public void setFvts(List<ResourceEntity> fvts) {
		this.fvts = fvts;
	}
	
	
	
}
