package com.common.entity;

import java.util.List;

/**
 * Answer of loadSearchResult read with fastjson: one page of found resources; nextpage 1 means
 * more pages follow.
 */
public class SearchEntity {

	/**
	 * A number here, unlike the text nextpage of the other page answers.
	 */
	public int nextpage;
	public List<ResourceEntity> resource;

	public int getNextpage() {
		return nextpage;
	}

	public List<ResourceEntity> getResource() {
		return resource;
	}
}
